// Stand-in for the Paper API: a player's 41 slots: storage 0-35 (hotbar 0-8), armour 36-39 (boots, leggings,
// chestplate, helmet) and the off hand at 40; plus the selected hotbar slot.
package org.bukkit.inventory;

import java.util.Arrays;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
    private int heldItemSlot;

    public PlayerInventory(HumanEntity owner) {
        super(owner, 41, Component.text("Inventory"));
    }

    @Override
    public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }

    @Override
    int storageSize() { return 36; }

    public ItemStack[] getStorageContents() { return Arrays.copyOfRange(getContents(), 0, 36); }
    public void setStorageContents(ItemStack[] items) { setRange(0, 36, items); }
    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(getContents(), 36, 40); }
    public void setArmorContents(ItemStack[] items) { setRange(36, 4, items); }
    public ItemStack[] getExtraContents() { return Arrays.copyOfRange(getContents(), 40, 41); }
    public void setExtraContents(ItemStack[] items) { setRange(40, 1, items); }

    /** Null empties the whole range; a shorter array empties the rest of it. */
    private void setRange(int start, int length, ItemStack[] items) {
        if (items != null && items.length > length) {
            throw new IllegalArgumentException(items.length + " items for " + length + " slots");
        }
        for (int i = 0; i < length; i++) {
            setItem(start + i, items != null && i < items.length ? items[i] : null);
        }
    }

    public ItemStack getHelmet() { return getItem(39); }
    public void setHelmet(ItemStack item) { setItem(39, item); }

    public int getHeldItemSlot() { return heldItemSlot; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("hotbar slot " + slot + " outside 0-8");
        }
        heldItemSlot = slot;
    }
}
