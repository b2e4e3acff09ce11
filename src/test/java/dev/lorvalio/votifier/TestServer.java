/*
 * Shared harness for the integration tests. server() starts one console host per JVM, lazily and
 * under a lock, after wiping the config and database and writing a fixed config. All console
 * output is teed into a buffer that printed and awaitPrinted search, while run feeds console lines
 * in. await polls a condition for up to ten seconds and fails the test if it never holds.
 */
package dev.lorvalio.votifier;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvalio.votifier.reward.RewardManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.TeeOutputStream;

/**
 * Starts the console host once for every test, in a clean working folder, listening on 127.0.0.1,
 * and keeps what it prints.
 */
public final class TestServer {

    /**
     * Chosen once when the class loads and written into the config, so the tests and the server
     * use the same port.
     */
    public static final int PORT = freePort();
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static MinecraftServer server;

    public static synchronized MinecraftServer server() throws Exception {
        // Later calls return the running server, so state such as stored votes carries over
        // between tests.
        if (server == null) {
            FileUtils.deleteDirectory(new File("config"));
            Files.deleteIfExists(Path.of("votifier.db"));
            Path config = Path.of("config/votifier_next/votifier_next.toml");
            Files.createDirectories(config.getParent());
            // Alpha's cooldown is 86400 s and Beta's is 60 s, which the menu test relies on.
            Files.writeString(config, """
                    [general]
                    claimMessageDelay = -1
                    voteMessageDelay = -1
                    sites = ["Alpha;https://alpha.example;86400s", "Beta;https://beta.example;60s"]
                    [network]
                    interface = "127.0.0.1"
                    port = %d
                    [forwarding.pluginMessaging]
                    enabled = true
                    """.formatted(PORT));
            // Autoflush sends each println to the buffer at once, so searches see fresh output.
            System.setOut(new PrintStream(new TeeOutputStream(System.out, output), true));
            server = Main.start();
            // The listener starts on the server thread right after the rewards are in.
            await(() -> RewardManager.INSTANCE.getRewardCount() > 0, "rewards loaded");
            // Joining an empty task on the server thread waits for the tasks queued before it,
            // such as starting the listener.
            server.submit(() -> { }).join();
        }
        return server;
    }

    public static void run(String consoleLine) {
        Main.handle(consoleLine);
    }

    public static int printed(String text) {
        // Counts matches: splitting "a x a" on "a" with limit -1 gives 3 parts, so 2 matches.
        // Pattern.quote makes brackets literal.
        return output.toString().split(Pattern.quote(text), -1).length - 1;
    }

    public static void awaitPrinted(String text) {
        await(() -> printed(text) > 0, "printed: " + text);
    }

    public static void await(BooleanSupplier condition, String what) {
        // Ten-second deadline, polled every 20 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            LockSupport.parkNanos(20_000_000);
        }
        // The condition is checked once more after the loop, so one that turns true at the
        // deadline still passes.
        assertTrue(condition.getAsBoolean(), "timed out waiting for " + what);
    }

    private static int freePort() {
        // Port 0 lets the OS pick a free port; the socket is closed again before the server binds
        // it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
