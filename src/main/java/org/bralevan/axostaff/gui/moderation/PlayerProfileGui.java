/*
 * Builds the moderation menu for one player, identified by UUID and name, once their stored
 * profile has been looked up asynchronously by name. The constructor starts the lookup. When it
 * completes, rendering moves to the main thread, reads live online state, ping and freeze state,
 * and places the status head and the action buttons. Each button either opens another menu
 * (punishment categories, confirmation, inspection, history, alts, main moderation menu) or
 * performs an action and reports back. The freeze button redraws the whole menu by running the
 * lookup again.
 */
package org.bralevan.axostaff.gui.moderation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.gui.Gui;
import org.bralevan.axostaff.gui.alt.AltAccountsGui;
import org.bralevan.axostaff.player.PlayerProfile;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bralevan.axostaff.util.ItemUtil;
import org.bralevan.axostaff.util.PlayerUtil;
import org.bralevan.axostaff.util.SchedulerUtil;
import org.bralevan.axostaff.util.TeleportUtil;
import org.bralevan.axostaff.util.TextUtil;
import org.bralevan.axostaff.util.TimeUtil;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Every item is placed from inside the lookup callback, so until that lookup finishes the menu
 * holds none of them.
 */
public class PlayerProfileGui extends Gui {

    private final AxoStaff plugin;
    private final Player viewer;
    private final UUID targetUuid;
    private final String targetName;

    public PlayerProfileGui(AxoStaff plugin, Player viewer, UUID targetUuid, String targetName) {
        super(5, TextUtil.parse("<gradient:#00C6FF:#0072FF><bold>Moderando</bold></gradient> <dark_gray>»</dark_gray> <white>" + targetName + "</white>"));
        this.plugin = plugin;
        this.viewer = viewer;
        this.targetUuid = targetUuid;
        this.targetName = targetName;

        loadProfileAndRender();
    }

