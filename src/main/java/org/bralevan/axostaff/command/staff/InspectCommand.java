/*
 * Handles /inspect. It resolves a player name to a stored profile through the player lookup
 * service, then opens the moderation profile GUI for the sender with that profile's UUID and name.
 * The lookup returns a future, so the result is handled later in a callback.
 */
package org.bralevan.axostaff.command.staff;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bralevan.axostaff.gui.moderation.PlayerProfileGui;
import org.bralevan.axostaff.player.PlayerProfile;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class InspectCommand extends AxoCommand {

    public InspectCommand(AxoStaff plugin) {
        super(plugin, "inspect", "Abre el perfil de moderación de un jugador.", "/inspect <jugador>",
                List.of("inspeccionar", "check"), "axostaff.command.staff", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.getArgsCount() < 1) {
            return CommandResult.INVALID_ARGS;
        }

        String targetName = context.getArg(0);
        Player player = context.getPlayer();

        // The callback runs only when the lookup future completes. An empty Optional sends
        // player-not-found and skips the GUI entirely.
        plugin.getPlayerLookupService().lookupProfile(targetName).thenAccept(profileOpt -> {
            if (profileOpt.isEmpty()) {
                plugin.getMessageManager().send(player, "player-not-found");
                return;
            }

            PlayerProfile profile = profileOpt.get();
            
            // Abrir GUI en Thread de Bukkit (sync)
            Bukkit.getScheduler().runTask(plugin, () -> {
                new PlayerProfileGui(plugin, player, profile.getUuid(), profile.getName()).open(player);
            });
        });

        // This returns before the lookup finishes, so SUCCESS here only means the lookup was
        // started, not that a profile was found.
        return CommandResult.SUCCESS;
    }
}
