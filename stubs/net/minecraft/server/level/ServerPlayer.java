// Stand-in for Minecraft.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player implements CommandSource {
    private final MinecraftServer server;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile) {
        super(gameProfile);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel level() {
        return server.overworld();
    }

    /**
     * Always the origin here; Minecraft gives the player's current position.
     */
    public Vec3 position() {
        return Vec3.ZERO;
    }

    public Vec2 getRotationVector() {
        return Vec2.ZERO;
    }

    public String getScoreboardName() {
        return getGameProfile().getName();
    }

    public Component getDisplayName() {
        return Component.literal(getScoreboardName());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), getRotationVector(), level(), 0, getScoreboardName(), getDisplayName(), server, this);
    }

    /**
     * Printed as this player's chat, with the link that a click would open.
     */
    @Override
    public void sendSystemMessage(Component message) {
        StringBuilder line = new StringBuilder("[to " + getScoreboardName() + "] " + message.getString());
        components(message).forEach(part -> {
            if (part.getStyle().getClickEvent() instanceof ClickEvent.OpenUrl url) {
                line.append(" <").append(url.uri()).append(">");
            }
        });
        System.out.println(line);
    }

    private static Stream<Component> components(Component component) {
        return Stream.concat(Stream.of(component), component.getSiblings().stream().flatMap(ServerPlayer::components));
    }

    public OptionalInt openMenu(MenuProvider provider) {
        // The id only counts up here, where Minecraft wraps it back to 1 after 100, and no menu is
        // sent to a client.
        containerMenu = provider.createMenu(++containerCounter, getInventory(), this);
        System.out.println("[" + getScoreboardName() + " sees the menu " + provider.getDisplayName().getString() + "]");
        for (Slot slot : containerMenu.slots) {
            if (!slot.getItem().isEmpty()) {
                ItemLore lore = slot.getItem().get(DataComponents.LORE);
                String loreText = lore == null ? "" : lore.lines().stream().map(Component::getString).reduce("", (a, b) -> a + " | " + b);
                System.out.println("  slot " + containerMenu.slots.indexOf(slot) + ": " + slot.getItem().getHoverName().getString() + loreText);
            }
        }
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        containerMenu = null;
        System.out.println("[" + getScoreboardName() + " closes the menu]");
    }
}
