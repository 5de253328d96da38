package org.bralevan.axostaff.api.event;

import org.bralevan.axostaff.punishment.model.Punishment;
import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a punishment is about to be issued.
 * Cancellable — plugins can use this to apply additional validation.
 */
public class PunishmentCreateEvent extends Event implements Cancellable {

    /**
     * Static and shared, because Bukkit registers listeners per event class through
     * getHandlerList.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Only the reference is final, and this class does not copy or lock the punishment.
     */
    private final Punishment punishment;
    /**
     * Defaults to false, so the punishment is issued unless a listener cancels.
     */
    private boolean cancelled = false;

    /**
     * @param punishment the punishment about to be created
     */
    public PunishmentCreateEvent(Punishment punishment) {
        // Commands punish from the async profile lookup, menus from the main thread.
        super(!Bukkit.isPrimaryThread());
        this.punishment = punishment;
    }

    /**
     * Gets the punishment being created.
     *
     * @return punishment instance
     */
    public Punishment getPunishment() { return punishment; }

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
