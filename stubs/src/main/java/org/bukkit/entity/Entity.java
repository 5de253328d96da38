// Stand-in for the Paper API: an entity of a world (in the stand-in, players are the only entities).
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender {
    UUID getUniqueId();
    Location getLocation();
    World getWorld();
    float getYaw();
    float getPitch();
    boolean teleport(Location location);
    /** Teleports on the main thread; the future completes there. */
    CompletableFuture<Boolean> teleportAsync(Location location);
    void setVelocity(Vector velocity);
    void setFallDistance(float distance);
    int getFreezeTicks();
    void setFreezeTicks(int ticks);
    /** From this many freeze ticks on, the entity is fully frozen and takes freezing damage. */
    int getMaxFreezeTicks();
    boolean leaveVehicle();

    void setMetadata(String key, MetadataValue value);
    void removeMetadata(String key, Plugin owner);
}
