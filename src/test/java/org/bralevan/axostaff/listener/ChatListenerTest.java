/*
 * Checks the chat listener. A muted player's messages are blocked with a reason and time left
 * until the mute expires or is lifted. Staff chat toggling reroutes an operator's plain chat to
 * staff only, and command spy relays other players' commands to the spying operator. until runs
 * the lines and waits for the given text.
 */
package org.bralevan.axostaff.listener;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatListenerTest {

    @Test
    void mutedPlayersSilencedUntilUnmuteOrExpiry(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            // Mod is an operator who sees public chat, and Steve gets a two-second temporary mute.
            s.until("silenciado por CONSOLE", "join Mod", "op Mod", "join Steve", "wait 10", "tempmute Steve 2s spam");
            String out = s.run("chat Steve hola", "wait 2");
            assertTrue(out.contains("[to Steve] AxoStaff » Estás silenciado. Motivo: spam Tiempo restante:"), out);
            assertFalse(out.contains("<Steve> hola"), out);
            // After the wait the two-second mute has lapsed, so Steve's chat reaches Mod again.
            s.until("[to Mod] <Steve> despues", "wait 50", "chat Steve despues");

            s.until("silenciado permanentemente por", "mute Steve insultos");
            out = s.run("chat Steve x", "wait 2");
            // A permanent mute shows "Permanente" as time left, and the message is still blocked.
            assertTrue(out.contains("Motivo: insultos Tiempo restante: Permanente") && !out.contains("<Steve> x"), out);
            s.until("Ya no estás silenciado.", "unmute Steve");
            s.until("[to Mod] <Steve> y", "chat Steve y");
        }
    }

    @Test
    void staffChatToggleAndCommandSpy(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            // With staff chat toggled on, Mod's plain message goes to the staff channel, which the
            // console and Mod see but Steve does not.
            String out = s.until("[console] [Staff] default Mod: secreto", "join Mod", "op Mod", "join Steve", "as Mod /staffchat", "chat Mod secreto");
            assertTrue(out.contains("[to Mod] [Staff] default Mod: secreto"), out);
            assertFalse(out.contains("[to Steve] [Staff]") || out.contains("<Mod> secreto"), out);
            // Toggling staff chat again sends Mod's chat publicly, so Steve receives it.
            s.until("[to Steve] <Mod> abierto", "as Mod /staffchat", "chat Mod abierto");

            out = s.run("as Mod /commandspy on", "as Steve /spawn", "as Mod /staffchat");
            assertTrue(out.contains("[to Mod] Command Spy activado.") && out.contains("[to Mod] [Spy] Steve: /spawn"), out);
            // Mod's own /staffchat command is not reported to him by the spy.
            assertFalse(out.contains("[Spy] Mod"), out);
            out = s.run("as Mod /commandspy off", "as Steve /home");
            // After turning spy off, Steve's next command produces no spy line.
            assertTrue(out.contains("[to Mod] Command Spy desactivado.") && !out.contains("[Spy]"), out);
        }
    }
}
