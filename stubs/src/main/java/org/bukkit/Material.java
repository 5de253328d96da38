// Stand-in for the Paper API: the materials the plug-in and its bundled files name, plus a few common blocks.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(false), WATER(false), LAVA(false),
    STONE(true), DIRT(true), GRASS_BLOCK(true), GLASS(true), TNT(true), BARRIER(true), CHEST(true), ENDER_CHEST(true),
    HOPPER(true), NOTE_BLOCK(true), PACKED_ICE(true), LIME_CONCRETE(true), RED_CONCRETE(true), LIME_TERRACOTTA(true),
    RED_TERRACOTTA(true), NETHER_WART_BLOCK(true), REDSTONE_BLOCK(true), GRAY_STAINED_GLASS_PANE(true), OAK_DOOR(true),
    PLAYER_HEAD(true), SKELETON_SKULL(true),
    // items, not blocks
    ARROW(false), BOOK(false), WRITABLE_BOOK(false), PAPER(false), CLOCK(false), COMPASS(false), EMERALD(false),
    ENDER_PEARL(false), NETHER_STAR(false), STICK(false), SHIELD(false), LEATHER_BOOTS(false), DIAMOND_SWORD(false),
    LIME_DYE(false), GRAY_DYE(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isAir() { return this == AIR; }

    /** A block that players collide with. */
    public boolean isSolid() { return solid; }

    /** Name as in the enum or as a "minecraft:" key, any case; null when unknown. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[\\s-]+", "_");
        try {
            return valueOf(key);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
