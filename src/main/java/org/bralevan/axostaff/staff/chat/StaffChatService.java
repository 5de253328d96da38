/*
 * Broadcasts staff chat lines and keeps each player's staff chat toggle. sendMessage builds one
 * formatted component and sends it to every online player who holds the staff chat permission, and
 * then to the console. toggle and isToggled read and flip a flag stored on the player's session
 * from PlayerProfileService.
 */
package org.bralevan.axostaff.staff.chat;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bralevan.axostaff.config.MessageManager;
import org.bralevan.axostaff.hook.LuckPermsHook;
import org.bralevan.axostaff.player.PlayerProfileService;
import org.bralevan.axostaff.player.PlayerSession;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class StaffChatService {
    private final MessageManager messageManager;
    private final PlayerProfileService profileService;
    private final LuckPermsHook luckPermsHook;

    public StaffChatService(MessageManager messageManager, PlayerProfileService profileService, LuckPermsHook luckPermsHook) {
        this.messageManager = messageManager;
        this.profileService = profileService;
        this.luckPermsHook = luckPermsHook;
    }

    public void sendMessage(Player sender, String message) {
        // Falls back to the literal rank "Staff" when the hook is null or reports itself
        // unavailable. Otherwise whatever getPrimaryGroup returns fills the rank placeholder.
        String rank = "Staff";
        if (luckPermsHook != null && luckPermsHook.isAvailable()) {
            rank = luckPermsHook.getPrimaryGroup(sender);
        }

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", sender.getName());
        placeholders.put("rank", rank);
        placeholders.put("message", message);

        // The component is built once and reused for every recipient, so all staff and the console
        // see identical text.
        Component formatted = messageManager.getComponent("staff-chat.format", placeholders);

        // Enviar a todos los staffs online que tengan el permiso
        for (Player staff : Bukkit.getOnlinePlayers()) {
            // The sender receives their own line only if they also hold this permission; nothing
            // here checks the sender's permission.
            if (staff.hasPermission("axostaff.command.staffchat")) {
                // Enviar directamente el componente adventure de Paper/Folia
                staff.sendMessage(formatted);
            }
        }
        
        // Imprimir en consola
        Bukkit.getConsoleSender().sendMessage(formatted);
    }

    public void toggle(Player player) {
        // If no session exists for the player, nothing changes and no message is sent.
        profileService.getSession(player.getUniqueId()).ifPresent(session -> {
            boolean current = session.isStaffChatToggled();
            session.setStaffChatToggled(!current);
            // current is the value before the flip, so false here means staff chat was just turned
            // on.
            if (!current) {
                messageManager.send(player, "staff-chat.toggled-on");
            } else {
                messageManager.send(player, "staff-chat.toggled-off");
            }
        });
    }

    public boolean isToggled(Player player) {
        // A player without a session counts as not toggled.
        return profileService.getSession(player.getUniqueId())
                .map(PlayerSession::isStaffChatToggled)
                .orElse(false);
    }
}
