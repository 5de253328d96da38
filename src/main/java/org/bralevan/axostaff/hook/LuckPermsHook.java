package org.bralevan.axostaff.hook;

import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Reads primary groups and group weights from LuckPerms. Callers check isAvailable() first, since
 * LuckPermsProvider.get() fails while LuckPerms is not loaded.
 */
public class LuckPermsHook {

    public boolean isAvailable() {
        Plugin luckPerms = Bukkit.getPluginManager().getPlugin("LuckPerms");
        return luckPerms != null && luckPerms.isEnabled();
    }

    /**
     * Online players are always loaded in LuckPerms; one not loaded yet reads as "default".
     */
    public String getPrimaryGroup(Player player) {
        User user = LuckPermsProvider.get().getUserManager().getUser(player.getUniqueId());
        return user != null ? user.getPrimaryGroup() : "default";
    }

    public int getPlayerWeight(Player player) {
        LuckPerms luckPerms = LuckPermsProvider.get();
        return getWeight(luckPerms, luckPerms.getUserManager().getUser(player.getUniqueId()));
    }

    /**
     * Loads the user from LuckPerms' storage and waits for it, so it blocks the calling thread.
     */
    public int getOfflinePlayerWeight(UUID uuid) {
        LuckPerms luckPerms = LuckPermsProvider.get();
        return getWeight(luckPerms, luckPerms.getUserManager().loadUser(uuid).join());
    }

    // Peso del grupo primario; 0 sin usuario, sin grupo o sin peso
    private int getWeight(LuckPerms luckPerms, User user) {
        if (user == null) return 0;
        Group group = luckPerms.getGroupManager().getGroup(user.getPrimaryGroup());
        return group != null ? group.getWeight().orElse(0) : 0;
    }
}
