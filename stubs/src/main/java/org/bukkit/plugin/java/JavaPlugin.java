// Stand-in for the Paper API: base class of a plug-in's main class. The stand-in server prepares the fields
// (name, data folder, meta) before it creates the instance.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    private final PluginMeta meta;
    private final File dataFolder;
    private final Logger logger;
    private boolean enabled;

    protected JavaPlugin() {
        // Paper throws IllegalStateException unless its plug-in class loader loaded the class;
        // this stub just reads the setup prepared beforehand.
        StandInServer.PluginSetup setup = StandInServer.pluginSetup();
        this.meta = setup.meta();
        this.dataFolder = setup.dataFolder();
        this.logger = setup.logger();
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Sets the state first, then runs onEnable or onDisable, so isEnabled() is already false inside onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override public final String getName() { return meta.getName(); }
    @Override public final boolean isEnabled() { return enabled; }
    @Override public final Logger getLogger() { return logger; }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final PluginMeta getPluginMeta() { return meta; }

    @Override
    public InputStream getResource(String filename) {
        try {
            URL url = getClass().getClassLoader().getResource(filename);
            if (url == null) {
                return null;
            }
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Keeps an existing copy unless replace is true. */
    @Override
    public void saveResource(String resourcePath, boolean replace) {
        // A null path throws NullPointerException here; Paper rejects a null or empty path with
        // IllegalArgumentException first.
        String path = resourcePath.replace('\\', '/');
        try (InputStream in = getResource(path)) {
            if (in == null) {
                throw new IllegalArgumentException(getName() + " bundles no " + path);
            }
            File out = new File(dataFolder, path);
            if (out.exists() && !replace) {
                logger.warning(out + " exists already; not replaced");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Copying " + path + " into the data folder failed: " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return meta.getName() + " v" + meta.getVersion();
    }
}
