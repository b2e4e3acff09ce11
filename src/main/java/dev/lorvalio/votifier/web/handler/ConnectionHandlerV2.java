/*
 * Handles one connection of the v2 vote protocol. It sends a greeting with a random challenge for
 * this connection, then reads one framed JSON message. The message's HMAC-SHA256 signature is
 * checked with the shared token and its echoed challenge is compared before the vote goes to the
 * listener's consumer. Once the greeting is sent, each outcome gets one JSON status line back: ok,
 * or error with a cause. Factory loads or creates the token once and shares it with every handler.
 */
package dev.lorvalio.votifier.web.handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import dev.lorvalio.votifier.vote.Vote;
import dev.lorvalio.votifier.web.VoteListenerConfig;
import dev.lorvalio.votifier.web.VoteRequestHandlerFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;

/**
 * The v2 protocol: a challenge, then one JSON message signed with the shared token.
 */
public class ConnectionHandlerV2 implements Runnable {

    private static final Logger logger = LogUtils.getLogger();
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Frame marker: each message begins with this short, followed by a length.
     */
    private static final short MAGIC = 0x733A;

    private final Socket socket;
    private final Factory factory;
    /**
     * A new challenge is made for each handler, so a message signed for one connection fails the
     * check on another. 130 random bits in base 32 give up to 26 characters.
     */
    private final String challenge = new BigInteger(130, RANDOM).toString(32);

    private ConnectionHandlerV2(Socket socket, Factory factory) {
        this.socket = socket;
        this.factory = factory;
    }

    @Override
    public void run() {
        try (socket) {
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            // The client must put this challenge back inside the payload it signs.
            out.write(("VOTIFIER 2 " + challenge + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            JsonObject reply = new JsonObject();
            try {
                Vote vote = readVote(new DataInputStream(socket.getInputStream()));
                factory.config.voteConsumer().accept(vote);
                reply.addProperty("status", "ok");
            } catch (Exception e) {
                logger.warn("Refused a vote from {}: {}", socket.getRemoteSocketAddress(), e.toString());
                reply.addProperty("status", "error");
                reply.addProperty("cause", e.getClass().getSimpleName());
                // getMessage may be null; addProperty then stores JSON null.
                reply.addProperty("error", e.getMessage());
            }
            // The reply ends with CRLF, and a failure writing it falls to the IOException handler.
            out.write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            logger.warn("Vote connection from {} failed", socket.getRemoteSocketAddress(), e);
        }
    }

    private Vote readVote(DataInputStream in) throws IOException, GeneralSecurityException {
        // readShort is big-endian, so the frame must start with the bytes 0x73 0x3A.
        if (in.readShort() != MAGIC) {
            throw new IOException("Bad magic");
        }
        // The length is an unsigned 16-bit value, so a message holds at most 65535 bytes.
        // readFully throws EOFException if the stream ends early.
        byte[] message = new byte[in.readUnsignedShort()];
        in.readFully(message);
        // The outer object carries "payload", a JSON string, and "signature", the Base64 HMAC of
        // that string's UTF-8 bytes.
        JsonObject outer = JsonParser.parseString(new String(message, StandardCharsets.UTF_8)).getAsJsonObject();
        String payload = outer.get("payload").getAsString();
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(factory.token.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] signature = Base64.getDecoder().decode(outer.get("signature").getAsString());
        // MessageDigest.isEqual compares in constant time, whatever position the bytes first
        // differ at.
        if (!MessageDigest.isEqual(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)), signature)) {
            throw new GeneralSecurityException("Signature is not valid (invalid token?)");
        }
        // The payload is parsed only after its signature matches. It holds the challenge plus the
        // vote keys that Vote.fromJson reads.
        JsonObject data = JsonParser.parseString(payload).getAsJsonObject();
        // A missing "challenge" key makes getAsString on null throw a NullPointerException, which
        // run reports as an error.
        if (!challenge.equals(data.get("challenge").getAsString())) {
            throw new GeneralSecurityException("Challenge is not valid");
        }
        return Vote.fromJson(data);
    }

    public static class Factory implements VoteRequestHandlerFactory {

        private final VoteListenerConfig config;
        private final String token;

        /**
         * The token is made on first start and read from the mod's config folder after.
         */
        public Factory(VoteListenerConfig config) throws IOException {
            this.config = config;
            Path tokenFile = config.storagePath().resolve("token");
            // 130 random bits in base 32, written once; later starts reuse the file.
            if (!Files.exists(tokenFile)) {
                Files.writeString(tokenFile, new BigInteger(130, RANDOM).toString(32));
            }
            // trim drops surrounding whitespace, such as a trailing newline in the file.
            this.token = Files.readString(tokenFile).trim();
            logger.info("Votifier v2 token: {}", token);
        }

        @Override
        public Runnable createHandler(Socket socket) {
            return new ConnectionHandlerV2(socket, this);
        }
    }
}
