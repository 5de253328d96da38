/*
 * Records the addresses players connect from and deletes old address records, doing both through
 * the repository on async tasks. reload must run first: until it does, the boolean flags are false
 * and retentionDays is 0, so recordConnection and purgeOldRecords both do nothing.
 */
package org.bralevan.axostaff.alt;

import java.sql.SQLException;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bralevan.axostaff.database.repository.AddressRepository;
import org.bralevan.axostaff.util.SchedulerUtil;
import org.bukkit.configuration.file.FileConfiguration;

public class AddressHistoryService {

    private final AddressRepository repository;
    private final Logger logger;

    private boolean enabled;
    private boolean storeAddresses;
    private int retentionDays;

    public AddressHistoryService(AddressRepository repository, Logger logger) {
        this.repository = repository;
        this.logger = logger;
    }

    public void reload(FileConfiguration config) {
        // Reads the same modules.alts key that AltService uses, so a single setting turns off both
        // detection and recording.
        this.enabled = config.getBoolean("modules.alts", true);
        this.storeAddresses = config.getBoolean("alts.store-addresses", true);
        this.retentionDays = config.getInt("alts.retention-days", 90);
    }

    public void recordConnection(UUID uuid, String ip) {
        if (!enabled || !storeAddresses) return;
        // Null, blank and the literal "Unknown" are never stored.
        if (ip == null || ip.isBlank() || ip.equals("Unknown")) return;

        // The write happens off the caller's thread, and a SQLException is only logged, so the
        // caller never learns whether the record was saved.
        SchedulerUtil.runAsync(() -> {
            try {
                repository.recordAddress(uuid, ip);
            } catch (SQLException e) {
                logger.log(Level.WARNING, "[AxoStaff] Failed to record IP address for " + uuid + ": " + e.getMessage());
            }
        });
    }

    public void purgeOldRecords() {
        // A retention of zero or less turns purging off.
        if (retentionDays <= 0) return;

        // The cutoff is computed in long milliseconds; the default of 90 days gives 90 ×
        // 86,400,000 = 7,776,000,000 ms, which would overflow an int.
        long cutoff = System.currentTimeMillis() - ((long) retentionDays * 24 * 60 * 60 * 1000L);
        SchedulerUtil.runAsync(() -> {
            try {
                repository.purgeOldAddresses(cutoff);
            } catch (SQLException e) {
                logger.log(Level.WARNING, "[AxoStaff] Failed to purge old IP addresses: " + e.getMessage());
            }
        });
    }

    public AddressRepository getRepository() {
        return repository;
    }
}
