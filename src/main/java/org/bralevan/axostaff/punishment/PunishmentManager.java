/*
 * Keeps an in-memory cache of active bans, mutes and IP bans in three concurrent maps.
 * loadFromDatabase fills them from the repository, and cachePunishment adds new entries. Lookups
 * expire entries lazily: an expired hit is removed, marked inactive and written back in the
 * background, with SQL errors ignored. An IP ban is stored twice, under its lowercased target name
 * and under its target UUID in the ban map, so getActiveBan also returns IP bans. Each key holds
 * at most one punishment, and a later put replaces the earlier one.
 */
package org.bralevan.axostaff.punishment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bralevan.axostaff.database.repository.PunishmentRepository;
import org.bralevan.axostaff.punishment.model.Punishment;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bralevan.axostaff.util.SchedulerUtil;

public class PunishmentManager {

    private final PunishmentRepository repository;
    private final Logger logger;

    /**
     * Keyed by target UUID; holds both BAN and IP_BAN entries.
     */
    private final Map<UUID, Punishment> activeBans = new ConcurrentHashMap<>();
    private final Map<UUID, Punishment> activeMutes = new ConcurrentHashMap<>();
    private final Map<String, Punishment> activeIpBans = new ConcurrentHashMap<>(); // key is lowercase IP

    public PunishmentManager(PunishmentRepository repository, Logger logger) {
        this.repository = repository;
        this.logger = logger;
    }

    public void loadFromDatabase() {
        // The maps are cleared only after findAllActive returns, so a failed query leaves the
        // previous cache in place.
        try {
            List<Punishment> list = repository.findAllActive();
            activeBans.clear();
            activeMutes.clear();
            activeIpBans.clear();

            for (Punishment p : list) {
                // Expired rows are not cached; they are marked inactive and updated in the
                // background, with any SQLException ignored.
                if (p.isExpired()) {
                    p.setActive(false);
                    SchedulerUtil.runAsync(() -> {
                        try {
                            repository.update(p);
                        } catch (SQLException ignored) {}
                    });
                    continue;
                }

                cachePunishment(p);
            }
            // Sums the three maps, so an IP ban with a target name counts twice; one such ban logs
            // 2.
            logger.info("[AxoStaff] Loaded " + (activeBans.size() + activeMutes.size() + activeIpBans.size()) + " active punishments into cache.");
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "[AxoStaff] Failed to load active punishments from database: " + e.getMessage(), e);
        }
    }

    /**
     * KICK and WARN match no branch and are ignored.
     */
    public void cachePunishment(Punishment p) {
        if (p.getType() == PunishmentType.BAN) {
            activeBans.put(p.getTargetUuid(), p);
        } else if (p.getType() == PunishmentType.MUTE) {
            activeMutes.put(p.getTargetUuid(), p);
        } else if (p.getType() == PunishmentType.IP_BAN) {
            if (p.getTargetName() != null) {
                activeIpBans.put(p.getTargetName().toLowerCase(), p);
            }
            // Also keep track by UUID in activeBans
            activeBans.put(p.getTargetUuid(), p);
        }
    }

    /**
     * Removes by key, not by identity: if a newer punishment has replaced p under the same key,
     * that newer entry is removed instead.
     */
    public void uncachePunishment(Punishment p) {
        if (p.getType() == PunishmentType.BAN) {
            activeBans.remove(p.getTargetUuid());
        } else if (p.getType() == PunishmentType.MUTE) {
            activeMutes.remove(p.getTargetUuid());
        } else if (p.getType() == PunishmentType.IP_BAN) {
            if (p.getTargetName() != null) {
                activeIpBans.remove(p.getTargetName().toLowerCase());
            }
            activeBans.remove(p.getTargetUuid());
        }
    }

    public Optional<Punishment> getActiveBan(UUID uuid) {
        if (uuid == null) return Optional.empty();
        Punishment p = activeBans.get(uuid);
        if (p != null) {
            if (p.isExpired()) {
                // Only the UUID entry is removed; an expired IP ban found here stays in
                // activeIpBans until getActiveIpBan sees it.
                activeBans.remove(uuid);
                p.setActive(false);
                SchedulerUtil.runAsync(() -> {
                    try { repository.update(p); } catch (SQLException ignored) {}
                });
                return Optional.empty();
            }
            return Optional.of(p);
        }
        return Optional.empty();
    }

    public Optional<Punishment> getActiveMute(UUID uuid) {
        if (uuid == null) return Optional.empty();
        Punishment p = activeMutes.get(uuid);
        if (p != null) {
            if (p.isExpired()) {
                activeMutes.remove(uuid);
                p.setActive(false);
                SchedulerUtil.runAsync(() -> {
                    try { repository.update(p); } catch (SQLException ignored) {}
                });
                return Optional.empty();
            }
            return Optional.of(p);
        }
        return Optional.empty();
    }

    public Optional<Punishment> getActiveIpBan(String ip) {
        if (ip == null || ip.isBlank()) return Optional.empty();
        // Keys are lowercased both when stored and when read, so the lookup ignores case.
        Punishment p = activeIpBans.get(ip.toLowerCase());
        if (p != null) {
            if (p.isExpired()) {
                activeIpBans.remove(ip.toLowerCase());
                p.setActive(false);
                SchedulerUtil.runAsync(() -> {
                    try { repository.update(p); } catch (SQLException ignored) {}
                });
                return Optional.empty();
            }
            return Optional.of(p);
        }
        return Optional.empty();
    }

    public int getCachedBansCount() {
        // Includes IP bans held under their target UUID.
        return activeBans.size();
    }

    public int getCachedMutesCount() {
        return activeMutes.size();
    }

    /**
     * Iterates activeBans, so IP_BAN target names appear here too. Expired entries are skipped but
     * left in the map, and names are deduplicated with list.contains.
     */
    public List<String> getBannedPlayerNames() {
        List<String> names = new ArrayList<>();
        for (Punishment p : activeBans.values()) {
            if (!p.isExpired() && p.getTargetName() != null && !p.getTargetName().isBlank() && !names.contains(p.getTargetName())) {
                names.add(p.getTargetName());
            }
        }
        return names;
    }

    public List<String> getMutedPlayerNames() {
        List<String> names = new ArrayList<>();
        for (Punishment p : activeMutes.values()) {
            if (!p.isExpired() && p.getTargetName() != null && !p.getTargetName().isBlank() && !names.contains(p.getTargetName())) {
                names.add(p.getTargetName());
            }
        }
        return names;
    }

    public List<String> getIpBannedTargets() {
        List<String> targets = new ArrayList<>();
        for (Punishment p : activeIpBans.values()) {
            if (!p.isExpired() && p.getTargetName() != null && !p.getTargetName().isBlank() && !targets.contains(p.getTargetName())) {
                // Returns target names as originally stored, not the lowercased map keys.
                targets.add(p.getTargetName());
            }
        }
        return targets;
    }
}
