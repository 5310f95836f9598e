package de.dordarix.appl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the stand-in of {@code stubs/web_server.py} (version check and IODD archive) on localhost:8765 for a test.
 */
public final class TestWeb implements AutoCloseable {

    private final Process process;

    private TestWeb(Process process) {
        this.process = process;
    }

    /**
     * @param options options of the stand-in, e.g. {@code --latest 9.9.9} or {@code --iodd-dir D}
     */
    public static TestWeb start(String... options) throws IOException {
        List<String> command = new ArrayList<>(List.of("python3", "stubs/web_server.py"));
        command.addAll(List.of(options));
        // Stderr is discarded, so only the first stdout line tells whether the server started.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Blocks until the script prints a line or exits; on exit the line is null.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening")) {
            throw new IllegalStateException("web stand-in did not start (port 8765 in use?)");
        }
        return new TestWeb(process);
    }

    @Override
    public void close() throws InterruptedException {
        // Waiting for the exit frees port 8765 before the next start.
        process.destroy();
        process.waitFor();
    }
}
