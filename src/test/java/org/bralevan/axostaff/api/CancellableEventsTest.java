/*
 * Checks that a listener outside the plug-in can cancel three of its events: punishment removal,
 * report creation and report resolution. A listener is attached by reflection to each event's
 * handler list and cancels whatever it receives. The test then tries all three actions and asserts
 * three cancellations in all. It also asserts that none of their success messages appeared and
 * that Tom is still muted.
 */
package org.bralevan.axostaff.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bralevan.axostaff.TestServer;
import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CancellableEventsTest {

    /** Cancels every event it is handed, as another plug-in listening to the API would. */
    public static final class Veto implements Listener {
        /**
         * Counts the cancellations, so the test can compare the total against the three vetoed
         * actions.
         */
        final AtomicInteger cancelled = new AtomicInteger();

        public void on(Event event) {
            ((Cancellable) event).setCancelled(true);
            cancelled.incrementAndGet();
        }
    }

    @Test
    void cancellingRemovalReportAndResolutionStopsThem(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            s.run("join Mod", "op Mod", "join Tom", "join Ana", "join Bea", "mute Tom 1h spam");
            // Report #1 is filed before the veto is attached, so a report exists to resolve later.
            // until waits for its asynchronous confirmation.
            s.until("Has reportado a Tom (#1)", "as Ana /report Tom vuela");

            // The plug-in's own event classes come from its class loader; the listener takes any event.
            Plugin plugin = Bukkit.getPluginManager().getPlugin("AxoStaff");
            Veto veto = new Veto();
            for (String name : List.of("PunishmentRemoveEvent", "ReportCreateEvent", "ReportResolveEvent")) {
                // getHandlerList is static, so it is invoked with a null receiver.
                Class<?> type = plugin.getClass().getClassLoader().loadClass("org.bralevan.axostaff.api.event." + name);
                ((HandlerList) type.getMethod("getHandlerList").invoke(null)).register(new RegisteredListener(veto,
                        Veto.class.getMethod("on", Event.class), EventPriority.NORMAL, plugin, false));
            }
            String out = s.run("unmute Tom apelación", "as Bea /report Tom hack", "as Mod /reports");
            // poll repeats look until the reports menu shows report #1 in slot 10. The clicks then
            // open that report and pick slot 21 toward resolving it. chat Tom shows that the mute
            // survived the vetoed unmute.
            out += s.poll("look Mod", "open 10: PLAYER_HEAD x1 \"Reporte #1\"") + s.run("click Mod 10", "click Mod 21", "wait 5",
                    "chat Tom hola");
            assertEquals(3, veto.cancelled.get(), out);
            assertFalse(out.contains("ya no está silenciado") || out.contains("Has reportado a Tom (#2)")
                    || out.contains("marcado como Resuelto"), out);
            assertTrue(out.contains("[to Tom] AxoStaff » Estás silenciado"), out);
        }
    }
}
