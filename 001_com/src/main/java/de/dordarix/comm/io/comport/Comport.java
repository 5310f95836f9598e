/*
 * Opens a named serial port through jSerialComm and exchanges length-prefixed request/response
 * frames with it as an IoProvider. The nested Repository matches supplied port numbers against the
 * system's port names to build Comport instances, and it never offers a single concrete instance.
 * A caller must call open() before sendRecv(). The methods open, close and sendRecv are
 * synchronized on the instance, and the volatile port field is null exactly while the provider is
 * closed.
 */
package de.dordarix.comm.io.comport;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;
import com.fazecast.jSerialComm.SerialPortTimeoutException;

import de.dordarix.comm.io.IoProvider;

import lombok.val;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Implementation of comm port connection as {@link IoProvider}
 */
public class Comport implements IoProvider {

    /**
     * Read timeout in milliseconds for blocking reads; it is also reported in the timeout error
     * message.
     */
    private static final int DEFAULT_READ_TIMEOUT = 3000;

    private final String name;

    /**
     * Set only after open() has configured the port and cleared by close(); isOpen() reads it
     * without locking, hence volatile.
     */
    private volatile SerialPort port = null;

    /**
     * Repository of the {@link Comport}'s providers
     */
    public static class Repository implements IoProvider.Repository {

        /**
         * Supplies the port numbers to look for and is called again on every search, so results
         * follow the current list.
         */
        private final Supplier<List<Integer>> supplier;

        public Repository(Supplier<List<Integer>> supplier) {
            this.supplier = Objects.requireNonNull(supplier);
        }

        /**
         * Always returns empty, so a comport is found only by searching through
         * getInstancesForSearchThrough().
         */
        @Override
        public Optional<Comport> getConcreteInstance() {
            return Optional.empty();
        }

        /**
         * Builds one Comport per system port whose name ends in a supplied number that is not
         * preceded by another digit. Results are ordered by supplied number, then by system
         * enumeration, and a number supplied twice yields duplicate entries.
         */
        @Override
        public Iterable<Comport> getInstancesForSearchThrough() {
            val availableList = Arrays.stream(SerialPort.getCommPorts())
                    .map(SerialPort::getSystemPortName)
                    .toList();
            return supplier.get().stream()
                    .map(Object::toString)
                    .flatMap(i -> availableList.stream()
                            .filter(name -> {
                                // Example with number 1: for COM1, p = 2 and 'M' is not a digit,
                                // so it matches; for COM11, p = 3 and '1' is a digit, so it is
                                // rejected. p < 0 only when the name equals the number itself.
                                if (!name.endsWith(i)) return false;
                                int p = name.length() - i.length() - 1;
                                return p < 0 || !Character.isDigit(name.charAt(p));
                            }))
                    .map(Comport::new)
                    .toList();
        }
    }

    /**
     * Only the repository creates instances, and an empty name is rejected.
     */
    private Comport(String name) {
        if (name.isEmpty())
            throw new IllegalArgumentException("i18n|comm.comport.empty");
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOpen() {
        return Objects.nonNull(port);
    }

    /**
     * Does nothing if the port is already open. Each step must succeed in order: open, no flow
     * control, 115200 baud 8N1, blocking reads with the 3000 ms timeout, and a write-timeout
     * argument of 0. The first failing step closes the port and throws IOException, leaving the
     * provider closed.
     */
    @Override
    public synchronized void open() throws IOException {
        if (isOpen())
            return;
        SerialPort commPort;
        try {
            commPort = SerialPort.getCommPort(name);
        } catch (SerialPortInvalidPortException e) {
            throw new IOException("i18n|comm.comport.create|%s".formatted(name), e);
        }
        if (commPort.openPort() &&
            commPort.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED) &&
            commPort.setComPortParameters(
                    115200,
                    8,
                    SerialPort.ONE_STOP_BIT,
                    SerialPort.NO_PARITY) &&
            commPort.setComPortTimeouts(
                    SerialPort.TIMEOUT_READ_BLOCKING,
                    DEFAULT_READ_TIMEOUT,
                    0)
        ) this.port = commPort;
        else {
            commPort.closePort();
            throw new IOException("i18n|comm.comport.connect|%s".formatted(name));
        }
    }

    /**
     * The field is cleared in finally, so even a failed closePort leaves the provider closed and a
     * later open() fetches a fresh port object.
     */
    @Override
    public synchronized void close() throws IOException {
        if (!isOpen())
            return;
        try {
            if (!port.closePort())
                throw new IOException("i18n|comm.comport.disconnect|%s".formatted(name));
        } finally {
            port = null;
        }
    }

    /**
     * Throws IllegalStateException, not IOException, before open(). Both buffers are flushed and
     * the whole request is written; a failed flush or a short write is an IOException. A null
     * request reaches requireNonNull only after a successful flush.
     */
    @Override
    public synchronized byte[] sendRecv(byte[] request) throws IOException {
        if (!isOpen())
            throw new IllegalStateException("i18n|comm.comport.open|%s".formatted(name));
        if (!(port.flushIOBuffers() && port.writeBytes(
                Objects.requireNonNull(request),
                request.length) == request.length))
            throw new IOException("i18n|comm.comport.send|%s".formatted(name));
        try {
            val in = port.getInputStream();
            // the first byte holds the number of bytes that follow
            int length = in.read();
            if (length < 0)
                throw new IOException("i18n|comm.comport.receive|%s".formatted(name));
            // Example: a first byte of 3 yields a 4-byte array, with the length at index 0
            // followed by 3 payload bytes. Since read() returns 0 to 255, a frame holds at most
            // 256 bytes, and a length of 0 returns just the prefix.
            val response = new byte[length + 1];
            response[0] = (byte) length;
            int offset = 1;
            // A single read may return fewer bytes than requested, so the loop repeats until the
            // frame is full or the stream ends.
            while (offset < response.length) {
                int readCount = in.read(response, offset, response.length - offset);
                if (readCount < 0)
                    throw new IOException("i18n|comm.comport.receive|%s".formatted(name));
                offset += readCount;
            }
            return response;
        } catch (SerialPortTimeoutException e) {
            // Reached when a blocking read of either the length byte or the payload exceeds the
            // timeout.
            throw new IOException("i18n|comm.comport.timeout|%s|%d".formatted(name, DEFAULT_READ_TIMEOUT));
        }
    }

    /**
     * Uses only the class and port name, so an open and a closed provider for the same port are
     * equal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getClass(), name);
    }

    @Override
    public boolean equals(Object o) {
        if (Objects.isNull(o)) return false;
        if (!Objects.equals(getClass(), o.getClass())) return false;
        val comport = (Comport) o;
        return Objects.equals(name, comport.name);
    }

    @Override
    public String toString() {
        return "%s!%h@%h{portName=%s}".formatted(
                getClass().getSimpleName(),
                System.identityHashCode(this),
                hashCode(),
                name);
    }
}
