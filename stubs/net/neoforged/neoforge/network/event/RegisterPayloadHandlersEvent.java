// Stand-in for NeoForge and FML.
package net.neoforged.neoforge.network.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.Nullable;

public class RegisterPayloadHandlersEvent extends Event {
    private final Map<ResourceLocation, PayloadRegistrar.Registration<?>> payloads = new HashMap<>();

    public PayloadRegistrar registrar(String version) {
        // Version ignored here; NeoForge negotiates it with the connected side.
        return new PayloadRegistrar(payloads);
    }

    /**
     * The loader's side: what was registered on a channel.
     */
    @Nullable
    public PayloadRegistrar.Registration<?> getPayload(ResourceLocation channel) {
        return payloads.get(channel);
    }
}
