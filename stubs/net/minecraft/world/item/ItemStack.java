// Stand-in for Minecraft.
package net.minecraft.world.item;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    /**
     * Reads {"id": "minecraft:diamond", "count": 2}; the count defaults to 1.
     */
    public static final Codec<ItemStack> CODEC = input -> {
        if (!(input instanceof JsonObject object) || !object.has("id")) {
            return DataResult.error(() -> "No key id in " + input);
        }
        try {
            Item item = new Item(ResourceLocation.parse(object.get("id").getAsString()));
            return DataResult.success(new ItemStack(item, object.has("count") ? object.get("count").getAsInt() : 1));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Invalid item stack " + input + ": " + e.getMessage());
        }
    };

    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        // Without a custom name this gives the item's id, where Minecraft gives the item's
        // translated name.
        return name != null ? name : Component.literal(String.valueOf(item));
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
