// Stand-in for NeoForge and FML. No client connects here, so every payload is as good as optional.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;

import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final Map<ResourceLocation, Registration<?>> payloads;

    public PayloadRegistrar(Map<ResourceLocation, Registration<?>> payloads) {
        this.payloads = payloads;
    }

    /**
     * Changes nothing in this stub, unlike NeoForge, where it marks the payloads registered
     * through it optional.
     */
    public PayloadRegistrar optional() {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        payloads.put(type.id(), new Registration<>(codec, handler));
        return this;
    }

    public record Registration<T>(StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        /**
         * Decodes a message that arrived on this channel and hands it to the handler.
         */
        public void receive(ByteBuf message, IPayloadContext context) {
            handler.handle(codec.decode(message), context);
        }
    }
}
