package org.bralevan.axostaff.bootstrap;

/**
 * Lifecycle management interface for AxoStaff subsystems.
 */
public interface Module {

    /**
     * Gets the internal module name.
     *
     * @return module identifier
     */
    String getName();

    /**
     * Enables the module.
     */
    void enable();

    /**
     * Disables the module.
     */
    void disable();

    /**
     * Reloads module configurations.
     */
    void reload();

    /**
     * Checks if the module is currently enabled.
     *
     * @return true if active
     */
    boolean isEnabled();
}
