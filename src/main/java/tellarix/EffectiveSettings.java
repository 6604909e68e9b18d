package tellarix;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The settings in force for one player, from {@code config/tellarix.properties}: a key such as
 * {@code riptideAnywhere} sets it for every player, and {@code riptideAnywhere.<name>} for one
 * player, which wins. A key set nowhere is false.
 */
public record EffectiveSettings(boolean riptideAnywhere) {

    private static final Path FILE = Path.of("config/tellarix.properties");

    public static EffectiveSettings of(String name) {
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(FILE)) {
            props.load(in);
        } catch (IOException missing) {
            // No file: every setting keeps its default.
        }
        return new EffectiveSettings(Boolean.parseBoolean(
                props.getProperty("riptideAnywhere." + name, props.getProperty("riptideAnywhere"))));
    }
}
