package org.bralevan.axostaff.api.event;

import java.util.UUID;

import org.bralevan.axostaff.punishment.model.Punishment;
import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a punishment is lifted.
 * Cancellable — plugins can prevent removal if desired.
 */
public class PunishmentRemoveEvent extends Event implements Cancellable {

    /**
     * Static and shared across instances. Both getHandlers and getHandlerList must keep returning
     * this one list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Punishment punishment;
    /**
     * Staff identity is held as a UUID and a name rather than a Player, so no online player object
     * is needed to raise this event.
     */
    private final UUID staffUuid;
    private final String staffName;
    /**
     * Stored exactly as given, with no check here for null or empty text.
     */
    private final String reason;
    /**
     * False by default, so removal proceeds unless a listener cancels.
     */
    private boolean cancelled = false;

    /**
     * @param punishment punishment being removed
     * @param staffUuid  UUID of the staff member removing
     * @param staffName  name of the staff member
     * @param reason     removal reason
     */
    public PunishmentRemoveEvent(Punishment punishment, UUID staffUuid, String staffName, String reason) {
        // Raised from the services' background tasks, so asynchronous there.
        super(!Bukkit.isPrimaryThread());
        this.punishment = punishment;
        this.staffUuid = staffUuid;
        this.staffName = staffName;
        this.reason = reason;
    }

    /**
     * Gets the punishment being removed.
     *
     * @return punishment instance
     */
    public Punishment getPunishment() { return punishment; }

    /**
     * Gets the UUID of the staff member removing the punishment.
     *
     * @return staff UUID
     */
    public UUID getStaffUuid() { return staffUuid; }

    /**
     * Gets the name of the staff member removing the punishment.
     *
     * @return staff name
     */
    public String getStaffName() { return staffName; }

    /**
     * Gets the reason provided for the removal.
     *
     * @return removal reason
     */
    public String getReason() { return reason; }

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
