/*
 * Checks voice mutes through a denied voicechat.speak permission. The denial applies at once,
 * comes back after a rejoin, blocks a second mute, goes on unmute and lapses on expiry. A mute set
 * while the player is offline takes effect when they join.
 */
package org.bralevan.axostaff.staff;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VoiceMuteTest {

    /**
     * The permission line look prints while a voice mute is in force.
     */
    private static final String DENIED = "permission voicechat.speak false (AxoStaff)";

    /** Runs the lines, then waits for text the async work prints, returning all output. */
    @Test
    void voiceMuteDeniesSpeakNowAndAfterRejoinUntilUnmuteOrExpiry(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            s.until("[console] Voz silenciada para Steve.", "join Steve", "join Alex", "quit Alex", "join Bob", "wait 10",
                    "voicemute Steve 1h ruido");
            assertTrue(s.run("look Steve").contains("[look Steve] " + DENIED));
            assertTrue(s.run("quit Steve", "join Steve", "look Steve").contains("[look Steve] " + DENIED));
            s.until("[console] No se pudo silenciar la voz.", "voicemute Steve 2h");
            s.until("[console] Silencio de voz retirado.", "voiceunmute Steve");
            assertFalse(s.run("wait 1", "look Steve").contains(DENIED));
            s.until("[console] Ese jugador no tiene silencio de voz.", "voiceunmute Steve");

            // Alex left earlier, so this mute with no length is set on an offline player and must
            // apply once Alex joins.
            s.until("[console] Voz silenciada para Alex.", "voicemute Alex");
            assertTrue(s.run("join Alex", "look Alex").contains("[look Alex] " + DENIED));

            s.until("[console] Voz silenciada para Bob.", "voicemute Bob 1s");
            // The 1s mute runs out during the wait, so the rejoin brings no denial.
            assertFalse(s.run("wait 30", "quit Bob", "join Bob", "look Bob").contains(DENIED));
        }
    }
}
