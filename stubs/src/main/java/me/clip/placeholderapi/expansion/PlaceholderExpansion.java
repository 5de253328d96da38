/* Stand-in for PlaceholderAPI's PlaceholderExpansion: a named provider of %identifier_params%
   placeholders, answering them once registered. */
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered across reloads; this stand-in never reloads. */
    public boolean persist() {
        return false;
    }

    /** The value of params for the player, or null when unknown. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    public boolean register() {
        return PlaceholderAPI.register(this);
    }
}
