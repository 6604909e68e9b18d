package tellarix.extensions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tellarix.compat.McCompat;
import tellarix.i18n.VexText;

/**
 * Opt-in extension puller. Runs only when a player uses
 * <code>/tellarix extensions pull|list|update|unload</code>.
 *
 * The puller resolves a LIST of hosts and uses the first one that answers the manifest. Each host
 * serves the same <code>extensions.json</code> and jars, so losing one is invisible.
 *
 * Every downloaded jar is checked against the SHA-256 published in the manifest before it is
 * written to disk.
 */
public final class ExtensionPuller {

    private static final Logger LOGGER = LoggerFactory.getLogger("TellaRix-Extensions");

    /** Hosts to try in order, until one answers the manifest. */
    private static final String[] DEFAULT_BASES = {
        "https://mods.host.example/tellarix-extensions",
    };

    private static final String MANIFEST = "/extensions.json";
    /** Host list file, one per line, tried in order BEFORE the defaults. */
    private static final String CONFIG_FILE = "config/tellarix-extensions.txt";
    /**
     * The id is 1 to 32 characters of lowercase letters, digits and '-', and cannot start with
     * '-'. It is later spliced into file-name patterns.
     */
    private static final Pattern SAFE_ID = Pattern.compile("[a-z0-9][a-z0-9-]{0,31}");
    /**
     * 64 MiB, which is 67,108,864 bytes.
     */
    private static final long MAX_BYTES = 64L * 1024 * 1024;
    /**
     * A whole-request timeout, separate from the 10-second connect timeout below.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(20);

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    /**
     * Shared by pull, unload and update so only one of them touches the extensions folder at a
     * time. It is cleared in each worker's finally. list never sets it.
     */
    private static volatile boolean busy = false;

    private ExtensionPuller() {}

    /**
     * The candidate hosts, in order, de-duplicated. The scheme check ({@code https://}, or
     * {@code http://} to a loopback/private address) happens later in {@link #allowedTransport}.
     */
    public static List<String> baseUrls() {
        List<String> out = new ArrayList<>();
        // Startup property first, then the server config, then the built-ins.
        String prop = System.getProperty("tellarix.extensions.url", "").trim();
        if (!prop.isEmpty()) {
            addHost(out, prop);
        }
        for (String s : readConfiguredUrls()) {
            addHost(out, s);
        }
        for (String s : DEFAULT_BASES) {
            addHost(out, s);
        }
        return out;
    }

    private static void addHost(List<String> out, String raw) {
        String v = raw.trim();
        while (v.endsWith("/")) {
            v = v.substring(0, v.length() - 1);
        }
        // The first occurrence wins, so a host named by the property keeps its priority even if it
        // also appears in the config or the defaults.
        if (!v.isEmpty() && !out.contains(v)) {
            out.add(v);
        }
    }

