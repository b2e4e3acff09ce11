/*
 * Serves /voteall and /vote all. Each reads the player's last vote times off the server thread,
 * then picks sites and sends their links on the server thread. sitesToVote is shared with the join
 * reminder, which filters by cooldown; both commands here pass false, so they list every
 * configured site.
 */
package dev.lorvalio.votifier.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import dev.lorvalio.votifier.config.VotifierConfig;
import dev.lorvalio.votifier.reward.RewardMessages;
import dev.lorvalio.votifier.reward.RewardStorage;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public class VoteAllCommand {

    private static final Logger logger = LogUtils.getLogger();

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("voteall")
                        .executes(ctx -> execute(ctx, false)));
    }

    /**
     * getPlayerOrException throws when the source is not a player, so the console gets a command
     * error. The method returns 1 before the async work finishes, and later failures are reported
     * only through exceptionally.
     */
    public static int execute(CommandContext<CommandSourceStack> ctx, boolean filter) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        MinecraftServer server = ctx.getSource().getServer();
        String username = player.getGameProfile().getName();

        // With no executor given, supplyAsync reads storage on the common pool, keeping the
        // database call off the server tick.
        CompletableFuture.supplyAsync(() -> RewardStorage.get().getLastVoteTimes(username))
                .thenAcceptAsync(lastVoted -> {
                    List<VotifierConfig.VoteSite> toVote = sitesToVote(lastVoted, filter);
                    if(!toVote.isEmpty()) {
                        RewardMessages.sendAll(toVote, player);
                    }
                }, server).exceptionally(ex -> {
                    logger.error("Error using /voteall", ex);
                    ctx.getSource().sendFailure(Component.literal("There was an error using this command!"));
                    return null;
                });
        return 1;
    }

    public static List<VotifierConfig.VoteSite> sitesToVote(Map<String, Instant> lastVoted, boolean filter) {
        List<VotifierConfig.VoteSite> toVote = new ArrayList<>();
        Instant now = Instant.now();

        for(var site : VotifierConfig.voteSiteList) {
            // Sites with no recorded vote default to Instant.MIN, so they always count as due. For
            // a vote at 10:00 with an 86400s cooldown, isAfter is strict, so the site is due only
            // after 10:00 the next day, not at exactly 10:00. Lookups use the lowercased nameKey.
            Instant last = lastVoted.getOrDefault(site.nameKey(), Instant.MIN);
            if(!filter || now.isAfter(last.plus(site.cooldown()))) {
                toVote.add(site);
            }
        }
        return toVote;
    }

    public static void registerSub(LiteralArgumentBuilder<CommandSourceStack> root) {
        root.then(Commands.literal("all").executes(ctx -> execute(ctx, false)));
    }

}
