/*
 * Freezes players on staff request and undoes it, keeping per-player state in a concurrent map
 * keyed by UUID. freeze fires a cancellable event, snapshots the target's potion effects, freeze
 * ticks, helmet and speeds into a FrozenPlayer, then applies the freeze. unfreeze, handleQuit and
 * shutdown remove the entry and hand the snapshot to clearFreezeEffects, which restores it. A
 * repeating task started in the constructor re-applies effects, the title and the action bar to
 * online frozen players. Leaving while frozen alerts staff, may post to Discord and may record a
 * punishment from config; shutdown can record the same punishment for everyone still frozen.
 */
package org.bralevan.axostaff.staff.freeze;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.title.Title;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.api.event.PlayerFreezeEvent;
import org.bralevan.axostaff.api.event.PlayerUnfreezeEvent;
import org.bralevan.axostaff.audit.AuditAction;
import org.bralevan.axostaff.audit.AuditService;
import org.bralevan.axostaff.config.ConfigManager;
import org.bralevan.axostaff.config.MessageManager;
import org.bralevan.axostaff.hook.DiscordHook;
import org.bralevan.axostaff.punishment.PunishmentService;
import org.bralevan.axostaff.punishment.duration.DurationParser;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bralevan.axostaff.util.TimeUtil;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class FreezeService {
    private final AxoStaff plugin;
    private final MessageManager messageManager;
    private final ConfigManager configManager;
    private final AuditService auditService;
    private final PunishmentService punishmentService;
    private final DiscordHook discordHook;
    /**
     * An entry exists from freeze until unfreeze, quit or shutdown; isFrozen and the reminder task
     * read only its keys. getFrozenPlayers returns this map itself, so callers that change it
     * change this service's state.
     */
    private final Map<UUID, FrozenPlayer> frozenPlayers = new ConcurrentHashMap<>();
    /**
     * Set in startReminderTask from the constructor and cancelled in shutdown.
     */
    private BukkitTask reminderTask;

    public FreezeService(AxoStaff plugin, MessageManager messageManager, ConfigManager configManager,
                         AuditService auditService, PunishmentService punishmentService, DiscordHook discordHook) {
        this.plugin = plugin;
        this.messageManager = messageManager;
        this.configManager = configManager;
        this.auditService = auditService;
        this.punishmentService = punishmentService;
        this.discordHook = discordHook;
        // The timer starts as soon as the service exists; until someone is frozen, each pass finds
        // an empty map.
        startReminderTask();
    }

    private void startReminderTask() {
        // Revisa a los freezados cada 2 segundos (40 ticks) para re-aplicar efectos (simula el congelamiento severo)
        reminderTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The weakly consistent ConcurrentHashMap iterator does not throw if the map changes
            // during a pass; an entry added mid-loop may or may not be visited.
            for (UUID uuid : frozenPlayers.keySet()) {
                Player player = Bukkit.getPlayer(uuid);
                // An entry whose player is offline or unknown is skipped, not removed.
                if (player != null && player.isOnline()) {
                    // The title below has no fade and a 3-second stay. The period is 40 ticks (2
                    // seconds at 20 ticks per second), so each new title arrives before the
                    // previous one ends. The first pass runs 20 ticks after start.
                    applyFreezeEffects(player);
                    
                    // Actualizar Title / ActionBar
                    player.showTitle(Title.title(
                            messageManager.getComponent("freeze.frozen-title"),
                            messageManager.getComponent("freeze.frozen-subtitle"),
                            Title.Times.times(Duration.ZERO, Duration.ofSeconds(3), Duration.ZERO)
                    ));
                    player.sendActionBar(messageManager.getComponent("freeze.frozen-actionbar"));
                }
            }
        }, 20L, 40L);
    }

    /**
     * True for as long as an entry exists, whether or not the player is online.
     */
    public boolean isFrozen(UUID uuid) {
        return frozenPlayers.containsKey(uuid);
    }

    /**
     * The branch is chosen only by map membership. Either branch can still be cancelled by its
     * event, which leaves the state unchanged.
     */
    public void toggleFreeze(Player staff, Player target) {
        if (isFrozen(target.getUniqueId())) {
            unfreeze(staff, target);
        } else {
            freeze(staff, target);
        }
    }

    public void freeze(Player staff, Player target) {
        // A null staff means the console: staffUuid stays null, the name becomes "CONSOLE", no
        // confirmation is sent and sendFreezeChat can never match this freeze.
        UUID staffUuid = staff != null ? staff.getUniqueId() : null;
        String staffName = staff != null ? staff.getName() : "CONSOLE";

        PlayerFreezeEvent event = new PlayerFreezeEvent(target, staff);
        Bukkit.getPluginManager().callEvent(event);
        // A cancelled event returns before anything is touched, so the target stays unfrozen and
        // nothing is logged.
        if (event.isCancelled()) {
            return;
        }

        // Bajar del vehículo y detener el movimiento
        target.leaveVehicle();
        // Zeroing velocity and fall distance stops momentum carried into the freeze and clears
        // fall distance built up before it.
        target.setVelocity(new org.bukkit.util.Vector(0, 0, 0));
        target.setFallDistance(0f);

        // Guardar estados anteriores de efectos para restaurarlos luego
        PotionEffect prevDark = target.getPotionEffect(PotionEffectType.DARKNESS);
        PotionEffect prevBlind = target.getPotionEffect(PotionEffectType.BLINDNESS);
        PotionEffect prevSlow = target.getPotionEffect(PotionEffectType.SLOWNESS);
        PotionEffect prevJump = target.getPotionEffect(PotionEffectType.JUMP_BOOST);
        // These values are read before applyFreezeEffects overwrites them. Reversing the order
        // would save the freeze values as the previous state, and unfreeze could not restore the
        // real ones.
        int prevFreezeTicks = target.getFreezeTicks();
        ItemStack prevHelmet = target.getInventory().getHelmet();
        float prevWalkSpeed = target.getWalkSpeed();
        float prevFlySpeed = target.getFlySpeed();

        // The entry is stored before effects are applied, so isFrozen and the reminder already see
        // the target. The location is cloned, so the stored copy does not share the object
        // getLocation returned.
        frozenPlayers.put(
                target.getUniqueId(),
                new FrozenPlayer(target.getUniqueId(),
                        target.getName(),
                        staffUuid,
                        staffName,
                        target.getLocation().clone(),
                        prevDark,
                        prevBlind,
                        prevSlow,
                        prevJump,
                        prevFreezeTicks,
                        prevHelmet,
                        prevWalkSpeed,
                        prevFlySpeed)
        );

        // Aplicar efectos
        applyFreezeEffects(target);

        // Enviar mensajes y efectos visuales
        target.showTitle(Title.title(
                messageManager.getComponent("freeze.frozen-title"),
                messageManager.getComponent("freeze.frozen-subtitle"),
                Title.Times.times(Duration.ZERO, Duration.ofSeconds(3), Duration.ZERO)
        ));
        // Sent immediately so the target gets feedback before the first reminder pass, which can
        // be up to 40 ticks away.
        target.sendActionBar(messageManager.getComponent("freeze.frozen-actionbar"));
        target.sendMessage(messageManager.getComponent("freeze.frozen-message"));

        if (staff != null) {
            messageManager.send(staff, "freeze.staff-froze", Map.of("player", target.getName()));
        }

        // Logged after effects and messages; for console freezes the staff UUID is passed through
        // as null.
        auditService.log(
                staffUuid,
                staffName,
                target.getUniqueId(),
                target.getName(),
                AuditAction.FREEZE,
                "Frozen by " + staffName
        );
    }

    /**
     * There is no membership check. If the target was not frozen, frozen is null and
     * clearFreezeEffects falls back to fixed speeds, zero freeze ticks and an empty helmet slot.
     */
    public void unfreeze(Player staff, Player target) {
        UUID staffUuid = staff != null ? staff.getUniqueId() : null;
        String staffName = staff != null ? staff.getName() : "CONSOLE";

        PlayerUnfreezeEvent event = new PlayerUnfreezeEvent(target, staff);
        Bukkit.getPluginManager().callEvent(event);
        // A cancelled event leaves the entry in place, so the player stays frozen and the reminder
        // keeps reaching them.
        if (event.isCancelled()) {
            return;
        }

        // The entry is removed first, so the next reminder pass no longer sees this player.
        FrozenPlayer frozen = frozenPlayers.remove(target.getUniqueId());
        clearFreezeEffects(target, frozen);

        target.sendMessage(messageManager.getComponent("freeze.unfrozen-message"));

        if (staff != null) {
            messageManager.send(staff, "freeze.staff-unfroze", Map.of("player", target.getName()));
        }

        auditService.log(
                staffUuid,
                staffName,
                target.getUniqueId(),
                target.getName(),
                AuditAction.UNFREEZE,
                "Unfrozen by " + staffName
        );
    }

    /**
     * Called with the leaving player; it does nothing unless that player is frozen.
     */
    public void handleQuit(Player player) {
        UUID uuid = player.getUniqueId();
        if (frozenPlayers.containsKey(uuid)) {
            // remove returns the stored snapshot, which supplies both the restore values and the
            // freezing staff member's name used below.
            FrozenPlayer frozen = frozenPlayers.remove(uuid);
            clearFreezeEffects(player, frozen);

            // Alertar a los staffs en línea
            Map<String, String> placeholders = Map.of("player", player.getName());
            // The alert goes to every online player with the freeze permission; the console gets
            // nothing here.
            for (Player staff : Bukkit.getOnlinePlayers()) {
                if (staff.hasPermission("axostaff.command.freeze")) {
                    staff.sendMessage(messageManager.getComponent("freeze.logout-alert", placeholders));
                }
            }

            // Webhook a Discord
            if (discordHook != null) {
                // The ternary keeps a null snapshot from reaching Map.of, which throws on null
                // values.
                Map<String, String> dPlaceholders = Map.of(
                        "target", player.getName(),
                        "staff", (frozen != null ? frozen.getStaffName() : "CONSOLE"),
                        "reason", "Desconexión durante revisión / Logout estando congelado",
                        "date", TimeUtil.format(Instant.now())
                );
                discordHook.sendTemplateEmbed("freeze-logout", dPlaceholders);
            }

            // Aplicar castigo automático en caso de logout si está configurado
            FileConfiguration config = configManager.getMainConfig();
            // Auto-punishment is on unless config sets it to false. Missing keys fall back to BAN,
            // "permanent" and the built-in reason.
            if (config.getBoolean("freeze.punish-on-logout.enabled", true)) {
                String typeStr = config.getString("freeze.punish-on-logout.punishment", "BAN");
                String durStr = config.getString("freeze.punish-on-logout.duration", "permanent");
                String reason = config.getString("freeze.punish-on-logout.reason", "Desconexión durante revisión / Logout estando congelado");

                // An unknown punishment name leaves type null and skips punishment entirely. An
                // unparsable duration becomes null and is passed on as the duration.
                PunishmentType type = PunishmentType.fromString(typeStr);
                Duration duration = DurationParser.parse(durStr).orElse(null);

                if (type != null) {
                    // While the plugin is disabling, the punishment is built and saved directly
                    // through the repository on this thread. Otherwise punish runs with the
                    // console as issuer. Console freezes use UUID.nameUUIDFromBytes on the bytes
                    // of "CONSOLE", a name-based UUID that is identical on every run.
                    if (!plugin.isEnabled()) {
                        // Guardar sanción de manera síncrona si el plugin está apagándose
                        try {
                            org.bralevan.axostaff.punishment.model.Punishment p = org.bralevan.axostaff.punishment.PunishmentFactory.create(
                                    uuid,
                                    player.getName(),
                                    frozen != null && frozen.getStaffUuid() != null ? frozen.getStaffUuid() : UUID.nameUUIDFromBytes("CONSOLE".getBytes()),
                                    frozen != null && frozen.getStaffName() != null ? frozen.getStaffName() : "CONSOLE",
                                    type,
                                    reason,
                                    duration,
                                    false
                            );
                            punishmentService.getRepository().save(p);
                            plugin.getLogger().warning("[AxoStaff] Guardada sanción síncrona por freeze a " + player.getName());
                        } catch (Exception e) {
                            // The failure is logged by message and swallowed, so the rest of the
                            // quit handling is unaffected.
                            plugin.getLogger().severe("[AxoStaff] Error al guardar sanción por freeze en apagado: " + e.getMessage());
                        }
                    } else {
                        // Ejecutar de manera normal
                        punishmentService.punish(
                                Bukkit.getConsoleSender(),
                                uuid,
                                player.getName(),
                                type,
                                duration,
                                reason,
                                false
                        );
                    }
                }
            }
        }
    }

    /**
     * Rutina de cierre, restaura a todos los jugadores freezados.
     * Gestionará la restauración de pociones y atributos y aplicará el castigo configurado.
     */
    public void shutdown() {
        // Cancelling first stops the reminder from re-applying effects while the entries below are
        // cleared.
        if (reminderTask != null && !reminderTask.isCancelled()) {
            reminderTask.cancel();
        }

        // Config is read once for the whole loop, with the same keys and defaults as handleQuit.
        FileConfiguration config = configManager.getMainConfig();
        boolean punishOnLogout = config.getBoolean("freeze.punish-on-logout.enabled", true);
        String typeStr = config.getString("freeze.punish-on-logout.punishment", "BAN");
        String durStr = config.getString("freeze.punish-on-logout.duration", "permanent");
        String reason = config.getString("freeze.punish-on-logout.reason", "Desconexión durante revisión / Logout estando congelado");

        PunishmentType type = PunishmentType.fromString(typeStr);
        Duration duration = DurationParser.parse(durStr).orElse(null);

        // Every remaining entry is handled, online or not. Offline players get no restore, but
        // they are still punished when punishment is enabled and the type parsed.
        for (Map.Entry<UUID, FrozenPlayer> entry : frozenPlayers.entrySet()) {
            UUID targetUuid = entry.getKey();
            FrozenPlayer frozen = entry.getValue();

            Player player = Bukkit.getPlayer(targetUuid);
            if (player != null && player.isOnline()) {
                // Speeds, effects and the helmet can only be restored on a player who is online.
                clearFreezeEffects(player, frozen);
            }

            // Ejecutar el castigo en la base de datos
            if (punishOnLogout && type != null) {
                try {
                    // The reason gets a suffix marking the server stop. The record is saved
                    // directly, like the disabling branch of handleQuit, with the same fallback
                    // staff identity.
                    org.bralevan.axostaff.punishment.model.Punishment p = org.bralevan.axostaff.punishment.PunishmentFactory.create(
                            targetUuid,
                            frozen.getName(),
                            frozen.getStaffUuid() != null ? frozen.getStaffUuid() : UUID.nameUUIDFromBytes("CONSOLE".getBytes()),
                            frozen.getStaffName() != null ? frozen.getStaffName() : "CONSOLE",
                            type,
                            reason + " (Servidor detenido/reiniciado durante freeze)",
                            duration,
                            false
                    );
                    punishmentService.getRepository().save(p);
                    plugin.getLogger().warning("[AxoStaff] Se aplicó baneo automático de freeze a " + frozen.getName() + " por apagado/reinicio del servidor.");
                } catch (Exception e) {
                    // A failure for one player is logged and the loop moves on to the next.
                    plugin.getLogger().severe("[AxoStaff] Error al aplicar baneo de freeze en apagado: " + e.getMessage());
                }
            }
        }
        // The map is cleared after the loop rather than by removing entries during it, so it ends
        // empty.
        frozenPlayers.clear();
    }

    /**
     * Runs at freeze and again on every reminder pass, so each step here must give the same result
     * when repeated.
     */
    private void applyFreezeEffects(Player player) {
        // Detener cualquier forma de movimiento
        player.setWalkSpeed(0);
        player.setFlySpeed(0);
        player.setCollidable(false); // No ser empujado ni chocar con otros

        // Cancelar elytra, nado o sprint activos
        player.setGliding(false);
        player.setSwimming(false);
        player.setSprinting(false);

        // Config is re-read on each call, so changing dark-screen or freeze-effect takes effect at
        // the next pass. Turning dark-screen off does not remove effects already given, because
        // they are infinite.
        FileConfiguration config = configManager.getMainConfig();
        if (config.getBoolean("freeze.dark-screen", true)) {
            // Duration -1 makes the effects infinite, and the final true forces them over any
            // existing effect of the same type. That is why freeze saves the previous darkness,
            // blindness, slowness and jump boost.
            player.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, -1, 0, false, false, false), true);
            player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, -1, 1, false, false, false), true);
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, -1, 255, false, false, false), true);
            player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, -1, 128, false, false, false), true);
        }

        if (config.getBoolean("freeze.freeze-effect", true)) {
            // Keeps the freeze ticks just under the maximum, where the player would count as fully
            // frozen and take freezing damage, without lowering a higher value. Refreshed every 40
            // ticks, the value cannot run out between passes.
            player.setFreezeTicks(Math.max(player.getFreezeTicks(), player.getMaxFreezeTicks() - 1));
        }

        // Enviar hielo al helmet para resaltar
        player.getInventory().setHelmet(new ItemStack(Material.PACKED_ICE));
        // The ice helmet is set on every pass, so the slot returns to ice even if it was changed.
        // The original helmet stays in the snapshot, and updateInventory pushes the slot to the
        // client.
        player.updateInventory();
    }

    private void clearFreezeEffects(Player player, FrozenPlayer frozen) {
        // Restaurar velocidades exactas de movimiento y colisiones
        player.setWalkSpeed(frozen != null ? frozen.getPreviousWalkSpeed() : 0.2f);
        player.setFlySpeed(frozen != null ? frozen.getPreviousFlySpeed() : 0.1f);
        player.setCollidable(true);

        // Limpiar los efectos de pociones del congelado
        player.removePotionEffect(PotionEffectType.BLINDNESS);
        player.removePotionEffect(PotionEffectType.DARKNESS);
        player.removePotionEffect(PotionEffectType.SLOWNESS);
        player.removePotionEffect(PotionEffectType.JUMP_BOOST);

        player.setFreezeTicks(frozen != null ? frozen.getPreviousFreezeTicks() : 0);

        // Limpiar Titles activos de la pantalla de congelado
        player.clearTitle();

        // Frenar el movimiento y reiniciar la distancia de caída
        player.setVelocity(new org.bukkit.util.Vector(0, 0, 0));
        player.setFallDistance(0f);

        // Saved effects are re-added with force. Their duration is what remained at freeze time,
        // because the snapshot holds the effect objects read then; time spent frozen is not
        // subtracted.
        if (frozen != null) {
            // Restaurar el helmet original y volver a aplicar los efectos previos de pociones
            player.getInventory().setHelmet(frozen.getPreviousHelmet());
            player.updateInventory();

            if (frozen.getPreviousDarkness() != null) {
                player.addPotionEffect(frozen.getPreviousDarkness(), true);
            }
            if (frozen.getPreviousBlindness() != null) {
                player.addPotionEffect(frozen.getPreviousBlindness(), true);
            }
            if (frozen.getPreviousSlowness() != null) {
                player.addPotionEffect(frozen.getPreviousSlowness(), true);
            }
            if (frozen.getPreviousJumpBoost() != null) {
                player.addPotionEffect(frozen.getPreviousJumpBoost(), true);
            }
        } else {
            // Without a snapshot the ice helmet is removed and nothing replaces it.
            player.getInventory().setHelmet(null);
            player.updateInventory();
        }
    }

    /**
     * Returns null when the player is not frozen.
     */
    public FrozenPlayer getFrozen(UUID uuid) {
        return frozenPlayers.get(uuid);
    }

    /**
     * Private message between a frozen player and the staff member who froze them; false if the
     * target is not frozen by that staff member.
     */
    public boolean sendFreezeChat(Player staff, Player target, String message) {
        FrozenPlayer frozen = frozenPlayers.get(target.getUniqueId());
        // Console freezes store a null staff UUID, so this equals check fails and nobody can use
        // freeze chat with that target.
        if (frozen == null || !staff.getUniqueId().equals(frozen.getStaffUuid())) {
            return false;
        }
        // Both sides receive the same formatted line. Map.of throws if a name or the message is
        // null.
        Map<String, String> placeholders = Map.of("staff", staff.getName(), "player", target.getName(), "message", message);
        staff.sendMessage(messageManager.getComponent("freeze.chat-format", placeholders));
        target.sendMessage(messageManager.getComponent("freeze.chat-format", placeholders));
        return true;
    }

    /**
     * This is the live map, not a copy.
     */
    public Map<UUID, FrozenPlayer> getFrozenPlayers() {
        return frozenPlayers;
    }
}
