/*
 * Stand-in for a Cocos2d-x or Unreal game's native code (the engines cannot be had here): loads
 * the small C library built from stubs/src/main/c/engine.c, which implements the SDK's native
 * callbacks by recording them, and reads that record back.
 */
package stub.engine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public final class NativeEngine {
    private static boolean loaded;

    private NativeEngine() {
    }

    /**
     * Loads the library, as a game does before it calls into the SDK. A library can belong to one
     * class loader only, so each loader of this class gets its own copy of the file.
     */
    public static synchronized void load() throws IOException {
        if (!loaded) {
            Path copy = Files.createTempFile("bidmadengine", ".so");
            Files.copy(Paths.get(System.getProperty("stub.engine.lib")), copy, StandardCopyOption.REPLACE_EXISTING);
            System.load(copy.toString());
            copy.toFile().deleteOnExit();
            loaded = true;
        }
    }

    /** Each callback made so far, as "Class.method(arg,...)", in order. */
    public static native String[] calls();

    public static native void clear();
}
