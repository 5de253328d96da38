package org.bralevan.axostaff.command.moderation;

import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bralevan.axostaff.player.PlayerProfile;
import org.bralevan.axostaff.punishment.duration.DurationParser;
import org.bralevan.axostaff.punishment.model.PunishmentType;

/**
 * Takes a known player (banning the address that player last used) or, when the lookup finds no
 * one, a raw address.
 */
public class IpBanCommand extends AxoCommand {

    public IpBanCommand(AxoStaff plugin) {
        super(plugin, "ipban", "Banea la IP de un jugador o una dirección IP directamente.", "/ipban <jugador|ip> [duración] [razón] [-s]",
                List.of("banip"), "axostaff.command.ipban", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.getArgsCount() < 1) return CommandResult.INVALID_ARGS;

        String target = context.getArg(0);
        Duration duration = null;
        String reason = null;

        // Duration and reason are read as in /ban: a parsed duration, then the permanent keyword,
        // and otherwise the reason starts at the second argument.
        if (context.getArgsCount() >= 2) {
            String secondArg = context.getArg(1);
            Optional<Duration> parsedDuration = DurationParser.parse(secondArg);
            if (parsedDuration.isPresent()) {
                duration = parsedDuration.get();
                reason = context.joinArgs(2);
            } else if (DurationParser.isPermanent(secondArg)) {
                duration = null;
                reason = context.joinArgs(2);
            } else {
                reason = context.joinArgs(1);
            }
        }

        final Duration finalDuration = duration;
        final String finalReason = reason;

        // A player name is tried first, so the target is only read as an address when no profile
        // matches.
        plugin.getPlayerLookupService().lookupProfile(target).thenAccept(profileOpt -> {
            if (profileOpt.isEmpty()) {
                // Si llegamos aquí y no es un jugador conocido, tratamos el target como la IP directamente.
                // Usamos un UUID basado en la IP para el historial.
                if (target.contains(".") || target.contains(":")) { // Validación muy básica de IP
                    // nameUUIDFromBytes gives the same UUID for the same text every time, and
                    // UnIpBanCommand must build it the same way to lift the ban. Different
                    // spellings of one address give different UUIDs.
                    plugin.getPunishmentService().punish(context.getSender(), UUID.nameUUIDFromBytes(target.getBytes()),
                            target, PunishmentType.IP_BAN, finalDuration, finalReason, context.isSilent());
                } else {
                    plugin.getMessageManager().send(context.getSender(), "player-not-found");
                }
                return;
            }

            // A known player's ban targets the address last used, kept under the player's UUID for
            // /history and /unipban.
            PlayerProfile profile = profileOpt.get();
            plugin.getPunishmentService().punish(context.getSender(), profile.getUuid(), profile.getIpAddress(),
                    PunishmentType.IP_BAN, finalDuration, finalReason, context.isSilent());
        });

        return CommandResult.SUCCESS;
    }
}
