/*
 * Supplies the service's precondition checks. Whether a reason is required and the default reason
 * both come from the punishments config, and hierarchy checks are delegated to
 * StaffHierarchyService.
 */
package org.bralevan.axostaff.punishment;

import java.util.UUID;

import org.bralevan.axostaff.config.ConfigManager;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bralevan.axostaff.staff.hierarchy.StaffHierarchyService;
import org.bukkit.command.CommandSender;

public class PunishmentValidator {

    private final StaffHierarchyService hierarchyService;
    private final ConfigManager configManager;

    public PunishmentValidator(StaffHierarchyService hierarchyService, ConfigManager configManager) {
        this.hierarchyService = hierarchyService;
        this.configManager = configManager;
    }

    public boolean isReasonRequired(PunishmentType type) {
        var config = configManager.getPunishmentsConfig();
        // The switch covers all five types without a default, so adding a new PunishmentType will
        // not compile until it gets a key here.
        String typeKey = switch (type) {
            case BAN -> "ban";
            case IP_BAN -> "ipban";
            case MUTE -> "mute";
            case WARN -> "warn";
            case KICK -> "kick";
        };
        // The nested key wins, then the top-level key; if both are absent, a reason is required.
        return config.getBoolean("punishments.require-reason." + typeKey,
                config.getBoolean("require-reason." + typeKey, true));
    }

    public String getEffectiveReason(PunishmentType type, String inputReason) {
        // A non-blank reason is returned trimmed. Otherwise the default reason is read from the
        // same two-level lookup, and the type is ignored.
        if (inputReason != null && !inputReason.isBlank()) {
            return inputReason.trim();
        }
        return configManager.getPunishmentsConfig().getString("punishments.default-reason",
                configManager.getPunishmentsConfig().getString("default-reason", "Incumplimiento de normas"));
    }

    public boolean checkHierarchy(CommandSender staff, UUID targetUuid, PunishmentType type) {
        return hierarchyService.canPunish(staff, targetUuid, type);
    }
}
