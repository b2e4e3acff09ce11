/*
 * A player event that carries the Vote being claimed; getPlayer casts the entity back to
 * ServerPlayer, which holds because the constructor only accepts a ServerPlayer.
 */
package dev.lorvalio.votifier.api.event;

import dev.lorvalio.votifier.vote.Vote;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class VoteClaimEvent extends PlayerEvent {

    private final Vote vote;

    public VoteClaimEvent(ServerPlayer player, Vote vote) {
        super(player);
        this.vote = vote;
    }

    public ServerPlayer getPlayer() {
        return (ServerPlayer) getEntity();
    }

    public Vote getVote() {
        return vote;
    }
}
