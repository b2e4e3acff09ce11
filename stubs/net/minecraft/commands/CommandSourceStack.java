// Stand-in for Minecraft.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private final CommandSource source;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;

    /**
     * Position, rotation, level and display name are accepted but dropped.
     */
    public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permissionLevel, String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public MinecraftServer getServer() {
        return server;
    }

    public String getTextName() {
        return textName;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSystemMessage(Component message) {
        source.sendSystemMessage(message);
    }

    /**
     * The broadcastToAdmins flag and the source's acceptance are both ignored, so the message
     * always reaches the source. Minecraft can skip it and can also inform admins.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        source.sendSystemMessage(message);
    }
}
