/*
 * Adds /vote reload, limited to permission level 4. It reloads rewards, restarts the vote listener
 * and reports the new reward count.
 */
package dev.lorvalio.votifier.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.logging.LogUtils;

import dev.lorvalio.votifier.reward.RewardManager;
import dev.lorvalio.votifier.reward.RewardMessages;
import dev.lorvalio.votifier.web.IncomingVoteListener;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

public class VoteReloadCommand {

    private static final Logger logger = LogUtils.getLogger();

    public static void register(LiteralArgumentBuilder<CommandSourceStack> builder) {
        builder.then(
            Commands.literal("reload")
                    .requires(stack -> stack.hasPermission(4))
                    .executes(context -> {
                        MinecraftServer server = context.getSource().getServer();
                        CommandSourceStack source = context.getSource();
                        source.sendSystemMessage(Component.literal("Reloading rewards...").withStyle(ChatFormatting.ITALIC));
                        // The steps run in sequence: the reward reload, then the listener start it
                        // waits on, then the success message on the server thread.
                        RewardManager.INSTANCE.reload(server)
                                .thenComposeAsync(v -> IncomingVoteListener.start(server))
                                .thenRunAsync(() -> {
                                    source.sendSuccess(() -> RewardMessages.reloaded(RewardManager.INSTANCE.getRewardCount()), true);
                                }, server)
                                .exceptionally(ex -> {
                                    logger.error("Error reloading rewards", ex);
                                    source.sendFailure(Component.literal("There was an error reloading rewards!"));
                                    return null;
                                });
                        return 1;
                    }));
    }

}
