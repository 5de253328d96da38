/*
 * Coordinates creating and removing punishments for a Bukkit plugin. punish runs the validator's
 * checks, rejects a second ban or mute found in the manager, fires a cancellable create event and
 * then hands the built punishment to the executor; a saved warning can then trigger a configured
 * automatic punishment. unpunish does its whole removal off the main thread: repository lookup,
 * remove event, database update, uncaching, audit log, broadcast and Discord embed. Reason
 * templates from the punishments config are loaded into a category-to-reason map when the service
 * is built and again whenever loadTemplates is called.
 */
package org.bralevan.axostaff.punishment;

import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bralevan.axostaff.api.event.PunishmentCreateEvent;
import org.bralevan.axostaff.api.event.PunishmentRemoveEvent;
import org.bralevan.axostaff.audit.AuditAction;
import org.bralevan.axostaff.audit.AuditService;
import org.bralevan.axostaff.config.ConfigManager;
import org.bralevan.axostaff.config.MessageManager;
import org.bralevan.axostaff.database.repository.PunishmentRepository;
import org.bralevan.axostaff.hook.DiscordHook;
import org.bralevan.axostaff.punishment.duration.DurationParser;
import org.bralevan.axostaff.punishment.model.Punishment;
import org.bralevan.axostaff.punishment.model.PunishmentTemplate;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bralevan.axostaff.util.SchedulerUtil;
import org.bralevan.axostaff.util.TimeUtil;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class PunishmentService {

    private final PunishmentRepository repository;
    private final PunishmentManager manager;
    private final PunishmentValidator validator;
    private final PunishmentExecutor executor;
    private final PunishmentFormatter formatter;
    private final MessageManager messageManager;
    private final ConfigManager configManager;
    private final AuditService auditService;
    private final DiscordHook discordHook;
    private final Logger logger;

    /**
     * Keyed by category key, then by reason key; the outer LinkedHashMap and each inner one keep
     * config order. loadTemplates clears and refills this same instance.
     */
    private final Map<String, Map<String, PunishmentTemplate>> templatesByCategory = new LinkedHashMap<>();

    public PunishmentService(PunishmentRepository repository,
                             PunishmentManager manager,
                             PunishmentValidator validator,
                             PunishmentFormatter formatter,
                             MessageManager messageManager,
                             ConfigManager configManager,
                             AuditService auditService,
                             DiscordHook discordHook,
                             Logger logger) {
        this.repository = repository;
        this.manager = manager;
        this.validator = validator;
        this.formatter = formatter;
        this.messageManager = messageManager;
        this.configManager = configManager;
        this.auditService = auditService;
        this.discordHook = discordHook;
        this.logger = logger;
        // The executor is built here from the same repository, manager, formatter and hook, so it
        // works on the same state this service reads.
        this.executor = new PunishmentExecutor(repository, manager, formatter, messageManager, discordHook, auditService, logger);

        // Must stay after the field assignments, because loading reads configManager.
        loadTemplates();
    }

    /**
     * Clears the map before reading, so removed categories disappear. Reads
     * "punishments.categories" first, then falls back to a top-level "categories". If neither
     * exists, the map stays empty. A category with no "reasons" section gets no entry at all.
     */
    public void loadTemplates() {
        templatesByCategory.clear();
        var config = configManager.getPunishmentsConfig();
        ConfigurationSection categoriesSec = config.getConfigurationSection("punishments.categories");
        if (categoriesSec == null) categoriesSec = config.getConfigurationSection("categories");
        if (categoriesSec == null) return;

        for (String catKey : categoriesSec.getKeys(false)) {
            ConfigurationSection catSec = categoriesSec.getConfigurationSection(catKey);
            if (catSec == null) continue;

            ConfigurationSection reasonsSec = catSec.getConfigurationSection("reasons");
            if (reasonsSec == null) continue;

            Map<String, PunishmentTemplate> map = new LinkedHashMap<>();
            for (String rKey : reasonsSec.getKeys(false)) {
                ConfigurationSection rSec = reasonsSec.getConfigurationSection(rKey);
                if (rSec == null) continue;

                // display-name and reason both default to the reason key itself. A missing type
                // becomes the string "BAN" before it is parsed.
                String displayName = rSec.getString("display-name", rKey);
                String reason = rSec.getString("reason", rKey);
                PunishmentType type = PunishmentType.fromString(rSec.getString("type", "BAN"));

                Map<Integer, String> levels = new HashMap<>();
                ConfigurationSection lvlSec = rSec.getConfigurationSection("levels");
                if (lvlSec != null) {
                    // Only integer level keys count: "2" maps to 2 with the string from
                    // "2.duration", defaulting to "permanent". A key like "first" is skipped
                    // silently. Durations stay unparsed strings.
                    for (String lvlKey : lvlSec.getKeys(false)) {
                        try {
                            int lvl = Integer.parseInt(lvlKey);
                            levels.put(lvl, lvlSec.getString(lvlKey + ".duration", "permanent"));
                        } catch (NumberFormatException ignored) {}
                    }
                }
                map.put(rKey, new PunishmentTemplate(rKey, displayName, reason, type, levels));
            }
            templatesByCategory.put(catKey, map);
        }
    }

    /**
     * The returned future is already complete. true means the punishment passed every check and
     * was handed to the executor, not that it was saved. The checks stop at the first failure,
     * which sends one message and returns false.
     */
    public CompletableFuture<Boolean> punish(CommandSender staff,
                                             UUID targetUuid,
                                             String targetName,
                                             PunishmentType type,
                                             Duration duration,
                                             String reason,
                                             boolean silent) {
        // The console, or any non-player sender, gets a null UUID and the name "CONSOLE".
        UUID staffUuid = staff instanceof Player p ? p.getUniqueId() : null;
        String staffName = staff instanceof Player p ? p.getName() : "CONSOLE";

        if (!validator.checkHierarchy(staff, targetUuid, type)) {
            // When the hierarchy check fails, a player targeting their own UUID gets a separate
            // message; every other failure reports a hierarchy error.
            if (staff instanceof Player p && p.getUniqueId().equals(targetUuid)) {
                messageManager.send(staff, "self-punish-error");
            } else {
                messageManager.send(staff, "hierarchy-error");
            }
            return CompletableFuture.completedFuture(false);
        }

        // This runs before the default reason is substituted. So when a type requires a reason, a
        // blank one is rejected, and the configured default only applies to types where a reason
        // is optional.
        if (validator.isReasonRequired(type) && (reason == null || reason.isBlank())) {
            messageManager.send(staff, "reason-required");
            return CompletableFuture.completedFuture(false);
        }

        String effectiveReason = validator.getEffectiveReason(type, reason);

        // Duplicate checks cover only BAN and MUTE and use the manager's lookups. IP bans,
        // warnings and kicks are not checked here.
        if (type == PunishmentType.BAN && manager.getActiveBan(targetUuid).isPresent()) {
            messageManager.send(staff, "already-punished");
            return CompletableFuture.completedFuture(false);
        }

        if (type == PunishmentType.MUTE && manager.getActiveMute(targetUuid).isPresent()) {
            messageManager.send(staff, "already-punished");
            return CompletableFuture.completedFuture(false);
        }

        Punishment punishment = PunishmentFactory.create(
            targetUuid,
            targetName,
            staffUuid,
            staffName,
            type,
            effectiveReason,
            duration,
            silent
        );

        // The event is fired before anything is saved. A cancellation returns false without
        // messaging the sender.
        PunishmentCreateEvent event = new PunishmentCreateEvent(punishment);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return CompletableFuture.completedFuture(false);
        }

        CompletableFuture<Void> saved = executor.execute(punishment);

        // Only warnings can trigger the configured threshold actions, counted once this one is
        // saved.
        if (type == PunishmentType.WARN) {
            // thenRun fires only if saving completes normally, so the warn count used by the check
            // already includes this warning.
            saved.thenRun(() -> checkAutomaticWarnActions(targetUuid, targetName, staffUuid, staffName));
        }

        // Returned without waiting on saved; a later save failure does not change this result.
        return CompletableFuture.completedFuture(true);
    }

    /**
     * Everything, including the remove event and messages to the sender, runs inside the
     * supplyAsync task. The active punishment is read from the repository, not from the manager's
     * cache.
     */
    public CompletableFuture<Boolean> unpunish(CommandSender staff,
                                               UUID targetUuid,
                                               String targetName,
                                               PunishmentType type,
                                               String reason) {
        UUID staffUuid = staff instanceof Player p ? p.getUniqueId() : null;
        String staffName = staff instanceof Player p ? p.getName() : "CONSOLE";

        return SchedulerUtil.supplyAsync(() -> {
            try {
                Optional<Punishment> activeOpt = repository.findActiveByTarget(targetUuid, type);
                if (activeOpt.isEmpty()) {
                    messageManager.send(staff, "not-punished");
                    return false;
                }

                Punishment punishment = activeOpt.get();

                PunishmentRemoveEvent event = new PunishmentRemoveEvent(punishment, staffUuid, staffName, reason);
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) return false;

                punishment.setActive(false);
                punishment.setRemovedAt(Instant.now());
                punishment.setRemovedByUuid(staffUuid);
                punishment.setRemovedByName(staffName);
                // A blank or null reason is replaced with a fixed removal reason, which is also
                // what the audit entry, broadcast and embed use.
                punishment.setRemoveReason(reason != null && !reason.isBlank() ? reason : "Retirada por moderación");

                // The database is updated before uncaching. If update throws SQLException, the
                // cached punishment stays in place and the result is false.
                repository.update(punishment);
                manager.uncachePunishment(punishment);

                // Every type other than BAN and MUTE is handled as an IP ban, both for the audit
                // action and for the broadcast path below.
                AuditAction auditAction;
                if (type == PunishmentType.BAN) auditAction = AuditAction.BAN_REMOVED;
                else if (type == PunishmentType.MUTE) auditAction = AuditAction.MUTE_REMOVED;
                else auditAction = AuditAction.IP_BAN_REMOVED;

                auditService.log(staffUuid, staffName, targetUuid, targetName, auditAction, "Reason: " + punishment.getRemoveReason());

                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("player", targetName);
                placeholders.put("staff", staffName);
                placeholders.put("reason", punishment.getRemoveReason());

                String path = (type == PunishmentType.BAN) ? "punishment.unban.broadcast"
                        : (type == PunishmentType.MUTE) ? "punishment.unmute.broadcast"
                        : "punishment.unipban.broadcast";

                messageManager.broadcast(path, placeholders, false);

                Player target = Bukkit.getPlayer(targetUuid);
                // Only an unmute notifies the target directly, and only while they are online.
                if (target != null && target.isOnline() && type == PunishmentType.MUTE) {
                    target.sendMessage(messageManager.getComponent("punishment.unmute.notify-target", placeholders));
                }

                if (discordHook != null) {
                    // Map.of rejects null values, so a null targetName throws here. That exception
                    // is not an SQLException, so the future completes exceptionally.
                    Map<String, String> dPlaceholders = Map.of(
                            "target", targetName,
                            "staff", staffName,
                            "type", type.getDisplayName(),
                            "reason", punishment.getRemoveReason(),
                            "date", TimeUtil.format(Instant.now())
                    );
                    // MUTE uses the "unmute" embed; every other type uses "unban".
                    String embedKey = type == PunishmentType.MUTE ? "unmute" : "unban";
                    discordHook.sendTemplateEmbed(embedKey, dPlaceholders);
                }

                return true;

            } catch (SQLException e) {
                logger.log(Level.SEVERE, "[AxoStaff] Error unpunishing target: " + e.getMessage(), e);
                return false;
            }
        });
    }

    /**
     * The enabled flag is read on the calling thread; counting runs asynchronously. An action
     * fires only when the count matches a key exactly: with a single key "3", the third warning
     * triggers it and the fourth does not. The type defaults to MUTE and the duration to "30m".
     */
    private void checkAutomaticWarnActions(UUID targetUuid, String targetName, UUID staffUuid, String staffName) {
        var config = configManager.getPunishmentsConfig();
        if (!config.getBoolean("warnings.enabled", true)) return;

        SchedulerUtil.runAsync(() -> {
            try {
                int warnCount = repository.countWarns(targetUuid);
                ConfigurationSection autoActions = config.getConfigurationSection("warnings.automatic-actions");
                if (autoActions == null) return;

                if (autoActions.contains(String.valueOf(warnCount))) {
                    String typeStr = autoActions.getString(warnCount + ".type", "MUTE");
                    String durStr = autoActions.getString(warnCount + ".duration", "30m");
                    String reason = autoActions.getString(warnCount + ".reason", "Acumulación de advertencias");

                    PunishmentType type = PunishmentType.fromString(typeStr);
                    // An unparseable duration string becomes a null Duration passed to the
                    // factory.
                    Duration duration = DurationParser.parse(durStr).orElse(null);

                    if (type != null) {
                        // The punishment is built and executed back on the main thread. It skips
                        // the validator, the duplicate checks and the create event, and is
                        // credited to the staff member who issued the warning.
                        SchedulerUtil.runSync(() -> {
                            Punishment autoPun = PunishmentFactory.create(
                                targetUuid, targetName, staffUuid, staffName, type, reason, duration, false
                            );
                            executor.execute(autoPun);
                        });
                    }
                }
            } catch (SQLException e) {
                logger.log(Level.WARNING, "[AxoStaff] Failed to count warnings for automatic actions: " + e.getMessage());
            }
        });
    }

    public CompletableFuture<List<Punishment>> getHistory(UUID targetUuid, PunishmentType filterType, int page, int pageSize) {
        // Pages start at 1. With pageSize 10, page 1 gives offset 0 and page 3 gives offset 20;
        // page 0 or a negative page is clamped to offset 0.
        int offset = Math.max(0, (page - 1) * pageSize);
        return SchedulerUtil.supplyAsync(() -> {
            try {
                return repository.findHistory(targetUuid, filterType, pageSize, offset);
            } catch (SQLException e) {
                logger.log(Level.WARNING, "[AxoStaff] Failed to retrieve punishment history: " + e.getMessage());
                return Collections.emptyList();
            }
        });
    }

    /**
     * On SQLException this returns an empty map without logging anything.
     */
    public CompletableFuture<Map<PunishmentType, Integer>> getHistoryCounts(UUID targetUuid) {
        return SchedulerUtil.supplyAsync(() -> {
            try {
                return repository.countHistoryByType(targetUuid);
            } catch (SQLException e) {
                return Collections.emptyMap();
            }
        });
    }

    /**
     * These lookups delegate to the manager and do not touch the repository.
     */
    public Optional<Punishment> getActiveBan(UUID targetUuid) {
        return manager.getActiveBan(targetUuid);
    }

    public Optional<Punishment> getActiveMute(UUID targetUuid) {
        return manager.getActiveMute(targetUuid);
    }

    public Optional<Punishment> getActiveIpBan(String ip) {
        return manager.getActiveIpBan(ip);
    }

    public boolean isBanned(UUID targetUuid) {
        return manager.getActiveBan(targetUuid).isPresent();
    }

    public boolean isMuted(UUID targetUuid) {
        return manager.getActiveMute(targetUuid).isPresent();
    }

    public PunishmentManager getManager() {
        return manager;
    }

    public PunishmentFormatter getFormatter() {
        return formatter;
    }

    public PunishmentRepository getRepository() {
        return repository;
    }

    /**
     * Returns the live internal map, not a copy. loadTemplates later clears and refills this same
     * instance.
     */
    public Map<String, Map<String, PunishmentTemplate>> getTemplatesByCategory() {
        return templatesByCategory;
    }
}
