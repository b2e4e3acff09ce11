/*
 * Holds the vote rewards decoded from the rewards folder and gives them out when a player's vote
 * is rewarded. reload decodes the files on a pool thread and only then swaps the shared list in on
 * the server thread, so a failed decode leaves the old list in place. activateRewards reads that
 * list once, may pick a random subset, activates each chosen reward and then posts a
 * VoteClaimEvent. getRewardCount reports the size of the current list.
 */
package dev.lorvalio.votifier.reward;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import dev.lorvalio.votifier.VotifierNext;
import dev.lorvalio.votifier.api.event.VoteClaimEvent;
import dev.lorvalio.votifier.config.VotifierConfig;
import dev.lorvalio.votifier.reward.type.VoteReward;
import dev.lorvalio.votifier.vote.Vote;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

public class RewardManager {

    public static final RewardManager INSTANCE = new RewardManager();

    private static final Logger logger = LogUtils.getLogger();

    /**
     * The field is only ever replaced as a whole by an unmodifiable list, and volatile makes each
     * swap visible to readers on any thread.
     */
    private volatile List<VoteReward> rewards = List.of();

    /**
     * Reads every *.json file in the rewards folder off the server thread, then swaps the list in on
     * the server thread. A file that does not decode fails the reload and the old list stays.
     */
    public CompletableFuture<Void> reload(MinecraftServer server) {
        // supplyAsync runs loadRewards on the common pool, and the server acts as executor for the
        // accept stage, so the assignment happens on the server thread. If loadRewards throws,
        // that stage is skipped and the returned future completes exceptionally.
        return CompletableFuture.supplyAsync(RewardManager::loadRewards).thenAcceptAsync(loaded -> {
            rewards = loaded;
            logger.info("Loaded {} rewards", loaded.size());
        }, server);
    }

    private static List<VoteReward> loadRewards() {
        try (var files = Files.list(VotifierNext.rewardsPath)) {
            List<VoteReward> loaded = new ArrayList<>();
            // Paths are sorted so the list has the same order on every reload, and entries not
            // ending in .json are skipped.
            for (Path file : files.filter(f -> f.getFileName().toString().endsWith(".json")).sorted().toList()) {
                try (var reader = Files.newBufferedReader(file)) {
                    // getOrThrow turns a decode error into an IllegalStateException naming the
                    // file, which ends the whole load.
                    loaded.add(VoteReward.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader))
                            .getOrThrow(error -> new IllegalStateException("Invalid reward %s: %s".formatted(file.getFileName(), error))));
                }
            }
            return List.copyOf(loaded);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * With rewards.randomRewardsCount above 0, that many different rewards are picked at random;
     * otherwise every reward is given.
     */
    public void activateRewards(MinecraftServer server, ServerPlayer player, Vote vote) {
        List<VoteReward> given = rewards;
        int count = VotifierConfig.Rewards.randomRewards.get();
        // Example: with 3 rewards and a count of 2, a shuffled copy is cut to its first two
        // entries, so two different rewards fire. A count of 3 or more, or of 0 or below, gives
        // all three.
        if (count > 0 && count < given.size()) {
            given = new ArrayList<>(given);
            Collections.shuffle(given);
            given = given.subList(0, count);
        }
        given.forEach(reward -> reward.activate(server, player, vote));
        // Posted once per call, after all rewards, even when the list is empty.
        NeoForge.EVENT_BUS.post(new VoteClaimEvent(player, vote));
    }

    public int getRewardCount() {
        return rewards.size();
    }

}
