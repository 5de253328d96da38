package org.bralevan.axostaff.gui.staff;

import java.util.ArrayList;
import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.gui.PaginatedGui;
import org.bralevan.axostaff.gui.moderation.ModerationMainGui;
import org.bralevan.axostaff.util.ItemUtil;
import org.bralevan.axostaff.util.SchedulerUtil;
import org.bralevan.axostaff.util.TeleportUtil;
import org.bralevan.axostaff.util.TextUtil;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * GUI paginado con la lista de staff conectado en el servidor.
 */
public class OnlineStaffGui extends PaginatedGui<Player> {

    private final AxoStaff plugin;

    /**
     * Renders in the constructor, after plugin is set, because renderItem reads plugin to look up
     * each staff member's mode and vanish state.
     */
    public OnlineStaffGui(AxoStaff plugin, Player viewer, List<Player> staffList, int page) {
        super(viewer, 6, TextUtil.parse("<gradient:#00C6FF:#0072FF><bold>Staff Conectado</bold></gradient>"), staffList, page);
        this.plugin = plugin;
        render();
    }

    @Override
    public void renderItem(int slot, Player staffMember) {
        // Staff mode and vanish are read once, when the page is rendered. The lore does not update
        // if either changes while the GUI is open.
        boolean inStaffMode = plugin.getStaffService().getStaffModeService().isInStaffMode(staffMember.getUniqueId());
        boolean isVanished = plugin.getStaffService().getVanishService().isVanished(staffMember.getUniqueId());

        List<String> lore = new ArrayList<>();
        lore.add("<gray>Staff Mode:</gray> " + (inStaffMode ? "<green>Activado</green>" : "<red>Desactivado</red>"));
        lore.add("<gray>Vanish:</gray> " + (isVanished ? "<green>Invisible</green>" : "<red>Visible</red>"));
        lore.add("<gray>Estado:</gray> <white>Conectado</white>");
        lore.add("");
        lore.add("<yellow>Click para teletransportarse silenciosamente.</yellow>");

        ItemStack head = ItemUtil.createPlayerHead(
                staffMember.getUniqueId(),
                staffMember.getName(),
                "<aqua><bold>" + staffMember.getName() + "</bold></aqua>",
                lore,
                null
        );

        // The teleport completes asynchronously. The click handler returns at once and the result
        // arrives later through thenAccept.
        setItem(slot, head, event -> TeleportUtil.toPlayer(player, staffMember).thenAccept(success -> {
            // The completion may run off the player's thread, so the chat message is scheduled on
            // the player's entity scheduler.
            SchedulerUtil.runEntity(player, () -> {
                player.sendMessage(TextUtil.parse(success
                        ? "<green>Teletransportado hacia <white>" + staffMember.getName() + "</white>.</green>"
                        : "<red>No se pudo completar el teletransporte.</red>"));
            });
        }));
    }

    @Override
    protected void onBack() {
        new ModerationMainGui(plugin).open(player);
    }
}
