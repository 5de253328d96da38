/*
 * Builds the plugin's staff commands once and registers each one in the server's Bukkit command
 * map under the "axostaff" fallback prefix, so each is also reachable as axostaff:name.
 * registerAll is the only public entry point. It takes the map from the server, then passes every
 * new command through register, which both hands it to the map and records it locally. Every
 * command gets the plugin instance, which is how it reaches the services it needs. The local list
 * exists here only to produce the count that is logged at the end.
 */
package org.bralevan.axostaff.command;

import java.util.ArrayList;
import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.admin.AxoStaffCommand;
import org.bralevan.axostaff.command.alt.AltsCommand;
import org.bralevan.axostaff.command.moderation.BanCommand;
import org.bralevan.axostaff.command.moderation.HistoryCommand;
import org.bralevan.axostaff.command.moderation.IpBanCommand;
import org.bralevan.axostaff.command.moderation.KickCommand;
import org.bralevan.axostaff.command.moderation.MuteCommand;
import org.bralevan.axostaff.command.moderation.TempBanCommand;
import org.bralevan.axostaff.command.moderation.TempMuteCommand;
import org.bralevan.axostaff.command.moderation.UnIpBanCommand;
import org.bralevan.axostaff.command.moderation.UnbanCommand;
import org.bralevan.axostaff.command.moderation.UnmuteCommand;
import org.bralevan.axostaff.command.moderation.WarnCommand;
import org.bralevan.axostaff.command.moderation.WarningsCommand;
import org.bralevan.axostaff.command.note.StaffNoteCommand;
import org.bralevan.axostaff.command.report.ReportCommand;
import org.bralevan.axostaff.command.report.ReportsCommand;
import org.bralevan.axostaff.command.staff.ClientTrackerCommand;
import org.bralevan.axostaff.command.staff.CommandSpyCommand;
import org.bralevan.axostaff.command.staff.EnderseeCommand;
import org.bralevan.axostaff.command.staff.FreezeChatCommand;
import org.bralevan.axostaff.command.staff.FreezeCommand;
import org.bralevan.axostaff.command.staff.InspectCommand;
import org.bralevan.axostaff.command.staff.InvseeCommand;
import org.bralevan.axostaff.command.staff.StaffChatCommand;
import org.bralevan.axostaff.command.staff.StaffLogsCommand;
import org.bralevan.axostaff.command.staff.StaffModeCommand;
import org.bralevan.axostaff.command.staff.StaffTeleportCommand;
import org.bralevan.axostaff.command.staff.StaffTeleportHereCommand;
import org.bralevan.axostaff.command.staff.VanishCommand;
import org.bralevan.axostaff.command.staff.VoiceMuteCommand;
import org.bralevan.axostaff.command.staff.VoiceUnmuteCommand;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;

public class CommandManager {

    //Comandos base para bukkit CommandMap
    private final AxoStaff plugin;

    /**
     * Filled only by register, in registration order; its size is the count logged by registerAll.
     */
    private final List<AxoCommand> registeredCommands = new ArrayList<>();

    public CommandManager(AxoStaff plugin) {
        this.plugin = plugin;
    }



    /**
     * Registers in a fixed order: moderation, staff tools, reports and notes, alts, then the admin
     * command. The order matters when two commands claim the same label, because Bukkit gives the
     * plain label to the first one and leaves the later one reachable only through the prefix.
     */
    public void registerAll() {
        // Commands go straight into the live command map, so this registration does not rely on
        // command entries in the plugin descriptor.
        CommandMap commandMap = Bukkit.getCommandMap();

        // Módulo de Moderación
        register(commandMap, new BanCommand(plugin));
        register(commandMap, new TempBanCommand(plugin));
        register(commandMap, new UnbanCommand(plugin));
        register(commandMap, new IpBanCommand(plugin));
        register(commandMap, new UnIpBanCommand(plugin));
        register(commandMap, new MuteCommand(plugin));
        register(commandMap, new TempMuteCommand(plugin));
        register(commandMap, new UnmuteCommand(plugin));
        register(commandMap, new WarnCommand(plugin));
        register(commandMap, new WarningsCommand(plugin));
        register(commandMap, new KickCommand(plugin));
        register(commandMap, new HistoryCommand(plugin));

        // Módulo de Staff Tools
        register(commandMap, new StaffModeCommand(plugin));
        register(commandMap, new StaffChatCommand(plugin));
        register(commandMap, new VanishCommand(plugin));
        register(commandMap, new FreezeCommand(plugin));
        register(commandMap, new InspectCommand(plugin));
        register(commandMap, new InvseeCommand(plugin));
        register(commandMap, new EnderseeCommand(plugin));
        register(commandMap, new StaffTeleportCommand(plugin));
        register(commandMap, new StaffTeleportHereCommand(plugin));
        register(commandMap, new StaffLogsCommand(plugin));
        register(commandMap, new FreezeChatCommand(plugin));
        register(commandMap, new CommandSpyCommand(plugin));
        register(commandMap, new ClientTrackerCommand(plugin));
        register(commandMap, new VoiceMuteCommand(plugin));
        register(commandMap, new VoiceUnmuteCommand(plugin));

        // Módulo de Reportes y Notas
        register(commandMap, new ReportCommand(plugin));
        register(commandMap, new ReportsCommand(plugin));
        register(commandMap, new StaffNoteCommand(plugin));

        // Comando Alt GUI
        register(commandMap, new AltsCommand(plugin));

        // Comando administrativo gui
        register(commandMap, new AxoStaffCommand(plugin));

        // After one call this logs 32: 12 moderation, 15 staff tools, 3 report and note commands,
        // 1 alts and 1 admin command.
        plugin.getLogger().info("[AxoStaff] Registered " + registeredCommands.size() + " commands.");
    }

    private void register(CommandMap commandMap, AxoCommand command) {
        // The boolean from CommandMap.register, which reports whether the plain label was won, is
        // ignored, so every command is recorded and counted either way.
        commandMap.register("axostaff", command);
        registeredCommands.add(command);
    }
}
