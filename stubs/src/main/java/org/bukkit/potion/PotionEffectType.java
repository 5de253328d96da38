// Stand-in for the Paper API: the potion effect types the plug-in applies.
package org.bukkit.potion;

public enum PotionEffectType { SLOWNESS, JUMP_BOOST, BLINDNESS, DARKNESS }
