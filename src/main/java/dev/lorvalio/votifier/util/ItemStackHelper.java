/*
 * Small item and text helpers used by the vote screen: one sets an item's lore lines, the other
 * turns a Duration into a readable English phrase.
 */
package dev.lorvalio.votifier.util;

import java.time.Duration;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public class ItemStackHelper {

    public static ItemStack withLore(ItemStack stack, Component... lore) {
        // Replaces any existing lore with exactly the given lines, and mutates the passed stack,
        // which is also returned for chaining.
        stack.set(DataComponents.LORE, new ItemLore(List.of(lore)));
        return stack;
    }

    public static String durationToString(Duration duration) {
        StringBuilder result = new StringBuilder();
        // Each unit uses its part value rather than the total, so 90 minutes prints as 1 hour, 30
        // minutes, and units at zero are left out.
        long days = duration.toDaysPart();
        if(days == 1) {
            result.append("1 day, ");
        } else if(days > 0) {
            result.append(days).append(" days, ");
        }

        int hours = duration.toHoursPart();
        if(hours == 1) {
            result.append("1 hour, ");
        } else if(hours > 0) {
            result.append(hours).append(" hours, ");
        }

        int minutes = duration.toMinutesPart();
        if(minutes == 1) {
            result.append("1 minute, ");
        } else if(minutes > 0) {
            result.append(minutes).append(" minutes, ");
        }

        // Seconds are always written and close the phrase with a period, even at zero. For
        // example, 1 day 2 hours 5 seconds gives "1 day, 2 hours, 5 seconds." and 2 minutes gives
        // "2 minutes, 0 seconds."
        int seconds = duration.toSecondsPart();
        if(seconds == 1) {
            result.append("1 second.");
        } else {
            result.append(seconds).append(" seconds.");
        }
        return result.toString();
    }
}
