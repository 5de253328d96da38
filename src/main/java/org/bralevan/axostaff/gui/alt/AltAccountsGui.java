/*
 * Shows the accounts linked to a target player as a six-row paged menu of heads, each with UUID,
 * last connection, online state and ban state taken from an AltResult. Clicking a head opens the
 * moderation profile of that linked account. The back button returns to the target's own profile
 * instead of closing the inventory.
 */
package org.bralevan.axostaff.gui.alt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.alt.AltResult;
import org.bralevan.axostaff.gui.PaginatedGui;
import org.bralevan.axostaff.gui.moderation.PlayerProfileGui;
import org.bralevan.axostaff.util.ItemUtil;
import org.bralevan.axostaff.util.TextUtil;
import org.bralevan.axostaff.util.TimeUtil;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AltAccountsGui extends PaginatedGui<AltResult> {

    private final AxoStaff plugin;
    private final UUID targetUuid;
    private final String targetName;

    public AltAccountsGui(AxoStaff plugin, Player viewer, UUID targetUuid, String targetName, List<AltResult> items, int page) {
        super(viewer, 6, TextUtil.parse("<gradient:#00C6FF:#0072FF><bold>Cuentas Asociadas</bold></gradient> <dark_gray>»</dark_gray> <gray>" + targetName + "</gray>"), items, page);
        this.plugin = plugin;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        // Drawing happens here, after plugin and the target fields are set, because the handlers
        // built in renderItem capture plugin.
        render();
    }

    @Override
    public void renderItem(int slot, AltResult alt) {
        List<String> lore = new ArrayList<>();
        lore.add("<gray>UUID:</gray> <white>" + alt.getUuid() + "</white>");
        lore.add("<gray>Última conexión:</gray> <white>" + TimeUtil.formatRelative(alt.getLastSeen()) + "</white>");
        lore.add("<gray>Estado conexión:</gray> " + (alt.isOnline() ? "<green>Online</green>" : "<red>Offline</red>"));
        // The ban reason is shown only for banned accounts.
        lore.add("<gray>Baneado:</gray> " + (alt.isBanned() ? "<red>Sí (" + alt.getBanReason() + ")</red>" : "<green>No</green>"));
        
        lore.add("");
        lore.add("<yellow>Click para abrir perfil de moderación.</yellow>");

        ItemStack head = ItemUtil.createPlayerHead(alt.getUuid(), alt.getName(), "<aqua><bold>" + alt.getName() + "</bold></aqua>", lore, null);
        // The handler opens the profile for the inherited viewer field player, not for the account
        // shown.
        setItem(slot, head, event -> {
            new PlayerProfileGui(plugin, player, alt.getUuid(), alt.getName()).open(player);
        });
    }

    @Override
    protected void onBack() {
        // Uses the stored target UUID and name, so back leads to the player whose accounts are
        // listed.
        new PlayerProfileGui(plugin, player, targetUuid, targetName).open(player);
    }
}
