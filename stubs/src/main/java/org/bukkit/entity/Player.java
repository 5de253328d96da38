// Stand-in for the Paper API: a connected player.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer {
    InetSocketAddress getAddress();
    int getPing();
    String getClientBrandName();

    /** Disconnects the player, showing them the message. */
    void kick(Component message);

    boolean getAllowFlight();
    void setAllowFlight(boolean flight);
    boolean isFlying();
    /** Throws IllegalArgumentException when flight is not allowed. */
    void setFlying(boolean value);
    float getWalkSpeed();
    void setWalkSpeed(float value);
    float getFlySpeed();
    void setFlySpeed(float value);
    int getLevel();
    void setLevel(int level);
    float getExp();
    void setExp(float exp);
    void setSprinting(boolean sprinting);
    void setSleepingIgnored(boolean ignored);

    void hidePlayer(Plugin plugin, Player player);
    void showPlayer(Plugin plugin, Player player);
    boolean canSee(Player player);

    void updateInventory();
    void playSound(Location location, Sound sound, float volume, float pitch);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
}
