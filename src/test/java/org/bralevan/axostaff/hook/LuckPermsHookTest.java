/*
 * Checks the permissions-plugin integration. Staff chat prefixes the sender's group name, and the
 * hierarchy rule uses group weights to decide who may punish whom, whether or not the target is
 * online. It then shows that turning hierarchy off in config.yml and reloading lifts that
 * restriction.
 */
package org.bralevan.axostaff.hook;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LuckPermsHookTest {

    @Test
    void staffChatShowsRankAndWeightsRulePunishments(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            // Each player gets the ban and staff chat permissions, so any refusal that follows
            // comes from the hierarchy.
            for (String name : new String[]{"Low", "High", "Mid"}) {
                s.run("join " + name, "perm " + name + " axostaff.command.ban", "perm " + name + " axostaff.command.staffchat");
            }
            // Low and High get groups with weights 20 and 80, while Mid stays in the default group
            // and Low and Mid also get the group.mod permission.
            s.run("wait 5", "lp Low helper 20", "lp High admin 80", "perm Low group.mod", "perm Mid group.mod");
            String out = s.run("as High /sc hola equipo", "as Mid /sc buenas");
            assertTrue(out.contains("[to Low] [Staff] admin High: hola equipo"), out);
            // Mid, with no group set, is shown with the rank "default".
            assertTrue(out.contains("[console] [Staff] default Mid: buenas"), out);

            // Low (weight 20) cannot ban High (weight 80).
            s.run("as Low /ban High abuso");
            s.expect("[to Low] AxoStaff » No puedes sancionar a ese jugador.");
            // High is offline when Mid tries, so the weight check also holds for offline targets.
            s.run("quit High", "as Mid /ban High abuso");
            s.expect("[to Mid] AxoStaff » No puedes sancionar a ese jugador.");
            s.run("as Mid /ban Low abuso");
            s.expect("Low ha sido baneado permanentemente por Mid");

            String config = Files.readString(Path.of("src/main/resources/config.yml"));
            // Hierarchy is switched off by rewriting the default config text, after which the same
            // ban by Mid on High succeeds.
            TestServer.writeData(dir, "config.yml", config.replace("hierarchy:\n  enabled: true", "hierarchy:\n  enabled: false"));
            s.run("axostaff reload", "as Mid /ban High abuso");
            s.expect("High ha sido baneado permanentemente por Mid");
        }
    }
}
