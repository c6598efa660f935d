/*
 * Runs a StandInServer process in a test folder and lets tests type console lines and wait for
 * printed text. A reader thread appends all output to a shared buffer, and await moves a cursor
 * past each match so that later waits only see newer text. The static helpers prepare the folder
 * beforehand: server packs the compiled plug-in into plugins/, addon builds addon jars, and
 * setting edits Setting.yml.
 */
package cydelio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.standin.v1_0.StandInServer;

/** The stand-in server (stubs/) started in a folder of the test's, as an admin starts it, and typed at. */
final class StandIn implements AutoCloseable {
    private final Process process;
    private final Writer console;
    /**
     * StringBuffer is synchronized, so the reader thread can append while await searches.
     */
    private final StringBuffer output = new StringBuffer();
    private final Thread reader;
    /**
     * Index just past the last match; each await searches only text printed after it.
     */
    private int seen;

    StandIn(Path dir) throws Exception {
        // The classpath is the location holding Bukkit's class, which must also hold
        // StandInServer.
        String host = Path.of(Bukkit.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", host, StandInServer.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        console = new OutputStreamWriter(process.getOutputStream(), UTF_8);
        reader = new Thread(() -> {
            try (Reader in = new InputStreamReader(process.getInputStream(), UTF_8)) {
                // Characters are appended one at a time, so await can see a line before its
                // newline arrives.
                for (int c = in.read(); c != -1; c = in.read()) {output.append((char) c);}
            } catch (IOException ignored) {}
        });
        reader.start();
    }

    StandIn type(String line) throws IOException {
        console.write(line + "\n");
        console.flush();
        return this;
    }

    /** Waits until what was printed since the last match holds text, and returns it up to there. */
    String await(String text) throws InterruptedException {
        // Polls 300 times at 100 ms, about 30 seconds, before failing with all the unmatched
        // output.
        for (int i = 0; i < 300; i++) {
            int at = output.indexOf(text, seen);
            if (at >= 0) {
                String part = output.substring(seen, at + text.length());
                seen = at + text.length();
                return part;
            }
            Thread.sleep(100);
        }
        // fail always throws; its generic return type lets it stand as the method's result.
        return fail("'" + text + "' was not printed after:\n" + output.substring(seen));
    }

    /** Types stop and returns all that the server printed. */
    String stop() throws Exception {
        type("stop");
        // Waits for the process and then for the reader to reach the end of the stream, so the
        // returned text is complete.
        process.waitFor();
        reader.join();
        return output.toString();
    }

    @Override
    public void close() {process.destroyForcibly();}

    /** Makes dir a server folder whose plugins/ holds Cydelio, packed from the compiled classes. */
    static Path server(Path dir) throws IOException {
        // A TreeMap sorts the entries by name, which fixes their order in the jar.
        Map<String, byte[]> entries = new TreeMap<>();
        Path classes = Path.of("target/classes");
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {entries.put(classes.relativize(file).toString(), Files.readAllBytes(file));}
        }
        Files.createDirectories(dir.resolve("plugins"));
        Files.write(dir.resolve("plugins/Cydelio.jar"), jar(entries));
        return dir;
    }

    /** A jar of TestAddon with this plugin.yml (main cydelio.TestAddon, a command of the lower-case name) and addon.yml. */
    static byte[] addon(String name, String version, String pluginYml, String addonYml) throws IOException {
        Map<String, byte[]> entries = new TreeMap<>();
        // Each addon gets a command named after its lower-case name, and pluginYml is appended
        // after the generated lines.
        entries.put("plugin.yml", ("name: %s\nmain: cydelio.TestAddon\nversion: '%s'\ncommands: {%s: {}}\n%s")
                .formatted(name, version, name.toLowerCase(), pluginYml).getBytes(UTF_8));
        // A null addonYml leaves cydelio/addon.yml out of the jar.
        if (addonYml != null) {entries.put("cydelio/addon.yml", addonYml.getBytes(UTF_8));}
        // Every addon runs the same compiled TestAddon class.
        entries.put("cydelio/TestAddon.class", Files.readAllBytes(Path.of("target/test-classes/cydelio/TestAddon.class")));
        return jar(entries);
    }

    private static byte[] jar(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                jar.putNextEntry(new JarEntry(entry.getKey()));
                jar.write(entry.getValue());
            }
        }
        return bytes.toByteArray();
    }

    /** Replaces text in the folder's Setting.yml, which is first copied from the plug-in's default when missing. */
    static void setting(Path dir, String from, String to) throws IOException {
        Path file = dir.resolve("plugins/Cydelio/Setting.yml");
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            Files.copy(Path.of("src/main/resources/files/Setting.yml"), file);
        }
        String text = Files.readString(file);
        // The test fails if from is missing, so an edit is never silently skipped; every
        // occurrence is then replaced as plain text.
        assertTrue(text.contains(from), from);
        Files.writeString(file, text.replace(from, to));
    }
}
