package org.bralevan.axostaff.hook;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.punishment.model.Punishment;
import org.bralevan.axostaff.staff.StaffService;
import org.bralevan.axostaff.util.SchedulerUtil;
import org.bralevan.axostaff.util.TimeUtil;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Integración de PlaceholderAPI.
 * Expone variables de estado (baneado, muteado, razón, tiempo restante, modo staff, etc).
 */
public class PlaceholderAPIHook extends PlaceholderExpansion {

    private final AxoStaff plugin;
    private boolean registered = false;

    // Caché en memoria para evitar usar API de Bukkit prohibida por Folia en hilos asíncronos (PlaceholderAPI async threads)
    private final Map<UUID, Boolean> staffSnapshots = new ConcurrentHashMap<>();

    public PlaceholderAPIHook(AxoStaff plugin) {
        this.plugin = plugin;
    }

    /**
     * Comprueba si PlaceholderAPI está activo y realiza el registro dinámico.
     */
    public void init() {
        // Registers only when PlaceholderAPI is loaded. Otherwise the expansion stays unregistered
        // and registered remains false.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            this.register();
            this.registered = true;
        }
    }

    @Override
    public @NotNull String getIdentifier() {
        return "axostaff";
    }

    @Override
    public @NotNull String getAuthor() {
        return "Example Author";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    /**
     * Returning true keeps the expansion registered across PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    /**
     * Returning null tells PlaceholderAPI the placeholder is unknown. Global placeholders are
     * checked first, so they resolve even with no player.
     */
    @Override
    public @Nullable String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        // Lowercasing makes every identifier match regardless of case.
        String p = params.toLowerCase();
        StaffService staffService = plugin.getStaffService();

        // 1. PLACEHOLDERS GLOBALES DEL SERVIDOR (No requieren que el jugador exista o esté conectado)
        if (p.equals("online") || p.equals("visible_online") || p.equals("players_online")) {
            // Without the staff service, vanish cannot be checked, so every online player counts
            // as visible.
            return staffService != null ? String.valueOf(staffService.getVanishService().getVisibleOnlinePlayersCount())
                    : String.valueOf(Bukkit.getOnlinePlayers().size());
        }

        if (p.equals("online_total") || p.equals("total_online")) {
            return String.valueOf(Bukkit.getOnlinePlayers().size());
        }

        if (p.equals("vanished_count") || p.equals("total_vanished")) {
            return staffService != null ? String.valueOf(staffService.getVanishService().getVanishedCount()) : "0";
        }

        if (p.equals("staff_online") || p.equals("staff_count") || p.equals("total_staff")) {
            return String.valueOf(getOnlineStaffCount(true));
        }

        if (p.equals("staff_visible_count")) {
            return String.valueOf(getOnlineStaffCount(false));
        }

        if (p.equals("staff_vanished_count")) {
            return String.valueOf(getVanishedStaffCount());
        }

        if (p.equals("staff_list")) {
            return getStaffList(false);
        }

        if (p.equals("staff_list_marked") || p.equals("staff_list_vanish_marked") || p.equals("staff_list_vanish")) {
            return getStaffList(true);
        }

        if (p.equals("staff_vanished_list")) {
            return getVanishedStaffList();
        }

        if (p.equals("staff_visible_list")) {
            return getVisibleStaffList();
        }

        // 2. PLACEHOLDERS DE JUGADOR (Requieren un jugador)
        if (offlinePlayer == null) {
            // Every placeholder from here on needs a player.
            return null;
        }

        // Null when the player is offline. Ban and mute placeholders still work by UUID, but
        // is_staff then returns "false".
        Player player = offlinePlayer.getPlayer();

        if (p.equals("is_staff")) {
            return isStaff(player) ? "true" : "false";
        }

        if (p.equals("banned")) {
            return plugin.getPunishmentService().isBanned(offlinePlayer.getUniqueId()) ? "true" : "false";
        }

        if (p.equals("muted")) {
            return plugin.getPunishmentService().isMuted(offlinePlayer.getUniqueId()) ? "true" : "false";
        }

        if (p.equals("ban_reason")) {
            Optional<Punishment> ban = plugin.getPunishmentService().getActiveBan(offlinePlayer.getUniqueId());
            return ban.map(Punishment::getReason).orElse("None");
        }

        if (p.equals("ban_remaining")) {
            Optional<Punishment> ban = plugin.getPunishmentService().getActiveBan(offlinePlayer.getUniqueId());
            return ban.map(banP -> banP.isPermanent() ? "Permanente" : TimeUtil.formatDuration(banP.getRemainingDuration())).orElse("None");
        }

        if (p.equals("mute_remaining")) {
            Optional<Punishment> mute = plugin.getPunishmentService().getActiveMute(offlinePlayer.getUniqueId());
            return mute.map(muteP -> muteP.isPermanent() ? "Permanente" : TimeUtil.formatDuration(muteP.getRemainingDuration())).orElse("None");
        }

        // Los siguientes requieren que el jugador esté en línea
        if (player != null && staffService != null) {
            // Staff mode, vanish and frozen resolve only for online players. Otherwise the request
            // falls through to null.
            if (p.equals("staffmode")) {
                return staffService.getStaffModeService().isInStaffMode(player.getUniqueId()) ? "true" : "false";
            }
            if (p.equals("vanished") || p.equals("is_vanished")) {
                return staffService.getVanishService().isVanished(player.getUniqueId()) ? "true" : "false";
            }
            if (p.equals("frozen")) {
                return staffService.getFreezeService().isFrozen(player.getUniqueId()) ? "true" : "false";
            }
        }

        return null;
    }

    /**
     * Comprueba de forma segura (previniendo hilos asíncronos en Folia) si un jugador tiene permisos de staff.
     * En hilos asíncronos, consulta la caché en memoria actualizada por el hilo de dueño.
     */
    private boolean isStaff(Player player) {
        // Off the owning region, the cached value is returned and a refresh is scheduled. A player
        // never checked on their own thread reads as false until that refresh runs.
        if (player == null || !player.isOnline()) {
            return false;
        }

        // Comprobación segura de hilo en Bukkit / Folia
        if (!Bukkit.isOwnedByCurrentRegion(player)) {
            // Estamos en un hilo asíncrono o de otra región. Planificar actualización de caché de forma segura para el futuro
            SchedulerUtil.runEntity(player, () -> updateStaffSnapshot(player));
            // Devolver la caché congelada actual
            return staffSnapshots.getOrDefault(player.getUniqueId(), false);
        }

        // Ya estamos en el hilo de dueño. Actualizar y devolver snapshot en tiempo real
        return updateStaffSnapshot(player);
    }

    /**
     * Lee los permisos de staff de la entidad y guarda el resultado en el mapa de caché.
     */
    private boolean updateStaffSnapshot(Player player) {
        // Permission checks run here, on the owning thread. Being in staff mode or op also counts
        // as staff, even without any listed permission.
        StaffService staffService = plugin.getStaffService();
        boolean staff = player.hasPermission("axostaff.staff") ||
                player.hasPermission("axostaff.command.staff") ||
                player.hasPermission("axostaff.command.staffchat") ||
                (staffService != null && staffService.getStaffModeService().isInStaffMode(player.getUniqueId())) ||
                player.isOp();

        staffSnapshots.put(player.getUniqueId(), staff);
        return staff;
    }

    private int getOnlineStaffCount(boolean includeVanished) {
        int count = 0;
        StaffService staffService = plugin.getStaffService();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (isStaff(p)) {
                // A null staff service counts every staff member as visible, whatever
                // includeVanished says.
                if (includeVanished || (staffService == null || !staffService.getVanishService().isVanished(p.getUniqueId()))) {
                    count++;
                }
            }
        }
        return count;
    }

    private int getVanishedStaffCount() {
        int count = 0;
        StaffService staffService = plugin.getStaffService();
        if (staffService == null) {
            return 0;
        }
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (isStaff(p)) {
                if (staffService.getVanishService().isVanished(p.getUniqueId())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns "None" when no staff are online, otherwise names joined with ", ". With
     * markVanished, vanished names get the "§7[V] §f" prefix.
     */
    private String getStaffList(boolean markVanished) {
        StaffService staffService = plugin.getStaffService();
        List<String> list = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (isStaff(p)) {
                boolean vanished = staffService != null && staffService.getVanishService().isVanished(p.getUniqueId());
                if (vanished && markVanished) {
                    list.add("§7[V] §f" + p.getName());
                } else {
                    list.add(p.getName());
                }
            }
        }
        if (list.isEmpty()) {
            return "None";
        }
        return String.join(", ", list);
    }

    /**
     * Returns "None" both when the staff service is missing and when no vanished staff are found.
     */
    private String getVanishedStaffList() {
        StaffService staffService = plugin.getStaffService();
        if (staffService == null) {
            return "None";
        }
        List<String> list = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (isStaff(p)) {
                if (staffService.getVanishService().isVanished(p.getUniqueId())) {
                    list.add(p.getName());
                }
            }
        }
        if (list.isEmpty()) {
            return "None";
        }
        return String.join(", ", list);
    }

    private String getVisibleStaffList() {
        StaffService staffService = plugin.getStaffService();
        if (staffService == null) {
            return "None";
        }
        List<String> list = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (isStaff(p)) {
                boolean vanished = staffService != null && staffService.getVanishService().isVanished(p.getUniqueId());
                if (!vanished) {
                    list.add(p.getName());
                }
            }
        }
        if (list.isEmpty()) {
            return "None";
        }
        return String.join(", ", list);
    }
}
