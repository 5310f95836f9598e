/*
 * Runs code that may throw checked exceptions: uncheck rethrows any Exception wrapped in a
 * RuntimeException, while the ignore variants swallow it and report failure through an empty
 * Optional, a fallback value or a boolean. flushToStream writes a timestamped stack trace to a
 * stream.
 */
package de.dordarix.appl.domain.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.util.Optional;

/**
 * Convenience class for exceptions methods.
 *
 */
public interface Exceptions {
  @FunctionalInterface
  public interface CheckedExceptionSupplier<T> {
    T call() throws Exception;
  }

  @FunctionalInterface
  public interface CheckedExceptionRunnable {
    void call() throws Exception;
  }

  static <T> T uncheck(final CheckedExceptionSupplier<? extends T> supplier) {
    // Only Exception subclasses are caught; Errors propagate unchanged.
    try {
      return supplier.call();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static <T> T ignore(final CheckedExceptionSupplier<? extends T> supplier, final T other) {
    // A supplier that returns null also yields other, because the one-argument ignore maps null to
    // empty.
    return Exceptions.<T>ignore(supplier).orElse(other);
  }

  static <T> Optional<T> ignore(final CheckedExceptionSupplier<? extends T> supplier) {
    try {
      // A null result makes Optional.of throw NullPointerException, which the catch swallows, so
      // null yields an empty Optional.
      return Optional.of(supplier.call());
    } catch (Exception e) {
      // ignored
    }
    return Optional.empty();
  }

  /**
   * Returns true when an exception was thrown and false when the runnable completed.
   */
  static boolean ignore(final CheckedExceptionRunnable runnable) {
    try {
      runnable.call();
    } catch (Exception e) {
      // ignored
      return true;
    }
    return false;
  }

  static void flushToStream(final PrintStream stream, final Throwable e) {
    final StringWriter sw= new StringWriter();
    final PrintWriter pw= new PrintWriter(sw);
    e.printStackTrace(pw);
    stream.format("%s - %s", Instant.now(), sw);
  }
}
