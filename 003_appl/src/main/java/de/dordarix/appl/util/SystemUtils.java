/*
 * Detects the host operating system from the "os.name" property, and opens a location in Windows
 * Explorer, otherwise handing it to a callback. getType recomputes the type on every call and
 * throws IllegalStateException for unrecognised names. Every is* check, and showDocument through
 * isWindows, throws on such systems too.
 */
package de.dordarix.appl.util;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;
import java.util.function.Consumer;

public interface SystemUtils {

    /**
     * On Windows with SystemRoot set, starts Explorer with "/select," and the uri, discards its
     * output and closes its stdin at once. The process is not waited on, so only a failure to
     * start it reaches the alternative.
     */
    static void showDocument(String uri, Consumer<String> alternative) {
        final String windir = System.getenv("SystemRoot");
        if(isWindows() && !Objects.isNull(windir)) {
            String explorer = Path.of(windir, "explorer.exe").toString();
            try {
                new ProcessBuilder(explorer, "/select,", uri)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                        .redirectError(ProcessBuilder.Redirect.DISCARD)
                        .start().getOutputStream().close();
            } catch (IOException e) {
                alternative.accept(uri);
            }
        } else  {
            alternative.accept(uri);
        }
    }

    static boolean isWindows() {
        return Objects.equals(getType(), Type.WINDOWS);
    }

    static boolean isLinux() {
        return Objects.equals(getType(), Type.LINUX);
    }

    static boolean isSolaris() {
        return Objects.equals(getType(), Type.SOLARIS);
    }

    static boolean isMacOSX() {
        return Objects.equals(getType(), Type.MACOSX);
    }

    static Type getType() {
        final String os = System.getProperty("os.name", "unknown");

        final Type type;

        // Any name starting with "Win" (e.g. "Windows 11") counts as Windows; the other names must
        // match exactly.
        if(os.startsWith("Win")) {
            type = Type.WINDOWS;
        } else {
            type = switch (os) {
                case "Linux" -> Type.LINUX;
                case "SunOS" -> Type.SOLARIS;
                case "Mac OS X", "Darwin" -> Type.MACOSX;
                default -> throw new IllegalStateException("Unknown / unsupported OS");
            };
        }
        return type;
    }

    enum Type {
        WINDOWS,
        LINUX,
        SOLARIS,
        MACOSX
    }


}
