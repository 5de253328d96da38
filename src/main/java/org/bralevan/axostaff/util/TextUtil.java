package org.bralevan.axostaff.util;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.entity.Player;

/**
 * MiniMessage parsing with {key} placeholders, and the legacy text that item names and lore take.
 */
public final class TextUtil {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private TextUtil() {}

    public static Component parse(String text) {
        return parse(text, null);
    }

    /**
     * Placeholders are filled before parsing, so their values may carry MiniMessage tags too.
     */
    public static Component parse(String text, Map<String, String> placeholders) {
        if (text == null) return Component.empty();
        return MINI_MESSAGE.deserialize(replace(text, placeholders));
    }

    public static String replace(String text, Map<String, String> placeholders) {
        if (text == null || placeholders == null) return text;
        String result = text;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // A null value is written as empty text rather than "null".
            result = result.replace("{" + entry.getKey() + "}", entry.getValue() != null ? entry.getValue() : "");
        }
        return result;
    }

    public static String toLegacy(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }

    public static void sendActionBar(Player player, Component message) {
        player.sendActionBar(message);
    }

    public static void sendTitle(Player player, Component title, Component subtitle) {
        player.showTitle(Title.title(title, subtitle));
    }
}
