/*
 * Checks what one server start leaves behind: a config file with a server id and the chosen port,
 * the three default reward files in the rewards folder, and a votes table in the SQLite database.
 */
package dev.lorvalio.votifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startWritesConfigCopiesRewardsAndCreatesTable() throws Exception {
        TestServer.server();
        String config = Files.readString(Path.of("config/votifier_next/votifier_next.toml"));
        assertTrue(config.contains("serverId = \""), config);
        assertTrue(config.contains("port = " + TestServer.PORT), config);
        try (var files = Files.list(Path.of("config/votifier_next/rewards"))) {
            // Sorting the names makes the comparison independent of listing order.
            assertEquals(List.of("chat.json", "command.json", "item.json"), files.map(f -> f.getFileName().toString()).sorted().toList());
        }
        try (var conn = DriverManager.getConnection("jdbc:sqlite:votifier.db");
             var rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM votes")) {
            assertTrue(rs.next());
        }
    }
}