    /**
     * The profile is looked up by targetName, while online state, freeze state and every action
     * use targetUuid. Calling this again sets every slot once more with fresh values.
     */
    private void loadProfileAndRender() {
        plugin.getPlayerLookupService().lookupProfile(targetName).thenAccept(profileOpt -> {
            // Go back to main thread
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Bukkit.getPlayer returns null for a player who is not online, so isOnline is
                // false then. Both targetOnline and isOnline are captured by the click handlers
                // below as they stood at this moment.
                Player targetOnline = Bukkit.getPlayer(targetUuid);
                boolean isOnline = targetOnline != null && targetOnline.isOnline();

                // With no stored profile, both login times read Desconocida.
                PlayerProfile profile = profileOpt.orElse(null);
                String firstLogin = profile != null ? TimeUtil.format(profile.getFirstLogin()) : "Desconocida";
                String lastLogin = profile != null ? TimeUtil.format(profile.getLastLogin()) : "Desconocida";
                // The IP is shown only to viewers holding axostaff.command.alts; other viewers, or
                // a missing profile, get Oculta.
                String ip = (profile != null && viewer.hasPermission("axostaff.command.alts")) ? profile.getIpAddress() : "Oculta";
                // Ping is 0 for offline targets, so the head shows 0ms rather than N/A.
                int ping = isOnline ? PlayerUtil.getPing(targetOnline) : 0;

                boolean isFrozen = plugin.getStaffService().getFreezeService().isFrozen(targetUuid);

                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("player", targetName);
                placeholders.put("uuid", targetUuid.toString());
                placeholders.put("status", isOnline ? "<green>Online</green>" : "<red>Offline</red>");
                placeholders.put("ping", String.valueOf(ping));
                placeholders.put("first_login", firstLogin);
                placeholders.put("last_login", lastLogin);
                placeholders.put("ip", ip);
                placeholders.put("freeze_status", isFrozen ? "<red>Congelado</red>" : "<green>Normal</green>");

                // Slot 4: Player Status Head
                ItemStack head = ItemUtil.createPlayerHead(targetUuid, targetName,
                        "<aqua><bold>" + targetName + "</bold></aqua>",
                        List.of(
                                "<gray>UUID:</gray> <white>" + targetUuid + "</white>",
                                "<gray>Estado:</gray> " + (isOnline ? "<green>Online</green>" : "<red>Offline</red>"),
                                "<gray>Ping:</gray> <white>" + ping + "ms</white>",
                                "<gray>Primera conexión:</gray> <white>" + firstLogin + "</white>",
                                "<gray>Última conexión:</gray> <white>" + lastLogin + "</white>",
                                "<gray>Dirección IP:</gray> <white>" + ip + "</white>"
                        ), null);
                setItem(4, head);

                // Slot 19: Ban Player
                ItemStack banItem = ItemUtil.createItem(Material.REDSTONE_BLOCK, "<red><bold>Banear Jugador</bold></red>",
                        List.of("<gray>Sancionar con bloqueo de acceso.</gray>", "", "<yellow>Click para elegir plantilla.</yellow>"), null);
                setItem(19, banItem, e -> new PunishmentCategoryGui(plugin, viewer, targetUuid, targetName, PunishmentType.BAN).open(viewer));

                // Slot 20: Mute Player
                ItemStack muteItem = ItemUtil.createItem(Material.NOTE_BLOCK, "<gold><bold>Silenciar Jugador</bold></gold>",
                        List.of("<gray>Silenciar el chat de este jugador.</gray>", "", "<yellow>Click para elegir plantilla.</yellow>"), null);
                setItem(20, muteItem, e -> new PunishmentCategoryGui(plugin, viewer, targetUuid, targetName, PunishmentType.MUTE).open(viewer));

                // Slot 21: Warn Player
                ItemStack warnItem = ItemUtil.createItem(Material.PAPER, "<yellow><bold>Advertir Jugador</bold></yellow>",
                        List.of("<gray>Enviar advertencia por incumplimiento.</gray>", "", "<yellow>Click para advertir.</yellow>"), null);
                // Warn and kick skip the category menu and go straight to confirmation with a
                // fixed reason, passing this menu along.
                setItem(21, warnItem, e -> new ConfirmationGui(plugin, viewer, targetUuid, targetName, PunishmentType.WARN, null, "Incumplimiento de normas", false, this).open(viewer));

                // Slot 22: Kick Player
                ItemStack kickItem = ItemUtil.createItem(Material.LEATHER_BOOTS, "<dark_red><bold>Expulsar Jugador</bold></dark_red>",
                        List.of("<gray>Expulsar del servidor inmediatamente.</gray>", "", "<yellow>Click para expulsar.</yellow>"), null);
                setItem(22, kickItem, e -> new ConfirmationGui(plugin, viewer, targetUuid, targetName, PunishmentType.KICK, null, "Incumplimiento de normas", false, this).open(viewer));

                // Slot 23: Freeze / Unfreeze
                ItemStack freezeItem = ItemUtil.createItem(Material.PACKED_ICE, "<blue><bold>Congelar / Descongelar</bold></blue>",
                        List.of(
                                "<gray>Estado actual:</gray> " + (isFrozen ? "<red>Congelado</red>" : "<green>Normal</green>"),
                                "",
                                "<yellow>Click para alternar.</yellow>"
                        ), null);
                // Toggling needs the live Player. Afterwards, loadProfileAndRender runs the whole
                // lookup again so the freeze lore shows the new state.
                setItem(23, freezeItem, e -> {
                    if (isOnline) {
                        plugin.getStaffService().getFreezeService().toggleFreeze(viewer, targetOnline);
                        loadProfileAndRender(); // refresh GUI
                    } else {
                        plugin.getMessageManager().send(viewer, "player-not-found");
                    }
                });

                // Slot 24: Ver Inventario
                ItemStack invseeItem = ItemUtil.createItem(Material.CHEST, "<gold><bold>Ver Inventario</bold></gold>",
                        List.of(
                                "<gray>Abrir la inspección del inventario.</gray>",
                                "<gray>Incluye información y acceso al Ender Chest.</gray>",
                                "",
                                "<yellow>Click para abrir.</yellow>"
                        ), null);
                // PlayerInspectionInventory.open repeats its own permission and online checks, so
                // a target who left after this menu was drawn is still caught there.
                setItem(24, invseeItem, e -> {
                    if (isOnline) {
                        PlayerInspectionInventory.open(plugin, viewer, targetOnline, PlayerInspectionInventory.View.INVENTORY);
                    } else {
                        plugin.getMessageManager().send(viewer, "player-not-found");
                    }
                });

                // Slot 25: Ver Enderchest
                ItemStack enderItem = ItemUtil.createItem(Material.ENDER_CHEST, "<dark_purple><bold>Ver Ender Chest</bold></dark_purple>",
                        List.of("<gray>Inspeccionar cofre de ender.</gray>", "", "<yellow>Click para abrir.</yellow>"), null);
                setItem(25, enderItem, e -> {
                    if (isOnline) {
                        PlayerInspectionInventory.open(plugin, viewer, targetOnline, PlayerInspectionInventory.View.ENDER_CHEST);
                    } else {
                        plugin.getMessageManager().send(viewer, "player-not-found");
                    }
                });

                // Slot 29: Historial de Castigos
                ItemStack historyItem = ItemUtil.createItem(Material.BOOK, "<light_purple><bold>Historial de Sanciones</bold></light_purple>",
                        List.of("<gray>Revisar historial completo de sanciones.</gray>", "", "<yellow>Click para abrir.</yellow>"), null);
                setItem(29, historyItem, e -> {
                    // History is fetched asynchronously and the history menu is built on the main
                    // thread once it arrives. Until then the click shows nothing.
                    plugin.getPunishmentService().getHistory(targetUuid, null, 1, 21).thenAccept(hist -> {
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            new PunishmentHistoryGui(plugin, viewer, targetUuid, targetName, null, hist, 1).open(viewer);
                        });
                    });
                });

                // Slot 30: Cuentas Asociadas (Alts)
                ItemStack altsItem = ItemUtil.createItem(Material.SKELETON_SKULL, "<aqua><bold>Cuentas Asociadas (Alts)</bold></aqua>",
                        List.of("<gray>Ver multicuentas por IP.</gray>", "", "<yellow>Click para abrir.</yellow>"), null);
                setItem(30, altsItem, e -> {
                    // Same pattern as history: fetch the alts asynchronously, then build and open
                    // AltAccountsGui on the main thread.
                    plugin.getAltService().getAlts(targetUuid).thenAccept(alts -> {
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            new AltAccountsGui(plugin, viewer, targetUuid, targetName, alts, 1).open(viewer);
                        });
                    });
                });

                // Slot 32: Teletransportarse (Silencioso)
                ItemStack tpItem = ItemUtil.createItem(Material.ENDER_PEARL, "<green><bold>Teletransportarse</bold></green>",
                        List.of("<gray>Teletransporte silencioso hacia el jugador.</gray>", "", "<yellow>Click para teletransportarse.</yellow>"), null);
                setItem(32, tpItem, e -> {
                    if (isOnline) {
                        // The teleport result arrives as a boolean future. The chat message is
                        // scheduled through SchedulerUtil.runEntity for the viewer and shows
                        // success or failure text depending on that value.
                        TeleportUtil.toPlayer(viewer, targetOnline).thenAccept(success -> SchedulerUtil.runEntity(viewer, () ->
                                viewer.sendMessage(TextUtil.parse(plugin.getMessageManager().getPrefix() + (success
                                        ? "<green>Teletransportado hacia <white>" + targetName + "</white>.</green>"
                                        : "<red>No se pudo completar el teletransporte.</red>")))));
                    } else {
                        plugin.getMessageManager().send(viewer, "player-not-found");
                    }
                });

                // Slot 40: Volver
                ItemStack backItem = ItemUtil.createItem(Material.ARROW, "<gray><bold>Volver</bold></gray>",
                        List.of("<gray>Regresar al menú anterior.</gray>"), null);
                // Opens a fresh ModerationMainGui rather than returning to an earlier instance.
                setItem(40, backItem, e -> new ModerationMainGui(plugin).open(viewer));
            });
        });
    }
}
