// Stand-in for the Paper API: the sounds the plug-in plays (players hear nothing in the stand-in).
package org.bukkit;

public enum Sound { ENTITY_ENDERMAN_TELEPORT }
