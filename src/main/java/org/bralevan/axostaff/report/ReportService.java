/*
 * Coordinates creating, resolving and listing player reports. Each operation runs its repository
 * work through SchedulerUtil.supplyAsync and returns a future of the outcome; SQL failures are
 * logged and turned into false or an empty list. Creation consults ReportManager for the cooldown
 * and the open-report limit, and fires a cancellable event before saving. It then notifies the
 * reporter, online staff and, if one is configured, Discord. Resolution fires its own cancellable
 * event, updates the stored report, writes an audit entry and informs the staff member.
 */
package org.bralevan.axostaff.report;

import java.sql.SQLException;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bralevan.axostaff.api.event.ReportCreateEvent;
import org.bralevan.axostaff.api.event.ReportResolveEvent;
import org.bralevan.axostaff.audit.AuditAction;
import org.bralevan.axostaff.audit.AuditService;
import org.bralevan.axostaff.config.MessageManager;
import org.bralevan.axostaff.database.repository.ReportRepository;
import org.bralevan.axostaff.hook.DiscordHook;
import org.bralevan.axostaff.util.SchedulerUtil;
import org.bralevan.axostaff.util.TimeUtil;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Core service for the report system.
 */
public class ReportService {

    private final ReportRepository repository;
    private final ReportManager manager;
    private final MessageManager messageManager;
    private final AuditService auditService;
    private final DiscordHook discordHook;
    private final Logger logger;

    public ReportService(ReportRepository repository, ReportManager manager,
                         MessageManager messageManager, AuditService auditService,
                         DiscordHook discordHook, Logger logger) {
        this.repository = repository;
        this.manager = manager;
        this.messageManager = messageManager;
        this.auditService = auditService;
        this.discordHook = discordHook;
        this.logger = logger;
    }

    /**
     * Creates a new report against a player.
     *
     * @param reporter     the player creating the report
     * @param reportedUuid UUID of the reported player
     * @param reportedName name of the reported player
     * @param reason       the reason for the report
     * @return CompletableFuture with true if created successfully
     */
    public CompletableFuture<Boolean> createReport(Player reporter, UUID reportedUuid, String reportedName, String reason) {
        UUID reporterUuid = reporter.getUniqueId();

        // The cooldown is checked on the calling thread before any async work. A reporter who is
        // still waiting gets the remaining seconds and an already-completed false future.
        if (manager.isOnCooldown(reporterUuid)) {
            long remaining = manager.getRemainingCooldown(reporterUuid);
            messageManager.send(reporter, "report.cooldown", Map.of("seconds", String.valueOf(remaining)));
            return CompletableFuture.completedFuture(false);
        }

        return SchedulerUtil.supplyAsync(() -> {
            try {
                int openCount = repository.countOpenByReporter(reporterUuid);
                // The limit counts open reports per reporter; with the default of 3, a reporter
                // who already has three open reports is refused a fourth.
                if (openCount >= manager.getMaxOpenReports()) {
                    messageManager.send(reporter, "report.max-open");
                    return false;
                }

                // The report starts with id 0 and status OPEN; the trailing nulls leave those
                // fields unset at creation.
                Report report = new Report(
                        0L, reporterUuid, reporter.getName(),
                        reportedUuid, reportedName, reason,
                        Instant.now(), ReportStatus.OPEN,
                        null, null, null, null
                );

                ReportCreateEvent event = new ReportCreateEvent(report);
                Bukkit.getPluginManager().callEvent(event);
                // Listeners can veto the report; if they do, the method returns false before
                // anything is saved or the cooldown is set.
                if (event.isCancelled()) return false;

                repository.save(report);
                // The cooldown is set only after save returns, so a cancelled, refused or failed
                // report does not start a cooldown.
                manager.setCooldown(reporterUuid);

                // Both "player" and "reported" carry the reported name, so message templates can
                // use either key.
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("player", reportedName);
                placeholders.put("reason", reason);
                placeholders.put("id", String.valueOf(report.getId()));
                placeholders.put("reporter", reporter.getName());
                placeholders.put("reported", reportedName);

                messageManager.send(reporter, "report.created", placeholders);

                // Sent to every online player holding the axostaff.notifications.reports
                // permission.
                for (Player online : Bukkit.getOnlinePlayers()) {
                    if (online.hasPermission("axostaff.notifications.reports")) {
                        online.sendMessage(messageManager.getComponent("report.staff-notification", placeholders));
                    }
                }

                // Discord is optional, and a null hook skips the embed. The Discord map names the
                // reported player "target" and adds a formatted date.
                if (discordHook != null) {
                    Map<String, String> discordPlaceholders = Map.of(
                            "target", reportedName,
                            "reporter", reporter.getName(),
                            "id", String.valueOf(report.getId()),
                            "reason", reason,
                            "date", TimeUtil.format(Instant.now())
                    );
                    discordHook.sendTemplateEmbed("report", discordPlaceholders);
                }

                return true;
            } catch (SQLException e) {
                // Only SQLException is caught here; it is logged with its stack trace and becomes
                // false.
                logger.log(Level.SEVERE, "[AxoStaff] Failed to create report: " + e.getMessage(), e);
                return false;
            }
        });
    }

