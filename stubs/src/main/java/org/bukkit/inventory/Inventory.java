// Stand-in for the Paper API: a fixed number of item slots with an optional holder and a title for its views.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import net.kyori.adventure.text.Component;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return slots.length; }

    /** The stack in the slot itself (changing it changes the slot), or null when it is empty. */
    public ItemStack getItem(int index) { return slots[index]; }

    /** Puts a copy of the item in the slot; null or air empties it. */
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    public ItemStack[] getContents() {
        return Arrays.copyOf(slots, slots.length);
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    /**
     * Tops up similar stacks, then fills empty slots; returns what did not fit, by argument index. Storage only, for
     * a player's inventory.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack rest = items[i].clone();
            for (int s = 0; s < storageSize() && rest.getAmount() > 0; s++) {
                ItemStack there = slots[s];
                if (there != null && there.isSimilar(rest)) {
                    int moved = Math.min(rest.getAmount(), there.getMaxStackSize() - there.getAmount());
                    if (moved > 0) {
                        there.setAmount(there.getAmount() + moved);
                        rest.setAmount(rest.getAmount() - moved);
                    }
                }
            }
            for (int s = 0; s < storageSize() && rest.getAmount() > 0; s++) {
                if (slots[s] == null) {
                    int moved = Math.min(rest.getAmount(), rest.getMaxStackSize());
                    ItemStack placed = rest.clone();
                    placed.setAmount(moved);
                    slots[s] = placed;
                    rest.setAmount(rest.getAmount() - moved);
                }
            }
            if (rest.getAmount() > 0) {
                left.put(i, rest);
            }
        }
        return left;
    }

    int storageSize() {
        return slots.length;
    }
}
