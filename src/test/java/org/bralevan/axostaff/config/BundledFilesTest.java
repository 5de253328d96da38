/*
 * Runs the plug-in with its bundled config and language files and checks the exact texts sent to
 * players and console across many commands, menus and kick screens. start joins an op Admin, a
 * plain Steve and Alex from a fixed address. steps runs pairs of a console line and its expected
 * text, then fails if any tagged output line shows only a dotted lowercase key or an unfilled
 * {placeholder}. Other tests edit config.yml or the language file, either before start or followed
 * by a reload.
 */
package org.bralevan.axostaff.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BundledFilesTest {

    /** A message line that shows a lang key or an unfilled placeholder instead of a text. */
    static final Pattern RAW = Pattern.compile("(?m)^\\[(to|console|kick|title|subtitle|actionbar)\\b[^\\]]*\\] (AxoStaff » )?"
            + "([a-z0-9_-]+([.-][a-z0-9_-]+)+\\s*$|.*\\{[a-z_]+\\})");

    /**
     * wait 10 gives work started by the joins time to finish before a test issues commands.
     */
    static TestServer start(Path dir) throws Exception {
        TestServer s = TestServer.start(dir);
        s.run("join Admin", "op Admin", "join Steve", "join Alex 10.0.0.7", "wait 10");
        return s;
    }

    /** Runs each line and waits for its text; returns all output after checking it for raw keys. */
    static String steps(TestServer s, String... pairs) {
        StringBuilder out = new StringBuilder();
        // pairs alternates a console line with the text it must print. Because i steps by two, an
        // odd-length array fails with an index error.
        for (int i = 0; i < pairs.length; i += 2) {
            String o = s.run(pairs[i]);
            // expect is only called when the text is missing from the run's own output. An empty
            // expected text always matches, so such pairs just run the line.
            out.append(o).append(o.contains(pairs[i + 1]) ? "" : s.expect(pairs[i + 1]));
        }
        // The raw-key check runs once over the whole transcript, so a failure prints everything
        // the steps produced.
        assertFalse(RAW.matcher(out).find(), out.toString());
        return out.toString();
    }

    static String config(Path dir, String from, String to) throws Exception {
        String text = Files.readString(dir.resolve("plugins/AxoStaff/config.yml"));
        // Fails at once if the text to replace is absent from the generated config.yml, so an edit
        // can never quietly change nothing.
        assertTrue(text.contains(from), from);
        return text.replace(from, to);
    }

    /**
     * Walks through the permission, usage, lookup, reason, duration, self-target and rank
     * refusals, then the mute, warn, note, report, freeze, staff chat, staff mode, vanish and
     * command spy messages.
     */
    @Test
    void everyMessageComesFromTheLangFile(@TempDir Path dir) throws Exception {
        try (TestServer s = start(dir)) {
            // A one-hour tempmute is expected to read 59 minutes and the report cooldown 59 s,
            // because the time left is measured a moment after it starts.
            steps(s, "as Alex /ban Steve x", "[to Alex] AxoStaff » No tienes permiso para hacer esto.",
                    "staffmode", "[console] AxoStaff » Este comando sólo puede ejecutarse por jugadores.",
                    "ban", "[console] AxoStaff » Uso correcto: /ban <jugador> [duración] [razón] [-s]",
                    "ban Nobody x", "[console] AxoStaff » Jugador no encontrado.",
                    "ban Steve", "[console] AxoStaff » Debes indicar un motivo.",
                    "tempban Steve xx x", "[console] AxoStaff » Duración no válida. Ejemplos: 30m, 2h, 7d.",
                    "as Admin /ban Admin x", "[to Admin] AxoStaff » No puedes sancionarte a ti mismo.",
                    "perm Alex axostaff.command.ban true", "",
                    "as Alex /ban Admin x", "[to Alex] AxoStaff » No puedes sancionar a ese jugador.",
                    "mute Alex spam", "[to Alex] AxoStaff » Has sido silenciado permanentemente. Motivo: spam",
                    "chat Alex hola", "[to Alex] AxoStaff » Estás silenciado. Motivo: spam Tiempo restante: Permanente",
                    "mute Alex spam", "[console] AxoStaff » Ese jugador ya tiene una sanción activa de ese tipo.",
                    "unmute Alex", "[to Alex] AxoStaff » Ya no estás silenciado.",
                    "unmute Alex", "[console] AxoStaff » Ese jugador no tiene una sanción activa de ese tipo.",
                    "tempmute Alex 1h spam", "[console] AxoStaff » Alex ha sido silenciado por CONSOLE durante 59 minutos. Motivo: spam",
                    "warn Steve x", "[to Steve] AxoStaff » Has recibido una advertencia. Motivo: x",
                    "staffnote add Steve xray", "[console] AxoStaff » Nota #1 añadida a Steve.",
                    "staffnote remove 1", "[console] AxoStaff » Nota #1 de Steve eliminada.",
                    "staffnote remove 9", "[console] AxoStaff » No existe la nota #9.",
                    "perm Alex axostaff.command.report true", "",
                    "as Alex /report Steve xray", "[to Admin] AxoStaff » Reporte #1: Alex ha reportado a Steve: xray",
                    "as Alex /report Steve xray", "[to Alex] AxoStaff » Espera 59 s antes de volver a reportar.",
                    "as Admin /freeze Steve", "[to Steve] AxoStaff » Has sido congelado. Si te desconectas serás sancionado.",
                    "as Admin /freezechat Steve hola", "[to Steve] [Freeze] Admin » Steve: hola",
                    "as Admin /freeze Steve", "[to Admin] AxoStaff » Has descongelado a Steve.",
                    "perm Steve axostaff.bypass.freeze true", "",
                    "as Admin /freeze Steve", "[to Admin] AxoStaff » Ese jugador no puede ser afectado por este comando.",
                    "as Admin /staffchat", "[to Admin] AxoStaff » Chat de staff activado.",
                    "as Admin /staffchat", "[to Admin] AxoStaff » Chat de staff desactivado.",
                    "as Admin /sc hola", "[to Admin] [Staff] default Admin: hola",
                    "as Admin /staffmode", "[to Admin] AxoStaff » Modo staff activado.",
                    "move Admin 0.5 64 0.5 0 -90", "",
                    "use Admin left", "[actionbar Admin] No hay ningún bloque al alcance.",
                    "as Admin /staffmode", "[to Admin] AxoStaff » Modo staff desactivado.",
                    "as Admin /vanish", "[to Admin] AxoStaff » Ahora eres invisible.",
                    "as Admin /commandspy", "",
                    "as Alex /help", "[to Admin] [Spy] Alex: /help",
                    "axostaff reload", "[console] AxoStaff » Configuración recargada en ");
        }
    }

    /**
     * Checks the kick screens for a permanent ban, a rejoin while banned, a temporary ban, a kick
     * and an IP ban that refuses a new player from the banned address.
     */
    @Test
    void banKickAndIpBanScreens(@TempDir Path dir) throws Exception {
        try (TestServer s = start(dir)) {
            String ban = "AxoStaff\n\nHas sido baneado permanentemente.\nMotivo: griefing\nStaff: CONSOLE\n";
            steps(s, "ban Steve griefing", "[kick Steve] " + ban, "wait 5", "",
                    "join Steve", "[kick Steve] " + ban,
                    "join Bob 10.0.0.8", "", "wait 10", "",
                    "tempban Bob 2h spam", "[kick Bob] AxoStaff\n\nHas sido baneado temporalmente.\nMotivo: spam\nStaff: CONSOLE\nTiempo restante: 1 hora 59 minutos\n",
                    "kick Alex bye", "[kick Alex] AxoStaff\n\nHas sido expulsado del servidor.\nMotivo: bye\nStaff: CONSOLE\n",
                    "ipban 10.0.0.9 1d evading", "[console] AxoStaff » 10.0.0.9 ha sido baneado por IP por CONSOLE. Motivo: evading",
                    "join Carl 10.0.0.9", "[kick Carl] AxoStaff\n\nTu IP ha sido baneada.\nMotivo: evading\nDuración: 23 horas 59 minutos\n");
        }
    }

    /**
     * With the bundled config, the first two warnings only warn, and the third one mutes the
     * player for a time shown as 29 minutes with the accumulation reason.
     */
    @Test
    void theConfiguredCountOfWarningsMutesThePlayer(@TempDir Path dir) throws Exception {
        try (TestServer s = start(dir)) {
            String out = steps(s, "warn Alex uno", "[console] AxoStaff » Alex ha sido advertido por CONSOLE. Motivo: uno",
                    "wait 10", "", "warn Alex dos", "Motivo: dos", "wait 10", "");
            assertFalse(out.contains("silenciado"), out);
            steps(s, "warn Alex tres", "[to Alex] AxoStaff » Has sido silenciado durante 29 minutos. Motivo: Acumulación de advertencias",
                    "chat Alex hola", "[to Alex] AxoStaff » Estás silenciado. Motivo: Acumulación de advertencias");
        }
    }

    /**
     * Tab completion after the target lists the configured report reasons in order. A typed prefix
     * narrows the list without regard to case, so sp leaves only the spam reason.
     */
    @Test
    void reportReasonsCompleteTheReportCommand(@TempDir Path dir) throws Exception {
        try (TestServer s = start(dir)) {
            steps(s, "perm Alex axostaff.command.report true", "",
                    "tab Alex /report Steve ", "[tab Alex] Hacks / Ventajas Desleales, Spam / Flood en Chat, Insultos / Toxicidad, "
                            + "Griefing / Destrucción, Publicidad Ilegal, Aprovechamiento de Bugs, Comportamiento Sospechoso, Otro\n",
                    "tab Alex /report Steve sp", "[tab Alex] Spam / Flood en Chat\n");
        }
    }

    /**
     * Goes from Steve's inspection menu to the Hacks template, checks the level list shown in the
     * reason's lore, and then applies level 1.
     */
    @Test
    void menusOfferThePunishmentTemplates(@TempDir Path dir) throws Exception {
        try (TestServer s = start(dir)) {
            // Clicking 19 opens a menu with Hacks in slot 11, which opens the reason in slot 10.
            // The final click on 11 issues the level 1 ban of 7d, shown as 6 days 23 hours 59
            // minutes.
            steps(s, "as Admin /inspect Steve", "", "wait 10", "", "click Admin 19", "",
                    "look Admin", "[look Admin] open 11: DIAMOND_SWORD x1 \"Hacks\"",
                    "click Admin 11", "",
                    "look Admin", "[look Admin] open 10: PAPER x1 \"Hacks / Ventajas desleales\" [Razón: Hacks / Ventajas desleales | Tipo base: Baneo |  "
                            + "| Niveles configurados: |  • Nivel 1: 7d |  • Nivel 2: 30d |  • Nivel 3: permanent",
                    "click Admin 10", "", "click Admin 11",
                    "[console] AxoStaff » Steve ha sido baneado por Admin durante 6 días 23 horas 59 minutos. Motivo: Hacks / Ventajas desleales");
        }
    }

    /**
     * Staff mode fills slots 0, 1, 7 and 8 with the configured tools. Using the vanish dye turns
     * vanish off and swaps the dye to its off material, GRAY_DYE.
     */
    @Test
    void staffModeGivesTheConfiguredItems(@TempDir Path dir) throws Exception {
        try (TestServer s = start(dir)) {
            String look = steps(s, "as Admin /staffmode", "Modo staff activado.", "look Admin", "[look Admin] cannot see");
            for (String item : new String[] {
                    "0: COMPASS x1 \"Brújula\" [Click izquierdo: saltar al bloque apuntado. | Click derecho: atravesar paredes.]",
                    "1: CLOCK x1 \"Teletransporte aleatorio\" [Te lleva a un jugador al azar.]",
                    "7: CHEST x1 \"Inventarios\" [Ver el inventario de un jugador.]",
                    "8: LIME_DYE x1 \"Vanish\" [Click para activar o desactivar el vanish.]"}) {
                assertTrue(look.contains("[look Admin] inventory " + item), look);
            }
            // Staff mode is left and followed by a wait, so its exit work finishes before the
            // server stops.
            steps(s, "hold Admin 8", "", "use Admin right", "Ya no eres invisible.",
                    "look Admin", "[look Admin] inventory 8: GRAY_DYE x1 \"Vanish\"", "as Admin /staffmode", "desactivado", "wait 10", "");
        }
    }

    /**
     * Edits config.yml and the Spanish language file on disk while the server runs, then checks
     * that axostaff reload picks up the new first report reason, the new permission text and the
     * renamed compass.
     */
    @Test
    void reloadPicksUpEditedFiles(@TempDir Path dir) throws Exception {
        try (TestServer s = start(dir)) {
            TestServer.writeData(dir, "config.yml", config(dir, "    - \"Hacks / Ventajas Desleales\"\n", "    - \"Xray\"\n")
                    .replace("<bold>Brújula</bold>", "<bold>Radar</bold>"));
            Path lang = dir.resolve("plugins/AxoStaff/lang/es_ES.yml");
            Files.writeString(lang, Files.readString(lang).replace("No tienes permiso para hacer esto.", "Sin permiso."));
            steps(s, "axostaff reload", "[console] AxoStaff » Configuración recargada en ",
                    "perm Alex axostaff.command.report true", "",
                    "tab Alex /report Steve ", "[tab Alex] Xray, Spam / Flood en Chat,",
                    "as Alex /ban Steve x", "[to Alex] AxoStaff » Sin permiso.",
                    "as Admin /staffmode", "", "look Admin", "[look Admin] inventory 0: COMPASS x1 \"Radar\"",
                    "as Admin /staffmode", "desactivado", "wait 10", "");
        }
    }

    /**
     * The config is written with language en_US before the first start, so the first load already
     * uses the English texts.
     */
    @Test
    void englishLanguageSwitchesTheTexts(@TempDir Path dir) throws Exception {
        // The config is read from the test class path, since the data folder holds no config.yml
        // before the server first starts.
        String config = new String(BundledFilesTest.class.getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
        TestServer.writeData(dir, "config.yml", config.replace("language: es_ES", "language: en_US"));
        try (TestServer s = start(dir)) {
            steps(s, "as Alex /ban Steve x", "[to Alex] AxoStaff » You don't have permission to do this.",
                    "ban Steve griefing", "[kick Steve] AxoStaff\n\nYou have been permanently banned.\nReason: griefing\n",
                    "as Admin /vanish", "[to Admin] AxoStaff » You are now vanished.");
        }
    }
}
