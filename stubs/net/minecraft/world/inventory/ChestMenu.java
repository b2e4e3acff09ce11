// Stand-in for Minecraft.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        for (int slot = 0; slot < rows * 9; slot++) {
            addSlot(new Slot(container, slot, 8 + slot % 9 * 18, 18 + slot / 9 * 18));
        }
    }

    /**
     * The player's own slots are not part of this stand-in's menu, so nothing moves.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
