package tellarix.platform;

import java.nio.file.Path;

/**
 * The loader TellaRix runs on ("Paper" for the plug-in) and the folder its extensions are
 * installed into. The start sets it once.
 */
public record Platform(String loaderName, Path extensionsDir) {

    private static volatile Platform current;

    public static Platform get() {
        return current;
    }

    public static void set(Platform platform) {
        current = platform;
    }
}
