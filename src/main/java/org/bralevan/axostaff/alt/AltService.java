/*
 * Coordinates the alt-account features. reload reads this class's flags and passes the same config
 * on to the history service. getAlts runs detection asynchronously and returns a future.
 * checkBanEvasionOnJoin runs detection asynchronously when a player joins, and for the first
 * linked account with an active ban it alerts staff, sends a Discord embed and may kick the player
 * on the main thread. All flags are false until reload is called.
 */
package org.bralevan.axostaff.alt;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bralevan.axostaff.config.MessageManager;
import org.bralevan.axostaff.hook.DiscordHook;
import org.bralevan.axostaff.punishment.PunishmentService;
import org.bralevan.axostaff.punishment.duration.DurationFormatter;
import org.bralevan.axostaff.punishment.model.Punishment;
import org.bralevan.axostaff.util.SchedulerUtil;
import org.bralevan.axostaff.util.TimeUtil;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class AltService {

    private final AddressHistoryService historyService;
    private final AltDetector detector;
    private final PunishmentService punishmentService;
    private final MessageManager messageManager;
    private boolean enabled;
    private boolean banEvasionEnabled;
    private boolean notifyStaffOnEvasion;
    /**
     * Defaults to false, so evaders are only reported and not kicked unless the config enables
     * blocking.
     */
    private boolean blockLoginOnEvasion;

    private final DiscordHook discordHook;

    public AltService(AddressHistoryService historyService,
                      AltDetector detector,
                      PunishmentService punishmentService,
                      MessageManager messageManager,
                      DiscordHook discordHook) {
        this.historyService = historyService;
        this.detector = detector;
        this.punishmentService = punishmentService;
        this.messageManager = messageManager;
        this.discordHook = discordHook;
    }

    public void reload(FileConfiguration config) {
        this.enabled = config.getBoolean("modules.alts", true);
        this.banEvasionEnabled = config.getBoolean("alts.ban-evasion.enabled", true);
        this.notifyStaffOnEvasion = config.getBoolean("alts.ban-evasion.notify-staff", true);
        this.blockLoginOnEvasion = config.getBoolean("alts.ban-evasion.block-login", false);
        this.historyService.reload(config);
    }

    public CompletableFuture<List<AltResult>> getAlts(UUID targetUuid) {
        // Detection here does not check the enabled flag; it runs whenever it is called.
        return SchedulerUtil.supplyAsync(() -> detector.findAlts(targetUuid));
    }

    public void checkBanEvasionOnJoin(Player player) {
        // Both the alts module and the ban-evasion setting must be on; otherwise no detection task
        // is scheduled.
        if (!enabled || !banEvasionEnabled) return;

        SchedulerUtil.runAsync(() -> {
            List<AltResult> alts = detector.findAlts(player.getUniqueId());
            for (AltResult alt : alts) {
                if (alt.isBanned()) {
                    // The ban is fetched again because AltResult stores only a flag and a reason,
                    // while the alert needs the Punishment itself for permanence and remaining
                    // time. If the ban has ended since detection, the result is empty and the loop
                    // moves on to the next account.
                    Optional<Punishment> banOpt = punishmentService.getActiveBan(alt.getUuid());
                    if (banOpt.isPresent()) {
                        Punishment ban = banOpt.get();
                        // A permanent ban shows the fixed text "Permanente"; any other ban shows
                        // its remaining duration formatted by DurationFormatter.
                        String durationStr = ban.isPermanent() ? "Permanente" : DurationFormatter.format(ban.getRemainingDuration(), false);

                        // The same reason is stored under both "reason" and "ban_reason", so
                        // message templates and Discord templates that use either key are filled
                        // in.
                        Map<String, String> placeholders = new HashMap<>();
                        placeholders.put("player", player.getName());
                        placeholders.put("banned_player", alt.getName());
                        placeholders.put("ban_remaining", durationStr);
                        placeholders.put("reason", ban.getReason());
                        placeholders.put("ban_reason", ban.getReason());
                        placeholders.put("date", TimeUtil.format(Instant.now()));

                        if (notifyStaffOnEvasion) {
                            for (Player staff : Bukkit.getOnlinePlayers()) {
                                // Only online players holding this permission receive the in-game
                                // alert.
                                if (staff.hasPermission("axostaff.notifications.alts")) {
                                    staff.sendMessage(messageManager.getComponent("alts.evasion-alert", placeholders));
                                }
                            }
                        }

                        // Discord notification
                        if (discordHook != null) {
                            // When no hook was supplied, the Discord step is skipped.
                            discordHook.sendTemplateEmbed("alt-evasion", placeholders);
                        }

                        if (blockLoginOnEvasion) {
                            // The kick is scheduled back onto the main thread, and the ban screen
                            // is built from the ban's own placeholders rather than the alert's.
                            SchedulerUtil.runSync(() -> {
                                player.kick(messageManager.getComponent("punishment.ban.screen", 
                                        punishmentService.getFormatter().createPlaceholders(ban)));
                            });
                        }
                        // Handling stops after the first account whose ban is confirmed, so each
                        // join produces at most one alert, one embed and one kick, however many
                        // linked accounts are banned.
                        break; // Only handle the first active ban
                    }
                }
            }
        });
    }

    public AddressHistoryService getHistoryService() {
        return historyService;
    }

    public AltDetector getDetector() {
        return detector;
    }

    /**
     * Reflects modules.alts as of the last reload, and is false before the first one.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
