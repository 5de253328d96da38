/*
 * Builds every subsystem at startup in a fixed order: scheduler, configuration, database,
 * repositories, hooks, services, the in-memory punishment load, commands, listeners, and a
 * repeating purge task. Each object gets its dependencies through its constructor, so anything
 * must be built before the objects that take it. Most instances are also stored in a class-keyed
 * ServiceRegistry. disable() reads StaffService and DatabaseManager back from that registry to
 * restore staff-mode players, stop freeze handling and close the database, and then clears it. Any
 * exception thrown during enable() is logged and disables the plugin.
 */
package org.bralevan.axostaff.bootstrap;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.alt.AddressHistoryService;
import org.bralevan.axostaff.alt.AltDetector;
import org.bralevan.axostaff.alt.AltService;
import org.bralevan.axostaff.alt.listener.AltConnectionListener;
import org.bralevan.axostaff.audit.AuditService;
import org.bralevan.axostaff.command.CommandManager;
import org.bralevan.axostaff.config.ConfigManager;
import org.bralevan.axostaff.database.DatabaseManager;
import org.bralevan.axostaff.database.repository.AddressRepository;
import org.bralevan.axostaff.database.repository.AuditLogRepository;
import org.bralevan.axostaff.database.repository.PlayerRepository;
import org.bralevan.axostaff.database.repository.PunishmentRepository;
import org.bralevan.axostaff.database.repository.ReportRepository;
import org.bralevan.axostaff.database.repository.StaffNoteRepository;
import org.bralevan.axostaff.gui.GuiManager;
import org.bralevan.axostaff.hook.HookManager;
import org.bralevan.axostaff.listener.ChatListener;
import org.bralevan.axostaff.listener.ConnectionListener;
import org.bralevan.axostaff.listener.FreezeListener;
import org.bralevan.axostaff.listener.InventoryListener;
import org.bralevan.axostaff.listener.PlayerSessionListener;
import org.bralevan.axostaff.listener.StaffModeListener;
import org.bralevan.axostaff.listener.VanishListener;
import org.bralevan.axostaff.note.StaffNoteService;
import org.bralevan.axostaff.player.PlayerLookupService;
import org.bralevan.axostaff.player.PlayerProfileService;
import org.bralevan.axostaff.punishment.PunishmentFormatter;
import org.bralevan.axostaff.punishment.PunishmentManager;
import org.bralevan.axostaff.punishment.PunishmentService;
import org.bralevan.axostaff.punishment.PunishmentValidator;
import org.bralevan.axostaff.report.ReportManager;
import org.bralevan.axostaff.report.ReportService;
import org.bralevan.axostaff.staff.StaffService;
import org.bralevan.axostaff.staff.chat.StaffChatService;
import org.bralevan.axostaff.staff.freeze.FreezeService;
import org.bralevan.axostaff.staff.hierarchy.StaffHierarchyService;
import org.bralevan.axostaff.staff.mode.StaffModeService;
import org.bralevan.axostaff.staff.security.ClientTrackerService;
import org.bralevan.axostaff.staff.security.CommandSpyService;
import org.bralevan.axostaff.staff.vanish.VanishService;
import org.bralevan.axostaff.staff.voice.VoiceMuteService;
import org.bralevan.axostaff.util.SchedulerUtil;
import org.bralevan.axostaff.util.TimeUtil;
import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;

/**
 * Wires up all subsystems and registers commands/listeners during plugin startup.
 */
public class PluginBootstrap {

    private final AxoStaff plugin;
    /**
     * Shared container for the built instances. getRegistry exposes it, and disable() takes
     * StaffService and DatabaseManager from it.
     */
    private final ServiceRegistry registry;
    private final ModuleManager moduleManager;
    private final Logger logger;

    /**
     * Only creates the empty containers and captures the logger. Nothing is built until enable()
     * runs, so the registry stays empty until then.
     */
    public PluginBootstrap(AxoStaff plugin) {
        this.plugin        = plugin;
        this.registry      = new ServiceRegistry();
        this.moduleManager = new ModuleManager(plugin);
        this.logger        = plugin.getLogger();
    }

