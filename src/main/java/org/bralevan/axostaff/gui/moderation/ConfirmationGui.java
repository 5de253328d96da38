/*
 * Three-row menu shown before a punishment is applied: a summary in the centre slot 13, confirm at
 * 11 and cancel at 15. Every value comes from the constructor, so the summary shows the arguments
 * as they were at creation. Confirm closes the inventory and passes the stored values to the
 * punishment service. Cancel reopens previousGui, or builds a fresh profile of the target when
 * none was given.
 */
package org.bralevan.axostaff.gui.moderation;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.gui.Gui;
import org.bralevan.axostaff.punishment.duration.DurationFormatter;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bralevan.axostaff.util.ItemUtil;
import org.bralevan.axostaff.util.TextUtil;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ConfirmationGui extends Gui {

    private final AxoStaff plugin;
    private final Player viewer;
    private final UUID targetUuid;
    private final String targetName;
    private final PunishmentType type;
    private final Duration duration;
    private final String reason;
    private final boolean permanent;
    /**
     * Reopened as the same instance on cancel, so it keeps its own state such as its current page.
     */
    private final Gui previousGui;

    public ConfirmationGui(AxoStaff plugin, Player viewer, UUID targetUuid, String targetName, PunishmentType type, Duration duration, String reason, boolean permanent, Gui previousGui) {
        super(3, TextUtil.parse("<gradient:#00C6FF:#0072FF><bold>Confirmar Sanción</bold></gradient>"));
        this.plugin = plugin;
        this.viewer = viewer;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.type = type;
        this.duration = duration;
        this.reason = reason;
        this.permanent = permanent;
        this.previousGui = previousGui;
        setupButtons();
    }

    private void setupButtons() {
        // Resumen de la sanción
        String durFormatted = !permanent && duration != null ? DurationFormatter.format(duration, false) : "Permanente";
        ItemStack info = ItemUtil.createItem(Material.PAPER, "<yellow><bold>Detalles de la Sanción</bold></yellow>", List.of(
                "<gray>Jugador:</gray> <white>" + targetName + "</white>",
                "<gray>Tipo:</gray> <white>" + type.getDisplayName() + "</white>",
                "<gray>Razón:</gray> <white>" + reason + "</white>",
                "<gray>Duración:</gray> <white>" + durFormatted + "</white>",
                "<gray>Moderador:</gray> <white>" + viewer.getName() + "</white>"
        ), null);
        // The summary item gets no click handler.
        setItem(13, info);

        // Botón Confirmar
        ItemStack confirm = ItemUtil.createItem(Material.LIME_TERRACOTTA, "<green><bold>CONFIRMAR SANCIÓN</bold></green>", List.of(
                "<gray>Click para aplicar la sanción</gray>",
                "<gray>inmediatamente al jugador.</gray>"
        ), null);
        setItem(11, confirm, e -> {
            // The permanent field only changes the summary text; the service call gets duration as
            // stored and a literal false as its last argument.
            viewer.closeInventory();
            // Ejecutar
            plugin.getPunishmentService().punish(viewer, targetUuid, targetName, type, duration, reason, false);
        });

        // Botón Cancelar
        ItemStack cancel = ItemUtil.createItem(Material.RED_TERRACOTTA, "<red><bold>CANCELAR</bold></red>", List.of(
                "<gray>Click para regresar sin aplicar.</gray>"
        ), null);
        setItem(15, cancel, e -> {
            if (previousGui != null) {
                previousGui.open(viewer);
            } else {
                // Without a previous menu the cancel button falls back to a newly built profile of
                // the same target.
                new PlayerProfileGui(plugin, viewer, targetUuid, targetName).open(viewer);
            }
        });
    }
}
