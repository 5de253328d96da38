/*
 * Keeps voice mutes per player UUID in memory and in voice-mutes.yml in the plugin data folder.
 * mute and unmute change the map, save it, and roll the change back if saving fails. For an online
 * player, a permission attachment denying voicechat.speak is then added or removed. A global task
 * every 1,200 ticks calls expire, which lifts elapsed mutes through isMuted. onJoin and onQuit
 * re-create or drop attachments, since attachments are held only for online players.
 */
package org.bralevan.axostaff.staff.voice;

import java.io.File;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.util.SchedulerUtil;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

public final class VoiceMuteService {

    // expiresAt == 0 means the mute never expires
    private record VoiceMute(long expiresAt, String reason) {
        /**
         * A mute counts as expired once the clock reaches expiresAt, e.g. expiresAt 5000 is
         * expired at time 5000.
         */
        boolean expired() { return expiresAt > 0 && expiresAt <= System.currentTimeMillis(); }
    }

    private final AxoStaff plugin;
    private final Map<UUID, VoiceMute> muted = new ConcurrentHashMap<>();
    /**
     * Holds only attachments this service created, so they can be removed later.
     */
    private final Map<UUID, PermissionAttachment> attachments = new ConcurrentHashMap<>();

    public VoiceMuteService(AxoStaff plugin) {
        this.plugin = plugin;
        load();
        Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, ignored -> expire(), 1_200L, 1_200L);
    }

    /**
     * Returns false when already muted, when the duration is zero, negative or overflows, or when
     * saving fails. A null duration gives a permanent mute.
     */
    public synchronized boolean mute(UUID uuid, Duration duration, String reason) {
        if (isMuted(uuid)) return false;
        final long expires;
        try {
            // Math.addExact throws on overflow instead of wrapping to a past or negative time.
            expires = duration == null ? 0 : Math.addExact(System.currentTimeMillis(), duration.toMillis());
        } catch (ArithmeticException ignored) {
            return false;
        }
        if (duration != null && (duration.isZero() || duration.isNegative())) return false;
        // The entry goes in before save because save writes the whole map; on failure the previous
        // state is put back.
        VoiceMute previous = muted.put(uuid, new VoiceMute(expires, reason == null ? "" : reason));
        if (!save()) {
            if (previous == null) muted.remove(uuid); else muted.put(uuid, previous);
            return false;
        }
        Player player = Bukkit.getPlayer(uuid);
        if (player != null) SchedulerUtil.runEntity(player, () -> apply(player));
        return true;
    }

    public synchronized boolean unmute(UUID uuid) {
        VoiceMute removed = muted.remove(uuid);
        if (removed == null) {
            return false;
        }
        // Restoring keeps memory and file in agreement when the write fails.
        if (!save()) {
            muted.put(uuid, removed);
            return false;
        }
        Player player = Bukkit.getPlayer(uuid);
        if (player != null) {
            SchedulerUtil.runEntity(player, () -> removeAttachment(uuid));
        } else {
            // An offline player's attachment is only forgotten, not removed.
            attachments.remove(uuid);
        }
        return true;
    }

    public synchronized boolean isMuted(UUID uuid) {
        VoiceMute entry = muted.get(uuid);
        if (entry == null) return false;
        // Lifts elapsed mutes lazily; if saving fails the entry stays and the player still counts
        // as muted.
        if (entry.expired()) return !unmute(uuid);
        return true;
    }

    public void onJoin(Player player) { if (isMuted(player.getUniqueId())) apply(player); }
    public void onQuit(Player player) { removeAttachment(player.getUniqueId()); }

    private void apply(Player player) {
        // Dropping any earlier attachment first keeps repeated calls from stacking attachments.
        removeAttachment(player.getUniqueId());
        PermissionAttachment attachment = player.addAttachment(plugin);
        attachment.setPermission("voicechat.speak", false);
        attachments.put(player.getUniqueId(), attachment);
        player.recalculatePermissions();
    }
    private void removeAttachment(UUID uuid) {
        PermissionAttachment attachment = attachments.remove(uuid);
        if (attachment != null) attachment.remove();
    }
    /**
     * The ConcurrentHashMap key view allows isMuted to remove entries during this loop.
     */
    private void expire() { for (UUID uuid : this.muted.keySet()) isMuted(uuid); }
    private File file() { return new File(plugin.getDataFolder(), "voice-mutes.yml"); }
    private void load() {
        File source = file(); if (!source.isFile()) return; YamlConfiguration yaml = YamlConfiguration.loadConfiguration(source);
        // Keys that are not UUIDs are skipped, and a missing expires-at reads as 0, so that entry
        // loads as permanent.
        for (String key : yaml.getKeys(false)) { try { UUID uuid = UUID.fromString(key); VoiceMute entry = new VoiceMute(yaml.getLong(key + ".expires-at"), yaml.getString(key + ".reason", "")); if (!entry.expired()) muted.put(uuid, entry); } catch (IllegalArgumentException ignored) {} }
    }
    private boolean save() {
        try {
            File destination = file();
            // Writing to a temporary file and then moving it over the real one keeps a partly
            // written file from replacing the saved mutes.
            File temporary = new File(destination.getParentFile(), destination.getName() + ".tmp");
            YamlConfiguration yaml = new YamlConfiguration();
            for (Map.Entry<UUID, VoiceMute> item : muted.entrySet()) { yaml.set(item.getKey() + ".expires-at", item.getValue().expiresAt()); yaml.set(item.getKey() + ".reason", item.getValue().reason()); }
            yaml.save(temporary);
            try { Files.move(temporary.toPath(), destination.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
            catch (AtomicMoveNotSupportedException ignored) { Files.move(temporary.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING); }
            return true;
        } catch (Exception e) { plugin.getLogger().log(Level.SEVERE, "Could not save voice mutes", e); return false; }
    }
}
