/*
 * Substitutes %player% with the player's profile name and %service% with the given service text in
 * a template string; a null argument leaves its token in place.
 */
package dev.lorvalio.votifier.tmp;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class Placeholder {

    public static String replace(String input, @Nullable ServerPlayer player, @Nullable String service) {
        if(player != null) {
            input = input.replace("%player%", player.getGameProfile().getName());
        }
        if(service != null) {
            input = input.replace("%service%", service);
        }
        return input;
    }
}
