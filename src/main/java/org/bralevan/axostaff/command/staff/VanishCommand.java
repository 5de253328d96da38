/*
 * Handles /vanish by toggling vanish for the sender through the vanish service. It reads no
 * arguments and always returns SUCCESS, whatever the toggle does.
 */
package org.bralevan.axostaff.command.staff;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bukkit.entity.Player;

public class VanishCommand extends AxoCommand {

    public VanishCommand(AxoStaff plugin) {
        super(plugin, "vanish", "Alterna el modo de invisibilidad Vanish.", "/vanish", List.of("v"), "axostaff.vanish",
                true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        Player player = context.getPlayer();
        plugin.getStaffService().getVanishService().toggleVanish(player);
        return CommandResult.SUCCESS;
    }
}
