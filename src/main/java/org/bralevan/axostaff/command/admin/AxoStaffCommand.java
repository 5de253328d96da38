/*
 * Handles the plugin's root admin command. With no clean arguments, a player gets the moderation
 * main menu and the console gets a short version line. Otherwise the first clean argument,
 * lowercased, selects reload, debug, gui or version, each with short aliases. Reload refreshes
 * configuration first and then the dependent services. Debug prints runtime and cache figures. Any
 * unknown subcommand returns INVALID_ARGS. Tab completion suggests only the four main subcommand
 * names, filtered by the typed prefix.
 */
package org.bralevan.axostaff.command.admin;

import java.util.List;
import java.util.Map;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bralevan.axostaff.gui.moderation.ModerationMainGui;
import org.bralevan.axostaff.util.TextUtil;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class AxoStaffCommand extends AxoCommand {

    // Comando administrativo principal de AxoStaff.
    // Se puede abrir el gui si un jugador ejecuta sin argumentos
    // O se muestra información sobre el plugin si la ejecuta consola.
    // Contiene reload, debug, gui y version
    public AxoStaffCommand(AxoStaff plugin) {
        super(plugin, "axostaff", "Comando principal y administrativo de AxoStaff.", 
              "/axostaff [reload|debug|version|gui]", 
              List.of("as", "staffgui"), 
              "axostaff.admin", 
              false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        CommandSender sender = context.getSender();

        // The count is of clean args, so "/axostaff -s" counts as no arguments and still opens the
        // menu or prints the version.
        if (context.getArgsCount() == 0) {
            if (context.isPlayer()) {
                // Abrir el gui de comandos
                new ModerationMainGui(plugin).open(context.getPlayer());
            } else {
                sender.sendMessage("§bAxoStaff v" + plugin.getPluginMeta().getVersion() + " por Nordwind Labs / devuser42");
                sender.sendMessage("§7Usa /axostaff reload o /axostaff debug.");
            }
            return CommandResult.SUCCESS;
        }

        // getArg(0) is non-null here because at least one clean arg exists; lowercasing lets
        // "RELOAD" match.
        String sub = context.getArg(0).toLowerCase();

        switch (sub) {
            case "reload", "rl" -> {
                // The config reload runs first, so the services reloaded below, including those
                // handed getMainConfig, read the fresh files. Its return value fills the "time"
                // placeholder of the admin.reloaded message.
                long elapsed = plugin.getConfigManager().reload();
                plugin.getPunishmentService().loadTemplates();
                plugin.getStaffService().getStaffModeService().reload();
                plugin.getAltService().reload(plugin.getConfigManager().getMainConfig());
                plugin.getReportService().getManager().reload();

                plugin.getStaffService().getHierarchyService().reload(plugin.getConfigManager().getMainConfig());
                plugin.getHookManager().reload(plugin.getConfigManager().getMainConfig());

                plugin.getMessageManager().send(sender, "admin.reloaded", Map.of("time", String.valueOf(elapsed)));
                return CommandResult.SUCCESS;
            }
            case "debug" -> {
                sender.sendMessage(TextUtil.parse("<gradient:#00C6FF:#0072FF><bold>AxoStaff Debug</bold></gradient>"));
                sender.sendMessage(TextUtil.parse("<gray>Versión:</gray> <white>" + plugin.getPluginMeta().getVersion() + "</white>"));
                sender.sendMessage(TextUtil.parse("<gray>Paper Server:</gray> <white>" + Bukkit.getVersion() + "</white>"));
                sender.sendMessage(TextUtil.parse("<gray>Java:</gray> <white>" + System.getProperty("java.version") + "</white>"));
                // Shows the enum constant name of the active database provider type.
                sender.sendMessage(TextUtil.parse("<gray>Base de Datos:</gray> <white>" + plugin.getDatabaseManager().getProvider().getType().name() + "</white>"));
                // The cache figures are sizes of in-memory collections, not database totals.
                sender.sendMessage(TextUtil.parse("<gray>Baneos en Caché:</gray> <yellow>" + plugin.getPunishmentService().getManager().getCachedBansCount() + "</yellow>"));
                sender.sendMessage(TextUtil.parse("<gray>Muteos en Caché:</gray> <yellow>" + plugin.getPunishmentService().getManager().getCachedMutesCount() + "</yellow>"));
                sender.sendMessage(TextUtil.parse("<gray>Usuarios Vanished:</gray> <aqua>" + plugin.getStaffService().getVanishService().getVanishedPlayers().size() + "</aqua>"));
                sender.sendMessage(TextUtil.parse("<gray>Usuarios Congelados:</gray> <blue>" + plugin.getStaffService().getFreezeService().getFrozenPlayers().size() + "</blue>"));
                return CommandResult.SUCCESS;
            }
            case "gui", "menu" -> {
                if (context.isPlayer()) {
                    new ModerationMainGui(plugin).open(context.getPlayer());
                    return CommandResult.SUCCESS;
                } else {
                    // Console and other non-player senders cannot open inventories, so they get
                    // ERROR instead.
                    sender.sendMessage("Este comando sólo puede ejecutarse por jugadores.");
                    return CommandResult.ERROR;
                }
            }
            case "version", "ver" -> {
                sender.sendMessage(TextUtil.parse("<gradient:#00C6FF:#0072FF><bold>AxoStaff</bold></gradient> <gray>v" + plugin.getPluginMeta().getVersion() + " desarrollado por Nordwind Labs.</gray>"));
                return CommandResult.SUCCESS;
            }
        }

        // Reached for any unmatched word, for example "/axostaff foo".
        return CommandResult.INVALID_ARGS;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Only the first raw argument is completed, and aliases such as rl, menu and ver are never
        // suggested; for example "re" gives ["reload"].
        if (args.length == 1) {
            return List.of("reload", "debug", "gui", "version").stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .toList();
        }
        return List.of();
    }
}
