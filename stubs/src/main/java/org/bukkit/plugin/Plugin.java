// Stand-in for the Paper API: a loaded plug-in.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

public interface Plugin {
    String getName();
    boolean isEnabled();
    Logger getLogger();
    File getDataFolder();
    PluginMeta getPluginMeta();
    /** A file bundled in the plug-in, or null. */
    InputStream getResource(String filename);
    /** Copies a bundled file into the data folder; IllegalArgumentException when the plug-in lacks it. */
    void saveResource(String resourcePath, boolean replace);
}
