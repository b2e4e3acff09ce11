// Stand-in for the dedicated server and its mod loader (stubs/): loads the mod the way the loader
// does, then reads console lines. Run it from the folder that is to hold config/.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class Main {
    private static MinecraftServer server;
    private static RegisterPayloadHandlersEvent payloads;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Done. Type: join NAME | leave NAME | run NAME COMMAND | click NAME SLOT | plugin NAME CHANNEL MESSAGE | COMMAND | stop");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null && !line.equals("stop"); ) {
            if (!line.isBlank()) {
                handle(line);
            }
        }
        server.submit(() -> System.out.println("Stopping the server")).join();
        server.halt(false);
    }

    /**
     * Registers the classes marked @EventBusSubscriber, constructs each @Mod class, then starts the
     * server.
     */
    public static MinecraftServer start() throws Exception {
        Path classes = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> mods = new ArrayList<>();
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : files.filter(file -> file.toString().endsWith(".class")).toList()) {
                String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, Main.class.getClassLoader());
                // Marked classes go only on NeoForge.EVENT_BUS, whereas NeoForge's loader can
                // subscribe them to a mod's own bus instead.
                if (type.isAnnotationPresent(EventBusSubscriber.class)) {
                    NeoForge.EVENT_BUS.register(type);
                }
                if (type.isAnnotationPresent(Mod.class)) {
                    mods.add(type);
                }
            }
        }
        for (Class<?> mod : mods) {
            mod.getConstructor(ModContainer.class).newInstance(new ModContainer(mod.getAnnotation(Mod.class).value()));
        }
        // Payload registration and common setup are posted on NeoForge.EVENT_BUS here, whereas
        // NeoForge fires both events on each mod's own event bus. Tests can therefore post a fresh
        // RegisterPayloadHandlersEvent on the game bus to see what gets registered.
        payloads = NeoForge.EVENT_BUS.post(new RegisterPayloadHandlersEvent());
        NeoForge.EVENT_BUS.post(new FMLCommonSetupEvent());
        server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        return server;
    }

    /**
     * One console line, run on the server thread: a player joins, leaves, types a command, clicks
     * a slot of the menu in front of them or their connection brings a plugin message; anything
     * else is a command of the console's.
     */
    public static void handle(String line) {
        String[] words = line.trim().split(" +", 3);
        server.execute(() -> {
            ServerPlayer player = words.length > 1 ? server.getPlayerList().getPlayerByName(words[1]) : null;
            switch (words[0]) {
                case "join" -> {
                    ServerPlayer joined = new ServerPlayer(server, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8)), words[1]));
                    server.getPlayerList().getPlayers().add(joined);
                    System.out.println(words[1] + " joined the game");
                    NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
                }
                case "leave", "run", "click", "plugin" -> {
                    if (player == null) {
                        System.out.println("No player is online by that name");
                    } else if (words[0].equals("leave")) {
                        server.getPlayerList().getPlayers().remove(player);
                        System.out.println(words[1] + " left the game");
                    } else if (words[0].equals("run")) {
                        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), words[2]);
                    } else if (words[0].equals("plugin")) {
                        String[] message = words[2].split(" ", 2);
                        var payload = payloads.getPayload(ResourceLocation.parse(message[0]));
                        if (payload == null) {
                            System.out.println("Nothing is registered on " + message[0]);
                        } else {
                            payload.receive(Unpooled.wrappedBuffer(message[1].getBytes(StandardCharsets.UTF_8)), () -> player);
                        }
                    } else if (player.containerMenu == null) {
                        System.out.println(words[1] + " has no menu open");
                    } else {
                        player.containerMenu.clicked(Integer.parseInt(words[2]), player);
                    }
                }
                // Any other first word runs the whole line as a console command, so vanilla
                // commands are reported unknown.
                default -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
            }
        });
    }
}
