package org.bralevan.axostaff.listener;

import java.util.Map;
import java.util.Optional;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.punishment.PunishmentService;
import org.bralevan.axostaff.punishment.model.Punishment;
import org.bralevan.axostaff.util.SchedulerUtil;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Silences muted players, routes toggled staff chat away from public chat and shows typed
 * commands to command spies.
 */
public class ChatListener implements Listener {

    private final AxoStaff plugin;

    public ChatListener(AxoStaff plugin) {
        this.plugin = plugin;
    }

    /**
     * Fired off the main thread. A mute is checked first, so a muted player is not heard in staff
     * chat either.
     */
    @EventHandler(ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        PunishmentService punishmentService = plugin.getPunishmentService();
        Optional<Punishment> mute = punishmentService.getActiveMute(player.getUniqueId());
        if (mute.isPresent()) {
            event.setCancelled(true);
            // Carries {reason} and {remaining} among the punishment's placeholders.
            Map<String, String> placeholders = punishmentService.getFormatter().createPlaceholders(mute.get());
            player.sendMessage(plugin.getMessageManager().getComponent("punishment.mute.chat-blocked", placeholders));
            return;
        }

        if (plugin.getStaffService().getStaffChatService().isToggled(player)) {
            event.setCancelled(true);
            String message = PlainTextComponentSerializer.plainText().serialize(event.message());
            // The staff chat walks the online players, so it is sent from the main thread.
            SchedulerUtil.runSync(() -> plugin.getStaffService().getStaffChatService().sendMessage(player, message));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        plugin.getCommandSpyService().handleCommand(event.getPlayer(), event.getMessage());
    }
}
