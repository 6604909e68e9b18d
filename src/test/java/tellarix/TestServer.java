/*
 * A test fixture that first wipes the plugins and config folders, then boots a server through
 * Main.start(). It also runs a loopback HTTP host that answers each request path from the files
 * map and gives 404 for any other path. The constructor points the tellarix.extensions.url
 * property at that host, and close() stops the host and clears the property, so each test builds
 * one in setup and closes it afterwards. publish adds an entry to a shared JSON manifest and
 * serves both the manifest and the jar. run executes a console command and captures standard
 * output until the plug-in's workers finish and one tick passes.
 */
package tellarix;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import tellarix.compat.McCompat;

/**
 * The stand-in server started as {@link Main} starts it, with empty plugins/ and config/ folders,
 * its console, and an extension host on 127.0.0.1 that the property points at.
 */
public final class TestServer implements AutoCloseable {

    public final MinecraftServer server;
    /** What the host serves, by request path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final JsonObject manifest = new JsonObject();
    private final HttpServer http;

    public TestServer() throws Exception {
        for (String dir : new String[] {"plugins", "config"}) {
            if (Files.exists(Path.of(dir))) {
                try (Stream<Path> s = Files.walk(Path.of(dir))) {
                    // Reverse order deletes each file before its parent folder, since Files.delete
                    // fails on a folder that is not empty.
                    for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
                }
            }
        }
        server = Main.start();
        // Port 0 lets the system pick a free port; url() reads back the one it chose.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body; a 200 declares the exact byte count.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // Set only after http.start(), so the URL already answers when it is set.
        System.setProperty("tellarix.extensions.url", url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Types a line at the console, waits for the plug-in's workers, ticks once and returns what the console showed. */
    public String run(String line) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // Autoflush with UTF-8, so the captured text decodes the section signs and dashes in the
        // plug-in's messages.
        System.setOut(new PrintStream(shown, true, StandardCharsets.UTF_8));
        try {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
            // Joins each live thread whose name starts with TellaRix-, waiting up to 30 s for
            // each, so output from pull or update work done off the command thread is captured. A
            // worker that starts after this scan is not waited for.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().startsWith("TellaRix-")) t.join(30_000);
            }
            // The tick lets command effects that act on the next tick show before the test looks.
            // BotPlayerTest relies on this when it checks isUsingItem right after bot stop.
            server.tickServer();
        } finally {
            // Restored in finally, so a failing command does not leave standard output captured
            // for later tests.
            System.setOut(console);
        }
        return shown.toString(StandardCharsets.UTF_8);
    }

    /** Publishes the id's Paper build as id-paper-version.jar, with the given SHA-256, or the jar's own for null. */
    public String publish(String id, String version, byte[] jar, String sha256) throws Exception {
        String file = id + "-paper-" + version + ".jar";
        JsonObject build = new JsonObject();
        build.addProperty("file", file);
        // A given sha256 replaces the jar's real digest; ExtensionPullerTest passes one that
        // differs to force a mismatch.
        build.addProperty("sha256", sha256 != null ? sha256
                : HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(jar)));
        JsonObject paper = new JsonObject();
        paper.add(McCompat.MC_VERSION, build);
        JsonObject entry = new JsonObject();
        entry.addProperty("version", version);
        entry.addProperty("description", "the " + id + " add-on");
        entry.add("paper", paper);
        // Publishing an id again replaces its entry, and the manifest bytes are rebuilt on each
        // call, so /extensions.json lists every id published so far.
        manifest.add(id, entry);
        files.put("/extensions.json", manifest.toString().getBytes(StandardCharsets.UTF_8));
        files.put("/" + file, jar);
        return file;
    }

    /** A jar holding only the given plugin.yml. */
    public static byte[] jar(String pluginYml) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("plugin.yml"));
            zip.write(pluginYml.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Override
    public void close() {
        http.stop(0);
        System.clearProperty("tellarix.extensions.url");
    }
}
