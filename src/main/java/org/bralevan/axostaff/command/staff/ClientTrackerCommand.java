/*
 * Answers a staff query about the client brand a player declared, taking either an exact player
 * name or a UUID string. When the target is online, its brand is recorded again through the entity
 * scheduler before the stored entry is looked up. Otherwise the stored entry is shown as is, and
 * the reply always goes out through the sender scheduler.
 */
package org.bralevan.axostaff.command.staff;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;

public final class ClientTrackerCommand extends AxoCommand {
    public ClientTrackerCommand(AxoStaff plugin) {
        super(plugin, "clienttracker", "Muestra la marca de cliente declarada por un jugador.",
                "/clienttracker <jugador|uuid>", List.of("clientbrand"),
                "axostaff.command.clienttracker", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // Only the first argument is read; any extra arguments are ignored.
        if (context.getArgsCount() < 1) return CommandResult.INVALID_ARGS;
        String target = context.getArg(0);
        org.bukkit.entity.Player online = org.bukkit.Bukkit.getPlayerExact(target);
        if (online == null) {
            // Falls back to a UUID lookup; a string that is not a UUID makes fromString throw,
            // which is swallowed so the target stays null and only stored data is shown.
            try { online = org.bukkit.Bukkit.getPlayer(java.util.UUID.fromString(target)); } catch (IllegalArgumentException ignored) {}
        }
        if (online != null) {
            // Copied into an effectively final local so the lambda can capture it, since online
            // may be reassigned above.
            org.bukkit.entity.Player active = online;
            org.bralevan.axostaff.util.SchedulerUtil.runEntity(active, () -> {
                plugin.getClientTrackerService().record(active, true);
                show(context, target);
            });
        } else show(context, target);
        return CommandResult.SUCCESS;
    }

    private void show(CommandContext context, String target) {
        java.util.Optional<org.bralevan.axostaff.staff.security.ClientTrackerService.ClientInfo> info =
                plugin.getClientTrackerService().find(target);
        org.bralevan.axostaff.util.SchedulerUtil.runSender(context.getSender(), () -> {
            if (info.isEmpty()) {
                context.getSender().sendMessage("§cNo hay datos de cliente para " + target + ".");
                return;
            }
            var client = info.get();
            context.getSender().sendMessage("§bCliente de " + client.name() + ": §f" + client.brand());
            context.getSender().sendMessage("§7Último registro: " + client.lastSeen() + " §8(marca declarada; puede falsificarse)");
        });
    }
}
