package org.bralevan.axostaff.staff.mode;

import java.util.List;

import lombok.Getter;
import org.bukkit.Material;

/**
 * One configured staff-mode tool. materialOff is the look of a toggle item in its off state.
 */
@Getter
public class StaffItem {

    private final String id;
    private final int slot;
    private final Material material;
    private final Material materialOff;
    private final String displayName;
    private final List<String> lore;

    public StaffItem(String id, int slot, Material material, Material materialOff, String displayName, List<String> lore) {
        this.id = id;
        this.slot = slot;
        this.material = material;
        this.materialOff = materialOff;
        this.displayName = displayName;
        this.lore = lore;
    }
}
