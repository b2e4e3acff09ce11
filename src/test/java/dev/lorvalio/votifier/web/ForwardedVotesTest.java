/*
 * Checks vote forwarding over the nuvotifier:votes plugin channel on the console-driven test
 * server. One forwarded message carrying two vote objects rewards the voter who is online and
 * stores the other vote. With forwarding switched off, no handler is registered on that channel.
 */
package dev.lorvalio.votifier.web;

import static dev.lorvalio.votifier.TestServer.await;
import static dev.lorvalio.votifier.TestServer.awaitPrinted;
import static dev.lorvalio.votifier.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.lorvalio.votifier.TestServer;
import dev.lorvalio.votifier.config.VotifierConfig;
import dev.lorvalio.votifier.reward.RewardStorage;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.junit.jupiter.api.Test;

/**
 * The test server starts with forwarding enabled on the default channel.
 */
class ForwardedVotesTest {

    @Test
    void forwardedVotesRewardOnlineVoterAndStoreTheOther() throws Exception {
        TestServer.server();
        run("join Fern");
        awaitPrinted("Fern joined the game");
        // Sent through Fern's connection. The body is two JSON objects written back to back with
        // no separator, so both votes arrive in one message; Beta's voter, Farah, has not joined.
        run("plugin Fern nuvotifier:votes {\"serviceName\":\"Alpha\",\"username\":\"Fern\",\"address\":\"127.0.0.1\",\"timestamp\":\"1\"}"
                + "{\"serviceName\":\"Beta\",\"username\":\"Farah\",\"address\":\"127.0.0.1\",\"timestamp\":\"2\"}");
        awaitPrinted("[to Fern] Thanks for voting on Alpha, Fern!");
        // Farah never joined, so her vote has to end up as one unclaimed vote rather than a
        // reward.
        await(() -> RewardStorage.get().unclaimedVoteCountFor("Farah") == 1, "Farah's vote stored");
    }

    @Test
    void nothingIsRegisteredWhenDisabled() throws Exception {
        TestServer.server();
        // The flag is turned off before the registration event is posted so that registration sees
        // it, and the finally block turns it back on for later tests, which expect the default
        // channel to be enabled.
        VotifierConfig.Forwarding.enabled.set(false);
        try {
            // A fresh registration event repeats payload registration with forwarding off, without
            // starting a new server.
            var event = NeoForge.EVENT_BUS.post(new RegisterPayloadHandlersEvent());
            assertNull(event.getPayload(ResourceLocation.parse("nuvotifier:votes")));
        } finally {
            VotifierConfig.Forwarding.enabled.set(true);
        }
    }
}