    /**
     * Initializes all services, repositories, managers, commands, and listeners.
     */
    public void enable() {
        // One try block covers every step, so a throw in any step aborts all the steps after it.
        // Instances registered before the throw stay in the registry for disable() to find.
        try {
            logger.info("[AxoStaff] Initializing AxoStaff core systems...");

            // Step 1: Scheduler Setup
            SchedulerUtil.init(plugin);

            // Step 2: Load Configuration
            ConfigManager configManager = new ConfigManager(plugin);
            // Registered first because almost every later constructor takes configManager or its
            // MessageManager. The date pattern falls back to "dd/MM/yyyy HH:mm:ss" when
            // general.date-format is absent from the main config.
            registry.register(ConfigManager.class, configManager);
            TimeUtil.setPattern(configManager.getMainConfig().getString("general.date-format", "dd/MM/yyyy HH:mm:ss"));

            // Step 3: Database Setup
            logger.info("[AxoStaff] Loading database...");
            // Must be initialized before the repositories below, because each of them is
            // constructed with this same databaseManager instance.
            DatabaseManager databaseManager = new DatabaseManager(plugin);
            databaseManager.init(configManager.getDatabaseConfig());
            registry.register(DatabaseManager.class, databaseManager);

            // Step 4: Repositories Setup
            PlayerRepository playerRepository      = new PlayerRepository(databaseManager);
            AddressRepository addressRepository    = new AddressRepository(databaseManager);
            PunishmentRepository punishmentRepository = new PunishmentRepository(databaseManager);
            ReportRepository reportRepository      = new ReportRepository(databaseManager);
            StaffNoteRepository staffNoteRepository = new StaffNoteRepository(databaseManager);
            AuditLogRepository auditLogRepository  = new AuditLogRepository(databaseManager);

            // Repositories are registered by their concrete class.
            registry.register(PlayerRepository.class, playerRepository);
            registry.register(AddressRepository.class, addressRepository);
            registry.register(PunishmentRepository.class, punishmentRepository);
            registry.register(ReportRepository.class, reportRepository);
            registry.register(StaffNoteRepository.class, staffNoteRepository);
            registry.register(AuditLogRepository.class, auditLogRepository);

            // Step 5: Hooks Setup
            HookManager hookManager = new HookManager(plugin);
            // Hooks come before the services because the LuckPerms hook feeds the hierarchy and
            // staff chat services, and the Discord hook feeds the punishment, alt, report and
            // freeze services.
            hookManager.init(configManager.getMainConfig());
            registry.register(HookManager.class, hookManager);

            // Step 6: Core Services Initializing
            AuditService auditService = new AuditService(auditLogRepository, logger);
            PlayerLookupService lookupService = new PlayerLookupService(playerRepository);
            PlayerProfileService profileService = new PlayerProfileService(playerRepository, lookupService, logger);
            StaffHierarchyService hierarchyService = new StaffHierarchyService(hookManager.getLuckPermsHook());
            // The hierarchy is loaded from the main config right away, before the validator on the
            // next lines receives it.
            hierarchyService.reload(configManager.getMainConfig());

            // Step 7: Punishment & Alt Services
            PunishmentManager punishmentManager = new PunishmentManager(punishmentRepository, logger);
            PunishmentValidator punishmentValidator = new PunishmentValidator(hierarchyService, configManager);
            PunishmentFormatter punishmentFormatter = new PunishmentFormatter(configManager.getMessageManager());
            PunishmentService punishmentService = new PunishmentService(
                    punishmentRepository, punishmentManager, punishmentValidator, punishmentFormatter,
                    configManager.getMessageManager(), configManager, auditService,
                    hookManager.getDiscordHook(), logger
            );

            AddressHistoryService historyService = new AddressHistoryService(addressRepository, logger);
            // The detector takes punishmentService, so the punishment service must be built first.
            // altService then loads its settings from the main config.
            AltDetector altDetector = new AltDetector(addressRepository, lookupService, punishmentService);
            AltService altService = new AltService(historyService, altDetector, punishmentService, configManager.getMessageManager(), hookManager.getDiscordHook());
            altService.reload(configManager.getMainConfig());

            // Step 8: Report & Staff Note Services
            ReportManager reportManager = new ReportManager(configManager);
            ReportService reportService = new ReportService(reportRepository, reportManager, configManager.getMessageManager(), auditService, hookManager.getDiscordHook(), logger);
            StaffNoteService staffNoteService = new StaffNoteService(staffNoteRepository, configManager.getMessageManager(), auditService, logger);

            // Step 9: Staff Tools & UI Modules
            VanishService vanishService = new VanishService(plugin, configManager.getMessageManager(), auditService);
            // The freeze service receives punishmentService and the Discord hook as well as config
            // and audit.
            FreezeService freezeService = new FreezeService(plugin, configManager.getMessageManager(), configManager, auditService, punishmentService, hookManager.getDiscordHook());
            // Takes vanishService, so vanish has to be constructed on the line above.
            StaffModeService staffModeService = new StaffModeService(plugin, configManager, configManager.getMessageManager(), auditService, vanishService);
            StaffChatService staffChatService = new StaffChatService(configManager.getMessageManager(), profileService, hookManager.getLuckPermsHook());
            // Bundles the staff mode, vanish, freeze, chat and hierarchy services. disable()
            // reaches staff mode and freeze through this object.
            StaffService staffService = new StaffService(staffModeService, vanishService, freezeService, staffChatService, hierarchyService);
            VoiceMuteService voiceMuteService = new VoiceMuteService(plugin);
            CommandSpyService commandSpyService = new CommandSpyService(configManager.getMessageManager());
            ClientTrackerService clientTrackerService = new ClientTrackerService();

            // Register services in container
            registry.register(AuditService.class, auditService);
            registry.register(PlayerLookupService.class, lookupService);
            registry.register(PlayerProfileService.class, profileService);
            registry.register(StaffHierarchyService.class, hierarchyService);
            registry.register(PunishmentService.class, punishmentService);
            registry.register(AltService.class, altService);
            registry.register(ReportService.class, reportService);
            registry.register(StaffNoteService.class, staffNoteService);
            registry.register(StaffService.class, staffService);
            registry.register(VoiceMuteService.class, voiceMuteService);
            registry.register(CommandSpyService.class, commandSpyService);
            registry.register(ClientTrackerService.class, clientTrackerService);

            // Step 10: Load active punishments into memory
            punishmentManager.loadFromDatabase();

            // Step 11: Commands Dynamic Registration
            CommandManager commandManager = new CommandManager(plugin);
            // Built with the plugin alone, after all services and the punishment load are in
            // place.
            commandManager.registerAll();
            registry.register(CommandManager.class, commandManager);

            // Step 12: Listeners Registration
            PluginManager pm = Bukkit.getPluginManager();
            // Most listeners are built with the plugin itself. AltConnectionListener is the one
            // that is handed altService directly.
            pm.registerEvents(new GuiManager(), plugin);
            pm.registerEvents(new ConnectionListener(plugin), plugin);
            pm.registerEvents(new ChatListener(plugin), plugin);
            pm.registerEvents(new StaffModeListener(plugin), plugin);
            pm.registerEvents(new FreezeListener(plugin), plugin);
            pm.registerEvents(new VanishListener(plugin), plugin);
            pm.registerEvents(new InventoryListener(plugin), plugin);
            pm.registerEvents(new PlayerSessionListener(plugin), plugin);
            pm.registerEvents(new AltConnectionListener(altService), plugin);

            // Step 13: Asynchronous periodic cleanup of old address history entries
            Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
                historyService.purgeOldRecords();
            }, 20L * 60 * 30, 20L * 60 * 60); // First run after 30 minutes, then every hour

