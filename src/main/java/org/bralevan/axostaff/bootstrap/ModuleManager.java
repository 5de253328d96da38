package org.bralevan.axostaff.bootstrap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bralevan.axostaff.AxoStaff;

/**
 * Coordinates module lifecycle states during enable, disable, and reloads.
 */
public class ModuleManager {

    private final AxoStaff plugin;
    /**
     * LinkedHashMap keeps registration order, so modules are enabled, disabled and reloaded in the
     * order they were registered.
     */
    private final Map<String, Module> modules = new LinkedHashMap<>();

    public ModuleManager(AxoStaff plugin) {
        this.plugin = plugin;
    }

    /**
     * Registers a new module.
     *
     * @param module module instance
     */
    public void register(Module module) {
        // Keys are lower-cased, so getModule ignores case. A second module with the same name in
        // any case replaces the first but keeps its original position.
        modules.put(module.getName().toLowerCase(), module);
    }

    /**
     * Enables all registered modules.
     */
    public void enableAll() {
        for (Module module : modules.values()) {
            try {
                // An exception from one module is logged and the loop continues, so the remaining
                // modules still enable.
                module.enable();
                plugin.getLogger().info("[AxoStaff] Module enabled: " + module.getName());
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "[AxoStaff] Error enabling module " + module.getName() + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Disables all registered modules.
     */
    public void disableAll() {
        for (Module module : modules.values()) {
            try {
                // Only modules reporting enabled are disabled, so one that failed to enable is
                // skipped.
                if (module.isEnabled()) {
                    module.disable();
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "[AxoStaff] Error disabling module " + module.getName() + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Triggers reload hooks for all modules.
     */
    public void reloadAll() {
        for (Module module : modules.values()) {
            try {
                module.reload();
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "[AxoStaff] Error reloading module " + module.getName() + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Looks up a registered module.
     *
     * @param name module name
     * @return registered module, or null
     */
    public Module getModule(String name) {
        // A null name throws NullPointerException here.
        return modules.get(name.toLowerCase());
    }
}
