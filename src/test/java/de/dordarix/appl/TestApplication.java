package de.dordarix.appl;

import de.dordarix.appl.component.MainLayoutPanel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Starts the program as a user does, in a fresh home folder, and gives tests its main window (one start per test JVM).
 */
public final class TestApplication {

    /**
     * Created once when the class loads and shared by every start in this JVM. uncheck is needed
     * because a static initializer cannot throw checked exceptions.
     */
    public static final Path HOME = uncheck(() -> Files.createTempDirectory("home"));

    /**
     * The sample IODDs in stubs/.
     */
    public static final Path SAMPLES = Path.of("stubs/iodd").toAbsolutePath();

    /**
     * BROWSER_LOG must be set. Path.of(null) throws a NullPointerException, and class
     * initialization then fails.
     */
    public static final Path BROWSER_LOG = Path.of(System.getenv("BROWSER_LOG"));

    /**
     * Application.launch may run only once per JVM, and a Thread can be started only once, so
     * start may be called once per test JVM.
     */
    private static final Thread LAUNCHER = new Thread(() -> Application.launch(MainApplication.class));

    private TestApplication() {
    }

    /**
     * Launches the program and waits for its main window.
     *
     * @param settings lines of {@code ~/.iqpdct/settings.properties} to start with
     * @return the main window's component
     */
    public static MainLayoutPanel start(String... settings) throws Exception {
        // Set before launch so the program reads the settings file written below from the
        // temporary home.
        System.setProperty("user.home", HOME.toString());
        Files.createDirectories(HOME.resolve(".iqpdct"));
        Files.write(HOME.resolve(".iqpdct/settings.properties"), List.of(settings));
        // Daemon, so a still running JavaFX toolkit does not keep the test JVM alive.
        LAUNCHER.setDaemon(true);
        LAUNCHER.start();
        // Polls every 100 ms for up to 30 s.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            var panel = mainPanel();
            if (panel != null) {
                return panel;
            }
        }
        throw new IllegalStateException("no main window");
    }

    private static MainLayoutPanel mainPanel() {
        try {
            // Platform.runLater throws IllegalStateException before the toolkit has started, which
            // the catch treats as "no window yet". Failures and timeouts wrapped by uncheck arrive
            // as the same exception and are treated alike.
            return fx(() -> Window.getWindows().stream()
                    .filter(w -> w instanceof Stage && w.isShowing())
                    .map(w -> w.getScene().getRoot().getUserData())
                    .filter(MainLayoutPanel.class::isInstance).map(MainLayoutPanel.class::cast)
                    .findFirst().orElse(null));
        } catch (IllegalStateException notStarted) {
            return null;
        }
    }

    /**
     * @return the main window; call on the JavaFX thread
     */
    public static Stage stage() {
        // Returns the first showing window, which is the main window only while no other window is
        // open.
        return (Stage) Window.getWindows().stream().filter(Window::isShowing).findFirst().orElseThrow();
    }

    public static boolean isStopped() throws InterruptedException {
        // launch returns only after the JavaFX application has exited, so a finished thread means
        // the program stopped. The join waits up to 10 s.
        LAUNCHER.join(10_000);
        return !LAUNCHER.isAlive();
    }

    /**
     * Runs on the JavaFX thread and waits for the result.
     */
    public static <T> T fx(Callable<T> action) {
        // Calling this from the JavaFX thread would wait on work queued behind itself and end in
        // the 30 s timeout. Timeouts and exceptions of the action surface as
        // IllegalStateException.
        var task = new FutureTask<>(action);
        Platform.runLater(task);
        return uncheck(() -> task.get(30, TimeUnit.SECONDS));
    }

    public static void fx(Runnable action) {
        fx(() -> {
            action.run();
            return null;
        });
    }

    /**
     * Waits until the condition holds, checked on the JavaFX thread.
     */
    public static void await(Callable<Boolean> condition) throws InterruptedException {
        // The condition is checked every 100 ms for up to 20 s.
        long end = System.currentTimeMillis() + 20_000;
        while (!fx(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(100);
        }
    }

    /**
     * Writes two faulty copies of the sample IODD 1.1 into a new folder: the one of 2024-01-16 has a wrong CRC, the one of
     * 2024-01-17 fails validation (its Features lack the dataStorage attribute).
     *
     * @return the folder
     */
    public static Path faultyIodds() throws IOException {
        Path folder = Files.createTempDirectory("iodds");
        String iodd = Files.readString(SAMPLES.resolve("Dordarix-DX1000-20240115-IODD1.1.xml"));
        // The date is replaced throughout the text, but only the first crc attribute is changed.
        Files.writeString(folder.resolve("Dordarix-DX1000-20240116-IODD1.1.xml"),
                iodd.replace("2024-01-15", "2024-01-16").replaceFirst("crc=\"\\d+\"", "crc=\"1\""));
        Files.writeString(folder.resolve("Dordarix-DX1000-20240117-IODD1.1.xml"),
                iodd.replace("2024-01-15", "2024-01-17").replace(" dataStorage=\"true\"", ""));
        return folder;
    }

    public static <T> T uncheck(Callable<T> action) {
        try {
            // Runtime exceptions are wrapped too, because the catch covers all of Exception.
            return action.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
