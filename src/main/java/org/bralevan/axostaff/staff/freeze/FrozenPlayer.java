/*
 * Snapshot of one frozen player: who froze them, where and when, and the potion effects, freeze
 * ticks, helmet and speeds they had just before the freeze, which FreezeService reads back to
 * restore them. The constructor stamps the freeze time itself with Instant.now() and clones the
 * helmet. Every other value is stored as given in final fields, and each getter returns the stored
 * reference.
 */
package org.bralevan.axostaff.staff.freeze;

import java.time.Instant;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

public class FrozenPlayer {
    private final UUID uuid;
    private final String name;
    /**
     * Null when the freeze came from the console. FreezeService then uses a fixed fallback
     * identity for punishment records and refuses freeze chat.
     */
    private final UUID staffUuid;
    private final String staffName;
    private final Instant frozenAt;
    private final Location freezeLocation;
    
    // Efectos y atributos previos a acciones del staff
    private final PotionEffect previousDarkness;
    private final PotionEffect previousBlindness;
    private final PotionEffect previousSlowness;
    private final PotionEffect previousJumpBoost;
    private final int previousFreezeTicks;
    /**
     * Cloned in the constructor, so later changes to the player's live helmet stack do not alter
     * the saved copy. Null means the slot was empty, and restoring it leaves the slot empty.
     */
    private final org.bukkit.inventory.ItemStack previousHelmet;
    private final float previousWalkSpeed;
    private final float previousFlySpeed;

    public FrozenPlayer(UUID uuid, String name, UUID staffUuid, String staffName, 
                        Location freezeLocation, PotionEffect previousDarkness,
                        PotionEffect previousBlindness, PotionEffect previousSlowness, PotionEffect previousJumpBoost,
                        int previousFreezeTicks, org.bukkit.inventory.ItemStack previousHelmet,
                        float previousWalkSpeed, float previousFlySpeed) {
        this.uuid = uuid;
        this.name = name;
        this.staffUuid = staffUuid;
        this.staffName = staffName;
        this.frozenAt = Instant.now();
        this.freezeLocation = freezeLocation;
        this.previousDarkness = previousDarkness;
        this.previousBlindness = previousBlindness;
        this.previousSlowness = previousSlowness;
        this.previousJumpBoost = previousJumpBoost;
        this.previousFreezeTicks = previousFreezeTicks;
        this.previousHelmet = previousHelmet != null ? previousHelmet.clone() : null;
        this.previousWalkSpeed = previousWalkSpeed;
        this.previousFlySpeed = previousFlySpeed;
    }

    public UUID getUuid() { return uuid; }
    public String getName() { return name; }
    public UUID getStaffUuid() { return staffUuid; }
    public String getStaffName() { return staffName; }
    public Instant getFrozenAt() { return frozenAt; }
    public Location getFreezeLocation() { return freezeLocation; }
    public PotionEffect getPreviousDarkness() { return previousDarkness; }
    public PotionEffect getPreviousBlindness() { return previousBlindness; }
    public PotionEffect getPreviousSlowness() { return previousSlowness; }
    public PotionEffect getPreviousJumpBoost() { return previousJumpBoost; }
    public int getPreviousFreezeTicks() { return previousFreezeTicks; }
    public org.bukkit.inventory.ItemStack getPreviousHelmet() { return previousHelmet; }
    public float getPreviousWalkSpeed() { return previousWalkSpeed; }
    public float getPreviousFlySpeed() { return previousFlySpeed; }
}
