/*
 * Covers player reports from the /report command through the staff menus. A report notifies online
 * staff and the reporter, appears in the active reports list, and leaves that list once resolved
 * or dismissed from its details menu. Report numbers count up from 1, and the list is read with
 * poll because the menu opens after asynchronous work.
 */
package org.bralevan.axostaff.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportMenuTest {

    @Test
    void reportThenResolveAndDismissFromTheMenus(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // Alex and Bob are not operators: reporting is for every player.
            server.run("join Steve", "join Alex", "join Bob", "op Steve", "wait 20");
            // The target name differs from "Alex" only in case and is still refused, so the
            // self-report check ignores case.
            String out = server.run("as Alex /report alex hacks");
            assertTrue(out.contains("[to Alex] AxoStaff » No puedes reportarte a ti mismo."), out);

            server.run("as Alex /report Bob vuela por el mapa");
            // Only Steve, the operator, gets the staff notice, while Alex gets his own
            // confirmation with the assigned number.
            out = server.expect("[to Steve] AxoStaff » Reporte #1: Alex ha reportado a Bob: vuela por el mapa");
            assertTrue(out.contains("[to Alex] AxoStaff » Has reportado a Bob (#1): vuela por el mapa"), out);
            server.run("as Bob /report Alex insultos");
            server.expect("Has reportado a Alex (#2)");

            server.run("as Steve /reports");
            // Report #1 sits at slot 11 because #2 takes slot 10, so the newest report is listed
            // first.
            out = server.poll("look Steve", "open 11: PLAYER_HEAD");
            assertTrue(out.contains("open inventory \"Reportes Activos\" (54 slots)"), out);
            assertTrue(out.contains("open 11: PLAYER_HEAD x1 \"Reporte #1\" [ID: #1 | Acusado: Bob | Denunciante: Alex"), out);

            out = server.run("click Steve 11", "look Steve");
            assertTrue(out.contains("open inventory \"Detalles de Reporte » #1\" (36 slots)"), out);
            assertTrue(out.contains("Razón: vuela por el mapa"), out);
            // Slot 21 of the details menu marks the report resolved, after which the active list
            // reopens with #1 gone and #2 at slot 10.
            server.run("click Steve 21");
            server.expect("[to Steve] AxoStaff » Reporte #1 de Bob marcado como Resuelto.");
            out = server.poll("look Steve", "open inventory \"Reportes Activos\"");
            assertTrue(out.contains("open 10: PLAYER_HEAD x1 \"Reporte #2\""), out);
            assertFalse(out.contains("Reporte #1"), out);

            // Slot 10 opens report #2 and slot 23 of its details dismisses it, leaving no heads in
            // the list.
            server.run("click Steve 10", "click Steve 23");
            server.expect("[to Steve] AxoStaff » Reporte #2 de Alex marcado como Descartado.");
            out = server.poll("look Steve", "open inventory \"Reportes Activos\"");
            assertFalse(out.contains("PLAYER_HEAD"), out);
        }
    }

    /** Looks at the player until the text shows (menus opened by async work), up to five seconds. */}
