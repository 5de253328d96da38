package org.bralevan.axostaff;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.bukkit.standin.StandInServer;

/**
 * Starts the stand-in server with this plug-in in a scratch folder and drives it by console lines,
 * as an admin would.
 */
public final class TestServer implements AutoCloseable {

    private final Path dir;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final StandInServer server;
    private int mark;
    /** Where the output of the last run began; expect looks from there, as a line may finish its work itself. */
    private int runMark;

    private TestServer(Path dir) throws Exception {
        this.dir = dir;
        File plugin = new File(AxoStaff.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        this.server = StandInServer.start(dir.toFile(), List.of(plugin), new PrintStream(buffer, true, StandardCharsets.UTF_8));
    }

    public static TestServer start(Path dir) throws Exception {
        return new TestServer(dir);
    }

    /** Writes a file into the plug-in's data folder before the server starts. */
    public static void writeData(Path dir, String name, String text) throws Exception {
        Path file = dir.resolve("plugins/AxoStaff").resolve(name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /** Runs console lines and returns what the server printed since the last call. */
    public String run(String... lines) {
        int start = mark;
        for (String line : lines) {
            server.console(line);
        }
        String out = output();
        runMark = start;
        return out;
    }

    /** Waits up to five seconds for text to be printed (async work), returning all output since the last run. */
    public String expect(String text) {
        mark = runMark;
        for (int i = 0; i < 100; i++) {
            byte[] bytes = buffer.toByteArray();
            if (since(bytes).contains(text)) {
                return output(bytes);
            }
            server.console("wait 1");
        }
        String out = output(buffer.toByteArray());
        fail("Expected \"" + text + "\" in:\n" + out);
        return out;
    }

    /** Runs console lines, then waits for text printed by them or by the async work they started. */
    public String until(String text, String... lines) {
        run(lines);
        return expect(text);
    }

    /** Repeats a console line (e.g. look) until its output holds text reached by async work. */
    public String poll(String line, String text) {
        for (int i = 0; i < 50; i++) {
            String out = run("wait 2", line);
            if (out.contains(text)) {
                return out;
            }
        }
        return fail("Expected \"" + text + "\" from " + line);
    }

    private String since(byte[] bytes) {
        return new String(bytes, mark, bytes.length - mark, StandardCharsets.UTF_8);
    }

    private String output(byte[] bytes) {
        String out = since(bytes);
        mark = runMark = bytes.length;
        return out;
    }

    private String output() {
        return output(buffer.toByteArray());
    }

    public Path dir() {
        return dir;
    }

    @Override
    public void close() {
        server.stop();
        // Work the plug-in hands to the common pool while disabling ends before the folder goes.
        ForkJoinPool.commonPool().awaitQuiescence(5, TimeUnit.SECONDS);
    }
}
