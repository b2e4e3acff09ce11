package dev.lorvalio.votifier.vote;

import com.google.gson.JsonObject;

/**
 * One vote as a server list sends it; the timestamp is kept as the text it arrived in.
 */
public record Vote(String serviceName, String username, String serviceAddress, String timestamp) {

    /**
     * Reads the keys that both the v2 protocol and forwarded votes use.
     */
    public static Vote fromJson(JsonObject json) {
        // A missing key makes get return null and getAsString throw. The "address" key fills
        // serviceAddress.
        return new Vote(json.get("serviceName").getAsString(), json.get("username").getAsString(),
                json.get("address").getAsString(), json.get("timestamp").getAsString());
    }
}
