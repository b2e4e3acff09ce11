/*
 * Runs a task later on the server thread. A value is first computed off-thread; after the given
 * delay, the consumer receives the server and that value, provided the linked player is still
 * online. One daemon Timer holds the waits, and each final action is handed back through
 * server.submit.
 */
package dev.lorvalio.votifier.util;

import com.mojang.logging.LogUtils;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class Scheduler {
    private static final Logger logger = LogUtils.getLogger();
    /**
     * The daemon flag means pending tasks do not keep the JVM alive; all scheduled waits share
     * this single timer thread.
     */
    private static final Timer timer = new Timer(true);

    public static <T> void scheduleIn(Duration duration, Supplier<T> asyncAction, BiConsumer<MinecraftServer, T> action, MinecraftServer server, @Nullable Player player) {
        // Resolved before anything is deferred. It is null for no player or a fake player, which
        // skips the online check below.
        UUID uuid = getPlayerId(player);
        // Sub-millisecond remainders are truncated, so 500 microseconds becomes 0 and runs without
        // the timer.
        final long delay = duration.toMillis();
        // asyncAction runs in the common pool, and the continuation is scheduled on the server, so
        // timer setup and logging happen on the server thread.
        CompletableFuture.supplyAsync(asyncAction).thenAcceptAsync(asyncResult -> {
            if (delay <= 0) {
                logger.debug("Task scheduled with a delay of {}ms, running immediately", delay);
                server.submit(() -> {
                    if(uuid == null || validatePlayer(server, uuid)) {
                        action.accept(server, asyncResult);
                    }
                });
                return;
            }
            // The timer thread only logs and hands off; the player check and the action run later
            // inside server.submit.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The online check runs inside the submitted task, on the server thread that
                    // handles logouts.
                    if (uuid != null) {
                        logger.trace("Running scheduled task for player {} after {}ms", uuid, delay);
                    } else {
                        logger.trace("Running scheduled task after {}ms", delay);
                    }
                    server.submit(() -> {
                        if (uuid == null || validatePlayer(server, uuid)) {
                            action.accept(server, asyncResult);
                        }
                    });
                }
            };
            timer.schedule(task, delay);
            if(player != null) {
                logger.trace("Scheduled task to run in {}ms for player {}", delay, player.getGameProfile().getName());
            } else {
                logger.trace("Scheduled task to run in {}ms", delay);
            }
        }, server).exceptionally(e -> {
            // Catches failures from asyncAction or the continuation. An exception thrown by action
            // itself occurs in a separately submitted task and is not logged here.
            logger.error("Scheduled task failed", e);
            return null;
        });
    }

    private static boolean validatePlayer(MinecraftServer server, UUID uuid) {
        // Online means present in the server's player list by UUID at the moment the task runs.
        return server.getPlayerList().getPlayer(uuid) != null;
    }

    @Nullable
    private static UUID getPlayerId(@Nullable Player player) {
        if(player != null && !player.isFakePlayer()) {
            return player.getGameProfile().getId();
        }
        return null;
    }
}
