/*
 * Gives a configured item stack to the player when a vote reward fires; the codec reads the stack
 * from the "item" field.
 */
package dev.lorvalio.votifier.reward.type;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.lorvalio.votifier.tmp.VoteRewardType;
import dev.lorvalio.votifier.vote.Vote;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public class ItemReward extends VoteReward {

    private final ItemStack stack;

    public ItemReward(ItemStack stack) {
        this.stack = stack;
    }

    @Override
    public ResourceLocation getType() {
        return VoteRewardType.ITEM.getId();
    }

    @Override
    public void activate(MinecraftServer server, ServerPlayer player, Vote vote) {
        // The stored stack is copied so each activation hands out a fresh stack and the configured
        // one is never changed; ItemHandlerHelper drops what does not fit in the inventory.
        ItemHandlerHelper.giveItemToPlayer(player, stack.copy());
    }

    public static final MapCodec<ItemReward> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ItemStack.CODEC.fieldOf("item").forGetter(x -> x.stack)
    ).apply(instance, ItemReward::new));

}
