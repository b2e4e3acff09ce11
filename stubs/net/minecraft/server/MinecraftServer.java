// Stand-in for Minecraft.
package net.minecraft.server;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * Tasks run in order on the one server thread.
 */
public class MinecraftServer implements Executor, CommandSource {
    private final ExecutorService serverThread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerLevel overworld = new ServerLevel();

    @Override
    public void execute(Runnable task) {
        serverThread.execute(task);
    }

    public CompletableFuture<Void> submit(Runnable task) {
        return CompletableFuture.runAsync(task, serverThread);
    }

    /**
     * The flag is ignored here; Minecraft's halt also waits for the server thread to end when it
     * is true.
     */
    public void halt(boolean waitForShutdown) {
        serverThread.shutdown();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, Vec3.ZERO, Vec2.ZERO, overworld, 4, "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[Server] " + message.getString());
    }
}
