/*
 * Shows one player's punishments in a six-row paginated menu, one item per punishment, plus a
 * hopper button that cycles a type filter. renderItem turns each Punishment into an icon whose
 * lore gives its type, status, staff member, reason, date and granted duration. Clicking the
 * filter works out the next type and asks the punishment service for the first page of history
 * under it. Once that data arrives, a new menu is built and opened on the server thread, and this
 * menu is left as it was. The back action returns to the player's profile menu.
 */
package org.bralevan.axostaff.gui.moderation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.gui.PaginatedGui;
import org.bralevan.axostaff.punishment.duration.DurationFormatter;
import org.bralevan.axostaff.punishment.model.Punishment;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bralevan.axostaff.util.ItemUtil;
import org.bralevan.axostaff.util.TextUtil;
import org.bralevan.axostaff.util.TimeUtil;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Historial de sanciones de un jugador con filtros por tipo y paginación.
 */
public class PunishmentHistoryGui extends PaginatedGui<Punishment>
{

    private final AxoStaff plugin;
    private final UUID targetUuid;
    private final String targetName;
    /**
     * Type currently shown; null means all types, and it is where the filter cycle starts and
     * ends.
     */
    private final PunishmentType filterType;

    public PunishmentHistoryGui(AxoStaff plugin, Player viewer, UUID targetUuid, String targetName,
                                PunishmentType filterType, List<Punishment> items, int page)
    {
        super(viewer, 6, TextUtil.parse(
                "<gradient:#00C6FF:#0072FF><bold>Historial</bold></gradient> <dark_gray>\u00bb</dark_gray> <gray>" + targetName + "</gray>"), items, page);
        this.plugin = plugin;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.filterType = filterType;
        // Rendering is triggered only after the fields are assigned, because renderItem and
        // renderNavigation read plugin, targetUuid and filterType.
        render();
    }

    @Override
    public void renderItem(int slot, Punishment punishment)
    {
        // The switch expression covers all five types with no default, so adding a PunishmentType
        // constant stops compilation here until it gets an icon.
        Material mat = switch (punishment.getType())
        {
            case BAN -> Material.REDSTONE_BLOCK;
            case IP_BAN -> Material.NETHER_WART_BLOCK;
            case MUTE -> Material.NOTE_BLOCK;
            case WARN -> Material.PAPER;
            case KICK -> Material.LEATHER_BOOTS;
        };

        // Checked in order: an active, valid punishment is Activa; otherwise a set removal time
        // means Removida, and anything else is Expirada, so a removed punishment never shows as
        // expired.
        String statusStr = punishment.isActiveAndValid() ? "<green>Activa</green>" :
                (punishment.getRemovedAt() != null ? "<gold>Removida</gold>" : "<gray>Expirada</gray>");

        // Shows the length originally granted, not the time left: created at 10:00 and expiring at
        // 12:00 gives a two-hour span whatever the current time.
        String durationStr = punishment.isPermanent() ? "Permanente" :
                DurationFormatter.format(java.time.Duration.between(punishment.getCreatedAt(), punishment.getExpiresAt()), false);

        List<String> lore = new ArrayList<>();
        lore.add("<gray>Tipo:</gray> <yellow>" + punishment.getType().getDisplayName() + "</yellow>");
        lore.add("<gray>Estado:</gray> " + statusStr);
        lore.add("<gray>Staff:</gray> <white>" + punishment.getStaffName() + "</white>");
        lore.add("<gray>Razón:</gray> <white>" + punishment.getReason() + "</white>");
        lore.add("<gray>Fecha:</gray> <white>" + TimeUtil.format(punishment.getCreatedAt()) + "</white>");
        lore.add("<gray>Duración:</gray> <white>" + durationStr + "</white>");

        // Removal details appear only when a removal time exists, after a blank spacer line.
        if (punishment.getRemovedAt() != null)
        {
            lore.add("");
            lore.add("<gold>Removida por:</gold> <white>" + punishment.getRemovedByName() + "</white>");
            lore.add("<gold>Motivo retiro:</gold> <white>" + punishment.getRemoveReason() + "</white>");
        }

        ItemStack item = ItemUtil.createItem(
                mat,
                "<aqua><bold>" + punishment.getType().getDisplayName() + "</bold></aqua>",
                lore,
                null
        );

        setItem(slot, item);
    }

    @Override
    protected void renderNavigation()
    {
        super.renderNavigation();

        // Filtros dinámicos de tipo de sanción
        String filterName = filterType != null ? filterType.getDisplayName() : "Todos";
        ItemStack filterItem = ItemUtil.createItem(
                Material.HOPPER,
                "<aqua><bold>Filtro:</bold> <white>" + filterName + "</white></aqua>",
                List.of("<gray>Click para alternar tipo de sanción.</gray>"),
                null
        );
        // Slot 49 is the middle of the bottom row in a six-row, 54-slot inventory (5 × 9 + 4).
        setItem(49, filterItem, e ->
        {
            // Calcular siguiente filtro cíclico
            PunishmentType nextFilter = getNextFilter(filterType);
            // History is reloaded from page 1 under the new filter; the future may complete off
            // the server thread, so the new menu is built and opened inside a task scheduled on
            // the main thread, where Bukkit inventory work belongs.
            plugin.getPunishmentService().getHistory(targetUuid, nextFilter, 1, 21).thenAccept(hist ->
                    Bukkit.getScheduler().runTask(plugin, () ->
                            new PunishmentHistoryGui(plugin, player, targetUuid, targetName, nextFilter, hist, 1).open(player)
                    )
            );
        });
    }

    /**
     * Cycles null → BAN → IP_BAN → MUTE → WARN → KICK → null, so six clicks from the unfiltered
     * view bring it back to unfiltered.
     */
    private PunishmentType getNextFilter(PunishmentType current)
    {
        if (current == null) return PunishmentType.BAN;
        return switch (current)
        {
            case BAN -> PunishmentType.IP_BAN;
            case IP_BAN -> PunishmentType.MUTE;
            case MUTE -> PunishmentType.WARN;
            case WARN -> PunishmentType.KICK;
            case KICK -> null;
        };
    }

    /**
     * Back rebuilds the profile menu from the same target UUID and name rather than keeping a
     * reference to a previous menu.
     */
    @Override
    protected void onBack()
    {
        new PlayerProfileGui(plugin, player, targetUuid, targetName).open(player);
    }
}
