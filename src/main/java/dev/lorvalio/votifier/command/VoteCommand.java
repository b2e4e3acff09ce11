/*
 * On command registration, builds the /vote tree: bare /vote opens the vote GUI for the calling
 * player, and the claim, all and reload subcommands are attached to the same root. A separate
 * top-level /voteall is registered too.
 */
package dev.lorvalio.votifier.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.lorvalio.votifier.ui.VoteGui;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public class VoteCommand {
    @SubscribeEvent
    public static void register(final RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("vote");
        root.executes(context -> {
            VoteGui.open(context.getSource().getPlayerOrException());
            return 1;
        });

        VoteClaimCommand.register(root);
        VoteAllCommand.registerSub(root);
        VoteReloadCommand.register(root);

        // The subcommands must be attached before this call, because the node is built from the
        // builder at registration time.
        event.getDispatcher().register(root);
        VoteAllCommand.register(event.getDispatcher());
    }
}
