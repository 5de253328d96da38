// Stand-in for the Paper API: anything that can run commands and receive messages (console or player).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

public interface CommandSender extends Audience {
    /** Legacy text: section-sign colour codes are shown as colours, i.e. not printed. */
    void sendMessage(String message);

    String getName();

    boolean isOp();

    /**
     * A node set by an attachment has that value; any other node has the default a plug-in's plugin.yml declares for
     * it, else is granted to operators only.
     */
    boolean hasPermission(String permission);

    PermissionAttachment addAttachment(Plugin plugin);

    void removeAttachment(PermissionAttachment attachment);

    void recalculatePermissions();
}
