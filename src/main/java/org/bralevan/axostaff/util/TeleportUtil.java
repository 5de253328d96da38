/*
 * Teleports a player to another player or to a location and completes with a Boolean result,
 * turning any exception along the chain into false.
 */
package org.bralevan.axostaff.util;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class TeleportUtil {

    private TeleportUtil() {
    }

    /**
     * The destination's location is read through supplyEntity on the destination, then passed to
     * toLocation.
     */
    public static CompletableFuture<Boolean> toPlayer(Player traveler, Player destination) {
        return SchedulerUtil.supplyEntity(destination, destination::getLocation)
            .thenCompose(location -> toLocation(traveler, location))
            .exceptionally(ignored -> false);
    }

    public static CompletableFuture<Boolean> toLocation(Player traveler, Location destination) {
        // thenCompose unwraps the nested future from teleportAsync into its Boolean result.
        return SchedulerUtil.supplyEntity(traveler, () -> traveler.teleportAsync(destination))
            .thenCompose(future -> future)
            .exceptionally(ignored -> false);
    }
}