    private static List<String> readConfiguredUrls() {
        List<String> out = new ArrayList<>();
        try {
            java.nio.file.Path f = java.nio.file.Path.of(CONFIG_FILE);
            if (!java.nio.file.Files.isRegularFile(f)) {
                return out;
            }
            for (String line : java.nio.file.Files.readAllLines(f)) {
                String s = line.trim();
                if (!s.isEmpty() && !s.startsWith("#")) {
                    out.add(s);
                }
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    /** https always; http only to a private/loopback host (LAN, Tailscale, localhost). */
    private static boolean allowedTransport(String base) {
        if (base.startsWith("https://")) return true;
        if (!base.startsWith("http://")) return false;
        try {
            // getHost gives IPv6 literals in brackets, so they match none of the prefixes below.
            String host = java.net.URI.create(base).getHost();
            if (host == null) return false;
            if (host.equals("localhost") || host.startsWith("127.")) return true;
            if (host.startsWith("10.") || host.startsWith("192.168.")) return true;
            if (host.startsWith("172.")) {
                int second = Integer.parseInt(host.split("\\.")[1]);
                if (second >= 16 && second <= 31) return true;
            }
            // Tailscale CGNAT range 100.64.0.0/10
            if (host.startsWith("100.")) {
                int second = Integer.parseInt(host.split("\\.")[1]);
                return second >= 64 && second <= 127;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Write the default host list, overwriting whatever is there, so the shipped list always takes
     * effect. A permanent custom host belongs in the {@code tellarix.extensions.url} system property.
     */
    public static void ensureConfig() {
        try {
            java.nio.file.Path f = java.nio.file.Path.of(CONFIG_FILE);
            java.nio.file.Files.createDirectories(f.getParent());
            StringBuilder sb = new StringBuilder();
            sb.append("# Where /tellarix extensions pulls add-ons from.\n");
            sb.append("# One host per line, tried top to bottom until one answers.\n");
            sb.append("# Plain http:// is allowed only for private/LAN/Tailscale addresses.\n");
            sb.append("#\n");
            sb.append("# THIS FILE IS REGENERATED EVERY SERVER START - edits here are lost.\n");
            sb.append("# For a permanent custom host use: -Dtellarix.extensions.url=https://your.host\n");
            // Host lines use the platform line separator. readAllLines accepts either kind.
            for (String s : DEFAULT_BASES) sb.append(s).append(System.lineSeparator());
            java.nio.file.Files.writeString(f, sb.toString());
            LOGGER.info("[Extensions] host list reset to {} default host(s)", DEFAULT_BASES.length);
        } catch (Exception e) {
            LOGGER.debug("[Extensions] couldn't write {}: {}", CONFIG_FILE, e.toString());
        }
    }

    /**
     * Download and install an extension. Returns 1 if a request was accepted, 0 if refused up front.
     * The network work and the install run on a helper thread so the command never blocks the server
     * tick; messages are marshalled back onto the server thread.
     */
    public static int pull(CommandSourceStack src, String rawId) {
        // supported() has already sent the refusal.
        if (!supported(src)) return 0;
        MinecraftServer server = src.getServer();

        // Lowercased before validation, so "ChestSort" is accepted as "chestsort".
        final String id = rawId.toLowerCase(Locale.ROOT);
        if (!SAFE_ID.matcher(id).matches()) {
            src.sendFailure(VexText.literal("[TellaRix] Invalid extension name."));
            return 0;
        }
        if (busy) {
            src.sendFailure(VexText.literal("[TellaRix] Another download is already running."));
            return 0;
        }
        // Set before the worker starts. Only the worker's finally clears it, including when
        // resolveHost returns null.
        busy = true;

        say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a77Scanning for \u00a7f" + id + "\u00a77\u2026");
        // The worker is a daemon so a download still in flight does not keep the JVM alive at
        // shutdown.
        Thread worker = new Thread(() -> {
            try {
                Resolved r = resolveHost(server, src);
                // A null result means resolveHost has already told the player why.
                if (r != null) runPull(server, src, r, id);
            } catch (Exception e) {
                offlineOrError(server, src, e);
            } finally {
                busy = false;
            }
        }, "TellaRix-ExtensionPull");
        worker.setDaemon(true);
        worker.start();
        return 1;
    }

    /**
     * <code>/tellarix extensions unload &lt;id&gt;</code> — remove a pulled-in extension's jar from
     * the mods folder. Finds it by the published filename (so versioned jars like
     * <code>chestsort-1.3.0.jar</code> still match an id), then falls back to plain
     * <code>&lt;id&gt;-*.jar</code> patterns. Deletes directly, or renames to <code>.old</code> if
     * the OS holds the file open. A jar that's already running can't be truly unloaded — that
     * needs a restart, which we say plainly instead of pretending otherwise.
     */
    public static int unload(CommandSourceStack src, String rawId) {
        if (!supported(src)) return 0;
        MinecraftServer server = src.getServer();
        final String id = rawId.toLowerCase(Locale.ROOT);
        if (!SAFE_ID.matcher(id).matches()) {
            src.sendFailure(VexText.literal("[TellaRix] Invalid extension name."));
            return 0;
        }
        if (busy) {
            src.sendFailure(VexText.literal("[TellaRix] Another extension task is already running."));
            return 0;
        }
        busy = true;

        Thread worker = new Thread(() -> {
            try {
                java.nio.file.Path mods = tellarix.platform.Platform.get().extensionsDir();
                List<java.nio.file.Path> found = new ArrayList<>();

                // 1) Match by the PUBLISHED filename, so versioned jars like chestsort-1.3.0.jar are
                //    found even though they don't literally start with "chestsort-". Best-effort:
                //    if the manifest can't be read (offline), fall back to the name pattern below.
                String publishedFile = null;
                try {
                    // Quiet mode returns null with no chat message when every host fails, so
                    // unload falls through to the name pattern.
                    Resolved r = resolveHost(server, src, true);
                    if (r != null && r.manifest.has(id)) {
                        JsonObject e = r.manifest.getAsJsonObject(id);
                        if (e.has("file")) publishedFile = e.get("file").getAsString();
                    }
                } catch (Exception ignored) {
                }
                // Without a published name, found stays empty and only the pattern fallback below
                // can find jars.
                if (publishedFile != null) {
                    found.addAll(findInstalled(mods, publishedFile));
                }

                // 2) Name-pattern fallback for jars we can't map to a published name.
                if (found.isEmpty()) {
                    String prefix = isPaper() ? id + "-paper" : id; // Paper artifacts are <id>-paper-<version>.jar
                    // The "-0.jar" suffix is never matched literally. It only gives findInstalled
                    // a last dash, so its stem becomes prefix plus "-". For id "chestsort" the
                    // stem is "chestsort-", or "chestsort-paper-" on Paper.
                    for (java.nio.file.Path p : findInstalled(mods, prefix + "-0.jar")) {
                        String n = p.getFileName().toString();
                        // The stem found above is always prefix plus "-", so this index is the
                        // first character after that dash, and it always exists because the name
                        // also ends in ".jar". Requiring a digit there keeps "chestsort-1.3.0.jar"
                        // and drops "chestsort-extra.jar".
                        if (Character.isDigit(n.charAt(prefix.length() + 1)) && isTellaRixAddon(p)) {
                            found.add(p);
                        }
                    }
                }

                if (found.isEmpty()) {
                    say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a77Nothing installed matching \u00a7f" + id + "\u00a77.");
                    return;
                }

                int removed = 0;
                for (java.nio.file.Path p : found) {
                    String name = p.getFileName().toString();
                    try {
                        java.nio.file.Files.delete(p);
                        removed++;
                        tellarix.extensions.ExtensionNotice.invalidate();
                        say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7aRemoved \u00a7f" + name);
                        LOGGER.info("[Extensions] unloaded {}", name);
                    } catch (Exception e) {
                        try {
                            // The ".old" name no longer ends in ".jar", so later scans ignore it.
                            // REPLACE_EXISTING overwrites an earlier ".old" of the same name.
                            java.nio.file.Files.move(p, p.resolveSibling(name + ".old"),
                                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                            removed++;
                            say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7e" + name
                                    + "\u00a77 was in use \u2014 renamed to .old, delete it later.");
                        } catch (Exception e2) {
                            say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7cCouldn't remove \u00a7f"
                                    + name + "\u00a7c \u2014 delete it from " + folder() + " yourself.");
                        }
                    }
                }
                // Renamed jars count as removed here, since both leave no ".jar" under the
                // original name.
                if (removed > 0) {
                    say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a77Restart the server to finish unloading \u00a7f"
                            + id + "\u00a77 \u2014 an add-on that's already running can't be unloaded.");
                }
            } catch (Exception e) {
                offlineOrError(server, src, e);
            } finally {
                busy = false;
            }
        }, "TellaRix-ExtensionUnload");
        worker.setDaemon(true);
        worker.start();
        return 1;
    }

    /** Lists what is published on the host, using the same fail-over as {@link #pull}. */
    public static int list(CommandSourceStack src) {
        MinecraftServer server = src.getServer();

        say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a77Scanning the extension list\u2026");
        Thread worker = new Thread(() -> {
            try {
                Resolved r = resolveHost(server, src);
                if (r == null) return;
                JsonObject man = r.manifest;

                List<String> ids = new ArrayList<>(man.keySet());
                if (ids.isEmpty()) {
                    say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a77No extensions published yet.");
                    return;
                }
                say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7aAvailable: \u00a7f"
                        + String.join("\u00a77, \u00a7f", ids));
                for (String k : ids) {
                    JsonObject e = man.getAsJsonObject(k);
                    say(server, src, "  \u00a78\u2022 \u00a7e" + k + " \u00a77v"
                            + (e.has("version") ? e.get("version").getAsString() : "?")
                            + (e.has("description") ? " \u00a78\u2014 \u00a77" + e.get("description").getAsString() : ""));
                }
            } catch (Exception e) {
                offlineOrError(server, src, e);
            }
        }, "TellaRix-ExtensionList");
        worker.setDaemon(true);
        worker.start();
        return 1;
    }

    /**
     * <code>/tellarix extensions update</code> — check every INSTALLED TellaRix extension against the
     * host and pull the newer build where one exists. Only touches extensions already in the mods
     * folder; it never installs something that isn't there (that's <code>pull</code>'s job).
     */
    public static int update(CommandSourceStack src) {
        if (!supported(src)) return 0;
        MinecraftServer server = src.getServer();
        if (busy) {
            src.sendFailure(VexText.literal("[TellaRix] Another download is already running."));
            return 0;
        }
        busy = true;
        say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a77Checking installed extensions for updates\u2026");
        Thread worker = new Thread(() -> {
            try {
                Resolved r = resolveHost(server, src);
                if (r != null) runUpdateAll(server, src, r);
            } catch (Exception e) {
                offlineOrError(server, src, e);
            } finally {
                busy = false;
            }
        }, "TellaRix-ExtensionUpdate");
        worker.setDaemon(true);
        worker.start();
        return 1;
    }

    /** Install (or reinstall) one extension from an already-resolved manifest. */
    private static void runPull(MinecraftServer server, CommandSourceStack src, Resolved r, String id) throws Exception {
        JsonObject manifest = r.manifest;
        if (!manifest.has(id)) {
            say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7cNo extension called '" + id + "'. Try \u00a7f/tellarix extensions list\u00a7c.");
            return;
        }
        // Pull is verbose, while update passes false and reports only the outcome.
        if (installEntry(server, src, r.base, id, manifest.getAsJsonObject(id), true)) {
            say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a77Restart the server to load it.");
            tellarix.extensions.ExtensionNotice.invalidate();
            // The notice is queued onto the server thread, like every chat message here.
            server.execute(() -> tellarix.extensions.ExtensionNotice.send(src));
        }
    }

    /**
     * Walk the installed TellaRix extensions and update any whose published build differs.
     *
     * The comparison is on the PUBLISHED filename, not a version string: if the single installed
     * jar of a family has exactly the published name it is current, otherwise the published build
     * is installed. A 1.3.0 -&gt; 1.3.2 bump shows up because the filenames differ.
     */
    private static void runUpdateAll(MinecraftServer server, CommandSourceStack src, Resolved r)
            throws Exception {
        JsonObject manifest = r.manifest;
        java.nio.file.Path mods = tellarix.platform.Platform.get().extensionsDir();

        int updated = 0;
        int current = 0;
        int skipped = 0;

        for (String id : manifest.keySet()) {
            JsonObject entry = manifest.getAsJsonObject(id);
            // Entries without a file name are not counted in any tally.
            if (!entry.has("file")) continue; // can't map id -> jar without the published name

            String safeFile = safeFileName(entry.get("file").getAsString());
            if (safeFile == null) {           // a hostile/garbled filename is skipped, not trusted
                skipped++;
                continue;
            }

            List<java.nio.file.Path> installed = findInstalled(mods, safeFile);
            if (installed.isEmpty()) {
                skipped++;                   // no installed match by name -> nothing to update
                continue;
            }

            // The family counts as current only with exactly one jar and the exact published name.
            // Two jars of the family, even if one matches, force a reinstall and the others are
            // then retired.
            boolean alreadyCurrent = installed.size() == 1
                    && installed.get(0).getFileName().toString().equals(safeFile);
            if (alreadyCurrent) {
                current++;
                continue;
            }

            // With several matches, the "was" version comes from the first one the directory
            // listing returned. It is display text only.
            String oldVersion = versionFromFile(installed.get(0).getFileName().toString());
            // The old version is passed so the install line shows "was v…" and the changelog reads
            // "since v…".
            if (installEntry(server, src, r.base, id, entry, false, oldVersion)) {
                // The new jar is installed; retire the superseded one(s) of this id's published family.
                for (java.nio.file.Path old : installed) {
                    // The new jar was just written under safeFile. If it was already among the
                    // matches, it must survive the cleanup.
                    if (old.getFileName().toString().equals(safeFile)) continue;
                    retireOldJar(server, src, old);
                }
                updated++;
            }
        }

        // Only entries that are current or updated count as installed, so a run where everything
        // was skipped gets this message.
        if (updated == 0 && current == 0) {
            say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a77No extensions installed — nothing to"
                    + " update. Use \u00a7f/tellarix extensions pull <id>\u00a77.");
            return;
        }
        say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7a\u2714 Update finished \u2014 \u00a7f"
                + updated + "\u00a7a updated, \u00a7f" + current + "\u00a7a already current"
                + (skipped > 0 ? "\u00a77, " + skipped + " not installed" : ""));
        if (updated > 0) {
            say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a77Restart the server to load the new versions.");
        }
    }

    /**
     * Fetch, verify and install one manifest entry. Returns true on a verified install.
     *
     * The published filename must be a bare {@code .jar} (no path separators), so a forged
     * {@code "file"} can never escape the extensions folder. The SHA-256 check runs on the raw bytes
     * in memory; nothing reaches disk until it passes, and an entry without a hash is refused.
     */
    private static boolean installEntry(MinecraftServer server, CommandSourceStack src, String base,
                                         String id, JsonObject entry, boolean verbose) throws Exception {
        return installEntry(server, src, base, id, entry, verbose, null);
    }

    private static boolean installEntry(MinecraftServer server, CommandSourceStack src, String base,
                                         String id, JsonObject entry, boolean verbose,
                                         String fromVersion) throws Exception {
        String file = entry.get("file").getAsString();
        // Lowercased because sha256() always produces lowercase hex, and the compare below is a
        // plain equals.
        String want = entry.has("sha256") ? entry.get("sha256").getAsString().toLowerCase(Locale.ROOT) : null;
        String version = entry.has("version") ? entry.get("version").getAsString() : "?";

        String safeFile = safeFileName(file);
        if (safeFile == null) {
            say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7cThe host offered an unsafe filename. Aborted.");
            LOGGER.warn("[Extensions] rejected filename from manifest: {}", file);
            return false;
        }

        say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a77Found \u00a7f" + id + " \u00a77v" + version + " \u00a78\u2014 \u00a77downloading\u2026");
        HttpResponse<byte[]> res = HTTP.send(
                HttpRequest.newBuilder(URI.create(base + "/" + safeFile))
                        .timeout(TIMEOUT).GET().header("User-Agent", "TellaRix-ExtensionPuller").build(),
                HttpResponse.BodyHandlers.ofByteArray());
        if (res.statusCode() != 200) {
            say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7cDownload failed for " + id + " (HTTP " + res.statusCode() + ").");
            return false;
        }

        byte[] jar = res.body();
        // An empty body is refused the same way as an oversized one.
        if (jar.length == 0 || jar.length > MAX_BYTES) {
            say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7cDownload rejected \u2014 unexpected size.");
            return false;
        }
        // Integer division means 1536 bytes shows as "1 KB" and anything under 1024 bytes shows as
        // "0 KB".
        if (verbose) say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a77Verifying\u2026 \u00a78(" + jar.length / 1024 + " KB)");
        String got = sha256(jar);
        // A missing hash is treated the same as a wrong one. Nothing is written and false is
        // returned.
        if (want == null || !want.equals(got)) {
            say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7cChecksum mismatch on " + id + " \u2014 file discarded for safety.");
            LOGGER.warn("[Extensions] {} checksum mismatch: want={} got={}", id, want, got);
            return false;
        }

        if (verbose) say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a77Installing\u2026");
        java.nio.file.Path mods = tellarix.platform.Platform.get().extensionsDir();
        java.nio.file.Files.createDirectories(mods);
        // The jar is written under a ".part" name and then moved over the destination, so the
        // final name never holds a partial file. Names ending ".jar.part" also fall outside
        // findInstalled's ".jar" filter.
        java.nio.file.Path tmp = mods.resolve(safeFile + ".part");
        java.nio.file.Path dest = mods.resolve(safeFile);
        java.nio.file.Files.write(tmp, jar);
        java.nio.file.Files.move(tmp, dest, java.nio.file.StandardCopyOption.REPLACE_EXISTING);

        say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7a\u2714 Installed " + id + " v" + version
                + (fromVersion != null ? " \u00a78(was v" + fromVersion + ")" : "")
                + " \u00a77\u2192 " + folder() + safeFile);

        // Show the changelog whenever one is published — on install AND update.
        showChangelog(server, src, entry, version, fromVersion);

        LOGGER.info("[Extensions] installed {} v{} ({} bytes)", id, version, jar.length);
        tellarix.stats.Stats.extensionPulled(id);
        return true;
    }

