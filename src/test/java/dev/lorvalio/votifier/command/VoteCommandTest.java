/*
 * Drives the vote command through console lines on the shared test server and checks the printed
 * output. It covers the menu and its click, claiming, the site lists, reload and random reward
 * picking. join stores a given number of claimed or unclaimed votes for a name, then joins and
 * waits for the join line. Each test uses its own player name because stored votes last across
 * tests.
 */
package dev.lorvalio.votifier.command;

import static dev.lorvalio.votifier.TestServer.awaitPrinted;
import static dev.lorvalio.votifier.TestServer.printed;
import static dev.lorvalio.votifier.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.lorvalio.votifier.TestServer;
import dev.lorvalio.votifier.api.event.VoteClaimEvent;
import dev.lorvalio.votifier.config.VotifierConfig;
import dev.lorvalio.votifier.reward.RewardManager;
import dev.lorvalio.votifier.reward.RewardStorage;
import dev.lorvalio.votifier.vote.Vote;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VoteCommandTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.server();
    }

    /**
     * Votes are stored before the join so join handling already sees them.
     */
    private static void join(String name, int votes, boolean claimed) {
        for (int i = 0; i < votes; i++) {
            RewardStorage.get().addVote(new Vote("Alpha", name, "127.0.0.1", "0"), claimed);
        }
        run("join " + name);
        awaitPrinted(name + " joined the game");
    }

    @Test
    void voteMenuShowsCooldownAndClickSendsLink() {
        join("Mia", 1, true);
        run("run Mia vote");
        awaitPrinted("slot 1: Beta | Click to vote.");
        // Mia's claimed Alpha vote was just stored, so Alpha shows almost its full one-day
        // cooldown while Beta can be voted on.
        assertEquals(1, printed("slot 0: Alpha | You can vote again in: 23 hours, 59 minutes"));
        run("click Mia 1");
        awaitPrinted("[Mia closes the menu]");
        assertEquals(1, printed("[to Mia] Click here to vote on Beta <https://beta.example>"));
    }

    @Test
    void claimActivatesRewardsOncePerVote() {
        List<String> claims = new CopyOnWriteArrayList<>();
        // The listener stays on the bus after this test, so only Cole's entries are counted.
        NeoForge.EVENT_BUS.addListener(VoteClaimEvent.class, event -> claims.add(event.getPlayer().getScoreboardName()));
        join("Cole", 2, false);
        run("run Cole vote claim");
        awaitPrinted("[to Cole] Claimed the rewards of 2 votes.");
        // Two votes, each giving the item and command rewards once, leave two lines of each kind.
        assertEquals(2, printed("[Cole gets 2 minecraft:diamond]"));
        assertEquals(2, printed("[Cole runs /give Cole minecraft:emerald 1]"));
        assertEquals(2, Collections.frequency(claims, "Cole"));
        // The second claim finds nothing, because the first marked both votes claimed.
        run("run Cole vote claim");
        awaitPrinted("[to Cole] You have no votes to claim.");
    }

    @Test
    void voteAllAndVoteallListEverySite() {
        join("Vic", 1, true);
        run("run Vic vote all");
        run("run Vic voteall");
        awaitPrinted("[Vic runs /voteall]");
        awaitPrinted("[to Vic] Click here to vote on Beta");
        // "vote all" and "voteall" both list every site, so Alpha's link appears twice even though
        // Vic voted there.
        assertEquals(2, printed("[to Vic] Click here to vote on Alpha <https://alpha.example>"));
    }

    @Test
    void reloadCountsRewardsAndKeepsThemWhenAFileIsBroken() throws Exception {
        join("Rex", 0, false);
        run("run Rex vote reload");
        // Run as a player, reload is reported as unknown; the console can run it.
        awaitPrinted("[to Rex] Unknown command: vote reload");
        run("vote reload");
        awaitPrinted("[Server] Reloaded 3 rewards.");
        Path broken = Path.of("config/votifier_next/rewards/broken.json");
        // A reward type with no codec fails to decode, so the whole reload fails and the count
        // stays at 3.
        Files.writeString(broken, "{\"type\": \"votifier_next:nothing\"}");
        try {
            run("vote reload");
            awaitPrinted("[Server] There was an error reloading rewards!");
            assertEquals(3, RewardManager.INSTANCE.getRewardCount());
        } finally {
            // Deleted in finally so later reloads on the shared server see only the three default
            // files.
            Files.delete(broken);
        }
    }

    @Test
    void randomRewardsCountGivesThatManyDifferentRewards() {
        VotifierConfig.Rewards.randomRewards.set(2);
        try {
            join("Rand", 1, false);
            run("run Rand vote claim");
            awaitPrinted("[to Rand] Claimed the rewards of 1 vote.");
            // Each of the three default rewards leaves one kind of line. Exactly two kinds
            // appearing once shows that two different rewards were picked.
            long given = Stream.of("[Rand gets ", "[Rand runs /give", "[to Rand] Thanks").filter(text -> printed(text) == 1).count();
            assertEquals(2, given);
        } finally {
            // Reset to 0 so other tests get every reward.
            VotifierConfig.Rewards.randomRewards.set(0);
        }
    }
}
