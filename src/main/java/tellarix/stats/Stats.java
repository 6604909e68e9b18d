package tellarix.stats;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Usage counts kept in {@code config/tellarix-stats.properties}. */
public final class Stats {

    private static final Logger LOGGER = LoggerFactory.getLogger("TellaRix-Stats");
    private static final Path FILE = Path.of("config/tellarix-stats.properties");

    private Stats() {}

    /** Counts one more pull of the extension: the file is read, the id's count raised by one, and written back. */
    public static synchronized void extensionPulled(String id) {
        Properties counts = new Properties();
        try {
            if (Files.isRegularFile(FILE)) {
                try (Reader in = Files.newBufferedReader(FILE)) {
                    counts.load(in);
                }
            }
            counts.setProperty(id, String.valueOf(Integer.parseInt(counts.getProperty(id, "0")) + 1));
            Files.createDirectories(FILE.getParent());
            try (Writer out = Files.newBufferedWriter(FILE)) {
                counts.store(out, "TellaRix extension pulls");
            }
        } catch (IOException e) {
            LOGGER.warn("couldn't count the pull of {}: {}", id, e.toString());
        }
    }
}
