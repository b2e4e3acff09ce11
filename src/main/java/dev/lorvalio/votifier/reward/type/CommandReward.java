/*
 * Runs a configured command as the rewarded player when a vote reward fires, with placeholders
 * filled from the player and the vote's service name. The codec reads the command text from the
 * "command" field.
 */
package dev.lorvalio.votifier.reward.type;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.lorvalio.votifier.tmp.Placeholder;
import dev.lorvalio.votifier.tmp.VoteRewardType;
import dev.lorvalio.votifier.vote.Vote;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandReward extends VoteReward {

    private final String command;

    public CommandReward(String command) {
        this.command = command;
    }

    @Override
    public ResourceLocation getType() {
        return VoteRewardType.COMMAND.getId();
    }

    @Override
    public void activate(MinecraftServer server, ServerPlayer player, Vote vote) {
        // The source sits at the player's position and rotation, in the player's level, with the
        // player as its entity and permission level 4, so the command can do more than the player
        // could.
        var source = new CommandSourceStack(server, player.position(), player.getRotationVector(), player.level(), 4, player.getScoreboardName(), player.getDisplayName(), server, player);
        var cmd = Placeholder.replace(command, player, vote.serviceName());
        // performPrefixedCommand accepts the text with or without a leading slash.
        server.getCommands().performPrefixedCommand(source, cmd);
    }

    public static final MapCodec<CommandReward> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.fieldOf("command").forGetter(x -> x.command)
    ).apply(instance, CommandReward::new));

}
