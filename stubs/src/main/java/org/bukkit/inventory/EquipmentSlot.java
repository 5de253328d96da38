// Stand-in for the Paper API: the slots a player holds or wears items in.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
