// Stand-in for NeoForge and FML.
package net.neoforged.neoforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    public static void giveItemToPlayer(Player player, ItemStack stack) {
        String name = player.getGameProfile().getName();
        // Full inventory: NeoForge drops the item; this prints.
        System.out.println(player.getInventory().add(stack) ? "[" + name + " gets " + stack + "]" : "[" + name + "'s inventory is full, " + stack + " dropped]");
    }
}