    /** Show the entry's changelog (string or array), framed by version. No-op when absent. */
    private static void showChangelog(MinecraftServer server, CommandSourceStack src, JsonObject entry,
                                      String version, String fromVersion) {
        if (!entry.has("changelog")) return;
        try {
            List<String> lines = new ArrayList<>();
            JsonElement cl = entry.get("changelog");
            if (cl.isJsonArray()) {
                // A non-string element throws, and the whole changelog is then dropped and logged
                // at debug level.
                for (JsonElement e : cl.getAsJsonArray()) lines.add(e.getAsString());
            } else {
                lines.add(cl.getAsString());
            }
            // An empty array prints no header.
            if (lines.isEmpty()) return;
            say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a76What's new"
                    + (fromVersion != null ? " since v" + fromVersion : " in v" + version) + ":");
            for (String line : lines) {
                say(server, src, "   \u00a78\u2022 \u00a7f" + line);
            }
        } catch (Exception e) {
            LOGGER.debug("[Extensions] malformed changelog for v{}: {}", version, e.toString());
        }
    }

    /** Pull the version out of a versioned jar name: chestsort-1.2.1.jar -> 1.2.1 (null if unversioned). */
    private static String versionFromFile(String fileName) {
        int dash = fileName.lastIndexOf('-');
        if (dash < 0 || !fileName.endsWith(".jar")) return null;
        // "chestsort-fabric-1.2.1.jar" yields "1.2.1". "x-.jar" yields an empty string, so it
        // returns null.
        String v = fileName.substring(dash + 1, fileName.length() - 4);
        return v.isEmpty() ? null : v;
    }

    /** SECURITY: accept only a bare {@code .jar} name (no separators, no traversal). Else null. */
    private static String safeFileName(String file) {
        String bare = java.nio.file.Path.of(file).getFileName().toString();
        // "sub/x.jar" fails because its file name "x.jar" differs from the input. "x.zip" fails on
        // the suffix, and any name containing ".." is rejected even without a separator.
        if (!bare.equals(file) || !bare.endsWith(".jar") || bare.contains("..")) {
            return null;
        }
        return bare;
    }

    /**
     * Find installed jars that belong to the same extension FAMILY as a published filename, so a
     * versioned name still matches. The family stem is everything up to and including the last
     * {@code '-'} in the published name — e.g. {@code chestsort-fabric-1.2.1.jar} &rarr;
     * {@code chestsort-fabric-}, so it matches every build of the fabric variant (any version) but
     * neither the paper variant, nor {@code servers.jar}, nor an unrelated {@code someotherjar.jar}.
     */
    private static List<java.nio.file.Path> findInstalled(java.nio.file.Path mods, String publishedFile) {
        List<java.nio.file.Path> out = new ArrayList<>();
        int dash = publishedFile.lastIndexOf('-');
        // A name with no dash, or with the dash first, has no family stem and matches nothing.
        if (dash <= 0) return out;
        String stem = publishedFile.substring(0, dash + 1); // "chestsort-fabric-"
        if (!java.nio.file.Files.isDirectory(mods)) return out;
        try (java.util.stream.Stream<java.nio.file.Path> s = java.nio.file.Files.list(mods)) {
            s.filter(java.nio.file.Files::isRegularFile)
             .filter(p -> {
                 String n = p.getFileName().toString();
                 return n.startsWith(stem) && n.endsWith(".jar");
             })
             .forEach(out::add);
        } catch (Exception e) {
            LOGGER.warn("[Extensions] couldn't scan mods/: {}", e.toString());
        }
        return out;
    }

    /**
     * SECURITY: confirm a candidate jar is really TellaRix or a TellaRix add-on (mod id {@code tellarix}
     * or a {@code tellarix} dependency in its fabric.mod.json, or name/depend TellaRix in its
     * plugin.yml) before the name-pattern fallback of unload deletes it, so an unrelated jar whose
     * name merely shares the prefix is left alone.
     */
    private static boolean isTellaRixAddon(java.nio.file.Path jar) {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(jar.toFile())) {
            // Fabric: mod id == tellarix, or depends has "tellarix"
            java.util.zip.ZipEntry meta = zip.getEntry("fabric.mod.json");
            if (meta != null) {
                String text;
                try (java.io.InputStream in = zip.getInputStream(meta)) {
                    text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                }
                JsonObject mod = com.google.gson.JsonParser.parseString(text).getAsJsonObject();
                // When fabric.mod.json exists, its answer is final and plugin.yml is never read.
                if (mod.has("id") && "tellarix".equals(mod.get("id").getAsString())) return true;
                JsonElement deps = mod.get("depends");
                return deps != null && deps.isJsonObject() && deps.getAsJsonObject().has("tellarix");
            }
            // Paper: plugin.yml with name: TellaRix (or a depend on TellaRix)
            java.util.zip.ZipEntry yml = zip.getEntry("plugin.yml");
            if (yml != null) {
                String text;
                try (java.io.InputStream in = zip.getInputStream(yml)) {
                    text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                }
                // This pattern matches a whole line such as name: TellaRix, with optional quotes,
                // and is case-insensitive.
                if (java.util.regex.Pattern.compile("(?im)^name\\s*:\\s*['\"]?TellaRix['\"]?\\s*$").matcher(text).find()) {
                    return true;
                }
                // The first pattern covers the inline form "depend: [TellaRix]". The second covers
                // the block list "depend:" followed by "- TellaRix" lines. Both need a word
                // boundary, so "softdepend" does not count.
                return java.util.regex.Pattern.compile("(?im)^\\s*depend\\s*:.*\\bTellaRix\\b").matcher(text).find()
                        || java.util.regex.Pattern.compile("(?is)\\bdepend\\s*:\\s*(?:\\n\\s*-\\s*[^\\n]*)*?\\n\\s*-\\s*['\"]?TellaRix\\b").matcher(text).find();
            }
            return false;
        } catch (Exception e) {
            // An unreadable zip or malformed metadata returns false, which keeps the jar out of
            // the unload fallback.
            return false; // can't prove it's ours -> don't touch it
        }
    }

    /** Delete a superseded jar, or rename it to .old if the OS holds it open. */
    private static void retireOldJar(MinecraftServer server, CommandSourceStack src, java.nio.file.Path old) {
        String name = old.getFileName().toString();
        try {
            java.nio.file.Files.delete(old);
            LOGGER.info("[Extensions] removed superseded {}", name);
        } catch (Exception e) {
            try {
                java.nio.file.Files.move(old, old.resolveSibling(name + ".old"),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a77Old \u00a7f" + name
                        + "\u00a77 renamed to .old (delete it later).");
            } catch (Exception e2) {
                say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7cCouldn't remove the old \u00a7f"
                        + name + "\u00a7c — delete it manually or the server won't start (duplicate mod).");
                LOGGER.warn("[Extensions] failed to retire {}: {}", name, e2.toString());
            }
        }
    }

    /** A resolved host plus the manifest it served. */
    private record Resolved(String base, JsonObject manifest) {}

    /**
     * Walk {@link #baseUrls()} in order and return the first host whose manifest loads. Hosts that
     * fail are only logged, not reported in chat, so failover is invisible to the user. Only if
     * EVERY host fails do we report, with the "offline vs host can't be reached" wording.
     */
    private static Resolved resolveHost(MinecraftServer server, CommandSourceStack src) {
        return resolveHost(server, src, false);
    }

    /**
     * @param quiet true = no chat message when every host fails (used by unload, where the manifest
     *              lookup is only best-effort). pull/list/update pass false and keep their messages.
     */
    private static Resolved resolveHost(MinecraftServer server, CommandSourceStack src, boolean quiet) {
        List<String> hosts = baseUrls();
        // The requesting player's name, if any, is sent along with the manifest request.
        String who = (src.getPlayer() != null) ? src.getPlayer().getGameProfile().name() : null;
        Exception last = null;
        for (String base : hosts) {
            // Hosts refused by allowedTransport never set last. If every host is refused, the "no
            // usable host" message is shown instead of the offline wording.
            if (!allowedTransport(base)) {
                LOGGER.warn("[Extensions] skipping insecure host {}", base);
                continue;
            }
            try {
                JsonObject man = fetchManifest(base, who);
                LOGGER.info("[Extensions] using host {}", base);
                return new Resolved(base, man);
            } catch (Exception e) {
                LOGGER.info("[Extensions] host {} did not answer: {}", base, e.toString());
                last = e;
            }
        }
        if (quiet) return null;
        if (last != null) {
            offlineOrError(server, src, last);
        } else {
            say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7cNo usable extension host configured.");
        }
        return null;
    }

    private static JsonObject fetchManifest(String base) throws Exception {
        return fetchManifest(base, null);
    }

    /**
     * @param player the requesting player's name, or null. Sent as the {@code u} query parameter
     *               when present.
     */
    private static JsonObject fetchManifest(String base, String player) throws Exception {
        // The name is URL-encoded. Null or blank adds no query string at all.
        String q = (player == null || player.isBlank())
                ? ""
                : "?u=" + java.net.URLEncoder.encode(player, java.nio.charset.StandardCharsets.UTF_8);
        HttpResponse<String> res = HTTP.send(
                HttpRequest.newBuilder(URI.create(base + MANIFEST + q))
                        .timeout(TIMEOUT).GET().header("User-Agent", "TellaRix-ExtensionPuller").build(),
                HttpResponse.BodyHandlers.ofString());
        if (res.statusCode() != 200) throw new IllegalStateException("manifest HTTP " + res.statusCode());
        // Every manifest is flattened here, so all callers only ever see the flat id -> entry
        // shape.
        return forThisGame(com.google.gson.JsonParser.parseString(res.body()).getAsJsonObject());
    }

    /**
     * The manifest may split a build per loader and Minecraft version: {@code files.<mc>} carries
     * the FABRIC jar, {@code paper.<mc>} the PAPER plugin jar for that version.
     *
     * This flattens that tree back into the flat {@code id -> {file, sha256, version, ...}} shape
     * the installer reads, so {@code runPull} and {@code installEntry} need no rewriting.
     *
     * An entry that has the per-version block but no match for this version is omitted. On Paper,
     * an entry without a {@code paper} block is omitted too; on Fabric, an entry without a
     * {@code files} block is passed through unchanged.
     */
    private static JsonObject forThisGame(JsonObject man) {
        // Per-version builds are chosen only by an exact string match on MC_VERSION. An entry
        // listing other versions but not this one is dropped.
        boolean paper = isPaper();
        String key = paper ? "paper" : "files";
        JsonObject out = new JsonObject();
        for (String id : man.keySet()) {
            JsonElement el = man.get(id);
            if (el.isJsonObject() && el.getAsJsonObject().has(key)) {
                JsonElement files = el.getAsJsonObject().get(key);
                if (!files.isJsonObject() || !files.getAsJsonObject().has(McCompat.MC_VERSION)) continue;
                if (!files.getAsJsonObject().get(McCompat.MC_VERSION).isJsonObject()) continue;
                JsonObject pick = files.getAsJsonObject().getAsJsonObject(McCompat.MC_VERSION);
                // Rebuild the flat shape the installer expects, so nothing downstream needs rewriting.
                JsonObject entry = el.getAsJsonObject().deepCopy();
                entry.remove("files");
                entry.remove("paper");
                if (pick.has("file")) entry.add("file", pick.get("file"));
                if (pick.has("sha256")) entry.add("sha256", pick.get("sha256"));
                el = entry;
            } else if (paper) {
                continue;
            }
            out.add(id, el);
        }
        return out;
    }

    /** Fabric and Paper can both install; anything else gets a plain refusal. Returns whether allowed. */
    private static boolean supported(CommandSourceStack src) {
        String loader = tellarix.platform.Platform.get().loaderName();
        // An exact, case-sensitive match against the platform's loader name.
        if ("Fabric".equals(loader) || "Paper".equals(loader)) return true;
        src.sendFailure(VexText.literal("[TellaRix] Extensions can only be installed on Fabric or Paper, not " + loader + "."));
        return false;
    }

    private static boolean isPaper() {
        return "Paper".equals(tellarix.platform.Platform.get().loaderName());
    }

    /** The folder a pulled extension is saved to, for display. Follows the platform, so Paper shows plugins/. */
    private static String folder() {
        java.nio.file.Path dir = tellarix.platform.Platform.get().extensionsDir();
        // A root extensions directory has no file name, so "mods" is shown instead.
        return (dir.getFileName() != null ? dir.getFileName().toString() : "mods") + "/";
    }

    /**
     * Tell a player plainly whether the failure is THEIR connection or OURS — so "it didn't work"
     * never feels like they broke something. A DNS/connect failure means this server has no internet
     * right now; anything that DID connect but errored is the extension host being down or absent.
     */
    private static void offlineOrError(MinecraftServer server, CommandSourceStack src, Exception e) {
        // Walk to the root cause — java.net.http wraps the real failure (often a ConnectException)
        // several layers deep, so inspecting only the top-level exception misses it.
        Throwable root = e;
        while (root.getCause() != null && root.getCause() != root) root = root.getCause();
        // Only failures before any HTTP answer count as offline. Any other root cause is reported
        // with its own message.
        boolean offline = root instanceof java.net.UnknownHostException
                || root instanceof java.net.ConnectException
                || root instanceof java.net.SocketTimeoutException
                || root instanceof java.net.NoRouteToHostException
                || root instanceof java.nio.channels.UnresolvedAddressException
                || root instanceof java.net.http.HttpConnectTimeoutException;
        if (offline) {
            // Distinguish "the host is down" from "this machine has no internet". Probe a known
            // address; if THAT fails too, the connection is the problem, not the extension server —
            // and we must not blame the player for our host's outage.
            if (hasInternet()) {
                say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7cThe extension host isn't reachable right now.");
                say(server, src, "\u00a77Your connection is fine \u2014 the download server is down");
                say(server, src, "\u00a77or moved. Try again later. Nothing was changed.");
            } else {
                say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7cNo internet connection.");
                say(server, src, "\u00a77This server can't reach the internet \u2014 check the Wi-Fi");
                say(server, src, "\u00a77or network cable and try again. Nothing was changed.");
            }
        } else {
            say(server, src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7cCouldn't fetch the extension: \u00a77" + root.getMessage());
        }
        LOGGER.warn("[Extensions] pull failed: {}", root.toString());
    }

    /** True if this machine can reach the public internet (DNS + HTTP), independent of our host. */
    private static boolean hasInternet() {
        try {
            HttpResponse<Void> r = HTTP.send(
                    HttpRequest.newBuilder(URI.create("https://cloudflare.com/cdn-cgi/trace"))
                            .timeout(Duration.ofSeconds(6)).method("HEAD", HttpRequest.BodyPublishers.noBody()).build(),
                    HttpResponse.BodyHandlers.discarding());
            // Any status, even an error code, proves connectivity. Only an exception means
            // offline.
            return r.statusCode() > 0; // any HTTP response at all = the machine is online
        } catch (Exception ignored) {
            return false;
        }
    }

    private static String sha256(byte[] data) throws Exception {
        byte[] d = java.security.MessageDigest.getInstance("SHA-256").digest(data);
        StringBuilder sb = new StringBuilder(d.length * 2);
        // Each byte becomes two lowercase hex digits, and the leading zero is kept. 0x0A becomes
        // "0a", not "a", so a 32-byte digest is always 64 characters and compares equal to the
        // manifest's value.
        for (byte b : d) sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        return sb.toString();
    }

    /** Send to the player on the server thread, where it is safe to do so. */
    private static void say(MinecraftServer server, CommandSourceStack src, String msg) {
        // Workers call this off the server thread, so each message is queued onto it with execute.
        server.execute(() -> src.sendSystemMessage(VexText.literal(src, msg)));
    }
}
