/*
 * Drives the plugin's inventory menus end to end on a TestServer. It scripts joins, commands and
 * clicks as the operator Steve, then reads the rendered menu from his "look" output. The show
 * helper repeats that look with short waits until an expected text appears, so a click's result is
 * only checked once the menu has updated. slotOf then pulls a player's head slot out of that look
 * so the next click can target it. The tests walk the panel through a profile, punishment
 * categories, templates and confirmation, the history menu and its filters, online-list paging,
 * and the linked-accounts menu.
 */
package org.bralevan.axostaff.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuTest {

    /** Runs the lines, then looks at Steve until his open menu shows the text; returns the output and that look. */
    private static String show(TestServer server, String text, String... lines) {
        // The output of the scripted lines is kept so callers can assert on chat or kick messages
        // they produced, not only on the menu.
        StringBuilder out = new StringBuilder(server.run(lines));
        // The loop gives up after 100 looks, each followed by a one-step wait, so a menu that
        // never shows the text fails the test instead of hanging.
        for (int i = 0; i < 100; i++) {
            String look = server.run("look Steve");
            if (look.contains(text)) {
                // Only the matching look is appended whole, so the "open N:" lines in the result
                // describe the current menu and not an earlier one.
                return out + look;
            }
            // Lines starting with "[look" are stripped from the looks that did not match. Stale
            // menu snapshots would otherwise stay in the result and could make a later contains
            // check pass on an old menu, while messages printed meanwhile are still kept.
            out.append(look.replaceAll("(?m)^\\[look .*\n", "")).append(server.run("wait 1"));
        }
        // fail is generic and throws, so returning it satisfies the String return type. The
        // message adds a fresh look to show what the menu held at the end.
        return fail("Expected \"" + text + "\" in:\n" + out + server.run("look Steve"));
    }

    private static String slotOf(String look, String name) {
        // Captures the slot number of the one-item player head whose display name is exactly the
        // given name, as in "open 12: PLAYER_HEAD x1 \"Alex\"" giving "12".
        Matcher m = Pattern.compile("open (\\d+): PLAYER_HEAD x1 \"" + name + "\"").matcher(look);
        // The assertion fails with the whole look when the head is absent, so m.group(1) is never
        // reached without a match.
        assertTrue(m.find(), look);
        return m.group(1);
    }

    @Test
    void panelToPlayerProfileToCategoriesReasonsConfirmationAndPunishment(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // Alex joins from an address so that IP-dependent data exists for him, and the wait
            // lets join handling finish before the panel is opened.
            server.run("join Steve", "op Steve", "join Alex 10.0.0.5", "wait 10");
            String out = show(server, "open inventory \"AxoStaff » Panel\"", "as Steve /axostaff");
            out = show(server, "open inventory \"Jugadores Online\"", "click Steve 10");
            // Alex's head slot is read from the online list instead of being fixed, then the
            // profile is awaited by its "Banear Jugador" button.
            out = show(server, "Banear Jugador", "click Steve " + slotOf(out, "Alex"));
            assertTrue(out.contains("open inventory \"Moderando » Alex\""), out);

            out = show(server, "open inventory \"Categorías de Sanción\"", "click Steve 20");
            assertTrue(out.contains("open 13: WRITABLE_BOOK x1 \"Chat\""), out);
            show(server, "open inventory \"Plantillas » chat\"", "click Steve 13");
            // Waits for the confirmation lore that combines the template's type, reason and
            // 30-minute duration with the moderator's name.
            out = show(server, "Tipo: Silencio | Razón: Spam / Flood en chat | Duración: 30 minutos | Moderador: Steve", "click Steve 10");
            // a display slot: the click is cancelled, the item stays
            out = show(server, "open 13: PAPER", "click Steve 13");
            assertTrue(out.contains("cursor none"), out);
            // Slot 15 on the confirmation returns to the chat templates, and no "silenciado" text
            // proves that backing out applied no mute.
            out = show(server, "open inventory \"Plantillas » chat\"", "click Steve 15");
            assertFalse(out.contains("silenciado"), out);
            // Choosing the template again (10) and confirming (11) closes the menu, which is why
            // this waits for "open inventory none".
            out = show(server, "open inventory none", "click Steve 10", "click Steve 11");
            // The template said 30 minutes but the message says 29. The notice therefore reports
            // time still left, which is just under 30 by the time it is sent and is shown rounded
            // down.
            assertTrue(out.contains("[to Alex] AxoStaff » Has sido silenciado durante 29 minutos. Motivo: Spam / Flood en chat"), out);

            // A second route opens the profile directly by command instead of through the panel
            // and online list.
            show(server, "Banear Jugador", "as Steve /inspect Alex");
            show(server, "open 11: DIAMOND_SWORD x1 \"Hacks\"", "click Steve 19");
            show(server, "open inventory \"Plantillas » hacks\"", "click Steve 11");
            show(server, "Tipo: Baneo | Razón: Hacks / Ventajas desleales | Duración: 7 días", "click Steve 10");
            // Confirming closes the menu, so the click's own output is checked. The ban shows "6
            // días" against the template's "7 días" for the same rounding of remaining time.
            out = server.run("click Steve 11");
            assertTrue(out.contains("[to Steve] AxoStaff » Alex ha sido baneado por Steve durante 6 días"), out);
            assertTrue(out.contains("[kick Alex] AxoStaff\n\nHas sido baneado temporalmente.\nMotivo: Hacks / Ventajas desleales"), out);
        }
    }

    @Test
    void warnAndKickFromProfileThenHistoryWithFilterAndWarnings(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Steve", "op Steve", "join Alex", "wait 10");
            // Warning and kicking both run from the profile opened by /inspect. The kick confirms
            // at once with 22 then 11, with no template step in between.
            show(server, "Advertir Jugador", "as Steve /inspect Alex");
            show(server, "Tipo: Advertencia | Razón: Incumplimiento de normas | Duración: Permanente", "click Steve 21");
            // Slot 15 backs out of the warning confirmation to the profile, then the warning is
            // chosen and confirmed again.
            show(server, "Advertir Jugador", "click Steve 15");
            String out = server.run("click Steve 21", "click Steve 11");
            assertTrue(out.contains("[to Alex] AxoStaff » Has recibido una advertencia. Motivo: Incumplimiento de normas"), out);
            show(server, "Expulsar Jugador", "as Steve /inspect Alex");
            out = server.run("click Steve 22", "click Steve 11");
            assertTrue(out.contains("[kick Alex] AxoStaff\n\nHas sido expulsado del servidor."), out);
            // A console ban adds a third kind of record so the history holds a ban, a kick and a
            // warning.
            server.run("ban Alex 1d griefing");
            server.expect("Alex ha sido baneado por CONSOLE");

            out = show(server, "Filtro: Todos", "as Steve /history Alex");
            assertTrue(out.contains("open inventory \"Historial » Alex\""), out);
            assertTrue(out.contains("REDSTONE_BLOCK x1 \"Baneo\" [Tipo: Baneo | Estado: Activa | Staff: CONSOLE | Razón: griefing"), out);
            // A kick entry is present and slot 12 is filled, so the history lists at least three
            // records starting at slot 10.
            assertTrue(out.contains("LEATHER_BOOTS x1 \"Expulsión\"") && out.contains("open 12: "), out);
            assertTrue(out.contains("PAPER x1 \"Advertencia\" [Tipo: Advertencia | Estado: Activa | Staff: Steve"), out);
            out = show(server, "Filtro: Baneo", "click Steve 49");
            assertTrue(out.contains("open 10: REDSTONE_BLOCK") && !out.contains("open 11: "), out);
            show(server, "Filtro: Baneo por IP", "click Steve 49");
            out = show(server, "Filtro: Silencio", "click Steve 49");
            // No mute was issued, so the Silencio filter leaves slot 10 empty.
            assertFalse(out.contains("open 10: "), out);
            out = show(server, "Filtro: Advertencia", "click Steve 49");
            assertTrue(out.contains("open 10: PAPER x1 \"Advertencia\""), out);
            out = show(server, "Filtro: Expulsión", "click Steve 49");
            assertTrue(out.contains("open 10: LEATHER_BOOTS"), out);
            show(server, "Filtro: Todos", "click Steve 49");

            // The "kicks" argument opens the history already set to the Expulsión filter, showing
            // just the single kick.
            out = show(server, "Filtro: Expulsión", "as Steve /history Alex kicks");
            assertTrue(out.contains("open 10: LEATHER_BOOTS") && !out.contains("open 11: "), out);
            // /warnings opens the same history menu preset to the Advertencia filter.
            out = show(server, "Filtro: Advertencia", "as Steve /warnings Alex");
            assertTrue(out.contains("open 10: PAPER") && !out.contains("open 11: "), out);
            show(server, "Banear Jugador", "click Steve 45");
            show(server, "Filtro: Todos", "click Steve 29");

            // From the console the same commands print text summaries instead of opening menus.
            // expect returns the output gathered up to the awaited line.
            server.run("history Alex");
            assertTrue(server.expect("- Kicks: 1").contains("[console] - Baneos: 1"));
            server.run("warnings Alex");
            out = server.expect("Advertencias de Alex: 1");
            assertTrue(out.contains("[console] AxoStaff » Advertencias de Alex: 1"), out);
            // An unknown name gets a chat reply and no menu.
            server.run("as Steve /history Nobody");
            server.expect("[to Steve] AxoStaff » Jugador no encontrado.");
        }
    }

    @Test
    void onlinePlayersListTurnsPagesAndGoesBack(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // Steve plus 21 joined players gives 22 heads to list.
            server.run("join Steve", "op Steve");
            for (int i = 1; i <= 21; i++) {
                server.run("join P" + i);
            }
            server.run("as Steve /axostaff");
            // Slot 10 of the panel opens the online list. The next-page arrow at 50 is awaited
            // before page 1 is checked.
            String out = show(server, "open 50: ARROW", "click Steve 10");
            // Page 1 fills up to slot 34 and has no previous arrow at 48. With 22 players, page 1
            // holds 21 heads and the last one lands on page 2.
            assertTrue(out.contains("open 34: PLAYER_HEAD") && !out.contains("open 48: "), out);
            out = show(server, "open 48: ARROW", "click Steve 50");
            // Page 2 holds that one head at slot 10, has a previous arrow at 48, and has no next
            // arrow at 50 because no third page exists.
            assertTrue(out.contains("open 10: PLAYER_HEAD") && !out.contains("open 11: ") && !out.contains("open 50: "), out);
            // the emptied slot lost the button it had on page 1
            out = show(server, "open 48: ARROW", "click Steve 11");
            assertTrue(out.contains("open inventory \"Jugadores Online\""), out);
            // The previous arrow returns to page 1, which again fills to slot 34.
            out = show(server, "open 50: ARROW", "click Steve 48");
            assertTrue(out.contains("open 34: PLAYER_HEAD"), out);
            // Slot 45 returns from the list to the main panel, and slot 31 of the panel closes the
            // inventory.
            show(server, "open inventory \"AxoStaff » Panel\"", "click Steve 45");
            show(server, "open inventory none", "click Steve 31");
        }
    }

    @Test
    void altsMenuListsLinkedAccountsAndOpensTheirProfiles(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // Alex and Bob share an address while Steve joins without one, so only Bob links to
            // Alex. Bob is banned to show the ban in the alts lore.
            server.run("join Steve", "op Steve", "join Alex 10.0.0.5", "join Bob 10.0.0.5", "wait 10", "ban Bob 1d dupe");
            server.expect("Bob ha sido baneado");
            // The awaited lore "Baneado: Sí (dupe)" carries the ban reason of Bob.
            String out = show(server, "Baneado: Sí (dupe)", "as Steve /alts Alex");
            assertTrue(out.contains("open inventory \"Cuentas Asociadas » Alex\""), out);
            // The list omits Alex himself and Steve, who shares no address with him.
            assertFalse(out.contains("PLAYER_HEAD x1 \"Alex\"") || out.contains("\"Steve\""), out);
            out = show(server, "Banear Jugador", "click Steve " + slotOf(out, "Bob"));
            assertTrue(out.contains("open inventory \"Moderando » Bob\""), out);
            // Slot 30 of Bob's profile opens Bob's own alts, where Alex appears unbanned. Slot 45
            // then returns to Bob's profile.
            out = show(server, "Baneado: No", "click Steve 30");
            assertTrue(out.contains("open inventory \"Cuentas Asociadas » Bob\"") && out.contains("PLAYER_HEAD x1 \"Alex\""), out);
            show(server, "open inventory \"Moderando » Bob\"", "click Steve 45");

            // The console form prints the count of linked accounts and marks banned ones with
            // their reason.
            server.run("alts Alex");
            assertTrue(server.expect("(BANEADO: dupe)").contains("[console] Cuentas asociadas de Alex (1):"));
        }
    }
}
