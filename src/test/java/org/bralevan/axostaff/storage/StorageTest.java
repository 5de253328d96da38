/*
 * Checks persistence with SQLite and with MySQL: a ban survives a server restart in both. With
 * SQLite the public API also answers from the store, punish and unpunish change it, history
 * outlives a restart and address rows past retention are purged. Plug-in classes are reached by
 * reflection through the plug-in's class loader, and API calls run on the server's main thread
 * with any returned future awaited. The MySQL test needs a reachable database, taken from
 * environment variables or defaults, and drops the plug-in's tables first so migration starts from
 * nothing.
 */
package org.bralevan.axostaff.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bralevan.axostaff.TestServer;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageTest {

    /**
     * Offline-mode ids built as uuid below does, so the test can name players the server has
     * stored.
     */
    static final UUID STEVE = uuid("Steve"), ALEX = uuid("Alex");

    /**
     * Name-based UUID of "OfflinePlayer:" plus the name, the id an offline-mode server gives that
     * player.
     */
    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Bans Steve, then starts a new server on the same folder, where his login is refused; returns both outputs. */
    static String banSurvivesRestart(Path dir) throws Exception {
        String out;
        try (TestServer s = TestServer.start(dir)) {
            // Output runs until Steve's kick, and the extra wait gives the ban's write time before
            // the server closes.
            out = s.until("[kick Steve]", "join Steve", "wait 10", "ban Steve griefing") + s.run("wait 10");
        }
        // A new server on the same folder can only learn of the ban from the store.
        try (TestServer s = TestServer.start(dir)) {
            out += s.run("join Steve");
            assertTrue(out.contains("[kick Steve] AxoStaff\n\nHas sido baneado permanentemente.\nMotivo: griefing"), out);
        }
        return out;
    }

    @Test
    void sqliteKeepsBansAcrossRestartsAndApiAnswersFromTheStore(@TempDir Path dir) throws Exception {
        String out = banSurvivesRestart(dir);
        assertTrue(out.contains("Database connected using SQLITE."), out);
        Path db = dir.resolve("plugins/AxoStaff/axostaff.db");
        assertTrue(Files.isRegularFile(db));
        // 100 days back in epoch milliseconds: 100 × 24 × 60 × 60 × 1000 = 8,640,000,000, which
        // needs the long that 100L starts, as it exceeds the int range.
        long old = System.currentTimeMillis() - 100L * 24 * 60 * 60 * 1000;
        try (TestServer s = TestServer.start(dir)) {
            s.run("join Alex 10.0.0.7", "wait 10");
            // Steve's ban from the earlier runs is read back through the API.
            assertTrue((Boolean) api("isBanned", STEVE));
            assertEquals("griefing", reason(api("getActiveBan", STEVE)));
            assertFalse((Boolean) api("isMuted", ALEX));
            assertTrue((Boolean) api("punish", Bukkit.getConsoleSender(), ALEX, "Alex", type("MUTE"), Duration.ofHours(1), "spam", false));
            s.expect("[to Alex] AxoStaff » Has sido silenciado durante 59 minutos. Motivo: spam");
            assertTrue((Boolean) api("isMuted", ALEX));
            assertEquals("spam", reason(api("getActiveMute", ALEX)));
            assertTrue((Boolean) api("unpunish", Bukkit.getConsoleSender(), STEVE, "Steve", type("BAN"), "apelación"));
            assertFalse((Boolean) api("isBanned", STEVE));
            // A second unpunish finds no active ban and returns false.
            assertFalse((Boolean) api("unpunish", Bukkit.getConsoleSender(), STEVE, "Steve", type("BAN"), "otra vez"));
            s.run("wait 10");
            // Address rows older than alts.retention-days (90) go when the periodic purge runs.
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); Statement st = c.createStatement()) {
                // Bob's row goes straight into the database file, with both timestamps 100 days
                // old.
                st.executeUpdate("INSERT INTO axo_addresses (uuid, address, first_seen, last_seen) VALUES ('"
                        + uuid("Bob") + "', '10.0.0.9', " + old + ", " + old + ")");
            }
            // Alex's fresh address and Bob's inserted one are both present before the purge.
            assertTrue(addresses(db).containsAll(List.of("10.0.0.7", "10.0.0.9")));
            // The purge is started by hand through getAltService, then getHistoryService, instead
            // of waiting for its schedule.
            call(call(call(plugin(), "getAltService"), "getHistoryService"), "purgeOldRecords");
            s.run("wait 10");
            List<String> kept = addresses(db);
            assertTrue(kept.contains("10.0.0.7") && !kept.contains("10.0.0.9"), kept.toString());
        }
        // A third start checks that the unban, the mute and the history were stored, not only held
        // in memory.
        try (TestServer s = TestServer.start(dir)) {
            String after = s.run("join Steve", "wait 5");
            assertFalse(after.contains("[kick Steve]"), after);
            assertTrue((Boolean) api("isMuted", ALEX));
            // With no type given, Alex's history holds only the mute.
            List<?> history = (List<?>) api("getHistory", ALEX, null, 1, 10);
            assertEquals(1, history.size());
            assertEquals("spam", reason(Optional.of(history.get(0))));
            // Filtered to BAN, Steve's history still lists the lifted ban, exactly once.
            assertEquals(List.of("BAN"), ((List<?>) api("getHistory", STEVE, type("BAN"), 1, 10)).stream()
                    .map(p -> String.valueOf(call(p, "getType"))).toList());
        }
    }

    @Test
    void mysqlMigratesAndKeepsBansAcrossRestarts(@TempDir Path dir) throws Exception {
        // Each setting comes from the environment, falling back to the default when unset or
        // blank.
        String host = env("AXOSTAFF_DB_HOST", "localhost"), port = env("AXOSTAFF_DB_PORT", "3306"),
                user = env("AXOSTAFF_DB_USER", "axostaff"), password = env("AXOSTAFF_DB_PASSWORD", "axostaff"),
                name = env("AXOSTAFF_DB_NAME", "axostaff_test");
        try (Connection c = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + name, user, password);
             Statement st = c.createStatement()) {
            // Dropping every axo_ table makes the plug-in build its schema anew, so migration #1
            // must run.
            for (String table : List.of("schema_version", "players", "addresses", "punishments", "reports", "staff_notes", "audit_logs")) {
                st.execute("DROP TABLE IF EXISTS axo_" + table);
            }
        }
        // Starts from the bundled config and swaps in the storage type and each connection
        // setting; each replace needs the default text exactly, else that setting stays as it was.
        String config = new String(StorageTest.class.getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8)
                .replace("type: SQLITE", "type: MYSQL").replace("host: localhost", "host: " + host)
                .replace("port: 3306", "port: " + port).replace("database: axostaff", "database: " + name)
                .replace("username: root", "username: " + user).replace("password: \"\"", "password: \"" + password + "\"");
        TestServer.writeData(dir, "config.yml", config);
        String out = banSurvivesRestart(dir);
        assertTrue(out.contains("Database connected using MYSQL."), out);
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences:
        // migration #1 runs once over both starts and not again on restart.
        assertEquals(1, out.split("Database migration #1 applied successfully.", -1).length - 1, out);
        // No SQLite file is made when MySQL is chosen.
        assertFalse(Files.exists(dir.resolve("plugins/AxoStaff/axostaff.db")));
    }

    static String env(String key, String def) {
        String value = System.getenv(key);
        return value == null || value.isBlank() ? def : value;
    }

    static List<String> addresses(Path db) throws Exception {
        // Reads the table straight from the file, sorted so the list order is stable.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT address FROM axo_addresses ORDER BY address")) {
            List<String> list = new ArrayList<>();
            while (rs.next()) list.add(rs.getString(1));
            return list;
        }
    }

    static Plugin plugin() {
        return Bukkit.getPluginManager().getPlugin("AxoStaff");
    }

    static Object type(String name) throws Exception {
        // Looked up through the plug-in's class loader so the enum is the one the running plug-in
        // uses; an unknown name makes invoke throw.
        Class<?> type = plugin().getClass().getClassLoader().loadClass("org.bralevan.axostaff.punishment.model.PunishmentType");
        return type.getMethod("valueOf", String.class).invoke(null, name);
    }

    /** Calls AxoStaffAPI on the main thread, as a plug-in would, and waits for a returned future. */
    static Object api(String method, Object... args) throws Exception {
        Class<?> api = plugin().getClass().getClassLoader().loadClass("org.bralevan.axostaff.api.AxoStaffAPI");
        // Takes the first public method with that name and argument count, so overloads differing
        // only in parameter types are not told apart; invoke with a null target works only for
        // static methods.
        for (Method m : api.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return onMain(() -> m.invoke(null, args));
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * Schedules task on the main thread and blocks up to 5 seconds for it; a thrown error
     * completes the future exceptionally, so get rethrows it wrapped. A future result is awaited
     * too, up to another 5 seconds. Called from the main thread itself, it would block the task it
     * waits on until the timeout.
     */
    static Object onMain(Callable<Object> task) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        Bukkit.getScheduler().runTask(plugin(), () -> {
            try {
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        Object value = result.get(5, TimeUnit.SECONDS);
        return value instanceof CompletableFuture<?> future ? future.get(5, TimeUnit.SECONDS) : value;
    }

    /**
     * Calls a public no-argument method and rethrows reflection failures unchecked, so it can be
     * used inside lambdas such as the stream map above.
     */
    static Object call(Object target, String method) {
        try {
            return target.getClass().getMethod(method).invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Expects a present Optional; an empty one makes orElseThrow throw NoSuchElementException.
     */
    static String reason(Object punishment) {
        return (String) call(((Optional<?>) punishment).orElseThrow(), "getReason");
    }
}
