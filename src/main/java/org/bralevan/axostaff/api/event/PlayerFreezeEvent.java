package org.bralevan.axostaff.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a player is frozen by a staff member.
 * Cancellable — external plugins can prevent a freeze from going through.
 */
public class PlayerFreezeEvent extends Event implements Cancellable {

    /**
     * One handler list is shared by every instance. Bukkit finds it through the static
     * getHandlerList, so both accessors must return this same object.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Player staff;
    /**
     * Starts false, so the freeze goes ahead unless a listener cancels it.
     */
    private boolean cancelled = false;

    /**
     * @param player the player about to be frozen
     * @param staff  the staff member performing the freeze
     */
    public PlayerFreezeEvent(Player player, Player staff) {
        this.player = player;
        this.staff  = staff;
    }

    /**
     * Gets the player about to be frozen.
     *
     * @return target player
     */
    public Player getPlayer() { return player; }

    /**
     * Gets the staff member performing the freeze.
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
