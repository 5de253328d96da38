/*
 * Adds, lists and removes staff notes from the console and from an op using the /sn alias.
 * Numbering carries on across senders, and lists show the newest note first. Both creation and
 * removal are expected in the staff log, with the note's number and text.
 */
package org.bralevan.axostaff.note;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StaffNoteTest {

    @Test
    void notesAreAddedListedAndRemovedByPlayersAndConsole(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            s.run("join Steve", "join Bob", "op Bob", "wait 5", "staffnote add Steve sospechoso de xray");
            s.expect("[console] AxoStaff » Nota #1 añadida a Steve.");
            // The alias takes the name in any case and reports it as Steve.
            s.run("as Bob /sn add steve otra nota");
            s.expect("[to Bob] AxoStaff » Nota #2 añadida a Steve.");
            s.run("as Bob /staffnote list Steve");
            String out = s.expect("#1] CONSOLE");
            // Newest first: note #2 is printed right before #1, each with its author and a
            // parenthesised detail.
            assertTrue(out.matches("(?s).*\\[to Bob] \\[#2] Bob \\([^)]+\\): otra nota\n\\[to Bob] \\[#1] CONSOLE \\([^)]+\\): sospechoso de xray.*"), out);

            s.run("staffnote remove 1");
            s.expect("[console] AxoStaff » Nota #1 de Steve eliminada.");
            // Removing #1 again fails, as does the never-issued #99 below.
            s.run("staffnote remove 1");
            s.expect("[console] AxoStaff » No existe la nota #1.");
            s.run("as Bob /staffnote remove 99");
            s.expect("[to Bob] AxoStaff » No existe la nota #99.");
            s.run("staffnote list Steve");
            out = s.expect("otra nota");
            assertFalse(out.contains("xray"), out);

            s.run("stafflogs");
            out = s.expect("STAFF_NOTE_REMOVED sobre Steve (Note #1 | sospechoso de xray)");
            assertTrue(out.contains("Bob STAFF_NOTE_CREATED sobre Steve (Note #2 | otra nota)"), out);
        }
    }
}
