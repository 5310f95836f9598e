/*
 * Detects the operating system from the os.name property and opens a file location in the
 * platform's file manager. On Windows it calls the native shell through JNA; other systems are
 * handed to a caller-supplied consumer.
 */
package de.dordarix.appl.util;

import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.WinUser;

import java.util.Objects;
import java.util.function.Consumer;

public interface SystemUtils {

	public static enum Type {
		WINDOWS, LINUX, SOLARIS, MACOSX
	}

	public static void showDocument(final String path, final Consumer<String> other) {
		if (!isWindows()) {
			other.accept(path);
			return;
		}
		// Explorer with /select, opens the containing folder with the file highlighted.
		Shell32.INSTANCE.ShellExecute(
				null,
				"open",
				"explorer.exe",
				String.format("/select,%s", path),
				"",
				WinUser.SW_SHOWNORMAL);
	}

	public static boolean isWindows() {
		return Objects.equals(getType(), Type.WINDOWS);
	}

	public static boolean isLinux() {
		return Objects.equals(getType(), Type.LINUX);
	}

	public static boolean isSolaris() {
		return Objects.equals(getType(), Type.SOLARIS);
	}

	public static boolean isMacOSX() {
		return Objects.equals(getType(), Type.MACOSX);
	}

	/**
	 * Any name starting with Win is Windows; other names must match exactly, or an
	 * IllegalStateException is thrown, which also reaches the is-methods.
	 */
	public static Type getType() {
		String OS = System.getProperty("os.name", "unknown");
		if (OS.startsWith("Win")) {
			return Type.WINDOWS;
		}
		return switch (OS) {
		case "Linux" -> Type.LINUX;
		case "SunOS" -> Type.SOLARIS;
		case "Mac OS X", "Darwin" -> Type.MACOSX;
		default -> throw new IllegalStateException("Unknown / unsupported OS");
		};
	}

}
