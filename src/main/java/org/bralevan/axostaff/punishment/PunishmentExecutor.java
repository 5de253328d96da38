/*
 * Applies a newly created punishment in a fixed sequence. It disconnects or messages the target,
 * announces the punishment, caches it if it is a lasting type, and saves it in the background. It
 * then writes an audit entry and, when a Discord hook is present, sends an embed. One placeholder
 * map is built up front and shared by the target message, the broadcast and the embed. The cache
 * is updated before the save finishes, so lookups see the punishment at once; the returned future
 * tracks only the save.
 */
package org.bralevan.axostaff.punishment;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bralevan.axostaff.audit.AuditAction;
import org.bralevan.axostaff.audit.AuditService;
import org.bralevan.axostaff.config.MessageManager;
import org.bralevan.axostaff.database.repository.PunishmentRepository;
import org.bralevan.axostaff.hook.DiscordHook;
import org.bralevan.axostaff.punishment.model.Punishment;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bralevan.axostaff.util.SchedulerUtil;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PunishmentExecutor {

    private final PunishmentRepository repository;
    private final PunishmentManager manager;
    private final PunishmentFormatter formatter;
    private final MessageManager messageManager;
    private final DiscordHook discordHook;
    private final AuditService auditService;
    private final Logger logger;

    public PunishmentExecutor(PunishmentRepository repository, PunishmentManager manager, PunishmentFormatter formatter, MessageManager messageManager, DiscordHook discordHook, AuditService auditService, Logger logger) {
        this.repository = repository;
        this.manager = manager;
        this.formatter = formatter;
        this.messageManager = messageManager;
        this.discordHook = discordHook;
        this.auditService = auditService;
        this.logger = logger;
    }

    /**
     * The returned future completes once the punishment is saved.
     */
    public CompletableFuture<Void> execute(Punishment punishment) {
        // Built once here and reused by the target message, the broadcast and the Discord embed,
        // so all three show the same values.
        Map<String, String> placeholders = formatter.createPlaceholders(punishment);

        // 1. Kick / Custom Screen if needed (BAN, IP_BAN and KICK all disconnect)
        if (punishment.getType() == PunishmentType.BAN || punishment.getType() == PunishmentType.IP_BAN || punishment.getType() == PunishmentType.KICK) {
            // The screen is formatted once and shared by the UUID kick and every IP-matched kick
            // below.
            Component kickScreen = formatter.formatScreen(punishment);
            if (punishment.getTargetUuid() != null) {
                Player targetPlayer = Bukkit.getPlayer(punishment.getTargetUuid());
                if (targetPlayer != null && targetPlayer.isOnline()) {
                    // The kick itself is handed to SchedulerUtil.runSync instead of being called
                    // directly from this method.
                    SchedulerUtil.runSync(() -> targetPlayer.kick(kickScreen));
                }
            }
            // For IP_BAN, whose target name is the IP, also kick by IP
            if (punishment.getType() == PunishmentType.IP_BAN && punishment.getTargetName() != null) {
                // Matching uses exact string equality against each online player's
                // getHostAddress() text, so the stored target name has to be in that same textual
                // form to match.
                String ip = punishment.getTargetName();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // Players whose getAddress() is null are skipped, which avoids dereferencing a
                    // missing socket address.
                    if (p.getAddress() != null && p.getAddress().getAddress().getHostAddress().equals(ip)) {
                        SchedulerUtil.runSync(() -> p.kick(kickScreen));
                    }
                }
            }
        } else if (punishment.getType() == PunishmentType.MUTE) {
            Player targetPlayer = Bukkit.getPlayer(punishment.getTargetUuid());
            if (targetPlayer != null && targetPlayer.isOnline()) {
                // Permanent and timed mutes use different message paths; permanence comes from the
                // punishment, and a null duration at creation makes it permanent.
                String path = punishment.isPermanent() ? "punishment.mute.notify-target" : "punishment.tempmute.notify-target";
                targetPlayer.sendMessage(messageManager.getComponent(path, placeholders));
            }
        } else if (punishment.getType() == PunishmentType.WARN) {
            Player targetPlayer = Bukkit.getPlayer(punishment.getTargetUuid());
            if (targetPlayer != null && targetPlayer.isOnline()) {
                targetPlayer.sendMessage(messageManager.getComponent("punishment.warn.notify-target", placeholders));
            }
        }

        // 2. Broadcast announcement
        String broadcastPath = switch (punishment.getType()) {
            case BAN -> punishment.isPermanent() ? "punishment.ban.broadcast" : "punishment.tempban.broadcast";
            case IP_BAN -> "punishment.ipban.broadcast";
            case MUTE -> punishment.isPermanent() ? "punishment.mute.broadcast" : "punishment.tempmute.broadcast";
            case WARN -> "punishment.warn.broadcast";
            case KICK -> "punishment.kick.broadcast";
        };
        messageManager.broadcast(broadcastPath, placeholders, punishment.isSilent());

        // 3. Update Cache
        if (punishment.getType() != PunishmentType.KICK && punishment.getType() != PunishmentType.WARN) {
            manager.cachePunishment(punishment);
        }

        // 4. Update Database Async
        CompletableFuture<Void> saved = SchedulerUtil.supplyAsync(() -> {
            try {
                repository.save(punishment);
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "[AxoStaff] Failed to save punishment to database: " + e.getMessage(), e);
            }
            return null;
        });

        // 5. Audit Log Entry
        AuditAction action = switch (punishment.getType()) {
            case BAN -> AuditAction.BAN_CREATED;
            case IP_BAN -> AuditAction.IP_BAN_CREATED;
            case MUTE -> AuditAction.MUTE_CREATED;
            case WARN -> AuditAction.WARN_CREATED;
            case KICK -> AuditAction.KICK_CREATED;
        };
        // The audit entry is written right away and does not wait for the save future.
        auditService.log(punishment.getStaffUuid(), punishment.getStaffName(), punishment.getTargetUuid(), punishment.getTargetName(), action, "Reason: " + punishment.getReason());

        // 6. Discord Embed dispatch
        if (discordHook != null) {
            String templateKey = switch (punishment.getType()) {
                // BAN and IP_BAN share the "ban" embed template.
                case BAN, IP_BAN -> "ban";
                case MUTE -> "mute";
                case WARN -> "warn";
                case KICK -> "kick";
            };
            discordHook.sendTemplateEmbed(templateKey, placeholders);
        }
        return saved;
    }
}
