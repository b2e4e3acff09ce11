/*
 * Sets up the mod when it is constructed and reacts to server and player lifecycle events. Class
 * loading first loads the SQLite and MySQL JDBC driver classes. The constructor creates the config
 * storage folders and copies the bundled example rewards on first run. It then registers the
 * common config, plus a config screen on the client. Server start reloads rewards and then starts
 * the vote listener. Each player join schedules up to two delayed chat reminders, and common setup
 * blocks until reward storage has reloaded.
 */
package dev.lorvalio.votifier;

import com.mojang.logging.LogUtils;

import dev.lorvalio.votifier.client.VotifierClient;
import dev.lorvalio.votifier.command.VoteAllCommand;
import dev.lorvalio.votifier.config.VotifierConfig;
import dev.lorvalio.votifier.reward.RewardManager;
import dev.lorvalio.votifier.reward.RewardMessages;
import dev.lorvalio.votifier.reward.RewardStorage;
import dev.lorvalio.votifier.util.Scheduler;
import dev.lorvalio.votifier.web.IncomingVoteListener;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod("votifier_next")
@EventBusSubscriber
public class VotifierNext {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String MODID = "votifier_next";

    /**
     * Both paths stay null until the constructor runs, and other code reads them through these
     * static fields.
     */
    public static Path rewardsPath;
    public static Path baseStoragePath;

    static {
        // Loading the driver classes runs their static initializers, which register them with
        // java.sql.DriverManager before any connection string is used.
        try {
            Class.forName("org.sqlite.JDBC");
            Class.forName("com.mysql.cj.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            // Throwing from a static initializer fails class initialization, so the mod cannot
            // load without both drivers on the classpath.
            throw new RuntimeException("unable to load JDBC Driver", e);
        }
    }

    public VotifierNext(ModContainer modContainer) throws IOException {
        baseStoragePath = FMLPaths.CONFIGDIR.get().resolve(MODID);
        rewardsPath = baseStoragePath.resolve("rewards");

        Files.createDirectories(baseStoragePath);
        // Defaults are copied only when the rewards folder is missing entirely, so deleting a
        // single default file does not bring it back.
        if (!Files.exists(rewardsPath)) {
            LOGGER.info("Generating default rewards...");
            Files.createDirectories(rewardsPath);
            Path exampleRewardsPath = modContainer.getModInfo().getOwningFile().getFile().findResource("data/%s/example_rewards".formatted(MODID));
            // Files.list is not recursive and its stream holds an open directory handle, hence the
            // try-with-resources; only top-level entries of the bundled folder are copied.
            try (var files = Files.list(exampleRewardsPath)) {
                files.forEach(file -> {
                    String relative = exampleRewardsPath.relativize(file).toString();
                    Path output = rewardsPath.resolve(relative);
                    try {
                        // Without REPLACE_EXISTING the copy fails on an existing target; the error
                        // is logged per file and the remaining files are still copied.
                        Files.copy(file, output);
                    } catch (IOException e) {
                        LOGGER.error("Unable to copy: {}", relative, e);
                    }
                });
            }
        }

        // Register the votifier config
        modContainer.registerConfig(ModConfig.Type.COMMON, VotifierConfig.GENERAL_SPEC, "%1$s/%1$s.toml".formatted(MODID));
        // Register the config screen
        if(FMLEnvironment.dist.isClient()) {
            VotifierClient.init(modContainer);
        }
    }

    @SubscribeEvent
    public static void onServerStart(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();
        // The listener starts once the rewards are in place, so the first vote is rewarded.
        RewardManager.INSTANCE.reload(server)
                .exceptionally(ex -> {
                    LOGGER.error("Unable to load rewards", ex);
                    return null;
                })
                .thenRun(() -> IncomingVoteListener.start(server));
    }

    /**
     * After the configured delays, a joining player hears of unclaimed votes and of the sites off
     * cooldown; -1 sends nothing.
     */
    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players continue; any other entity type is ignored.
        if(!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MinecraftServer server = player.getServer();
        String username = player.getGameProfile().getName();
        // The config range is -1 to Integer.MAX_VALUE, so the >= 0 check is exactly the -1 disable
        // case.
        int claimDelay = VotifierConfig.claimMessageDelay.get();
        if(claimDelay >= 0) {
            // The storage lookup is passed as its own supplier, separate from the callback that
            // messages the player with its result.
            Scheduler.scheduleIn(Duration.ofSeconds(claimDelay), () -> RewardStorage.get().unclaimedVoteCountFor(username), (s, count) -> {
                if(count > 0) {
                    player.sendSystemMessage(RewardMessages.unclaimedVotes(count));
                }
            }, server, player);
        }
        int voteDelay = VotifierConfig.voteMessageDelay.get();
        if(voteDelay >= 0) {
            Scheduler.scheduleIn(Duration.ofSeconds(voteDelay), () -> RewardStorage.get().getLastVoteTimes(username), (s, lastVoted) -> {
                // Passing true keeps only sites whose cooldown has elapsed since this player's
                // last recorded vote.
                var due = VoteAllCommand.sitesToVote(lastVoted, true);
                if(!due.isEmpty()) {
                    RewardMessages.sendAll(due, player);
                }
            }, server, player);
        }
    }

    @SubscribeEvent
    public static void commonSetup(final FMLCommonSetupEvent event) {
        // join() blocks common setup until storage has reloaded, so storage is ready before any
        // server event uses it.
        RewardStorage.reload().join();
    }

    /**
     * Builds a location in this mod's namespace, e.g. id("x") gives votifier_next:x.
     */
    public static ResourceLocation id(final String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

}
