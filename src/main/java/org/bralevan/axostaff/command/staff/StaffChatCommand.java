/*
 * Handles /staffchat in two modes. With no arguments, a player toggles staff chat through the
 * staff chat service. With arguments, the joined text is sent as a staff message: players route it
 * through the service, while the console builds and delivers the message itself.
 */
package org.bralevan.axostaff.command.staff;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;

public class StaffChatCommand extends AxoCommand {

    public StaffChatCommand(AxoStaff plugin) {
        super(plugin, "staffchat", "Envía un mensaje o alterna el Staff Chat.", "/staffchat [mensaje]",
                List.of("sc"), "axostaff.command.staffchat", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // Only a player sender can toggle; from the console a bare /staffchat falls through to
        // INVALID_ARGS.
        if (context.getArgsCount() == 0) {
            if (context.isPlayer()) {
                plugin.getStaffService().getStaffChatService().toggle(context.getPlayer());
                return CommandResult.SUCCESS;
            }
            return CommandResult.INVALID_ARGS;
        }

        // The message is built by joining the arguments from index 0, so every word after the
        // command is part of it.
        String message = context.joinArgs(0);
        if (context.isPlayer()) {
            plugin.getStaffService().getStaffChatService().sendMessage(context.getPlayer(), message);
        } else {
            // Enviado por la consola
            for (org.bukkit.entity.Player staff : org.bukkit.Bukkit.getOnlinePlayers()) {
                if (staff.hasPermission("axostaff.command.staffchat")) {
                    staff.sendMessage(org.bralevan.axostaff.util.TextUtil.parse(
                            "<dark_gray>[<aqua>Staff</aqua>]</dark_gray> <red>[CONSOLE]</red><dark_gray>:</dark_gray> <aqua>" + message
                                    + "</aqua>"));
                }
            }
            context.getSender().sendMessage("§8[§bStaff§8] §c[CONSOLE]§8: §b" + message);
        }

        return CommandResult.SUCCESS;
    }
}
