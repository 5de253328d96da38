/*
 * Outcome codes that a command's execute method returns after running.
 */
package org.bralevan.axostaff.command;

public enum CommandResult {
    SUCCESS,
    NO_PERMISSION,
    INVALID_ARGS,
    PLAYER_NOT_FOUND,
    ERROR
}
