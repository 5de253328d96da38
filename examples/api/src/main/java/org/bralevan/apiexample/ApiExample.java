/*
 * Hooks into four AxoStaff events and adds one command, both set up in onEnable. Each event
 * handler turns its event into a short description and a reason and hands both to veto, which
 * cancels the event when the reason contains "VETO" and logs the outcome either way. The command
 * looks a player up by name and replies with the ban and mute state from AxoStaffAPI. When a type
 * and a reason follow, it also calls punish and reports the result once the returned stage
 * completes.
 */
package org.bralevan.apiexample;

import java.util.Arrays;
import java.util.List;

import org.bralevan.axostaff.api.AxoStaffAPI;
import org.bralevan.axostaff.api.event.PunishmentCreateEvent;
import org.bralevan.axostaff.api.event.PunishmentRemoveEvent;
import org.bralevan.axostaff.api.event.ReportCreateEvent;
import org.bralevan.axostaff.api.event.ReportResolveEvent;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Uses the API of AxoStaff from another plug-in: cancels its cancellable events whose reason contains "VETO", logs
 * the others, and adds the command "apiexample <player> [TYPE reason]", which prints whether the player is banned and
 * muted and, given a type and a reason, punishes the player permanently.
 */
public final class ApiExample extends JavaPlugin implements Listener {

    @Override
    public void onEnable() {
        // Both arguments are this because the plugin is also the listener; without this call none
        // of the @EventHandler methods would run.
        Bukkit.getPluginManager().registerEvents(this, this);
        Command command = new Command("apiexample", "AxoStaffAPI example", "/apiexample <player> [TYPE reason]", List.of()) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (args.length == 0) {
                    sender.sendMessage(getUsage());
                    return true;
                }
                // Looked up by name; Bukkit returns an OfflinePlayer object even for a name that
                // has never joined.
                OfflinePlayer player = Bukkit.getOfflinePlayer(args[0]);
                sender.sendMessage(player.getName() + ": isBanned " + AxoStaffAPI.isBanned(player.getUniqueId())
                        + ", isMuted " + AxoStaffAPI.isMuted(player.getUniqueId()));
                // Needs at least three words: "Steve BAN spam bots" gives type "BAN" and reason
                // "spam bots", while "Steve BAN" only prints the status.
                if (args.length > 2) {
                    AxoStaffAPI.punish(sender, player.getUniqueId(), player.getName(), PunishmentType.fromString(args[1]), null,
                                    String.join(" ", Arrays.copyOfRange(args, 2, args.length)), false)
                            .thenAccept(done -> sender.sendMessage("punish " + args[1] + ": " + done));
                }
                return true;
            }
        };
        command.setPermission("apiexample.use");
        // getName() is the fallback prefix, so the command can also be typed as the plugin's name,
        // a colon and apiexample.
        Bukkit.getCommandMap().register(getName(), command);
    }

    @EventHandler
    public void onPunish(PunishmentCreateEvent event) {
        veto(event, event.getPunishment().getType() + " " + event.getPunishment().getTargetName(), event.getPunishment().getReason());
    }

    @EventHandler
    public void onRemove(PunishmentRemoveEvent event) {
        veto(event, "removal of " + event.getPunishment().getType() + " " + event.getPunishment().getTargetName(), event.getReason());
    }

    @EventHandler
    public void onReport(ReportCreateEvent event) {
        veto(event, "report on " + event.getReport().getReportedName(), event.getReport().getReason());
    }

    @EventHandler
    public void onResolve(ReportResolveEvent event) {
        veto(event, "resolution of report #" + event.getReport().getId(), event.getResolution());
    }

    /**
     * Takes Cancellable so one method serves all four events. The match is case-sensitive, so
     * "veto" passes, and a null reason is allowed and logged as "null".
     */
    private void veto(Cancellable event, String action, String reason) {
        if (reason != null && reason.contains("VETO")) {
            event.setCancelled(true);
            getLogger().info("Vetoed " + action + ": " + reason);
        } else {
            getLogger().info("Allowed " + action + ": " + reason);
        }
    }
}
