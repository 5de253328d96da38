/*
 * Checks that moderation events post webhook embeds, using a local HTTP server that stands in for
 * the webhook URL and records every JSON POST body. The default discord.yml is rewritten to point
 * at that server, then bans, unbans, mutes, warnings, reports, disconnects while frozen, IP
 * evasion and kicks are triggered. embed waits for each matching description. Finally warning
 * posts are disabled through a reload to show the per-event switch is honoured.
 */
package org.bralevan.axostaff.hook;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscordHookTest {

    /**
     * The HTTP server's handler thread adds bodies while the test thread iterates them, which a
     * copy-on-write list allows without a ConcurrentModificationException.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();

    /**
     * Scans every recorded body for an exact description field and waits one step between scans,
     * for up to 100 tries. It returns the first matching body so callers can check other fields of
     * that embed.
     */
    private String embed(TestServer s, String description) {
        for (int i = 0; i < 100; i++) {
            for (String body : bodies) {
                if (body.contains("\"description\":\"" + description + "\"")) return body;
            }
            s.run("wait 1");
        }
        return fail("No embed \"" + description + "\" in " + bodies);
    }

    @Test
    void embedsArePostedForEachModerationEvent(@TempDir Path dir) throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from getAddress to
        // build the hook URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/hook", ex -> {
            // Only JSON POSTs are recorded, but every request gets the same empty 204 reply.
            if (ex.getRequestMethod().equals("POST") && ex.getRequestHeaders().getFirst("Content-Type").equals("application/json")) {
                bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        http.start();
        // The text replace depends on the exact default lines "enabled: false" and an empty url.
        // If they change, nothing is replaced, the hook stays off and every embed wait fails.
        String discord = Files.readString(Path.of("src/main/resources/discord.yml"))
                .replace("enabled: false\n  url: \"\"", "enabled: true\n  url: \"http://127.0.0.1:" + http.getAddress().getPort() + "/hook\"");
        TestServer.writeData(dir, "discord.yml", discord);
        try (TestServer s = TestServer.start(dir)) {
            // Steve and Alex share an address for the later evasion alert, Bob is the operator who
            // freezes, and Steve gets the report permission.
            s.run("join Steve 10.0.0.5", "join Alex 10.0.0.5", "join Bob 10.0.0.9", "op Bob", "perm Steve axostaff.command.report", "wait 5");
            s.run("ban Alex 1d griefing");
            String ban = embed(s, "**Alex** ha sido baneado.");
            assertTrue(ban.contains("\"username\":\"AxoStaff Security\""), ban);
            assertTrue(ban.contains("\"title\":\"Baneo\""), ban);
            assertTrue(ban.contains("{\"name\":\"Staff\",\"value\":\"CONSOLE\",\"inline\":true}"), ban);
            assertTrue(ban.contains("{\"name\":\"Motivo\",\"value\":\"griefing\",\"inline\":false}"), ban);
            assertTrue(ban.contains("\"color\":15158332"), ban);

            s.run("unban Alex perdonado");
            assertTrue(embed(s, "**Alex**: Baneo retirado.").contains("\"value\":\"perdonado\""));
            s.run("mute Steve spam");
            embed(s, "**Steve** ha sido silenciado.");
            s.run("unmute Steve ok");
            embed(s, "**Steve** puede volver a hablar.");
            s.run("warn Steve aviso");
            embed(s, "**Steve** ha sido advertido.");
            s.run("as Steve /report Bob vuela");
            assertTrue(embed(s, "**Steve** ha reportado a **Bob**.").contains("\"title\":\"Reporte #1\""));
            // Steve quits while frozen by Bob. Besides the disconnect embed naming Bob, this also
            // yields a ban embed for Steve, which sets up the evasion alert when Alex rejoins from
            // the shared address.
            s.run("as Bob /freeze Steve", "quit Steve");
            assertTrue(embed(s, "**Steve** se ha desconectado estando congelado.").contains("\"value\":\"Bob\""));
            embed(s, "**Steve** ha sido baneado.");
            s.run("join Alex 10.0.0.5");
            embed(s, "**Alex** comparte IP con **Steve**, que está baneado.");
            s.run("kick Alex fuera");
            embed(s, "**Alex** ha sido expulsado.");

            // With warnings switched off and the config reloaded, the kick that follows the
            // warning acts as a marker. Once its embed arrives, the extra wait leaves room for a
            // stray warning embed to show up before the absence is asserted.
            TestServer.writeData(dir, "discord.yml", discord.replace("warns: true", "warns: false"));
            s.run("axostaff reload", "warn Bob aviso", "kick Bob fuera");
            embed(s, "**Bob** ha sido expulsado.");
            s.run("wait 10");
            assertFalse(bodies.toString().contains("**Bob** ha sido advertido."), bodies.toString());
        } finally {
            http.stop(0);
        }
    }
}
