/*
 * Builds the list of accounts that the address repository links to a target UUID. Each linked
 * account is filled in with its profile name and last login, its online state and any active ban.
 * Every call blocks on database lookups, so AltService runs it through SchedulerUtil's async
 * helpers.
 */
package org.bralevan.axostaff.alt;

import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bralevan.axostaff.database.repository.AddressRepository;
import org.bralevan.axostaff.player.PlayerLookupService;
import org.bralevan.axostaff.player.PlayerProfile;
import org.bralevan.axostaff.punishment.PunishmentService;
import org.bralevan.axostaff.punishment.model.Punishment;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class AltDetector {

    private final AddressRepository addressRepository;
    private final PlayerLookupService lookupService;
    private final PunishmentService punishmentService;

    public AltDetector(AddressRepository addressRepository,
                       PlayerLookupService lookupService,
                       PunishmentService punishmentService) {
        this.addressRepository = addressRepository;
        this.lookupService = lookupService;
        this.punishmentService = punishmentService;
    }

    public List<AltResult> findAlts(UUID targetUuid) {
        List<AltResult> results = new ArrayList<>();
        try {
            Set<UUID> associated = addressRepository.findAssociatedUuids(targetUuid);
            for (UUID altUuid : associated) {
                Optional<PlayerProfile> profileOpt = lookupService.lookupByUuid(altUuid);
                // When no profile is found, the name becomes "Unknown" and the last-seen time
                // becomes the current moment, so an account with no profile looks as if it was
                // just seen.
                String altName = profileOpt.map(PlayerProfile::getName).orElse("Unknown");
                Instant lastSeen = profileOpt.map(PlayerProfile::getLastLogin).orElse(Instant.now());

                Player onlinePlayer = Bukkit.getPlayer(altUuid);
                boolean isOnline = onlinePlayer != null && onlinePlayer.isOnline();

                // Makes one active-ban lookup for each linked account.
                Optional<Punishment> activeBan = punishmentService.getActiveBan(altUuid);
                boolean isBanned = activeBan.isPresent();
                String banReason = activeBan.map(Punishment::getReason).orElse(null);

                results.add(new AltResult(altUuid, altName, lastSeen, isOnline, isBanned, banReason));
            }
        } catch (SQLException e) {
            // On a SQLException the method logs a warning and falls through. It then returns
            // whatever results were collected before the failure: possibly an empty list, but
            // never null.
            Bukkit.getLogger().warning("[AxoStaff] Failed to find alt accounts: " + e.getMessage());
        }
        return results;
    }
}
