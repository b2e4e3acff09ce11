// Stand-in for Minecraft. Stacks are taken whole here.
package net.minecraft.world;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(ItemStack... items) {
        this.items = NonNullList.of(ItemStack.EMPTY, items);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return removeItemNoUpdate(slot);
    }

    public ItemStack removeItemNoUpdate(int slot) {
        return items.set(slot, ItemStack.EMPTY);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    public int getMaxStackSize() {
        return 99;
    }

    public boolean canAddItem(ItemStack stack) {
        return items.contains(ItemStack.EMPTY);
    }

    /**
     * The stack takes the first empty slot whole; Minecraft first merges it into matching stacks
     * and returns what does not fit.
     */
    public ItemStack addItem(ItemStack stack) {
        int slot = items.indexOf(ItemStack.EMPTY);
        return slot < 0 ? stack : items.set(slot, stack);
    }

    /**
     * Takes the first matching stack whole; Minecraft gathers up to the amount across slots.
     */
    public ItemStack removeItemType(Item item, int amount) {
        int slot = items.stream().map(ItemStack::getItem).toList().indexOf(item);
        return slot < 0 ? ItemStack.EMPTY : removeItemNoUpdate(slot);
    }

    public List<ItemStack> removeAllItems() {
        List<ItemStack> removed = items.stream().filter(stack -> !stack.isEmpty()).toList();
        clearContent();
        return removed;
    }

    public boolean stillValid(Player player) {
        return true;
    }

    public void clearContent() {
        Collections.fill(items, ItemStack.EMPTY);
    }

    /**
     * Recipe-book counts are not kept here.
     */
    public void fillStackedContents(StackedItemContents contents) {
    }

    public NonNullList<ItemStack> getItems() {
        return items;
    }

    public boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    public int countItem(Item item) {
        return items.stream().filter(stack -> stack.getItem() == item).mapToInt(ItemStack::getCount).sum();
    }

    public boolean hasAnyOf(Set<Item> set) {
        return hasAnyMatching(stack -> set.contains(stack.getItem()));
    }

    public boolean hasAnyMatching(Predicate<ItemStack> predicate) {
        return items.stream().anyMatch(stack -> !stack.isEmpty() && predicate.test(stack));
    }
}
