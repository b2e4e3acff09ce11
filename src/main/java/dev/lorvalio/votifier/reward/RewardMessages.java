/*
 * Builds the chat lines the vote commands show players: a site list with clickable links, and
 * colored status lines whose noun switches between "vote" and "votes" with the count. Each method
 * returns a new Component, and only sendAll sends anything itself.
 */
package dev.lorvalio.votifier.reward;

import dev.lorvalio.votifier.config.VotifierConfig;

import java.net.URI;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class RewardMessages {

    /**
     * Sends a gold header, then one clickable line per site in list order. An empty list sends
     * only the header.
     */
    public static void sendAll(List<VotifierConfig.VoteSite> sites, ServerPlayer player) {
        player.sendSystemMessage(Component.literal("You can vote on these sites:").withStyle(ChatFormatting.GOLD));
        for (var site : sites) {
            player.sendSystemMessage(claimUrl(site.name(), site.url()));
        }
    }

    public static Component noVotes() {
        return Component.literal("You have no votes to claim.").withStyle(ChatFormatting.RED);
    }

    public static Component claimedVotes(int count) {
        // A count of 1 gives "Claimed the rewards of 1 vote."; a count of 0 or 2 gives "votes".
        return Component.literal("Claimed the rewards of %d %s.".formatted(count, count == 1 ? "vote" : "votes")).withStyle(ChatFormatting.GREEN);
    }

    public static Component unclaimedVotes(int count) {
        return Component.literal("You have %d unclaimed %s! Use /vote claim to get your rewards.".formatted(count, count == 1 ? "vote" : "votes")).withStyle(ChatFormatting.GOLD);
    }

    public static Component reloaded(int count) {
        return Component.literal("Reloaded %d rewards.".formatted(count)).withStyle(ChatFormatting.GREEN);
    }

    /**
     * The site's link opens on click.
     */
    public static Component claimUrl(String siteName, URI url) {
        // The visible text names only the site; the URL is reached through the click event.
        return Component.literal("Click here to vote on " + siteName)
                .withStyle(style -> style.withClickEvent(new ClickEvent.OpenUrl(url)))
                .withStyle(ChatFormatting.AQUA, ChatFormatting.UNDERLINE);
    }

}
