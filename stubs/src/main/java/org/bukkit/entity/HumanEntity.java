// Stand-in for the Paper API: a human-shaped living entity with inventories (a player).
package org.bukkit.entity;

import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;

public interface HumanEntity extends Entity, InventoryHolder {
    @Override
    PlayerInventory getInventory();
    Inventory getEnderChest();
    /** Opens the inventory for the player, closing what was open; returns the view now open. */
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
    GameMode getGameMode();
    void setGameMode(GameMode mode);

    Location getEyeLocation();
    RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode fluidCollisionMode);

    boolean addPotionEffect(PotionEffect effect, boolean force);
    PotionEffect getPotionEffect(PotionEffectType type);
    void removePotionEffect(PotionEffectType type);

    void setCollidable(boolean collidable);
    void setGliding(boolean gliding);
    void setSwimming(boolean swimming);
}
