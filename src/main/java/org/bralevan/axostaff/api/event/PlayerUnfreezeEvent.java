package org.bralevan.axostaff.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a player is unfrozen by a staff member.
 * Cancellable — external plugins can prevent an unfreeze from going through.
 */
public class PlayerUnfreezeEvent extends Event implements Cancellable {

    /**
     * Shared by all instances and returned from both getHandlers and the static getHandlerList.
     * Bukkit needs both to point at one list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Player staff;
    /**
     * False by default, so a listener must call setCancelled(true) to stop the unfreeze.
     */
    private boolean cancelled = false;

    /**
     * @param player the player about to be unfrozen
     * @param staff  the staff member performing the unfreeze
     */
    public PlayerUnfreezeEvent(Player player, Player staff) {
        this.player = player;
        this.staff  = staff;
    }

    /**
     * Gets the player about to be unfrozen.
     *
     * @return target player
     */
    public Player getPlayer() { return player; }

    /**
     * Gets the staff member performing the unfreeze.
     *
     * @return staff player
     */
    public Player getStaff() { return staff; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    @Override
    public @NotNull HandlerList getHandlers() { return HANDLERS; }

    /**
     * Returns the static handler list for Bukkit's event registration.
     *
     * @return handler list
     */
    public static HandlerList getHandlerList() { return HANDLERS; }
}
