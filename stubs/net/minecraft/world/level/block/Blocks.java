// Stand-in for Minecraft. Blocks are held as their items.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class Blocks {
    public static final Item REDSTONE_BLOCK = new Item(ResourceLocation.parse("redstone_block"));
    public static final Item EMERALD_BLOCK = new Item(ResourceLocation.parse("emerald_block"));
}
