package dev.lorvalio.votifier.web;

import dev.lorvalio.votifier.vote.Vote;

import java.nio.file.Path;
import java.util.function.Consumer;

/**
 * What the connection handlers need from the listener: the folder that holds their key or token,
 * and where a received vote goes.
 */
public record VoteListenerConfig(Path storagePath, Consumer<Vote> voteConsumer) {
}
