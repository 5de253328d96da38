// Stand-in for the Paper API: an event whose outcome a listener may call off.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
