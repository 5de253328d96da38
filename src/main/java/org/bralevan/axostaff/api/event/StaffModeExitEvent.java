package org.bralevan.axostaff.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a staff member leaves staff mode.
 * Cancellable — external plugins can keep the player from leaving it.
 */
public class StaffModeExitEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private boolean cancelled = false;

    /**
     * @param player the staff member leaving staff mode
     */
    public StaffModeExitEvent(Player player) {
        this.player = player;
    }

    /**
     * Gets the staff member leaving staff mode.
     *
     * @return staff player
     */
    public Player getPlayer() { return player; }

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
