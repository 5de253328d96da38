/*
 * Decides whether a command sender may punish a target player by combining a self-punishment rule,
 * per-type bypass permissions on an online target, and a comparison of staff and target weights.
 * Call reload first: until then all three flags are false and the weight map is empty. A weight
 * comes from operator status, then the LuckPerms hook, then configured groups matched by
 * permission nodes.
 */
package org.bralevan.axostaff.staff.hierarchy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bralevan.axostaff.hook.LuckPermsHook;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class StaffHierarchyService {

    private final LuckPermsHook luckPermsHook;

    /**
     * Before reload runs, these flags are false, so the hierarchy check is skipped and a player
     * can never target themself.
     */
    private boolean hierarchyEnabled;
    private boolean preventHigherPunishment;
    private boolean allowSelfPunishment;

    // Map of lowercased group names to weights
    private final Map<String, Integer> groupWeights = new HashMap<>();

    public StaffHierarchyService(LuckPermsHook luckPermsHook) {
        this.luckPermsHook = luckPermsHook;
    }

    public void reload(FileConfiguration config) {
        this.hierarchyEnabled = config.getBoolean("hierarchy.enabled", true);
        this.preventHigherPunishment = config.getBoolean("hierarchy.prevent-higher-punishment", true);
        this.allowSelfPunishment = config.getBoolean("safety.allow-self-punishment", false);

        groupWeights.clear();
        ConfigurationSection sec = config.getConfigurationSection("hierarchy.groups");
        if (sec != null) {
            for (String group : sec.getKeys(false)) {
                // Keys are lowercased to match the permission nodes built in getWeight, so two
                // keys differing only in case keep whichever comes last. A missing or non-numeric
                // value stores 0.
                groupWeights.put(group.toLowerCase(), sec.getInt(group, 0));
            }
        }
    }

    public boolean canPunish(CommandSender staff, UUID targetUuid, PunishmentType type) {
        if (!(staff instanceof Player staffPlayer)) {
            return true; // Console, remote console and command blocks ignore hierarchy and bypass perms
        }

        // Self punishment only when allowed by config
        if (!allowSelfPunishment && staffPlayer.getUniqueId().equals(targetUuid)) {
            return false;
        }

        // Check bypass permissions
        Player targetOnline = Bukkit.getPlayer(targetUuid);
        // Bypass can only be checked against an online Player, so an offline target holding a
        // bypass permission is not protected by this step.
        if (targetOnline != null) {
            // A switch expression with no default must cover every PunishmentType constant, so
            // adding a constant will not compile until it gets a node here.
            String bypassPerm = switch (type) {
                case BAN, IP_BAN -> "axostaff.bypass.ban";
                case MUTE -> "axostaff.bypass.mute";
                case WARN -> "axostaff.bypass.warn";
                case KICK -> "axostaff.bypass.kick";
            };
            if (targetOnline.hasPermission(bypassPerm)) {
                return false;
            }
        }

        // Hierarchy checks
        if (hierarchyEnabled && preventHigherPunishment) {
            int staffWeight = getWeight(staffPlayer);
            // The self-equality below can only be reached when self-punishment is allowed, because
            // the earlier check already returned false otherwise.
            int targetWeight = getTargetWeight(targetUuid, targetOnline);

            // Strictly greater: equal weights deny, so two staff at weight 50 cannot punish each
            // other, and a weight-0 staff can punish no one but themself when that is allowed.
            return staffWeight > targetWeight || staffPlayer.getUniqueId().equals(targetUuid);
        }

        // Reached when the hierarchy is disabled or higher punishment is not prevented, so any
        // player may punish any target that lacks bypass.
        return true;
    }

    public int getWeight(Player player) {
        if (player == null) return 0;
        // Operators get a fixed 1000, ahead of LuckPerms and config, so a non-op whose config
        // group weighs 2000 still outranks an op.
        if (player.isOp()) return 1000;

        if (luckPermsHook != null && luckPermsHook.isAvailable()) {
            int lpWeight = luckPermsHook.getPlayerWeight(player);
            // A LuckPerms weight of 0 or less falls through to the config groups instead of being
            // returned.
            if (lpWeight > 0) {
                return lpWeight;
            }
        }

        // Fallback to config groups
        int highest = 0;
        for (Map.Entry<String, Integer> entry : groupWeights.entrySet()) {
            // Either node form counts, and the highest matching weight wins. For example, holding
            // helper=10 and mod=50 gives 50, and negative weights can never beat the starting 0.
            if (player.hasPermission("group." + entry.getKey()) || player.hasPermission("axostaff.group." + entry.getKey())) {
                if (entry.getValue() > highest) {
                    highest = entry.getValue();
                }
            }
        }
        return highest;
    }

    public int getTargetWeight(UUID targetUuid, Player targetOnline) {
        if (targetOnline != null) {
            return getWeight(targetOnline);
        }
        if (luckPermsHook != null && luckPermsHook.isAvailable()) {
            // For an offline target there is no operator check and no config-group fallback, only
            // the LuckPerms offline weight.
            return luckPermsHook.getOfflinePlayerWeight(targetUuid);
        }
        return 0; // Unknown offline player groups, assume 0
    }
}
