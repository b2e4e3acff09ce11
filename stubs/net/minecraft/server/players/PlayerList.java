// Stand-in for Minecraft.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getGameProfile().getId().equals(id)).findFirst().orElse(null);
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getGameProfile().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
