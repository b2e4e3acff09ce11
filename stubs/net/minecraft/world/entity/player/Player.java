// Stand-in for Minecraft.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

public class Player extends Entity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    @Nullable
    public AbstractContainerMenu containerMenu;

    public Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isFakePlayer() {
        return false;
    }
}
