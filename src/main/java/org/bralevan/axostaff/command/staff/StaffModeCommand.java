/*
 * Handles /staff by toggling staff mode for the sender through the staff mode service. It reads no
 * arguments and always returns SUCCESS.
 */
package org.bralevan.axostaff.command.staff;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bukkit.entity.Player;

public class StaffModeCommand extends AxoCommand {

    public StaffModeCommand(AxoStaff plugin) {
        super(plugin, "staff", "Alterna el Staff Mode.", "/staff", List.of("staffmode", "mod"),
                "axostaff.command.staff", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        Player player = context.getPlayer();
        plugin.getStaffService().getStaffModeService().toggleStaffMode(player);
        return CommandResult.SUCCESS;
    }
}
