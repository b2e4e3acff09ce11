/*
 * Adds /vote claim. The player's stored votes are fetched off the server thread. Then, on the
 * server thread, rewards are run once per vote and the player is told how many votes were claimed,
 * or that they have none.
 */
package dev.lorvalio.votifier.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.logging.LogUtils;

import dev.lorvalio.votifier.reward.RewardManager;
import dev.lorvalio.votifier.reward.RewardMessages;
import dev.lorvalio.votifier.reward.RewardStorage;
import dev.lorvalio.votifier.vote.Vote;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public class VoteClaimCommand {

    private static final Logger logger = LogUtils.getLogger();

    public static void register(LiteralArgumentBuilder<CommandSourceStack> builder) {
        builder.then(
                Commands.literal("claim").executes(context -> {
                    MinecraftServer server = context.getSource().getServer();
                    // Throws for non-player sources before any async work starts.
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    String username = player.getGameProfile().getName();

                    // The storage call runs on the common pool so the server tick is not held up
                    // by the database.
                    CompletableFuture.supplyAsync(() -> RewardStorage.get().popVotesFor(username))
                            .thenAcceptAsync(votes -> {
                                if(votes.isEmpty()) {
                                    player.sendSystemMessage(RewardMessages.noVotes());
                                } else {
                                    // Rewards are activated once per vote, so three stored votes
                                    // give three separate rounds of rewards.
                                    for(Vote vote : votes) {
                                        RewardManager.INSTANCE.activateRewards(server, player, vote);
                                    }
                                    player.sendSystemMessage(RewardMessages.claimedVotes(votes.size()));
                                }
                            }, server)
                            .exceptionally(ex -> {
                                logger.error("Error using /vote claim", ex);
                                player.sendSystemMessage(Component.literal("There was an error using this command!"));
                                return null;
                            });

                    return 1;
                })
        );
    }
}
