/*
 * Defines the mod's config spec once, in the static initializer, with general, network,
 * forwarding, database and rewards sections. On each config event, processReload parses the raw
 * site strings into VoteSite records and resolves the protocol name to a VotifierVersion. Other
 * code reads the static value holders directly.
 */
package dev.lorvalio.votifier.config;

import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@EventBusSubscriber
public class VotifierConfig {
    public static final ModConfigSpec GENERAL_SPEC;
    /**
     * Raw "name;url;cooldown" strings; the parsed form is voteSiteList.
     */
    public static ModConfigSpec.ConfigValue<List<? extends String>> voteSites;

    public static class Network {
        public static ModConfigSpec.ConfigValue<String> listenAddress;
        public static ModConfigSpec.IntValue port;
    }

    public static class Forwarding {
        public static ModConfigSpec.BooleanValue enabled;
        public static ModConfigSpec.ConfigValue<String> channel;
    }

    public static class Database {
        public static ModConfigSpec.ConfigValue<String> connectionString;
        public static ModConfigSpec.ConfigValue<String> serverId;
    }

    public static class Rewards {
        public static ModConfigSpec.IntValue randomRewards;
    }

    /**
     * Holds the parsed sites and is replaced, not mutated, on each reload.
     */
    public static volatile List<VoteSite> voteSiteList = new ArrayList<>();
    public static ModConfigSpec.ConfigValue<String> protocolVersion;
    /**
     * Null until the first processReload.
     */
    public static VotifierVersion votifierVersion;

    public static ModConfigSpec.IntValue claimMessageDelay;
    public static ModConfigSpec.IntValue voteMessageDelay;


    static {
        final ModConfigSpec.Builder configBuilder = new ModConfigSpec.Builder();
        setupConfig(configBuilder);
        GENERAL_SPEC = configBuilder.build();
    }


    /**
     * Section order matters: each push opens a nested table and each pop closes it, so every
     * define lands in the section most recently pushed.
     */
    private static void setupConfig(final ModConfigSpec.Builder builder) {
        // general
        builder.push("general");
        protocolVersion = builder.comment("The votifier protocol version to use. defaults to 'v2'", "Allowed values are " + VotifierVersion.valuesString())
                .define("protocolVersion", "v2");
        // The validator accepts any string; malformed entries fail only when processReload parses
        // them.
        voteSites = builder.defineList("sites",
                Arrays.asList("Example Site 1;https://example.com;86400s", "Google;https://google.com"),
                () -> "MySite;https://example.com;86400s", s -> true);
        claimMessageDelay = builder.comment("The delay in seconds to wait before sending the 'you have outstanding rewards' message after a player joins the server", "set to -1 to disable", "defaults to 60")
                .defineInRange("claimMessageDelay", 60, -1, Integer.MAX_VALUE);
        voteMessageDelay = builder.comment("The delay in seconds to wait before sending the 'you can vote' message after a player joins the server", "set to -1 to disable", "defaults to 120")
                .defineInRange("voteMessageDelay", 120, -1, Integer.MAX_VALUE);
        builder.pop();

        // A builder comment attaches to the next entry or section, here the network section pushed
        // below.
        builder.comment("Only change this if you know what you are doing!");
        // network
        builder.push("network");
        Network.listenAddress = builder.comment("The network interface to listen on. defaults to any IPv4 address.", "use [::1] for any IPv6 address.")
                .define("interface", "0.0.0.0");
        Network.port = builder.comment("The port to listen on. defaults to 8192")
                .defineInRange("port", 8192, 0, 65535);
        builder.pop();

        builder.comment("compat for NuVotifier vote forwarding via plugin messaging");
        builder.push("forwarding").push("pluginMessaging");
        Forwarding.enabled = builder.comment("Enable vote forwarding via plugin messaging")
                .define("enabled", false);
        Forwarding.channel = builder.comment("The channel to use for vote forwarding")
                .define("channelName", "nuvotifier:votes");
        // pop(2) closes both pluginMessaging and forwarding in one call.
        builder.pop(2);

        // database
        builder.comment("Database configuration");
        builder.push("database");
        Database.connectionString = builder.comment("The connection string to use for the database")
                .define("connectionString", "jdbc:sqlite:votifier.db");
        // The default is a random 130-bit number written in base 32, made afresh each time the
        // spec is built; it is used only when the file has no value yet.
        Database.serverId = builder.comment("The unique ID for this server to use in the DB.", "Changing this will cause saved votes to be lost.")
                .define("serverId", new BigInteger(130, new Random()).toString(32));
        builder.pop();

        // rewards
        builder.comment("Rewards configuration");
        builder.push("rewards");
        Rewards.randomRewards = builder.comment("How many random rewards to give to a player when they vote, out of the list of total rewards", "set to 0 to disable random rewards")
            .defineInRange("randomRewardsCount", 0, 0, Integer.MAX_VALUE);
    }

    @SubscribeEvent
    public static void onReload(ModConfigEvent event) {
        processReload();
    }

    public static void processReload() {
        // The list is built anew and swapped in whole, so readers on the server thread never see
        // it half filled; an exception part way through keeps the old list and skips the protocol
        // update below.
        List<VoteSite> sites = new ArrayList<>();
        voteSites.get().forEach(s -> {
            String[] split = s.split(";", 3);
            if(split.length < 2) {
                throw new RuntimeException("Invalid vote site: " + s);
            }
            final String name = split[0];
            final URI uri;
            try {
                // parseServerAuthority throws if the authority cannot be parsed as host and port,
                // which rejects some URLs that plain URI parsing accepts.
                uri = new URI(split[1]).parseServerAuthority();
            } catch (URISyntaxException e) {
                throw new RuntimeException("unable to parse '%s'".formatted(split[1]), e);
            }
            // Entries with only a name and URL get a one-day cooldown.
            Duration cooldown = Duration.ofDays(1);
            if(split.length == 3) {
                // A single trailing "s" is stripped, so both "86400s" and "86400" give 86400
                // seconds; any other suffix throws NumberFormatException.
                long secs = Long.parseLong(split[2].replaceAll("s$", ""));
                cooldown = Duration.ofSeconds(secs);
            }
            // The lowercased name, using Locale.ROOT, is the key matched against stored last-vote
            // times.
            sites.add(new VoteSite(name, name.toLowerCase(Locale.ROOT), uri, cooldown));
        });
        voteSiteList = sites;
        votifierVersion = VotifierVersion.byName(protocolVersion.get().toLowerCase(Locale.ROOT));
    }

    /**
     * name is the display text, and nameKey is its lowercased form used for lookups.
     */
    public record VoteSite(String name, String nameKey, URI url, Duration cooldown) {
    }

}
