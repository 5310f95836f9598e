package de.dordarix.appl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the stand-in USB master of {@code stubs/} on a pseudo-terminal for a test, and sends it control commands.
 */
public final class TestMaster implements AutoCloseable {

    private static final Path SCRIPT = Path.of("stubs/zalradex_master.py").toAbsolutePath();

    public final Path port;

    private final Process process;

    private TestMaster(Path port, Process process) {
        this.port = port;
        this.process = process;
    }

    /**
     * Starts the stand-in and sets {@code -Dcomport} to its port, as a user starts the program against it.
     *
     * @param options further options of the stand-in, e.g. {@code --password secret}
     */
    public static TestMaster start(String... options) throws IOException, InterruptedException {
        // The port path sits in a fresh folder. The script creates it, together with "control" and
        // master.log beside it.
        Path port = Files.createTempDirectory("master").resolve("port");
        List<String> command = new ArrayList<>(List.of("python3", SCRIPT.toString(), "--port", port.toString()));
        command.addAll(List.of(options));
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(port.resolveSibling("master.log").toFile()).start();
        // Waits up to 10 s (100 × 100 ms) for both files. If they never appear, start still
        // returns.
        for (int i = 0; i < 100 && !(Files.exists(port) && Files.exists(port.resolveSibling("control"))); i++) {
            Thread.sleep(100);
        }
        // A global system property, so it points to the most recently started master; the program
        // must start or reconnect after this call.
        System.setProperty("comport", port.toString());
        return new TestMaster(port, process);
    }

    /**
     * @param command a control command, e.g. {@code event F4 4000} or {@code status}
     * @return the stand-in's answer
     */
    public String send(String command) throws IOException, InterruptedException {
        // Each command runs a separate script process against the same port.
        Process send = new ProcessBuilder("python3", SCRIPT.toString(), "--port", port.toString(), "--send", command)
                .redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot stall the child.
        String answer = new String(send.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        send.waitFor();
        return answer;
    }

    @Override
    public void close() {
        // destroy does not wait for the process to end.
        process.destroy();
    }
}
