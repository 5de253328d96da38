package org.bralevan.axostaff.staff.security;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bralevan.axostaff.config.MessageManager;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Shows the commands players type to staff who turned command spy on. The state lives in memory
 * only, so it is off again after a restart.
 */
public class CommandSpyService {

    private final MessageManager messageManager;
    private final Set<UUID> spies = ConcurrentHashMap.newKeySet();

    public CommandSpyService(MessageManager messageManager) {
        this.messageManager = messageManager;
    }

    public boolean isEnabled(UUID uuid) {
        return spies.contains(uuid);
    }

    public void setEnabled(Player player, boolean enabled) {
        if (enabled) spies.add(player.getUniqueId());
        else spies.remove(player.getUniqueId());
    }

    /**
     * Sends the typed command to every online spy except the player who typed it.
     */
    public void handleCommand(Player player, String command) {
        if (spies.isEmpty()) return;
        Component message = messageManager.getComponent("commandspy.format",
                Map.of("player", player.getName(), "command", command));
        for (UUID uuid : spies) {
            Player spy = Bukkit.getPlayer(uuid);
            if (spy != null && spy.isOnline() && !uuid.equals(player.getUniqueId())) {
                spy.sendMessage(message);
            }
        }
    }
}
