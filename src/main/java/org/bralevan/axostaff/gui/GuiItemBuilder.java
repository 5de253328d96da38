/*
 * Collects item settings through chained setters that each return the same builder, then turns
 * them into an ItemStack in build via ItemUtil. A player head with a skull owner goes through
 * createPlayerHead, and every other case goes through createItem and then gets the stored amount.
 * Lore lines add up across calls instead of being replaced.
 */
package org.bralevan.axostaff.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bralevan.axostaff.util.ItemUtil;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class GuiItemBuilder {

    private Material material = Material.STONE;
    private int amount = 1;
    private String name;
    private final List<String> lore = new ArrayList<>();
    private Map<String, String> placeholders;
    private UUID skullOwner;

    public GuiItemBuilder material(Material material) {
        this.material = material;
        return this;
    }

    public GuiItemBuilder amount(int amount) {
        // Amounts below 1 are raised to 1, so amount(0) or amount(-5) both store 1.
        this.amount = Math.max(1, amount);
        return this;
    }

    public GuiItemBuilder name(String name) {
        this.name = name;
        return this;
    }

    public GuiItemBuilder lore(List<String> lore) {
        if (lore != null) this.lore.addAll(lore);
        return this;
    }

    public GuiItemBuilder addLoreLine(String line) {
        if (line != null) this.lore.add(line);
        return this;
    }

    public GuiItemBuilder placeholders(Map<String, String> placeholders) {
        this.placeholders = placeholders;
        return this;
    }

    public GuiItemBuilder skullOwner(UUID uuid) {
        this.skullOwner = uuid;
        return this;
    }

    public ItemStack build() {
        // The skull owner is used only with PLAYER_HEAD and ignored for other materials. This
        // branch never applies the stored amount, so the head keeps whatever amount
        // createPlayerHead returns.
        if (material == Material.PLAYER_HEAD && skullOwner != null) {
            return ItemUtil.createPlayerHead(skullOwner, null, name, lore, placeholders);
        }
        ItemStack item = ItemUtil.createItem(material, name, lore, placeholders);
        item.setAmount(amount);
        return item;
    }
}
