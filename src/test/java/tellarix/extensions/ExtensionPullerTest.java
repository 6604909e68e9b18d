/*
 * Drives the /tellarix extensions commands end to end against TestServer's loopback host. Each
 * test starts a fresh server with empty plugins and config folders. It then publishes builds into
 * the served manifest or writes jars straight into plugins/, runs a console command, and checks
 * both the captured console text and the files left on disk. The cases cover listing, pulling with
 * checksum and id checks plus the pull count in the stats file, updating over an older build,
 * unloading by manifest entry or by plugin.yml dependency, and the order in which extension hosts
 * are tried.
 */
package tellarix.extensions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tellarix.TestServer;

class ExtensionPullerTest {

    private static final Path PLUGINS = Path.of("plugins");
    /**
     * A minimal plugin.yml that lists TellaRix under depend; the unload tests use it to mark a jar
     * as a TellaRix add-on.
     */
    private static final String ADDON = "name: ChestSort\ndepend: [TellaRix]\n";

    private TestServer t;

    @BeforeEach
    void start() throws Exception {
        t = new TestServer();
        // TestServer wipes plugins/, so the folder is recreated for tests that write jars straight
        // into it.
        Files.createDirectories(PLUGINS);
    }

    @AfterEach
    void stop() {
        t.close();
    }

    @Test
    void listNamesEveryPublishedIdWithItsVersionAndDescription() throws Exception {
        t.publish("chestsort", "1.2.0", TestServer.jar(ADDON), null);
        t.publish("mapview", "0.3.1", TestServer.jar(ADDON), null);
        String out = t.run("tellarix extensions list");
        // Each listed line reads the id, v and the version, a dash, then the description that
        // publish sets.
        assertTrue(out.contains("chestsort v1.2.0 \u2014 the chestsort add-on"), out);
        assertTrue(out.contains("mapview v0.3.1 \u2014 the mapview add-on"), out);
    }

