/*
 * Lets staff pick a punishment template category for one target and punishment type. Categories
 * come from the punishment service. Each gets its display name and icon from the punishments
 * config and opens PunishmentReasonGui with that category's templates, carrying the target and
 * type along. A back button builds a new profile menu for the same player.
 */
package org.bralevan.axostaff.gui.moderation;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.gui.Gui;
import org.bralevan.axostaff.punishment.model.PunishmentTemplate;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bralevan.axostaff.util.ItemUtil;
import org.bralevan.axostaff.util.TextUtil;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PunishmentCategoryGui extends Gui {

    private final AxoStaff plugin;
    private final Player viewer;
    private final UUID targetUuid;
    private final String targetName;
    private final PunishmentType punishmentType;

    public PunishmentCategoryGui(AxoStaff plugin, Player viewer, UUID targetUuid, String targetName, PunishmentType punishmentType) {
        super(4, TextUtil.parse("<gradient:#00C6FF:#0072FF><bold>Categorías de Sanción</bold></gradient>"));
        this.plugin = plugin;
        this.viewer = viewer;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.punishmentType = punishmentType;

        setupCategories();
    }

    private void setupCategories() {
        Map<String, Map<String, PunishmentTemplate>> categories = plugin.getPunishmentService().getTemplatesByCategory();
        FileConfiguration config = plugin.getConfigManager().getPunishmentsConfig();

        // At most six categories fit, placed in these slots in the order the map yields them. With
        // eight categories, the break below leaves the seventh and eighth unshown.
        int[] slots = {11, 13, 15, 20, 22, 24};
        int index = 0;

        for (Map.Entry<String, Map<String, PunishmentTemplate>> entry : categories.entrySet()) {
            if (index >= slots.length) break;
            String catKey = entry.getKey();

            // A missing display-name key falls back to the raw category key, and Material.BOOK is
            // passed to matchMaterial as the fallback icon.
            String displayName = config.getString("categories." + catKey + ".display-name", catKey);
            Material icon = ItemUtil.matchMaterial(config.getString("categories." + catKey + ".icon"), Material.BOOK);

            ItemStack item = ItemUtil.createItem(icon, displayName,
                    List.of("<gray>Click para ver motivos y plantillas</gray>", "<gray>de esta categoría.</gray>"), null);

            int slot = slots[index++];
            // catKey and entry are fresh on each iteration, so each button opens its own
            // category's templates.
            setItem(slot, item, e -> {
                new PunishmentReasonGui(plugin, viewer, targetUuid, targetName, punishmentType, catKey, entry.getValue()).open(viewer);
            });
        }

        ItemStack backItem = ItemUtil.createItem(Material.ARROW, "<gray><bold>Volver</bold></gray>",
                List.of("<gray>Regresar al perfil.</gray>"), null);
        // The new PlayerProfileGui starts another profile lookup, so its items appear once that
        // lookup finishes.
        setItem(31, backItem, e -> new PlayerProfileGui(plugin, viewer, targetUuid, targetName).open(viewer));
    }
}
