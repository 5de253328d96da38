/*
 * Base for inventory menus that spread a list over pages of 21 central slots. The constructor
 * fixes the list, page size and maxPage but does not draw; subclasses call render once their own
 * fields are set. render wipes the inventory and its click handlers, asks renderItem to fill each
 * slot of the current page, then adds the navigation buttons. Previous and next change page and
 * call render again, so item handlers must be registered inside renderItem to survive each redraw.
 * onBack closes the inventory unless a subclass overrides it.
 */
package org.bralevan.axostaff.gui;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bralevan.axostaff.util.ItemUtil;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class PaginatedGui<T> extends Gui {

    protected final Player player;
    protected final List<T> items;
    protected final int pageSize;
    protected int page;
    protected final int maxPage;

    // Slots por defecto para listas (zona central, sin bordes)
    protected static final int[] DEFAULT_SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34
    };

    public PaginatedGui(Player player, int rows, Component title, List<T> items, int page) {
        super(rows, title);
        this.player = player;
        // A null list becomes empty, so the page math and render never see null.
        this.items = items != null ? items : new ArrayList<>();
        this.pageSize = DEFAULT_SLOTS.length;
        // The page is only clamped from below: with 5 items, page 3 gives startIndex 42 and
        // endIndex 5, and no list items are drawn.
        this.page = Math.max(1, page);
        // Ceiling division: 22 items over 21 slots gives 2 pages, and an empty list still counts
        // as 1 page.
        this.maxPage = Math.max(1, (int) Math.ceil((double) this.items.size() / pageSize));
    }

    /**
     * Renderiza un elemento individual en una ranura específica.
     */
    public abstract void renderItem(int slot, T item);

    public void render() {
        // Both are cleared so a shorter page does not keep the items or handlers of the previous
        // one.
        inventory.clear();
        clickHandlers.clear();

        // Render list items
        int startIndex = (page - 1) * pageSize;
        // With 30 items on page 2, start is 21 and end is 30, so indexes 21–29 fill
        // DEFAULT_SLOTS[0..8], which are slots 10–16, 19 and 20.
        int endIndex = Math.min(startIndex + pageSize, items.size());

        for (int i = startIndex; i < endIndex; i++) {
            int slot = DEFAULT_SLOTS[i - startIndex];
            renderItem(slot, items.get(i));
        }

        // Navigation ribbons
        renderNavigation();
    }

    protected void renderNavigation() {
        // Slots de navegación según el tamaño del menú (6 filas u otro)
        int prevSlot = inventory.getSize() / 9 == 6 ? 48 : 18;
        int nextSlot = inventory.getSize() / 9 == 6 ? 50 : 26;
        int backSlot = inventory.getSize() / 9 == 6 ? 45 : 0;

        // Previous page
        if (page > 1) {
            ItemStack prevItem = ItemUtil.createItem(
                    Material.ARROW,
                    "<yellow><bold>« Página Anterior</bold></yellow>",
                    List.of("<gray>Página " + (page - 1) + "</gray>"),
                    null
            );
            // The handler changes page on this same instance and redraws the open inventory in
            // place.
            setItem(prevSlot, prevItem, event -> {
                page--;
                render();
            });
        }

        // Next page
        if (page < maxPage) {
            ItemStack nextItem = ItemUtil.createItem(
                    Material.ARROW,
                    "<yellow><bold>Página Siguiente »</bold></yellow>",
                    List.of("<gray>Página " + (page + 1) + "</gray>"),
                    null
            );
            setItem(nextSlot, nextItem, event -> {
                page++;
                render();
            });
        }

        // Back item
        ItemStack backItem = ItemUtil.createItem(
                Material.OAK_DOOR,
                "<gray><bold>Volver</bold></gray>",
                List.of("<gray>Regresar al menú anterior.</gray>"),
                null
        );
        // The back button is drawn on every page, whatever the page count.
        setItem(backSlot, backItem, event -> onBack());
    }

    /**
     * Se ejecuta al hacer clic en el botón de "Volver".
     */
    protected void onBack() {
        player.closeInventory();
    }
}
