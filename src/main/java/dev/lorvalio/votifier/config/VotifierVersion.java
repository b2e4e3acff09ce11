/*
 * Lists the vote protocol variants. Each one pairs the name used in config with a provider that
 * builds the request handler factory for a given listener config. byName resolves the configured
 * name, and valuesString lists the accepted names for the config comment.
 */
package dev.lorvalio.votifier.config;

import dev.lorvalio.votifier.web.VoteListenerConfig;
import dev.lorvalio.votifier.web.VoteRequestHandlerFactory;
import dev.lorvalio.votifier.web.VoteRequestHandlerFactoryProvider;
import dev.lorvalio.votifier.web.handler.ConnectionHandlerClassic;
import dev.lorvalio.votifier.web.handler.ConnectionHandlerV2;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.util.StringRepresentable;

public enum VotifierVersion implements StringRepresentable {
    CLASSIC("classic", ConnectionHandlerClassic.Factory::new),
    VERSION_2("v2", ConnectionHandlerV2.Factory::new);

    private final String name;
    private final VoteRequestHandlerFactoryProvider factoryProvider;

    VotifierVersion(String name, VoteRequestHandlerFactoryProvider factoryProvider) {
        this.name = name;
        this.factoryProvider = factoryProvider;
    }

    /**
     * Produces text such as "'classic', 'v2'" for the config comment.
     */
    public static String valuesString() {
        return Arrays.stream(values())
                .map(v -> String.format("'%s'", v.getSerializedName()))
                .collect(Collectors.joining(", "));
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /**
     * Forwards to the provider, so any IOException comes from the chosen handler's factory setup.
     */
    public VoteRequestHandlerFactory factory(VoteListenerConfig config) throws IOException {
        return this.factoryProvider.getFactory(config);
    }

    /**
     * The match is exact and case-sensitive, so the caller lowercases first; any unrecognised name
     * falls back to VERSION_2 rather than failing.
     */
    static VotifierVersion byName(String name) {
        for (VotifierVersion version : values()) {
            if(version.name.equals(name)) {
                return version;
            }
        }
        return VERSION_2;
    }

}
