/*
 * Snapshot of a player's inventory and state, captured before staff mode and written back on exit.
 * capture serializes storage, armor and extra slots to strings through PlayerUtil and records game
 * mode, flight, level, experience and held slot. restore clears the inventory and applies each
 * part, skipping any slot group whose string is null or empty.
 */
package org.bralevan.axostaff.staff.mode;

import java.io.Serializable;
import java.util.UUID;

import lombok.Getter;
import org.bralevan.axostaff.util.PlayerUtil;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;

@Getter
public class StaffInventory implements Serializable {

    private final UUID uuid;
    private final String contentsBase64;
    private final String armorBase64;
    private final String extraBase64;
    /**
     * Kept as the GameMode enum name and parsed back in restore.
     */
    private final String gameMode;
    private final boolean allowFlight;
    /**
     * Lombok names this getter isFlying() and the allowFlight getter isAllowFlight().
     * StaffModeService's file writer calls both.
     */
    private final boolean isFlying;
    private final int level;
    private final float exp;
    private final int selectedSlot;

    public StaffInventory(UUID uuid, String contentsBase64, String armorBase64, String extraBase64, String gameMode, boolean allowFlight, boolean isFlying, int level, float exp, int selectedSlot) {
        this.uuid = uuid;
        this.contentsBase64 = contentsBase64;
        this.armorBase64 = armorBase64;
        this.extraBase64 = extraBase64;
        this.gameMode = gameMode;
        this.allowFlight = allowFlight;
        this.isFlying = isFlying;
        this.level = level;
        this.exp = exp;
        this.selectedSlot = selectedSlot;
    }

    public static StaffInventory capture(Player player) {
        String contents = PlayerUtil.serializeItemStacks(player.getInventory().getStorageContents());
        String armor = PlayerUtil.serializeItemStacks(player.getInventory().getArmorContents());
        String extra = PlayerUtil.serializeItemStacks(player.getInventory().getExtraContents());

        return new StaffInventory(
                player.getUniqueId(),
                contents,
                armor,
                extra,
                player.getGameMode().name(),
                player.getAllowFlight(),
                player.isFlying(),
                player.getLevel(),
                player.getExp(),
                player.getInventory().getHeldItemSlot()
        );
    }

    public void restore(Player player) {
        // Clearing first means a slot group with no saved string ends up empty, rather than
        // keeping whatever items the player holds now.
        player.getInventory().clear();

        if (contentsBase64 != null && !contentsBase64.isEmpty()) {
            player.getInventory().setStorageContents(PlayerUtil.deserializeItemStacks(contentsBase64));
        }
        if (armorBase64 != null && !armorBase64.isEmpty()) {
            player.getInventory().setArmorContents(PlayerUtil.deserializeItemStacks(armorBase64));
        }
        if (extraBase64 != null && !extraBase64.isEmpty()) {
            player.getInventory().setExtraContents(PlayerUtil.deserializeItemStacks(extraBase64));
        }

        try {
            // valueOf throws on a null or unknown name, and both cases are caught here, falling
            // back to SURVIVAL.
            player.setGameMode(GameMode.valueOf(gameMode));
        } catch (Exception e) {
            player.setGameMode(GameMode.SURVIVAL);
        }

        player.setAllowFlight(allowFlight);
        // Flying is only set when flight is allowed. For example, saved isFlying=true with
        // allowFlight=false applies false, so the player is never asked to fly without permission
        // to.
        player.setFlying(isFlying && allowFlight);
        player.setLevel(level);
        player.setExp(exp);
        player.getInventory().setHeldItemSlot(selectedSlot);
    }
}
