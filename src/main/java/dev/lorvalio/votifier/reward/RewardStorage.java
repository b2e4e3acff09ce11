/*
 * Keeps a per-server record of votes in a SQL table behind a small connection pool, and hands out
 * unclaimed votes so they can be claimed. reload builds the one shared instance from config and
 * creates the table in the background, and get returns that instance to the other callers. Every
 * read and write goes through dbExecute, which runs each call as a single transaction, so
 * popVotesFor reads and marks its rows in one commit. Each query filters on the configured
 * serverId, so servers that share a database see only their own rows.
 */
package dev.lorvalio.votifier.reward;

import com.mojang.logging.LogUtils;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import dev.lorvalio.votifier.config.VotifierConfig;
import dev.lorvalio.votifier.vote.Vote;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;

public class RewardStorage implements Closeable {

    private static final Logger logger = LogUtils.getLogger();

    /**
     * Volatile so that an instance swapped in by reload on one thread is seen by threads calling
     * get; it stays null until reload first runs.
     */
    private static volatile RewardStorage INSTANCE = null;

    /**
     * Closes the previous pool (closeQuietly does nothing on null, so the first call is fine) and
     * builds a new one from config. INSTANCE is set before table creation finishes, so callers
     * that need the table should wait on the returned future, which completes exceptionally if
     * init throws.
     */
    public static CompletableFuture<Void> reload() {
        IOUtils.closeQuietly(INSTANCE);

        var connectionString = VotifierConfig.Database.connectionString.get();
        var serverId = VotifierConfig.Database.serverId.get();
        INSTANCE = new RewardStorage(connectionString, serverId);
        return CompletableFuture.runAsync(INSTANCE::init);
    }

    /**
     * Chooses the auto-increment keyword from the product name the driver reports, lowercased:
     * "sqlite" and "mysql" are accepted, and any other name throws, which fails the future
     * returned by reload.
     */
    private void init() {
        try {
            dbExecute(conn -> {
                var meta = conn.getMetaData();
                var dbType = meta.getDatabaseProductName().toLowerCase(Locale.ROOT);
                String autoIncrementKeyword = switch (dbType) {
                    case "sqlite" -> "AUTOINCREMENT";
                    case "mysql" -> "AUTO_INCREMENT";
                    default -> throw new RuntimeException("unsupported database type " + dbType);
                };

                // stripIndent removes the indentation the text block lines share, then %s is
                // filled with the chosen keyword; IF NOT EXISTS lets every reload run this against
                // an existing table.
                try (var stmt = conn.prepareStatement((
                        """
                            CREATE TABLE IF NOT EXISTS votes (
                            rowId INTEGER PRIMARY KEY %s,
                            serverId TEXT NOT NULL,
                            username TEXT NOT NULL,
                            serviceName TEXT NOT NULL,
                            serviceAddress TEXT NOT NULL,
                            created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
                            claimed BOOLEAN NOT NULL
                            )
                        """).stripIndent().formatted(autoIncrementKeyword))) {
                    return stmt.executeUpdate();
                }
            });
        } catch (SQLException e) {
            // Wrapped unchecked because the Runnable given to runAsync cannot throw SQLException.
            throw new RuntimeException("unable to initialize database", e);
        }
    }

    public static RewardStorage get() {
        return Objects.requireNonNull(INSTANCE, "RewardStorage not initialized!");
    }

    private final HikariDataSource dataSource;
    private final String serverId;

    /**
     * Opening the data source starts the pool against the configured JDBC URL; the three prepStmt
     * properties are passed through to the driver as given.
     */
    private RewardStorage(String connectionString, String serverId) {
        this.serverId = serverId;
        var cfg = new HikariConfig();
        cfg.setJdbcUrl(connectionString);
        cfg.setPoolName("Votifier");
        // A caller waits at most 10000 ms for a free connection before getConnection fails.
        cfg.setConnectionTimeout(10000L);
        cfg.addDataSourceProperty("cachePrepStmts", "true");
        cfg.addDataSourceProperty("prepStmtCacheSize", "250");
        cfg.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
        // At most three connections are open at once.
        cfg.setMaximumPoolSize(3);
        // With auto-commit off, nothing is stored until dbExecute calls commit.
        cfg.setAutoCommit(false);
        this.dataSource = new HikariDataSource(cfg);
    }

    /**
     * Runs one action in one transaction on a pooled connection: commit on success, rollback and
     * rethrow on SQLException, and the connection goes back to the pool when the try closes it.
     */
    private <T> T dbExecute(SQLAction<T> action) throws SQLException {
        try (var conn = dataSource.getConnection()) {
            // beginRequest and endRequest mark the start and end of one independent unit of work
            // to the driver.
            conn.beginRequest();
            try {
                var ret = action.apply(conn);
                conn.commit();
                return ret;
            } catch (SQLException e) {
                conn.rollback();
                throw e;
            } finally {
                conn.endRequest();
            }
        }
    }

    @Override
    public void close() {
        dataSource.close();
    }