    @Test
    void pullInstallsOnlyAVerifiedJarOfAValidId() throws Exception {
        byte[] jar = TestServer.jar(ADDON);
        String file = t.publish("chestsort", "1.2.0", jar, null);
        // The served jar is the same, but the declared checksum differs from its real SHA-256, so
        // this pull has to be refused.
        t.publish("forged", "1.0.0", jar, "0".repeat(64));

        String out = t.run("tellarix extensions pull chestsort");
        assertArrayEquals(jar, Files.readAllBytes(PLUGINS.resolve(file)), out);
        // Only chestsort's jar is listed, so the installed list was read after the pull, not from
        // before it.
        assertTrue(out.contains("Extensions installed: chestsort-paper-1.2.0.jar"), out);
        Properties stats = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of("config/tellarix-stats.properties"))) {
            stats.load(in);
        }
        // The count is 1 because TestServer wiped config/, so the stats file starts afresh.
        assertEquals("1", stats.getProperty("chestsort"));

        out = t.run("tellarix extensions pull forged");
        assertTrue(out.contains("Checksum mismatch on forged"), out);
        assertFalse(Files.exists(PLUGINS.resolve("forged-paper-1.0.0.jar")));
        // Neither the final jar nor a .part file may remain, so a rejected download leaves nothing
        // half-written behind.
        assertFalse(Files.exists(PLUGINS.resolve("forged-paper-1.0.0.jar.part")));

        // chest_sort is not published, and the refusal calls the name invalid rather than unknown.
        assertTrue(t.run("tellarix extensions pull chest_sort").contains("Invalid extension name"));
    }

    @Test
    void updateReplacesAnOlderBuildAndRetiresIt() throws Exception {
        // The older build exists only on disk; the manifest offers just 1.1.0.
        Files.write(PLUGINS.resolve("chestsort-paper-1.0.0.jar"), TestServer.jar(ADDON + "version: 1.0.0\n"));
        byte[] newer = TestServer.jar(ADDON + "version: 1.1.0\n");
        String file = t.publish("chestsort", "1.1.0", newer, null);

        String out = t.run("tellarix extensions update");
        assertTrue(out.contains("1 updated"), out);
        assertArrayEquals(newer, Files.readAllBytes(PLUGINS.resolve(file)));
        // The replaced build is removed, so the old and new chestsort jars are not left side by
        // side.
        assertFalse(Files.exists(PLUGINS.resolve("chestsort-paper-1.0.0.jar")));
    }

    @Test
    void unloadRemovesThePublishedJar() throws Exception {
        byte[] jar = TestServer.jar(ADDON);
        String file = t.publish("chestsort", "1.2.0", jar, null);
        Files.write(PLUGINS.resolve(file), jar);

        String out = t.run("tellarix extensions unload chestsort");
        assertTrue(out.contains("Removed chestsort-paper-1.2.0.jar"), out);
        assertFalse(Files.exists(PLUGINS.resolve(file)));
    }

    @Test
    void unloadWithoutAManifestEntryRemovesOnlyJarsThatDependOnTellaRix() throws Exception {
        // mapview is published but chestsort is not, so unloading chestsort has to decide from
        // each jar's plugin.yml.
        t.publish("mapview", "0.3.1", TestServer.jar(ADDON), null);
        Files.write(PLUGINS.resolve("chestsort-paper-1.0.0.jar"), TestServer.jar(ADDON));
        // A block-style depend list with TellaRix in second place still counts as depending on it.
        Files.write(PLUGINS.resolve("chestsort-paper-1.1.0.jar"), TestServer.jar("name: ChestSort\ndepend:\n  - Vault\n  - TellaRix\n"));
        // softdepend alone does not count, so this jar has to survive the unload.
        Files.write(PLUGINS.resolve("chestsort-paper-2.0.0.jar"), TestServer.jar("name: ChestSort\nsoftdepend: [TellaRix]\n"));

        t.run("tellarix extensions unload chestsort");
        assertFalse(Files.exists(PLUGINS.resolve("chestsort-paper-1.0.0.jar")));
        assertFalse(Files.exists(PLUGINS.resolve("chestsort-paper-1.1.0.jar")));
        assertTrue(Files.exists(PLUGINS.resolve("chestsort-paper-2.0.0.jar")));
    }

    @Test
    void hostsAreTriedPropertyFirstThenConfigAndTheOfflineWordingShowsWhenNoneAnswers() throws Exception {
        t.publish("chestsort", "1.2.0", TestServer.jar(ADDON), null);
        // A second manifest under /mirror/ on the same loopback host offers only mapview, so the
        // listed id shows which host answered.
        t.files.put("/mirror/extensions.json",
                "{\"mapview\": {\"version\": \"0.3.1\", \"paper\": {\"26.2\": {\"file\": \"mapview-paper-0.3.1.jar\"}}}}"
                        .getBytes(StandardCharsets.UTF_8));
        Path hosts = Path.of("config/tellarix-extensions.txt");
        // The hosts file holds a # comment line, then the mirror URL with a trailing slash.
        Files.writeString(hosts, "# mirror\n" + t.url() + "/mirror/\n");

        String out = t.run("tellarix extensions list");
        // The property's host answers first, so only chestsort appears even though the mirror is
        // configured.
        assertTrue(out.contains("Available: chestsort"), out);

        // Nothing is expected to listen on loopback port 1, so the list falls through to the
        // mirror in the config file.
        System.setProperty("tellarix.extensions.url", "http://127.0.0.1:1");
        out = t.run("tellarix extensions list");
        assertTrue(out.contains("Available: mapview"), out);

        // With the property's host dead and the hosts file empty, no host answers and the offline
        // wording appears.
        Files.writeString(hosts, "");
        out = t.run("tellarix extensions list");
        assertTrue(out.contains("No internet connection."), out);
    }
}
