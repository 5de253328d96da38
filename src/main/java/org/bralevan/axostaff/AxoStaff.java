/*
 * Acts as the plugin entry point: onLoad stores the instance in a static field, onEnable hands the
 * plugin to the public API class and then builds and runs a bootstrap that performs startup, and
 * onDisable hands shutdown to that same bootstrap. Most service getters look up the service by its
 * class in the bootstrap's registry, so they can only be used once onEnable has created the
 * bootstrap. The message manager is the one exception: it is reached through the config manager.
 */
package org.bralevan.axostaff;

import org.bralevan.axostaff.alt.AltService;
import org.bralevan.axostaff.api.AxoStaffAPI;
import org.bralevan.axostaff.audit.AuditService;
import org.bralevan.axostaff.bootstrap.PluginBootstrap;
import org.bralevan.axostaff.config.ConfigManager;
import org.bralevan.axostaff.config.MessageManager;
import org.bralevan.axostaff.database.DatabaseManager;
import org.bralevan.axostaff.hook.HookManager;
import org.bralevan.axostaff.note.StaffNoteService;
import org.bralevan.axostaff.player.PlayerLookupService;
import org.bralevan.axostaff.player.PlayerProfileService;
import org.bralevan.axostaff.punishment.PunishmentService;
import org.bralevan.axostaff.report.ReportService;
import org.bralevan.axostaff.staff.StaffService;
import org.bralevan.axostaff.staff.security.ClientTrackerService;
import org.bralevan.axostaff.staff.security.CommandSpyService;
import org.bralevan.axostaff.staff.voice.VoiceMuteService;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for AxoStaff.
 * Moderation and staff-management system.
 */
public class AxoStaff extends JavaPlugin {

    /**
     * Assigned in onLoad, so getInstance returns null for any caller that runs before the server
     * loads this plugin.
     */
    private static AxoStaff instance;
    /**
     * Remains null until onEnable runs, and also if the bootstrap constructor throws, which is why
     * onDisable checks it before use.
     */
    private PluginBootstrap bootstrap;

    @Override
    public void onLoad() {
        instance = this;
    }

    /**
     * The API is pointed at this instance before the bootstrap runs, but its static helpers call
     * the getters below and so still depend on the bootstrap existing.
     */
    @Override
    public void onEnable() {
        // Initialize API singleton
        AxoStaffAPI.init(this);

        // Run the structured bootstrap sequence
        bootstrap = new PluginBootstrap(this);
        bootstrap.enable();
    }

    @Override
    public void onDisable() {
        // Skips shutdown when onEnable never got as far as creating the bootstrap.
        if (bootstrap != null) {
            bootstrap.disable();
        }
    }

    /**
     * Gets the plugin instance.
     *
     * @return The AxoStaff instance
     */
    public static AxoStaff getInstance() {
        return instance;
    }

    /**
     * Gets the public API. Currently always returns null;
     * use the static methods of {@link AxoStaffAPI} instead.
     *
     * @return null
     */
    public static AxoStaffAPI getAPI() {
        return null;
    }

    // --- Service getters ---

    public ConfigManager getConfigManager() {
        // Throws NullPointerException if called before onEnable has assigned the bootstrap; the
        // same holds for every registry-backed getter below.
        return bootstrap.getRegistry().get(ConfigManager.class);
    }

    public MessageManager getMessageManager() {
        // Comes from the config manager rather than the registry, so it fails whenever the config
        // manager lookup fails.
        return getConfigManager().getMessageManager();
    }

    public DatabaseManager getDatabaseManager() {
        return bootstrap.getRegistry().get(DatabaseManager.class);
    }

    public HookManager getHookManager() {
        return bootstrap.getRegistry().get(HookManager.class);
    }

    public AuditService getAuditService() {
        return bootstrap.getRegistry().get(AuditService.class);
    }

    public PlayerLookupService getPlayerLookupService() {
        return bootstrap.getRegistry().get(PlayerLookupService.class);
    }

    public PlayerProfileService getPlayerProfileService() {
        return bootstrap.getRegistry().get(PlayerProfileService.class);
    }

    public PunishmentService getPunishmentService() {
        return bootstrap.getRegistry().get(PunishmentService.class);
    }

    public AltService getAltService() {
        return bootstrap.getRegistry().get(AltService.class);
    }

    public ReportService getReportService() {
        return bootstrap.getRegistry().get(ReportService.class);
    }

    public StaffNoteService getStaffNoteService() {
        return bootstrap.getRegistry().get(StaffNoteService.class);
    }

    public StaffService getStaffService() {
        return bootstrap.getRegistry().get(StaffService.class);
    }

    public CommandSpyService getCommandSpyService() {
        return bootstrap.getRegistry().get(CommandSpyService.class);
    }

    public ClientTrackerService getClientTrackerService() {
        return bootstrap.getRegistry().get(ClientTrackerService.class);
    }

    public VoiceMuteService getVoiceMuteService() {
        return bootstrap.getRegistry().get(VoiceMuteService.class);
    }
}