    /**
     * Resolves or dismisses a report.
     *
     * @param staff      the staff member resolving the report
     * @param reportId   the report ID
     * @param newStatus  the new status (RESOLVED or DISMISSED)
     * @param resolution the resolution text
     * @return CompletableFuture with true if resolved successfully
     */
    public CompletableFuture<Boolean> resolveReport(Player staff, long reportId, ReportStatus newStatus, String resolution) {
        return SchedulerUtil.supplyAsync(() -> {
            try {
                // An unknown id completes with false without firing the event.
                Optional<Report> opt = repository.findById(reportId);
                if (opt.isEmpty()) return false;

                Report report = opt.get();
                ReportResolveEvent event = new ReportResolveEvent(report, staff.getUniqueId(), staff.getName(), newStatus, resolution);
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) return false;

                report.setStatus(newStatus);
                report.setAssignedStaffUuid(staff.getUniqueId());
                report.setAssignedStaffName(staff.getName());
                report.setResolvedAt(Instant.now());
                // A null resolution is replaced with a default Spanish text, and that text also
                // goes into the audit detail.
                report.setResolution(resolution != null ? resolution : "Resuelto por el staff");

                repository.update(report);

                // Any status other than RESOLVED, including DISMISSED, is audited as a dismissal.
                AuditAction action = newStatus == ReportStatus.RESOLVED
                        ? AuditAction.REPORT_RESOLVED
                        : AuditAction.REPORT_DISMISSED;

                // Example detail: report 12 resolved with "Ban applied" is logged as "Report #12 |
                // Ban applied".
                auditService.log(staff.getUniqueId(), staff.getName(),
                        report.getReportedUuid(), report.getReportedName(),
                        action, "Report #" + report.getId() + " | " + report.getResolution());

                Map<String, String> placeholders = Map.of(
                        "id", String.valueOf(report.getId()),
                        "player", report.getReportedName(),
                        "status", newStatus.getDisplayName()
                );
                messageManager.send(staff, "report.resolved", placeholders);

                return true;
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "[AxoStaff] Failed to resolve report #" + reportId + ": " + e.getMessage(), e);
                return false;
            }
        });
    }

    /**
     * Gets a page of active reports.
     *
     * @param page     page number
     * @param pageSize items per page
     * @return CompletableFuture with list of reports
     */
    public CompletableFuture<List<Report>> getActiveReports(int page, int pageSize) {
        // Pages are 1-based: page 3 with size 10 gives offset 20, and page 0 or a negative page
        // clamps to offset 0.
        int offset = Math.max(0, (page - 1) * pageSize);
        return SchedulerUtil.supplyAsync(() -> {
            try {
                return repository.findActiveReports(pageSize, offset);
            } catch (SQLException e) {
                // A read failure logs a warning without the stack trace and completes with an
                // empty list.
                logger.log(Level.WARNING, "[AxoStaff] Failed to retrieve active reports: " + e.getMessage());
                return Collections.emptyList();
            }
        });
    }

    /**
     * Exposes the shared manager, so callers can read cooldowns, reasons and the open-report
     * limit.
     */
    public ReportManager getManager() {
        return manager;
    }
}
