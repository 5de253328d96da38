package org.bralevan.axostaff.api;

import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.alt.AltService;
import org.bralevan.axostaff.punishment.PunishmentService;
import org.bralevan.axostaff.punishment.model.Punishment;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bralevan.axostaff.report.ReportService;
import org.bralevan.axostaff.staff.StaffService;
import org.bukkit.command.CommandSender;

/**
 * Public API for AxoStaff.
 * Other plugins can access punishment, staff, report, and alt services through this class.
 *
 * <p>Example usage from external plugin:</p>
 * <pre>
 * boolean banned = AxoStaffAPI.isBanned(playerUuid);
 * </pre>
 */
public final class AxoStaffAPI {

    /**
     * Set by AxoStaff.onEnable before the bootstrap runs. Every method here throws
     * NullPointerException if it is called before that.
     */
    private static AxoStaff plugin;

    /**
     * Static-only holder; it is never instantiated.
     */
    private AxoStaffAPI() {
    }

    /**
     * Internal initialization. Called by {@link AxoStaff} on enable.
     *
     * @param instance The plugin instance
     */
    public static void init(AxoStaff instance) {
        // Only the plugin reference is stored. Services are looked up from the registry on each
        // call, so callers always get the instance the current bootstrap holds.
        plugin = instance;
    }

    // --- Service accessors ---

    /**
     * @return The punishment service
     */
    public static PunishmentService getPunishmentService() {
        // Returns null-backed results until the bootstrap has registered its services, so call
        // this only after AxoStaff has enabled.
        return plugin.getPunishmentService();
    }

    /**
     * @return The staff service
     */
    public static StaffService getStaffService() {
        return plugin.getStaffService();
    }

    /**
     * @return The report service
     */
    public static ReportService getReportService() {
        return plugin.getReportService();
    }

    /**
     * @return The alt service
     */
    public static AltService getAltService() {
        return plugin.getAltService();
    }

    // --- Convenience methods ---

    /**
     * Check if a player is currently banned.
     *
     * @param uuid Player UUID to check
     * @return true if the player has an active ban
     */
    public static boolean isBanned(UUID uuid) {
        // Delegates directly to PunishmentService on the calling thread, without an async wrapper.
        return plugin.getPunishmentService().isBanned(uuid);
    }

    /**
     * Check if a player is currently muted.
     *
     * @param uuid Player UUID to check
     * @return true if the player has an active mute
     */
    public static boolean isMuted(UUID uuid) {
        return plugin.getPunishmentService().isMuted(uuid);
    }

    /**
     * Get the active ban for a player.
     *
     * @param uuid Player UUID
     * @return Optional containing the active ban, empty if not banned
     */
    public static Optional<Punishment> getActiveBan(UUID uuid) {
        // Returns the same Optional PunishmentService gives. It is empty when no ban is active.
        return plugin.getPunishmentService().getActiveBan(uuid);
    }

    /**
     * Get the active mute for a player.
     *
     * @param uuid Player UUID
     * @return Optional containing the active mute, empty if not muted
     */
    public static Optional<Punishment> getActiveMute(UUID uuid) {
        return plugin.getPunishmentService().getActiveMute(uuid);
    }

    /**
     * Get punishment history for a player (paginated).
     *
     * @param uuid   Player UUID
     * @param filter Filter by punishment type
     * @param page   Page number
     * @param size   Page size
     * @return Future containing the list of punishments
     */
    public static CompletableFuture<List<Punishment>> getHistory(
            UUID uuid, PunishmentType filter, int page, int size) {
        // Page and size are passed through unchanged. Any validation or page numbering is up to
        // PunishmentService.
        return plugin.getPunishmentService().getHistory(uuid, filter, page, size);
    }

    /**
     * Issue a punishment programmatically (from other plugins or integrations).
     *
     * @param staff     The staff member issuing the punishment
     * @param targetUuid UUID of the target player
     * @param targetName Name of the target player
     * @param type      Punishment type
     * @param duration  Duration of the punishment
     * @param reason    Reason for the punishment
     * @param silent    Whether the punishment is silent
     * @return Future containing true if successful
     */
    public static CompletableFuture<Boolean> punish(
            CommandSender staff,
            UUID targetUuid, String targetName,
            PunishmentType type, Duration duration,
            String reason, boolean silent) {
        // The future comes straight from PunishmentService. Success means whatever that service
        // reports, and silent is passed through without interpretation here.
        return plugin.getPunishmentService().punish(
                staff, targetUuid, targetName, type, duration, reason, silent);
    }

    /**
     * Remove a punishment programmatically.
     *
     * @param staff     The staff member removing the punishment
     * @param targetUuid UUID of the target player
     * @param targetName Name of the target player
     * @param type      Punishment type to remove
     * @param reason    Reason for removal
     * @return Future containing true if a punishment was removed
     */
    public static CompletableFuture<Boolean> unpunish(
            CommandSender staff,
            UUID targetUuid, String targetName,
            PunishmentType type, String reason) {
        // Removes only the given type. The future reports whether PunishmentService found a
        // punishment to remove.
        return plugin.getPunishmentService().unpunish(
                staff, targetUuid, targetName, type, reason);
    }
}
