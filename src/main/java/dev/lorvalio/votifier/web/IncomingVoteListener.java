package dev.lorvalio.votifier.web;

import com.mojang.logging.LogUtils;

import dev.lorvalio.votifier.VotifierNext;
import dev.lorvalio.votifier.config.VotifierConfig;
import dev.lorvalio.votifier.reward.RewardManager;
import dev.lorvalio.votifier.reward.RewardStorage;
import dev.lorvalio.votifier.vote.Vote;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;

public class IncomingVoteListener {

    private static final Logger logger = LogUtils.getLogger();

    /**
     * Both fields are only touched inside start, under the class lock.
     */
    private static ServerSocket serverSocket;
    private static Thread acceptThread;

    /**
     * Replaces the running listener with one for the configured protocol, interface and port. The
     * future completes once bound, or exceptionally when the key, token or bind fails.
     */
    public static synchronized CompletableFuture<Void> start(MinecraftServer server) {
        // Closing first makes the old thread's accept throw and its loop end, so the join below
        // can return.
        IOUtils.closeQuietly(serverSocket);
        serverSocket = null;
        try {
            // The port is only let go once the old thread has left accept.
            if (acceptThread != null) {
                acceptThread.join();
            }
            var version = VotifierConfig.votifierVersion;
            // Key or token files are read or created here, before binding. A failure here leaves
            // serverSocket null and no listener running.
            var factory = version.factory(new VoteListenerConfig(VotifierNext.baseStoragePath, vote -> receiveVote(server, vote)));
            var address = InetAddress.getByName(VotifierConfig.Network.listenAddress.get());
            var socket = new ServerSocket();
            // Connections closed a moment ago must not keep a restarted listener off its port.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(address, VotifierConfig.Network.port.get()));
            serverSocket = socket;
            acceptThread = new Thread(() -> accept(socket, factory), "Votifier listener");
            // Daemon, so this thread never keeps the JVM alive at shutdown.
            acceptThread.setDaemon(true);
            acceptThread.start();
            logger.info("Listening for {} votes on {}", version.getSerializedName(), socket.getLocalSocketAddress());
            return CompletableFuture.completedFuture(null);
        } catch (IOException | InterruptedException | RuntimeException e) {
            logger.error("Unable to start the vote listener", e);
            return CompletableFuture.failedFuture(e);
        }
    }

    private static void accept(ServerSocket socket, VoteRequestHandlerFactory factory) {
        // Ends once start closes this socket. An accept error while the socket is still open is
        // logged and the loop goes on.
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                // One thread per connection, so a slow site holds up no other.
                new Thread(factory.createHandler(connection), "Votifier connection").start();
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    logger.error("Error accepting a vote connection", e);
                }
            }
        }
    }

    /**
     * An online voter is rewarded at once and the vote stored as claimed; an offline voter's vote
     * waits for /vote claim.
     */
    public static void receiveVote(MinecraftServer server, Vote vote) {
        logger.info("Received vote {}", vote);
        // The player lookup and the rewards run on the server thread. The storage write is then
        // moved off it, so rewards come before the vote is stored.
        server.execute(() -> {
            ServerPlayer player = server.getPlayerList().getPlayerByName(vote.username());
            if (player != null) {
                RewardManager.INSTANCE.activateRewards(server, player, vote);
            }
            // Stored as claimed only when rewards were just given to an online player.
            CompletableFuture.runAsync(() -> RewardStorage.get().addVote(vote, player != null));
        });
    }

}
