// Stand-in for the Paper API: the particles the plug-in spawns (nothing is drawn in the stand-in).
package org.bukkit;

public enum Particle { PORTAL }