    /**
     * Records one vote under this server's id; failures are only logged, so the caller is never
     * told the vote was lost.
     */
    public void addVote(Vote vote, boolean claimed) {
        try {
            dbExecute(conn -> {
                try (var statement = conn.prepareStatement("INSERT INTO votes (serverId, username, serviceName, serviceAddress, created_at, claimed) VALUES (?, ?, ?, ?, ?, ?)")) {
                    statement.setString(1, serverId);
                    statement.setString(2, vote.username());
                    // The service name is stored lowercased, so names differing only in case
                    // become the same key in getLastVoteTimes.
                    statement.setString(3, vote.serviceName().toLowerCase(Locale.ROOT));
                    statement.setString(4, vote.serviceAddress());
                    // created_at comes from this JVM's clock, not from the column default.
                    statement.setTimestamp(5, Timestamp.from(Instant.now()));
                    statement.setBoolean(6, claimed);
                    statement.execute();
                }
                return null;
            });
        } catch (SQLException e) {
            logger.error("unable to record vote {}", vote, e);
        }
    }

    /**
     * Returns, for each service, the latest vote time within the last three days; a service with
     * no vote in that window has no entry, and a database error gives an empty map.
     */
    public Map<String, Instant> getLastVoteTimes(String username) {
        try {
            return dbExecute(conn -> {
                try (var stmt = conn.prepareStatement("SELECT serviceName, created_at FROM votes WHERE serverId = ? AND username = ? AND created_at >= ? ORDER BY created_at DESC")) {
                    stmt.setString(1, serverId);
                    stmt.setString(2, username);
                    var past3Days = Instant.now().minus(3, ChronoUnit.DAYS);
                    stmt.setTimestamp(3, Timestamp.from(past3Days));
                    try (var rs = stmt.executeQuery()) {
                        Map<String, Instant> lastTimes = new HashMap<>();
                        while(rs.next()) {
                            var serviceName = rs.getString(1);
                            var time = rs.getTimestamp(2).toInstant();
                            // Rows arrive newest first, so the first row per service sets its
                            // entry and older rows fail isAfter. Example: rows "a" at 10:00 and
                            // "a" at 08:00 give a → 10:00.
                            var last = lastTimes.getOrDefault(serviceName, Instant.EPOCH);
                            if (time.isAfter(last)) {
                                lastTimes.put(serviceName, time);
                            }
                        }
                        return lastTimes;
                    }
                }
            });
        } catch (SQLException e) {
            logger.error("unable to get last vote times for {}", username, e);
            return Map.of();
        }
    }

    /**
     * COUNT(*) always yields one row, so the fallback 0 is reached only if no row is read; a
     * database error also gives 0.
     */
    public int unclaimedVoteCountFor(String username) {
        try {
            return dbExecute(conn -> {
                try (var stmt = conn.prepareStatement("SELECT COUNT(*) FROM votes WHERE serverId = ? AND username = ? AND claimed = FALSE")) {
                    stmt.setString(1, serverId);
                    stmt.setString(2, username);
                    try (var rs = stmt.executeQuery()) {
                        if (rs.next()) {
                            return rs.getInt(1);
                        }
                    }
                }
                return 0;
            });
        } catch (SQLException e) {
            logger.error("unable to get unclaimed vote count for {}", username, e);
            return 0;
        }
    }

    /**
     * Reads every unclaimed vote for the player and marks those exact rows claimed, both in the
     * same transaction.
     */
    public List<Vote> popVotesFor(String username) {
        try {
            return dbExecute(conn -> {
                ArrayList<Vote> votes = new ArrayList<>();
                try (var stmt = conn.prepareStatement("SELECT rowId, serviceName, serviceAddress, created_at FROM votes WHERE serverId = ? AND username = ? AND claimed = FALSE");
                     var markClaimed = conn.prepareStatement("UPDATE votes SET claimed = TRUE WHERE rowId = ?");
                ) {
                    stmt.setString(1, serverId);
                    stmt.setString(2, username);
                    try (var rs = stmt.executeQuery()) {
                        while (rs.next()) {
                            // Each returned Vote is built from that row's service name, service
                            // address and created_at text, together with the requested username.
                            votes.add(new Vote(rs.getString(2), username, rs.getString(3), rs.getString(4)));
                            // Only the rows read here are marked, so a vote stored meanwhile stays unclaimed.
                            markClaimed.setLong(1, rs.getLong(1));
                            markClaimed.addBatch();
                        }
                    }
                    // The batch runs once, after the result set is closed; with no rows it is
                    // empty and nothing is updated.
                    markClaimed.executeBatch();
                }
                return votes;
            });
        } catch (SQLException e) {
            logger.error("unable to get unclaimed vote count for {}", username, e);
            // The transaction was rolled back, so the rows stay unclaimed and can be popped again
            // later.
            return List.of();
        }
    }

    /**
     * The unit of work dbExecute runs; it receives the borrowed connection and may throw
     * SQLException so that dbExecute can roll back.
     */
    private interface SQLAction<T> {
        T apply(Connection conn) throws SQLException;
    }
}
