/*
 * Issues a warning. The target name is resolved to a profile asynchronously and, if it is found,
 * the punishment service records a WARN with the remaining arguments as reason and the context's
 * silent flag.
 */
package org.bralevan.axostaff.command.moderation;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bralevan.axostaff.player.PlayerProfile;
import org.bralevan.axostaff.punishment.model.PunishmentType;

public class WarnCommand extends AxoCommand {

    public WarnCommand(AxoStaff plugin) {
        super(plugin, "warn", "Envía una advertencia a un jugador.", "/warn <jugador> [razón] [-s]",
                List.of("advertir"), "axostaff.command.warn", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.getArgsCount() < 1) return CommandResult.INVALID_ARGS;

        String targetName = context.getArg(0);
        String reason = context.joinArgs(1);

        // The SUCCESS returned below only means the lookup was started; an unknown player gets the
        // player-not-found message from this callback instead.
        plugin.getPlayerLookupService().lookupProfile(targetName).thenAccept(profileOpt -> {
            if (profileOpt.isEmpty()) {
                plugin.getMessageManager().send(context.getSender(), "player-not-found");
                return;
            }
            PlayerProfile profile = profileOpt.get();
            // The null fills the argument slot between the type and the reason, which this command
            // never sets.
            plugin.getPunishmentService().punish(
                    context.getSender(), profile.getUuid(), profile.getName(),
                    PunishmentType.WARN, null, reason, context.isSilent()
            );
        });

        return CommandResult.SUCCESS;
    }
}
