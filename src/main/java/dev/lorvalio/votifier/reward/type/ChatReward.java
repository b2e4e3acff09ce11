/*
 * A reward that sends the voter one chat line from its configured message, after filling in
 * placeholders from the player and the vote's service name. The codec reads one "message" string,
 * and getType links the reward to the CHAT entry of VoteRewardType.
 */
package dev.lorvalio.votifier.reward.type;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.lorvalio.votifier.tmp.Placeholder;
import dev.lorvalio.votifier.tmp.VoteRewardType;
import dev.lorvalio.votifier.vote.Vote;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends a configured message to the voting player after filling in placeholders.
 */
public class ChatReward extends VoteReward {

    private final String message;

    public ChatReward(String message) {
        this.message = message;
    }

    @Override
    public ResourceLocation getType() {
        return VoteRewardType.CHAT.getId();
    }

    @Override
    public void activate(MinecraftServer server, ServerPlayer player, Vote vote) {
        // Placeholders are filled on each activation, so the text is built for this player and
        // this vote's site.
        player.sendSystemMessage(Component.literal(Placeholder.replace(message, player, vote.serviceName())));
    }

    /**
     * fieldOf makes "message" required, so a reward file without it fails to decode.
     */
    public static final MapCodec<ChatReward> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.fieldOf("message").forGetter(x -> x.message)
    ).apply(instance, ChatReward::new));

}
