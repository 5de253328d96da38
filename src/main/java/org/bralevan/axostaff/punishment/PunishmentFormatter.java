/*
 * Turns a punishment into the placeholder map used by messages and embeds, and picks the
 * configured kick-screen message for it. formatScreen builds its own fresh map, so callers that
 * already hold one still trigger a second build.
 */
package org.bralevan.axostaff.punishment;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bralevan.axostaff.config.MessageManager;
import org.bralevan.axostaff.punishment.duration.DurationFormatter;
import org.bralevan.axostaff.punishment.model.Punishment;
import org.bralevan.axostaff.util.TimeUtil;

public class PunishmentFormatter {

    private final MessageManager messageManager;

    public PunishmentFormatter(MessageManager messageManager) {
        this.messageManager = messageManager;
    }

    public Map<String, String> createPlaceholders(Punishment punishment) {
        Map<String, String> map = new HashMap<>();

        map.put("player", punishment.getTargetName());
        map.put("uuid", punishment.getTargetUuid().toString());
        map.put("staff", punishment.getStaffName());
        map.put("reason", punishment.getReason());
        map.put("type", punishment.getType().getDisplayName());
        map.put("date", TimeUtil.format(punishment.getCreatedAt()));

        // Permanent punishments get fixed text for all three time fields, not a formatted
        // duration.
        if (punishment.isPermanent()) {
            map.put("duration", "Permanente");
            map.put("remaining", "Permanente");
            map.put("expiration", "Nunca");
        } else {
            // Both "duration" and "remaining" come from the time left at the moment of the call,
            // not the original length. For example, a 7-day ban formatted 2 days in shows about 5
            // days in both fields.
            String dur = DurationFormatter.format(punishment.getRemainingDuration(), false);
            map.put("duration", dur);
            map.put("remaining", dur);
            map.put("expiration", TimeUtil.format(punishment.getExpiresAt()));
        }

        return map;
    }

    public Component formatScreen(Punishment punishment) {
        Map<String, String> placeholders = createPlaceholders(punishment);
        String screenPath = switch (punishment.getType()) {
            case BAN -> punishment.isPermanent() ? "punishment.ban.screen" : "punishment.tempban.screen";
            case IP_BAN -> "punishment.ipban.screen";
            case KICK -> "punishment.kick.screen";
            // MUTE and WARN fall here and get the permanent-ban screen path; the executor only
            // asks for screens for BAN, IP_BAN and KICK.
            default -> "punishment.ban.screen"; // fallback
        };
        return messageManager.getComponent(screenPath, placeholders);
    }
}
