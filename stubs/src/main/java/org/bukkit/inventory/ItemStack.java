// Stand-in for the Paper API: an amount of one material with optional meta, and its byte form (the stand-in's own
// format: a version byte, the material name, the amount, then the meta if any).
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
    private static final int FORMAT = 1;

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    /** Tools, armour and similar single items stack to 1, everything else to 64. */
    public int getMaxStackSize() {
        return switch (type) {
            // Only these materials are special-cased; any other stacks to 64 here, even where
            // Paper, which reads the limit from the material, gives 1 or 16.
            case SHIELD, LEATHER_BOOTS, DIAMOND_SWORD, WRITABLE_BOOK -> 1;
            case ENDER_PEARL -> 16;
            default -> 64;
        };
    }

    /** A copy of the meta to edit and give back with setItemMeta; null for air. */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : emptyMeta(type);
    }

    private static ItemMeta emptyMeta(Material type) {
        // Only these two materials get SkullMeta here; in Paper other heads and skulls get it too,
        // and books among other materials get their own meta type.
        return type.isAir() ? null : type == Material.PLAYER_HEAD || type == Material.SKELETON_SKULL ? new SkullMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Always true here, and any meta is kept for any material; Paper returns false for a meta
        // that does not fit the material.
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /** Same material and meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && other.amount == amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    public byte[] serializeAsBytes() {
        if (type.isAir() || amount <= 0) {
            throw new IllegalArgumentException("Cannot serialize an empty item stack");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeByte(FORMAT);
            out.writeUTF(type.name());
            out.writeInt(amount);
            out.writeBoolean(meta != null);
            if (meta != null) {
                writeText(out, meta.hasDisplayName() ? meta.getDisplayName() : null);
                out.writeInt(meta.hasLore() ? meta.getLore().size() : -1);
                for (String line : meta.hasLore() ? meta.getLore() : List.<String>of()) {
                    out.writeUTF(line);
                }
                out.writeInt(meta.getItemFlags().size());
                for (ItemFlag flag : meta.getItemFlags()) {
                    out.writeUTF(flag.name());
                }
                writeText(out, meta instanceof SkullMeta skull ? skull.getOwner() : null);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static ItemStack deserializeBytes(byte[] bytes) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            if (in.readByte() != FORMAT) {
                throw new IllegalArgumentException("Unknown item format");
            }
            ItemStack item = new ItemStack(Material.valueOf(in.readUTF()), in.readInt());
            if (in.readBoolean()) {
                ItemMeta meta = emptyMeta(item.type);
                meta.setDisplayName(readText(in));
                int loreLines = in.readInt();
                if (loreLines >= 0) {
                    List<String> lore = new ArrayList<>();
                    for (int i = 0; i < loreLines; i++) {
                        lore.add(in.readUTF());
                    }
                    meta.setLore(lore);
                }
                for (int flags = in.readInt(); flags > 0; flags--) {
                    meta.addItemFlags(ItemFlag.valueOf(in.readUTF()));
                }
                String owner = readText(in);
                if (meta instanceof SkullMeta skull) {
                    skull.setOwner(owner);
                }
                item.meta = meta;
            }
            return item;
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a serialized item stack", e);
        }
    }

    private static void writeText(DataOutputStream out, String text) throws IOException {
        out.writeBoolean(text != null);
        if (text != null) {
            out.writeUTF(text);
        }
    }

    private static String readText(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta != null ? ", " + meta : "") + "}";
    }
}
