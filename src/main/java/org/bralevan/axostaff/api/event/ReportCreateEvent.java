package org.bralevan.axostaff.api.event;

import org.bralevan.axostaff.report.Report;
import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a new player report is submitted.
 * Cancellable — plugins can block reports from being filed.
 */
public class ReportCreateEvent extends Event implements Cancellable {

    /**
     * One static list per event class, returned by both handler accessors as Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Report report;
    /**
     * Defaults to false, so the report is filed unless a listener cancels.
     */
    private boolean cancelled = false;

    /**
     * @param report the report about to be created
     */
    public ReportCreateEvent(Report report) {
        // Raised from the services' background tasks, so asynchronous there.
        super(!Bukkit.isPrimaryThread());
        this.report = report;
    }

    /**
     * Gets the report being created.
     *
     * @return report instance
     */
    public Report getReport() { return report; }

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
