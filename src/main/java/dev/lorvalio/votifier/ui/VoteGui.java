/*
 * Shows a player a chest screen with one block per configured vote site; clicking a block sends
 * that site's vote link. open loads the player's last vote times off the server thread, then works
 * out each site's remaining cooldown on the server thread and hands the list to Provider. Provider
 * picks a row count and builds a VoteGui over a VoteContainer. VoteContainer fills its slots once
 * from the site list and then refuses inserts and reports no items. The only effect of a click is
 * the message sent from removeItem, with slot index i matching site i.
 */
package dev.lorvalio.votifier.ui;

import com.mojang.logging.LogUtils;

import dev.lorvalio.votifier.config.VotifierConfig;
import dev.lorvalio.votifier.reward.RewardMessages;
import dev.lorvalio.votifier.reward.RewardStorage;
import dev.lorvalio.votifier.util.ItemStackHelper;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.net.URI;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class VoteGui extends ChestMenu {
    private static final Logger logger = LogUtils.getLogger();
    /**
     * Maps a row count to the vanilla generic chest menu type; Provider only asks for keys 1 to 6,
     * the clamped range.
     */
    private static final Int2ObjectMap<MenuType<?>> TYPES = Util.make(new Int2ObjectOpenHashMap<>(), map -> {
        map.put(1, MenuType.GENERIC_9x1);
        map.put(2, MenuType.GENERIC_9x2);
        map.put(3, MenuType.GENERIC_9x3);
        map.put(4, MenuType.GENERIC_9x4);
        map.put(5, MenuType.GENERIC_9x5);
        map.put(6, MenuType.GENERIC_9x6);
    });

    private VoteGui(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId, playerInventory, container, rows);
    }

    /**
     * Returning EMPTY turns off shift-click transfer between this screen and the player's
     * inventory.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int pIndex) {
        return ItemStack.EMPTY;
    }

    /**
     * Keeps double-click collection from pulling vote icons onto the cursor stack.
     */
    @Override
    public boolean canTakeItemForPickAll(ItemStack pStack, Slot pSlot) {
        return false;
    }

    public static void open(ServerPlayer player) {
        // Captured before the async work starts, so every site's cooldown is measured against the
        // same moment the player asked for the screen.
        Instant now = Instant.now();
        String playerName = player.getGameProfile().getName();
        MinecraftServer server = player.getServer();
        // The storage read runs in the common fork-join pool, and the continuation is given the
        // server as its executor. Building and opening the menu therefore happen on the server
        // thread.
        CompletableFuture.supplyAsync(() -> RewardStorage.get().getLastVoteTimes(playerName)).thenAcceptAsync(lastVotes -> {
            List<VoteSiteRecord> voteSites = VotifierConfig.voteSiteList.stream()
                    .map(site -> {
                        // A site with no recorded vote counts as last voted at the epoch, so its
                        // cooldown end lies long before now and it shows as votable.
                        Instant lastVote = lastVotes.getOrDefault(site.nameKey(), Instant.EPOCH);
                        Duration remaining = null;
                        Instant cooldownExpired = lastVote.plus(site.cooldown());
                        // remaining stays null only once the cooldown end is strictly before now.
                        // For example, a last vote at 10:00 with a 24h cooldown, checked at 09:00
                        // the next day, gives 1h remaining; at 10:00:01 it gives null. An end
                        // exactly equal to now still yields a zero Duration.
                        if(!cooldownExpired.isBefore(now)) {
                            remaining = Duration.between(now, cooldownExpired);
                        }
                        return new VoteSiteRecord(site.name(), site.url(), remaining);
                    }).toList();
            // 54 is six rows of nine, the largest chest menu; sites past that are dropped rather
            // than shown.
            if(voteSites.size() > 9 * 6) {
                logger.warn("Too many vote sites to display in GUI, truncating to 9x6");
                voteSites = voteSites.subList(0, 9 * 6);
            }
            // this callback runs on the main server thread
            player.openMenu(new Provider(voteSites));
        }, server).exceptionally(throwable -> {
            logger.error("Error opening vote GUI", throwable);
            player.sendSystemMessage(Component.literal("There was an error opening the vote GUI!"));
            return null;
        });
    }

    /**
     * remainingCooldown is null when the site can be voted on now, and non-null (possibly zero)
     * while the cooldown runs; generateArray picks the icon from this.
     */
    public record VoteSiteRecord(String siteName, URI url, @Nullable Duration remainingCooldown) {
        @Nullable
        @Override
        public Duration remainingCooldown() {
            return remainingCooldown;
        }
    }

    private record Provider(List<VoteSiteRecord> sites) implements MenuProvider {
        private static final Component TITLE = Component.literal("Vote Sites").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD);

        @Override
        public Component getDisplayName() {
            return TITLE;
        }

        @Nullable
        @Override
        public AbstractContainerMenu createMenu(int pContainerId, Inventory pPlayerInventory, Player pPlayer) {
            // max size is number of sites, but Minecraft only has inventories of UP TO 6 rows,
            // so clamp it between 1 and 6 and look up the matching menu type
            int rows = Mth.clamp(Mth.ceil(sites.size() / 9f), 1, 6);
            // Float division rounds up: 10 sites give ceil(1.11) = 2 rows and a 9x2 menu, and 0
            // sites still give 1 row. The truncation in open keeps the count at or under 54.
            MenuType<?> menuType = TYPES.get(rows);
            // The same rows value sizes both the container and the menu, so their slot counts
            // agree.
            return new VoteGui(menuType, pContainerId, pPlayerInventory, new VoteContainer(rows, sites, pPlayer instanceof ServerPlayer sp ? sp : null), rows);

        }
    }

    /**
     * A container whose contents are fixed by the constructor. Every mutating override below is a
     * no-op or a refusal, and slot pickups are turned into vote-link messages.
     */
    private static class VoteContainer extends SimpleContainer {
        private final List<VoteSiteRecord> voteSites;
        private final ServerPlayer player;

        public VoteContainer(int rows, List<VoteSiteRecord> voteSites, ServerPlayer player) {
            super(generateArray(rows, voteSites));
            this.voteSites = voteSites;
            this.player = player;
        }

        /**
         * Builds rows*9 stacks, all EMPTY except the first voteSites.size(), which become icons.
         * This relies on the caller sizing rows so that every site index fits.
         */
        private static ItemStack[] generateArray(int rows, List<VoteSiteRecord> voteSites) {
            ItemStack[] ret = new ItemStack[rows * 9];
            Arrays.fill(ret, ItemStack.EMPTY);
            for(int i = 0; i < voteSites.size(); i++) {
                var site = voteSites.get(i);
                // Sites still on cooldown get a redstone block with a red bold name and the wait
                // time as lore; votable sites get an emerald block with an aqua name.
                if(site.remainingCooldown() != null) {
                    ItemStack stack = new ItemStack(Blocks.REDSTONE_BLOCK);
                    stack.set(DataComponents.CUSTOM_NAME, Component.literal(site.siteName()).withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
                    // The empty root carries the gray italic style, so both appended parts inherit
                    // it.
                    MutableComponent lore = Component.literal("").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
                    lore.append("You can vote again in: ").append(ItemStackHelper.durationToString(site.remainingCooldown()));
                    ret[i] = ItemStackHelper.withLore(stack, lore);
                } else {
                    ItemStack stack = new ItemStack(Blocks.EMERALD_BLOCK);
                    stack.set(DataComponents.CUSTOM_NAME, Component.literal(site.siteName()).withStyle(ChatFormatting.AQUA));
                    MutableComponent lore = Component.literal("Click to vote.").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
                    ret[i] = ItemStackHelper.withLore(stack, lore);
                }
            }
            return ret;
        }

        @Override
        public boolean canAddItem(ItemStack pStack) {
            return false;
        }

        @Override
        public int getMaxStackSize() {
            // Reports zero capacity per slot, in line with the refusals in canAddItem and
            // canPlaceItem.
            return 0;
        }

        @Override
        public List<ItemStack> removeAllItems() {
            return List.of();
        }

        @Override
        public ItemStack removeItem(int pSlot, int pAmount) {
            // Picking up from a slot calls removeItem. Returning EMPTY means the icon is never
            // taken, and padding slots past the site list do nothing.
            if(pSlot < this.voteSites.size()) {
                // if the player clicked the slot with the vote sites, send them the claim message
                VoteSiteRecord site = this.voteSites.get(pSlot);
                player.sendSystemMessage(RewardMessages.claimUrl(site.siteName(), site.url()));
                // Closing the screen right after the message ends the interaction after a single
                // click.
                player.closeContainer();
            }
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack removeItemType(Item pItem, int pAmount) {
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack addItem(ItemStack pStack) {
            return pStack;
        }

        @Override
        public ItemStack removeItemNoUpdate(int pSlot) {
            return ItemStack.EMPTY;
        }

        /**
         * Ignored, so no slot write from the menu can change the icons built in generateArray.
         */
        @Override
        public void setItem(int pSlot, ItemStack pStack) {
        }

        /**
         * The screen stays valid only while the player is alive; no distance or block check
         * applies.
         */
        @Override
        public boolean stillValid(Player pPlayer) {
            return pPlayer.isAlive();
        }

        @Override
        public void clearContent() {
        }

        @Override
        public void fillStackedContents(StackedItemContents pContents) {
        }

        /**
         * Returns a fresh all-empty list rather than the icons, so anything reading contents
         * through getItems sees nothing.
         */
        @Override
        public NonNullList<ItemStack> getItems() {
            return NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        }

        @Override
        public boolean canPlaceItem(int pIndex, ItemStack pStack) {
            return false;
        }

        @Override
        public int countItem(Item pItem) {
            return 0;
        }

        @Override
        public boolean hasAnyOf(Set<Item> pSet) {
            return false;
        }

        @Override
        public boolean hasAnyMatching(Predicate<ItemStack> pPredicate) {
            return false;
        }
    }
}