            logger.info("[AxoStaff] Enabled successfully.");

        } catch (Exception e) {
            // Catches everything, so "Enabled successfully" is not logged, and disables the plugin
            // rather than leave it half initialized.
            logger.log(Level.SEVERE, "[AxoStaff] Critical failure during plugin startup: " + e.getMessage(), e);
            Bukkit.getPluginManager().disablePlugin(plugin);
        }
    }

    /**
     * Safe shutdown of services on plugin disable.
     */
    public void disable() {
        logger.info("[AxoStaff] Disabling AxoStaff...");
        try {
            // The null check covers a startup that failed before StaffService was registered.
            StaffService staffService = registry.get(StaffService.class);
            if (staffService != null) {
                // Restore players still in staff mode and stop freeze handling
                staffService.getStaffModeService().restoreAllOnDisable();
                staffService.getFreezeService().shutdown();
            }

            DatabaseManager dbManager = registry.get(DatabaseManager.class);
            if (dbManager != null) {
                // Shut down after the staff services, and only if the database got far enough to
                // be registered.
                dbManager.shutdown();
            }

            // Emptying the registry means a later getRegistry lookup returns nothing from this
            // run.
            registry.clear();
            logger.info("[AxoStaff] Disabled successfully.");
        } catch (Exception e) {
            // A throw in any step above skips every step after it, including the database shutdown
            // and the registry clear. Only the message is logged here, not the stack trace.
            logger.log(Level.WARNING, "[AxoStaff] Exception during disable sequence: " + e.getMessage());
        }
    }

    /**
     * Gets the master service registry.
     *
     * @return service registry
     */
    public ServiceRegistry getRegistry() {
        // Returns the live registry itself, so callers see registrations made by enable() and the
        // clear done by disable().
        return registry;
    }
}
