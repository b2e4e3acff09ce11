/*
 * Base type for vote rewards: getType names the reward's type, activate gives the reward to one
 * player for one vote, and CODEC is the codec that VoteRewardType provides.
 */
package dev.lorvalio.votifier.reward.type;

import com.mojang.serialization.Codec;

import dev.lorvalio.votifier.tmp.VoteRewardType;
import dev.lorvalio.votifier.vote.Vote;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public abstract class VoteReward {

    public static Codec<VoteReward> CODEC = VoteRewardType.VOTE_REWARD_CODEC;

    public abstract ResourceLocation getType();

    public abstract void activate(MinecraftServer server, ServerPlayer player, Vote vote);

}
