/*
 * Manages internal staff notes through subcommands chosen by the lower-cased first argument. The
 * add subcommand resolves the player and stores the note text. The list subcommand resolves the
 * player and prints each note with its id, author and formatted time. The remove subcommand, with
 * the alias delete, deletes a note by its numeric id. Lookups and note retrieval are asynchronous,
 * so their output is sent from callbacks after execute has returned.
 */
package org.bralevan.axostaff.command.note;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bralevan.axostaff.player.PlayerProfile;
import org.bukkit.command.CommandSender;

public class StaffNoteCommand extends AxoCommand {

    public StaffNoteCommand(AxoStaff plugin) {
        super(plugin, "staffnote", "Gestiona notas internas de staff.", "/staffnote <add|list|remove> <jugador|id> [nota]",
                List.of("sn", "note"), "axostaff.command.notes", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // Every subcommand needs a second argument; add separately checks for a third.
        if (context.getArgsCount() < 2) return CommandResult.INVALID_ARGS;

        String sub = context.getArg(0).toLowerCase();

        if (sub.equals("add")) {
            if (context.getArgsCount() < 3) return CommandResult.INVALID_ARGS;
            String targetName = context.getArg(1);
            // Everything from the third argument onward is the note, so "/staffnote add Steve uses
            // xray" stores the text from "uses" onward for Steve.
            String noteContent = context.joinArgs(2);

            plugin.getPlayerLookupService().lookupProfile(targetName).thenAccept(profileOpt -> {
                if (profileOpt.isEmpty()) {
                    plugin.getMessageManager().send(context.getSender(), "player-not-found");
                    return;
                }
                PlayerProfile target = profileOpt.get();
                plugin.getStaffNoteService().addNote(context.getSender(), target.getUuid(), target.getName(), noteContent);
            });
            return CommandResult.SUCCESS;

        } else if (sub.equals("list")) {
            String targetName = context.getArg(1);

            plugin.getPlayerLookupService().lookupProfile(targetName).thenAccept(profileOpt -> {
                if (profileOpt.isEmpty()) {
                    plugin.getMessageManager().send(context.getSender(), "player-not-found");
                    return;
                }
                PlayerProfile target = profileOpt.get();
                // Notes are fetched in a second asynchronous step after the profile lookup. The
                // header is sent first, and an empty result ends with a single notice line.
                plugin.getStaffNoteService().getNotes(target.getUuid()).thenAccept(notes -> {
                    CommandSender sender = context.getSender();
                    sender.sendMessage(org.bralevan.axostaff.util.TextUtil.parse("<gradient:#00C6FF:#0072FF><bold>Notas de Staff</bold></gradient> <dark_gray>»</dark_gray> <yellow>" + target.getName() + ":</yellow>"));
                    if (notes.isEmpty()) {
                        sender.sendMessage(org.bralevan.axostaff.util.TextUtil.parse("<gray>No hay notas registradas para este jugador.</gray>"));
                        return;
                    }
                    for (org.bralevan.axostaff.note.StaffNote n : notes) {
                        // The #id shown here is the number that remove takes as its argument.
                        String line = String.format("<dark_gray>[<yellow>#%d</yellow>]</dark_gray> <aqua>%s</aqua> <gray>(%s):</gray> <white>%s</white>",
                                n.getId(), n.getStaffName(), org.bralevan.axostaff.util.TimeUtil.format(n.getCreatedAt()), n.getNote());
                        sender.sendMessage(org.bralevan.axostaff.util.TextUtil.parse(line));
                    }
                });
            });
            return CommandResult.SUCCESS;

        } else if (sub.equals("remove") || sub.equals("delete")) {
            try {
                // Removal works on the id directly, with no player lookup. Non-numeric input such
                // as "abc" leads to INVALID_ARGS.
                long id = Long.parseLong(context.getArg(1));
                plugin.getStaffNoteService().removeNote(context.getSender(), id);
                return CommandResult.SUCCESS;
            } catch (NumberFormatException e) {
                return CommandResult.INVALID_ARGS;
            }
        }

        // Unrecognised subcommands end here with INVALID_ARGS.
        return CommandResult.INVALID_ARGS;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // The suggestions leave out the delete alias, even though execute accepts it.
            return List.of("add", "list", "remove").stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .toList();
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("list"))) {
            // Only add and list take a player name in the second position; remove takes an id and
            // gets no suggestions.
            return super.onTabComplete(sender, args);
        }
        return List.of();
    }
}
