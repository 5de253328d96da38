/*
 * Sends a private message from a staff player to a frozen player, handing delivery to the freeze
 * service and reporting an error when the service declines.
 */
package org.bralevan.axostaff.command.staff;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class FreezeChatCommand extends AxoCommand {
    public FreezeChatCommand(AxoStaff plugin) {
        super(plugin, "freezechat", "Chat privado con un jugador congelado.",
                "/freezechat <jugador> <mensaje>", List.of("fc"),
                "axostaff.command.freezechat", true);
    }
    @Override
    public CommandResult execute(CommandContext context) {
        // Needs a target name plus at least one message word; every word from the second argument
        // on is joined into the message.
        if (context.getArgsCount() < 2) return CommandResult.INVALID_ARGS;
        Player target = Bukkit.getPlayerExact(context.getArg(0));
        if (target != null && target.isOnline()) {
            if (!plugin.getStaffService().getFreezeService().sendFreezeChat(context.getPlayer(), target, context.joinArgs(1))) {
                context.getSender().sendMessage("§cEse jugador no está congelado por ti.");
                return CommandResult.ERROR;
            }
            return CommandResult.SUCCESS; 
        }
        // An unknown or offline target falls through to the configured player-not-found message.
        plugin.getMessageManager().send(context.getSender(), "player-not-found");
        return CommandResult.ERROR;
    }
}
