package org.bralevan.axostaff.api.event;

import java.util.UUID;

import org.bralevan.axostaff.report.Report;
import org.bralevan.axostaff.report.ReportStatus;
import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a report is handled by a staff member.
 * Cancellable — plugins can prevent resolution.
 */
public class ReportResolveEvent extends Event implements Cancellable {

    /**
     * Static and shared, so Bukkit registration and dispatch both use this one list through the
     * two handler accessors.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Report report;
    private final UUID staffUuid;
    private final String staffName;
    /**
     * Target status as passed in by the caller. This class does not check it against the report's
     * current status.
     */
    private final ReportStatus newStatus;
    private final String resolution;
    /**
     * False by default, so resolution proceeds unless a listener cancels.
     */
    private boolean cancelled = false;

    /**
     * @param report      report being resolved
     * @param staffUuid   UUID of the handling staff member
     * @param staffName   name of the handling staff member
     * @param newStatus   the resulting status
     * @param resolution  resolution note
     */
    public ReportResolveEvent(Report report, UUID staffUuid, String staffName, ReportStatus newStatus, String resolution) {
        // Raised from the services' background tasks, so asynchronous there.
        super(!Bukkit.isPrimaryThread());
        this.report = report;
        this.staffUuid = staffUuid;
        this.staffName = staffName;
        this.newStatus = newStatus;
        this.resolution = resolution;
    }

    /**
     * Gets the report being resolved.
     *
     * @return report instance
     */
    public Report getReport() { return report; }

    /**
     * Gets the UUID of the handling staff member.
     *
     * @return staff UUID
     */
    public UUID getStaffUuid() { return staffUuid; }

    /**
     * Gets the name of the handling staff member.
     *
     * @return staff name
     */
    public String getStaffName() { return staffName; }

    /**
     * Gets the resulting status of the report.
     *
     * @return new status
     */
    public ReportStatus getNewStatus() { return newStatus; }

    /**
     * Gets the resolution note provided by staff.
     *
     * @return resolution note
     */
    public String getResolution() { return resolution; }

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
