package org.bralevan.axostaff.util;

import java.util.Arrays;
import java.util.Base64;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class PlayerUtil {

    private PlayerUtil() {}

    /**
     * Each slot becomes the Base64 of its item bytes, joined with commas; an empty or air slot is
     * an empty field, so every item comes back to the slot it was taken from.
     */
    public static String serializeItemStacks(ItemStack[] items) {
        if (items == null) return "";
        return Arrays.stream(items)
                .map(item -> item == null || item.getType().isAir() ? "" : Base64.getEncoder().encodeToString(item.serializeAsBytes()))
                .collect(Collectors.joining(","));
    }

    public static ItemStack[] deserializeItemStacks(String data) {
        if (data == null || data.isEmpty()) return new ItemStack[0];
        return Arrays.stream(data.split(",", -1))
                .map(field -> field.isEmpty() ? null : ItemStack.deserializeBytes(Base64.getDecoder().decode(field)))
                .toArray(ItemStack[]::new);
    }

    public static int getPing(Player player) {
        return player.getPing();
    }
}
