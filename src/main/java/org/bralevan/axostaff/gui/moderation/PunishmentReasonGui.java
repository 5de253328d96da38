/*
 * Shows up to fourteen punishment templates for a category in a four-row menu and turns a click
 * into a confirmation screen. setupReasons lays out each template as a paper item listing its
 * reason, base type and configured levels. Each item gets a handler that works out the level-1
 * duration and then opens ConfirmationGui, passing this menu along. A back arrow reopens the
 * category selection for the same target and punishment type.
 */
package org.bralevan.axostaff.gui.moderation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.gui.Gui;
import org.bralevan.axostaff.punishment.duration.DurationParser;
import org.bralevan.axostaff.punishment.model.PunishmentTemplate;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bralevan.axostaff.util.ItemUtil;
import org.bralevan.axostaff.util.TextUtil;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Menú de selección de plantilla de castigo/razón.
 */
public class PunishmentReasonGui extends Gui
{

    private final AxoStaff plugin;
    private final Player viewer;
    private final UUID targetUuid;
    private final String targetName;
    private final PunishmentType punishmentType;
    private final String category;
    /**
     * The iteration order of this map decides which templates fill the slots first and which are
     * left out after the fourteenth.
     */
    private final Map<String, PunishmentTemplate> templates;

    public PunishmentReasonGui(AxoStaff plugin, Player viewer,
                               UUID targetUuid, String targetName,
                               PunishmentType punishmentType, String category,
                               Map<String, PunishmentTemplate> templates)
    {
        super(4, TextUtil.parse("<gradient:#00C6FF:#0072FF><bold>Plantillas</bold></gradient> <dark_gray>\u00bb</dark_gray> <gray>" + category + "</gray>"));
        this.plugin = plugin;
        this.viewer = viewer;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.punishmentType = punishmentType;
        this.category = category;
        this.templates = templates;
        // Called last so the click handlers capture fields that are already assigned.
        setupReasons();
    }

    private void setupReasons()
    {
        // Columns 1–7 of zero-based rows 1 and 2, leaving the border columns empty: 10 = 9 + 1 and
        // 25 = 18 + 7.
        int[] slots = {10,11,12,13,14,15,16, 19,20,21,22,23,24,25};
        int index = 0;

        for (PunishmentTemplate template : templates.values())
        {
            // Templates beyond the fourteenth get no item and cannot be chosen from this menu.
            if (index >= slots.length) break; // máx 14 opciones

            List<String> lore = new ArrayList<>();
            lore.add("<gray>Razón:</gray> <white>" + template.getReason() + "</white>");
            lore.add("<gray>Tipo base:</gray> <yellow>" + template.getType().getDisplayName() + "</yellow>");
            lore.add("");
            lore.add("<yellow>Niveles configurados:</yellow>");
            // Every configured level is listed, but a click always applies level 1.
            for (Map.Entry<Integer, String> lvl : template.getLevels().entrySet())
            {
                lore.add(" <gray>• Nivel " + lvl.getKey() + ":</gray> <gold>" + lvl.getValue() + "</gold>");
            }
            lore.add("");
            lore.add("<yellow>Click para aplicar Nivel 1 (o confirmar).</yellow>");

            ItemStack item = ItemUtil.createItem(
                    Material.PAPER,
                    template.getDisplayName(),
                    lore,
                    null
            );

            int slot = slots[index++];
            setItem(slot, item, e ->
            {
                // Obtener duración del nivel 1
                String durStr = template.getDurationForLevel(1);
                // A level-1 string that fails to parse gives null here, and the next step then
                // treats the punishment as permanent.
                Duration dur = DurationParser.parse(durStr).orElse(null);
                // Permanent if the string itself is marked permanent or if parsing gave no
                // duration; for example, an unparseable string leads to dur = null and perm =
                // true.
                boolean perm = DurationParser.isPermanent(durStr) || dur == null;

                // A type chosen earlier overrides the template's own base type; the template
                // decides only when punishmentType is null.
                new ConfirmationGui(plugin, viewer, targetUuid, targetName,
                        punishmentType != null ? punishmentType : template.getType(),
                        dur, template.getReason(), perm, this).open(viewer);
            });
        }

        // Botón de Volver
        ItemStack backItem = ItemUtil.createItem(
                Material.ARROW,
                "<gray><bold>Volver</bold></gray>",
                List.of("<gray>Regresar a categorías.</gray>"),
                null
        );
        // Slot 31 is the middle of the bottom row in a 36-slot menu (3 × 9 + 4).
        setItem(31, backItem, e ->
        {
            new PunishmentCategoryGui(plugin, viewer, targetUuid, targetName, punishmentType).open(viewer);
        });
    }
}
