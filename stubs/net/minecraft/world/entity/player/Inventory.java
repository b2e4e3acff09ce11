// Stand-in for Minecraft.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);

    /**
     * Unlike Minecraft, never merges into existing stacks.
     */
    public boolean add(ItemStack stack) {
        int slot = items.indexOf(ItemStack.EMPTY);
        if (slot < 0) {
            return false;
        }
        items.set(slot, stack);
        return true;
    }
}
