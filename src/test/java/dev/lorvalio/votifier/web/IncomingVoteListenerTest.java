/*
 * Drives the vote listener over real TCP sockets on TestServer.PORT in both wire formats. sendV2
 * reads the greeting, builds a vote payload that echoes the greeting's challenge, signs it with
 * HMAC-SHA256 keyed by the stored token, and sends magic, length and JSON. sendClassic sends one
 * raw block, which callers RSA-encrypt with the stored public key. The tests read the token and
 * key from config/votifier_next once the server has started, and they check outcomes through
 * printed lines and RewardStorage's unclaimed counts.
 */
package dev.lorvalio.votifier.web;

import static dev.lorvalio.votifier.TestServer.await;
import static dev.lorvalio.votifier.TestServer.awaitPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import dev.lorvalio.votifier.TestServer;
import dev.lorvalio.votifier.config.VotifierConfig;
import dev.lorvalio.votifier.reward.RewardStorage;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class IncomingVoteListenerTest {

    private static final Path STORAGE = Path.of("config/votifier_next");

    /**
     * Returns the server's one-line reply. A null challenge reuses the one from the greeting,
     * while any other value replaces it. A magic other than 0x733A sends only the two magic bytes.
     */
    private static String sendV2(String username, String token, int magic, String challenge) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", TestServer.PORT)) {
            var in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String greeting = in.readLine();
            assertTrue(greeting.startsWith("VOTIFIER 2 "), greeting);
            JsonObject payload = new JsonObject();
            payload.addProperty("serviceName", "Alpha");
            payload.addProperty("username", username);
            payload.addProperty("address", "127.0.0.1");
            payload.addProperty("timestamp", 1765540000000L);
            // substring(11) drops the 11 characters of "VOTIFIER 2 " and leaves only the challenge
            // text.
            payload.addProperty("challenge", challenge != null ? challenge : greeting.substring(11));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            JsonObject message = new JsonObject();
            message.addProperty("payload", payload.toString());
            // The HMAC is computed over exactly the payload text placed in the message, which is
            // embedded as a string and not as a nested object, so the bytes checked are the bytes
            // signed.
            message.addProperty("signature", Base64.getEncoder().encodeToString(mac.doFinal(payload.toString().getBytes(StandardCharsets.UTF_8))));
            byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
            var out = new DataOutputStream(socket.getOutputStream());
            // writeShort sends big-endian, so 0x733A goes out as 0x73 then 0x3A. The length that
            // follows is also 16 bits, so a message longer than 65535 bytes would wrap.
            out.writeShort(magic);
            // After a bad magic nothing more is read, so nothing more is sent.
            if (magic == 0x733A) {
                out.writeShort(bytes.length);
                out.write(bytes);
            }
            return in.readLine();
        }
    }

    /**
     * Checks the classic greeting and writes the block. It then expects the server to close
     * without replying, which read() shows by returning -1 at end of stream.
     */
    private static void sendClassic(byte[] block) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", TestServer.PORT)) {
            assertEquals("VOTIFIER 1.9", new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
            socket.getOutputStream().write(block);
            assertEquals(-1, socket.getInputStream().read());
        }
    }

    /**
     * The key is read as Base64 X.509 from rsa/public.key. With PKCS#1 v1.5 padding, the text must
     * fit in the key's byte length minus 11 bytes.
     */
    private static byte[] encrypt(String text) throws Exception {
        var key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Base64.getDecoder().decode(Files.readString(STORAGE.resolve("rsa/public.key")))));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static int unclaimed(String username) {
        return RewardStorage.get().unclaimedVoteCountFor(username);
    }

    @Test
    void v2VoteRewardsOnlineVoterAndStoresOfflineVote() throws Exception {
        TestServer.server();
        String token = Files.readString(STORAGE.resolve("token"));
        TestServer.run("join Ona");
        awaitPrinted("Ona joined the game");
        // Correct magic, token and challenge get the ok reply. Ona is online, so she receives the
        // diamonds and the thanks message.
        assertEquals("{\"status\":\"ok\"}", sendV2("Ona", token, 0x733A, null));
        awaitPrinted("[Ona gets 2 minecraft:diamond]");
        awaitPrinted("[to Ona] Thanks for voting on Alpha, Ona!");
        // Offa never joined, so this vote is stored as one unclaimed vote. Ona's count stays at
        // zero because her vote was rewarded on the spot.
        assertEquals("{\"status\":\"ok\"}", sendV2("Offa", token, 0x733A, null));
        await(() -> unclaimed("Offa") == 1, "Offa's vote stored");
        assertEquals(0, unclaimed("Ona"));
    }

    @Test
    void v2RefusesBadMagicSignatureAndChallenge() throws Exception {
        TestServer.server();
        String token = Files.readString(STORAGE.resolve("token"));
        // Each call fails at a different check: the magic, an HMAC keyed by a different secret,
        // and a challenge that differs from the greeting's.
        assertTrue(sendV2("Mallory", token, 0x1234, null).contains("\"error\":\"Bad magic\""));
        assertTrue(sendV2("Mallory", "not the token", 0x733A, null).contains("Signature is not valid"));
        assertTrue(sendV2("Mallory", token, 0x733A, "stale").contains("Challenge is not valid"));
        assertEquals(0, unclaimed("Mallory"));
    }

    @Test
    void classicVoteIsStoredAndOtherBlocksRefused() throws Exception {
        var server = TestServer.server();
        // Switching to classic takes effect only after a config reload and a listener restart.
        // join blocks until the restart completes, so the sockets below reach the classic
        // listener.
        VotifierConfig.protocolVersion.set("classic");
        try {
            VotifierConfig.processReload();
            IncomingVoteListener.start(server).join();
            // Three blocks are sent: an encrypted one starting with NOPE instead of VOTE, 256 zero
            // bytes, and a proper vote. Each connection just closes, so the storage count of one
            // is the only sign of which block was accepted.
            sendClassic(encrypt("NOPE\nAlpha\nClassy\n127.0.0.1\n1765540000\n"));
            sendClassic(new byte[256]);
            sendClassic(encrypt("VOTE\nAlpha\nClassy\n127.0.0.1\n1765540000\n"));
            await(() -> unclaimed("Classy") == 1, "Classy's vote stored");
        } finally {
            // Restores v2 and restarts the listener so that later tests find the default protocol.
            VotifierConfig.protocolVersion.set("v2");
            VotifierConfig.processReload();
            IncomingVoteListener.start(server).join();
        }
    }
}
