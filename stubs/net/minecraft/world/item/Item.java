// Stand-in for Minecraft.
// Any valid id names an item here: the game's item registry is not rebuilt.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Item {
    private final ResourceLocation id;

    public Item(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
