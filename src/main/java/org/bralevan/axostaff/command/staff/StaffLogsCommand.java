/*
 * Handles /stafflogs. It prints a header, then asks the audit service for recent entries with a
 * limit of 10 and prints one formatted line per entry to the sender. The entries arrive through a
 * future, so the lines are sent from its callback after execute has returned.
 */
package org.bralevan.axostaff.command.staff;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;

public class StaffLogsCommand extends AxoCommand {

    public StaffLogsCommand(AxoStaff plugin) {
        super(plugin, "stafflogs", "Consulta los registros de auditoría de acciones del staff.", "/stafflogs",
                List.of("auditlogs", "modlogs"), "axostaff.command.logs", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        org.bukkit.command.CommandSender sender = context.getSender();
        // The header goes out before the fetch, so it appears even when no entries follow.
        sender.sendMessage(org.bralevan.axostaff.util.TextUtil.parse(
                "<gradient:#00C6FF:#0072FF><bold>AxoStaff</bold></gradient> <dark_gray>»</dark_gray> <yellow>Últimas acciones registradas:</yellow>"));

        // An empty list prints a single no-records line instead of entries.
        plugin.getAuditService().getRecentLogs(10).thenAccept(logs -> {
            if (logs.isEmpty()) {
                sender.sendMessage(
                        org.bralevan.axostaff.util.TextUtil.parse("<gray>No hay registros recientes.</gray>"));
                return;
            }

            for (org.bralevan.axostaff.audit.AuditEntry log : logs) {
                // A null target name drops the " sobre <name>" fragment entirely.
                String targetInfo = log.getTargetName() != null ? " sobre <red>" + log.getTargetName() + "</red>" : "";
                // Placeholders fill in this order: formatted timestamp, staff name, the action's
                // enum constant name, the target fragment, then metadata. Null metadata becomes
                // "", so such an entry ends in "<gray>()</gray>".
                String line = String.format("<dark_gray>[<gray>%s</gray>]</dark_gray> <aqua>%s</aqua> <yellow>%s</yellow>%s <gray>(%s)</gray>",
                        org.bralevan.axostaff.util.TimeUtil.format(log.getTimestamp()),
                        log.getStaffName(),
                        log.getAction().name(),
                        targetInfo,
                        log.getMetadata() != null ? log.getMetadata() : "");
                sender.sendMessage(org.bralevan.axostaff.util.TextUtil.parse(line));
            }
        });

        return CommandResult.SUCCESS;
    }
}
