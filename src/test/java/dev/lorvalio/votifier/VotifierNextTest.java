/*
 * Checks the join reminders. With both delays set to 0, a player with a stored unclaimed vote is
 * told about it and shown only the sites off cooldown. With the shared server's startup settings,
 * nothing at all is sent to the player.
 */
package dev.lorvalio.votifier;

import static dev.lorvalio.votifier.TestServer.awaitPrinted;
import static dev.lorvalio.votifier.TestServer.printed;
import static dev.lorvalio.votifier.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.lorvalio.votifier.config.VotifierConfig;
import dev.lorvalio.votifier.reward.RewardStorage;
import dev.lorvalio.votifier.vote.Vote;

import org.junit.jupiter.api.Test;

/**
 * The test server starts with both reminders disabled (-1).
 */
class VotifierNextTest {

    @Test
    void joinRemindsOfUnclaimedVotesAndSitesOffCooldown() throws Exception {
        TestServer.server();
        // Changed for this test only; finally restores -1 so later tests on the shared server
        // start from the same settings.
        VotifierConfig.claimMessageDelay.set(0);
        VotifierConfig.voteMessageDelay.set(0);
        try {
            RewardStorage.get().addVote(new Vote("Alpha", "Jo", "127.0.0.1", "0"), false);
            run("join Jo");
            awaitPrinted("[to Jo] You have 1 unclaimed vote! Use /vote claim to get your rewards.");
            awaitPrinted("[to Jo] Click here to vote on Beta <https://beta.example>");
            // Jo's stored vote was on Alpha, so Alpha is still on cooldown and not listed.
            assertEquals(0, printed("[to Jo] Click here to vote on Alpha"));
        } finally {
            VotifierConfig.claimMessageDelay.set(-1);
            VotifierConfig.voteMessageDelay.set(-1);
        }
    }

    @Test
    void disabledRemindersSendNothing() throws Exception {
        TestServer.server();
        RewardStorage.get().addVote(new Vote("Alpha", "Dee", "127.0.0.1", "0"), false);
        run("join Dee");
        awaitPrinted("Dee joined the game");
        // Waits half a second after the join so a late message would reach the output before
        // counting.
        Thread.sleep(500);
        assertEquals(0, printed("[to Dee]"));
    }
}
