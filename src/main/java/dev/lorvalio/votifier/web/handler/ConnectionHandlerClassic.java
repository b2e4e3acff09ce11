/*
 * Handles one connection of the classic vote protocol. It sends a version line, reads one 256-byte
 * block, decrypts it with the RSA private key and passes the parsed vote to the listener's
 * consumer. Factory loads or creates the key pair once and shares it and the VoteListenerConfig
 * with every handler it makes. A block that does not decrypt or is not a vote is logged and
 * dropped, and try-with-resources closes the socket either way.
 */
package dev.lorvalio.votifier.web.handler;

import com.mojang.logging.LogUtils;

import dev.lorvalio.votifier.vote.Vote;
import dev.lorvalio.votifier.web.VoteListenerConfig;
import dev.lorvalio.votifier.web.VoteRequestHandlerFactory;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.slf4j.Logger;

/**
 * The classic protocol: one 256-byte block encrypted with the server's public RSA key.
 */
public class ConnectionHandlerClassic implements Runnable {

    private static final Logger logger = LogUtils.getLogger();

    private final Socket socket;
    private final Factory factory;

    private ConnectionHandlerClassic(Socket socket, Factory factory) {
        this.socket = socket;
        this.factory = factory;
    }

    @Override
    public void run() {
        try (socket) {
            // With a five-second read timeout, a silent client ends in a SocketTimeoutException
            // caught below instead of holding the thread.
            socket.setSoTimeout(5000);
            // The greeting is flushed before the read so the client gets it while this side waits
            // for the block.
            socket.getOutputStream().write("VOTIFIER 1.9\n".getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
            // 256 bytes is one RSA block for the 2048-bit key made in Factory.
            byte[] block = socket.getInputStream().readNBytes(256);
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, factory.keyPair.getPrivate());
                // The plain text holds newline-separated fields: "VOTE", service name, username,
                // address, timestamp. Any lines after those five are ignored.
                String[] lines = new String(cipher.doFinal(block), StandardCharsets.UTF_8).split("\n");
                // Fewer than five lines, or a first line other than VOTE, is handled like a failed
                // decrypt: it is logged and dropped.
                if (lines.length < 5 || !lines[0].equals("VOTE")) {
                    throw new GeneralSecurityException("Not a vote block");
                }
                factory.config.voteConsumer().accept(new Vote(lines[1], lines[2], lines[3], lines[4]));
            } catch (GeneralSecurityException e) {
                // Only the exception text is logged, and the client gets no reply.
                logger.warn("Refused a vote from {}: {}", socket.getRemoteSocketAddress(), e.toString());
            }
        } catch (IOException e) {
            // I/O failures, timeouts included, are logged with a stack trace.
            logger.warn("Vote connection from {} failed", socket.getRemoteSocketAddress(), e);
        }
    }

    public static class Factory implements VoteRequestHandlerFactory {

        private final VoteListenerConfig config;
        /**
         * Shared by every handler from this factory; run uses only the private key.
         */
        private final KeyPair keyPair;

        /**
         * The key pair is made on first start into rsa/ and read from there after.
         */
        public Factory(VoteListenerConfig config) throws IOException {
            this.config = config;
            Path publicFile = config.storagePath().resolve("rsa/public.key");
            Path privateFile = config.storagePath().resolve("rsa/private.key");
            try {
                // Only the private file is checked. If it exists, the public file is read as it
                // stands.
                if (!Files.exists(privateFile)) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                    generator.initialize(2048);
                    KeyPair generated = generator.generateKeyPair();
                    Files.createDirectories(privateFile.getParent());
                    // Keys are stored as Base64 of their X.509 (public) and PKCS#8 (private)
                    // encodings, which match the specs used to read them back.
                    Files.writeString(publicFile, Base64.getEncoder().encodeToString(generated.getPublic().getEncoded()));
                    Files.writeString(privateFile, Base64.getEncoder().encodeToString(generated.getPrivate().getEncoded()));
                }
                KeyFactory keys = KeyFactory.getInstance("RSA");
                // Even freshly generated keys are read back from disk, so the file format is
                // exercised on every start.
                this.keyPair = new KeyPair(
                        keys.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(Files.readString(publicFile).trim()))),
                        keys.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(Files.readString(privateFile).trim()))));
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                // Bad Base64 (IllegalArgumentException) and key spec errors are wrapped in
                // IOException, the only checked exception the provider declares.
                throw new IOException("unable to read the RSA keys in " + privateFile.getParent(), e);
            }
        }

        @Override
        public Runnable createHandler(Socket socket) {
            return new ConnectionHandlerClassic(socket, this);
        }
    }
}
