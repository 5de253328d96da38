/*
 * Builds display items for menus: a plain item of a given material, or a player head, each with a
 * name and lore run through TextUtil placeholder parsing and then converted to legacy text, and
 * with attribute and extra tooltips hidden. matchMaterial turns a configured material name into a
 * Material, with a fallback for blank or unknown names.
 */
package org.bralevan.axostaff.util;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class ItemUtil {

    private ItemUtil() {}

    public static ItemStack createItem(final Material material, final String name, final List<String> lore, final Map<String, String> placeholders) {
        // A null material falls back to STONE, so an item is still built.
        final ItemStack item = new ItemStack(material != null ? material : Material.STONE);
        final ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            if (name != null && !name.isEmpty()) {
                // Each string is first parsed with the placeholder map and then flattened to a
                // legacy-formatted string, because the display name and lore are set as plain
                // strings here.
                meta.setDisplayName(TextUtil.toLegacy(TextUtil.parse(name, placeholders)));
            }
            if (lore != null && !lore.isEmpty()) {
                meta.setLore(lore.stream()
                    .map(line -> TextUtil.toLegacy(TextUtil.parse(line, placeholders)))
                    .toList());
            }
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
            // getItemMeta hands back a copy, so the edits only reach the item once the meta is
            // written back.
            item.setItemMeta(meta);
        }
        return item;
    }

    public static ItemStack createPlayerHead(final UUID targetUuid, final String targetName, final String name, final List<String> lore, final Map<String, String> placeholders) {
        final ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        final ItemMeta meta = item.getItemMeta();
        
        if (meta instanceof SkullMeta skullMeta) {
            if (targetUuid != null) {
                // The owner is set from targetName; targetUuid only decides whether any owner is
                // set at all.
                skullMeta.setOwner(targetName);
            }
            if (name != null && !name.isEmpty()) {
                skullMeta.setDisplayName(TextUtil.toLegacy(TextUtil.parse(name, placeholders)));
            }
            if (lore != null && !lore.isEmpty()) {
                skullMeta.setLore(lore.stream()
                    .map(line -> TextUtil.toLegacy(TextUtil.parse(line, placeholders)))
                    .toList());
            }
            skullMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
            item.setItemMeta(skullMeta);
        }
        return item;
    }

    public static Material matchMaterial(final String name, final Material defaultMaterial) {
        if (name == null || name.isBlank()) {
            return defaultMaterial;
        }
        // Upper-casing before trimming still turns " diamond_sword " into "DIAMOND_SWORD"; an
        // unknown name gives null and so the default.
        final Material mat = Material.matchMaterial(name.toUpperCase().trim());
        return mat != null ? mat : defaultMaterial;
    }
}
