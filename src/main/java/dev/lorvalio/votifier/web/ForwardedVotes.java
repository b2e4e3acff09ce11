/*
 * Carries votes that a proxy forwards over a plugin messaging channel and passes each one to
 * IncomingVoteListener. When forwarding is enabled, register adds a server-bound handler for the
 * channel named in the config. The stream codec turns the raw bytes into a list of Vote records
 * and back. The channel id is read from config each time a type is needed, so registration and
 * type() both depend on that value.
 */
package dev.lorvalio.votifier.web;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import dev.lorvalio.votifier.config.VotifierConfig;
import dev.lorvalio.votifier.vote.Vote;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Votes that a proxy forwards through plugin messaging: UTF-8 JSON vote objects one after another.
 */
@EventBusSubscriber
public record ForwardedVotes(List<Vote> votes) implements CustomPacketPayload {

    /**
     * write places JSON objects one after another with no separator, and read pulls objects until
     * the input runs out.
     */
    private static final StreamCodec<ByteBuf, ForwardedVotes> STREAM_CODEC = StreamCodec.of(ForwardedVotes::write, ForwardedVotes::read);

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // With forwarding off nothing is registered, so the server does not know the channel.
        if(!VotifierConfig.Forwarding.enabled.get()) {
            return;
        }
        // Optional, so clients without the mod still connect.
        event.registrar("1").optional().playToServer(channelType(), STREAM_CODEC, (payload, context) -> {
            // playToServer handlers receive packets sent to the server, so the sender is a
            // ServerPlayer.
            ServerPlayer player = (ServerPlayer) context.player();
            // Each forwarded vote takes the same path as a vote received on the socket listener.
            payload.votes().forEach(vote -> IncomingVoteListener.receiveVote(player.getServer(), vote));
        });
    }

    private static Type<ForwardedVotes> channelType() {
        // ResourceLocation.parse throws on an id that is not valid, for example one with uppercase
        // letters.
        return new Type<>(ResourceLocation.parse(VotifierConfig.Forwarding.channel.get()));
    }

    @Override
    public Type<ForwardedVotes> type() {
        return channelType();
    }

    private static ForwardedVotes read(ByteBuf buf) {
        // All readable bytes are decoded as UTF-8 into one string of concatenated objects.
        var reader = new JsonReader(new StringReader(buf.readCharSequence(buf.readableBytes(), StandardCharsets.UTF_8).toString()));
        // Lenient mode lets one reader take several top-level values in a row, as in {...}{...}.
        reader.setStrictness(Strictness.LENIENT);
        List<Vote> votes = new ArrayList<>();
        try {
            // An empty payload gives an empty list, and a value that is not an object makes
            // getAsJsonObject throw.
            while(reader.peek() != JsonToken.END_DOCUMENT) {
                votes.add(Vote.fromJson(JsonParser.parseReader(reader).getAsJsonObject()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new ForwardedVotes(votes);
    }

    private static void write(ByteBuf buf, ForwardedVotes payload) {
        for(Vote vote : payload.votes()) {
            JsonObject json = new JsonObject();
            json.addProperty("serviceName", vote.serviceName());
            json.addProperty("username", vote.username());
            json.addProperty("address", vote.serviceAddress());
            json.addProperty("timestamp", vote.timestamp());
            // Objects are written back to back with no delimiter, and read depends on the lenient
            // reader to split them.
            buf.writeCharSequence(json.toString(), StandardCharsets.UTF_8);
        }
    }
}
