// Stand-in for the Paper server: what the console and players share as command senders: operator status,
// permission attachments and printing what they receive.
package org.bukkit.standin;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

abstract class StandInSender implements CommandSender {
    protected final StandInServer server;
    private volatile boolean op;
    private final List<PermissionAttachment> attachments = new CopyOnWriteArrayList<>();
    private volatile Map<String, Boolean> effective = Map.of();

    StandInSender(StandInServer server) {
        this.server = server;
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Override
    public void sendMessage(String message) {
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }

    @Override
    public abstract void sendMessage(Component message);

    @Override
    public boolean isOp() { return op; }

    void setOp(boolean value) {
        op = value;
        recalculatePermissions();
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean value = effective.get(permission.toLowerCase(Locale.ROOT));
        return value != null ? value : server.permissionDefault(permission, isOp());
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        if (plugin != null && !plugin.isEnabled()) {
            throw new IllegalArgumentException(plugin.getName() + " is disabled; it cannot attach permissions");
        }
        PermissionAttachment attachment = new PermissionAttachment(plugin, this);
        attachments.add(attachment);
        recalculatePermissions();
        return attachment;
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        if (!attachments.remove(attachment)) {
            throw new IllegalArgumentException("That attachment is not on " + getName());
        }
        recalculatePermissions();
    }

    /** Rebuilds the node table from the attachments; a later attachment wins over an earlier one. */
    @Override
    public void recalculatePermissions() {
        Map<String, Boolean> nodes = new HashMap<>();
        for (PermissionAttachment attachment : attachments) {
            nodes.putAll(attachment.getPermissions());
        }
        effective = Map.copyOf(nodes);
    }

    List<PermissionAttachment> attachments() {
        return attachments;
    }
}
