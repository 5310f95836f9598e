/*
 * Serial-port implementation of IoProvider using jSSC at 115200 baud, 8 data bits, 1 stop bit, no
 * parity and no flow control. Each request purges both buffers, writes the bytes, and reads a
 * reply whose first byte gives the length of the rest, retrying on read timeouts. The port handle
 * is the only mutable state. open, close, reopen and sendRecv are synchronized on the instance,
 * while isOpen reads the volatile field without locking.
 */
package de.dordarix.comm.io.comport;

import de.dordarix.comm.io.IoProvider;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;
import jssc.SerialPortTimeoutException;

public class Comport
    implements IoProvider
{
    private static final int DEFAULT_RETRY_NUMBER = 2;
    private static final int DEFAULT_READ_TIMEOUT = 3000;

    public static class Repository
        implements IoProvider.Repository
    {
        private final Supplier<List<Integer>> supplier;

        public Repository(final Supplier<List<Integer>> supplier) {
            this.supplier =
                    Objects.requireNonNull(supplier);
        }

        @Override
        public Optional<Comport> getConcreteInstance() {
            // Uses the comport system property as the port name; an empty value makes the
            // constructor throw IllegalArgumentException.
            return Optional.ofNullable(System.getProperty("comport")).map(Comport::new);
        }

        @Override
        public Iterable<Comport> getInstancesForSearchThrough() {
            final var fromOs = Arrays.asList(SerialPortList.getPortNames());
            // Each supplied number is matched as a decimal suffix against the OS port names, in
            // supplier order. Because 1 matches both COM1 and COM11, numbers 1 and 11 make COM11
            // appear twice.
            return this.supplier.get().stream()
                    .map(Object::toString)
                    .flatMap(number ->
                            fromOs.stream()
                                    .filter(portName -> portName.endsWith(number)))
                    .map(Comport::new)
                    .collect(Collectors.toList());
        }
    }

    private final String name;
    /**
     * Non-null exactly while the port is open; isOpen depends on it.
     */
    private volatile SerialPort port = null;

    private Comport(final String name) {
        if (name.isEmpty()) {
            throw new IllegalArgumentException("i18n|comm.comport.empty");
        }
        this.name = name;
    }

    @Override
    public String getName() { return this.name; }

    @Override
    public boolean isOpen() { return Objects.nonNull(this.port); }

    @Override
    public synchronized void open()
            throws IOException
    {
        if (this.isOpen()) { return; }

        // The field is assigned only after all settings succeed. On failure the partly opened port
        // is closed, and any close error is attached as suppressed to the thrown IOException.
        final var port = new SerialPort(this.name);
        try {
            port.openPort();
            port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
            port.setParams(
                    SerialPort.BAUDRATE_115200,
                    SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1,
                    SerialPort.PARITY_NONE);
        } catch (SerialPortException e) {
            try { port.closePort(); }
            catch (SerialPortException ez) {
                e.addSuppressed(ez);
            }
            throw new IOException(
                    String.format("i18n|comm.comport.connect|%s", this.name), e);
        }

        this.port = port;
    }

    @Override
    public synchronized void close()
            throws IOException
    {
        if (!this.isOpen()) { return; }

        // The field is cleared in finally, so the instance counts as closed even when closePort
        // fails.
        try { this.port.closePort(); }
        catch (SerialPortException e) {
            throw new IOException(
                    String.format("i18n|comm.comport.disconnect|%s", this.name), e);
        }
        finally { this.port = null; }
    }

    @Override
    public synchronized void reopen()
            throws IOException
    {
        // Reopening requires an open port; a closed one raises IllegalStateException instead of
        // being opened.
        if (!this.isOpen()) {
            throw new IllegalStateException(
                    String.format("i18n|comm.comport.open|%s", this.name));
        }

        this.close();
        this.open();
    }

    @Override
    public synchronized byte[] sendRecv(final byte[] bytes)
            throws IOException
    {
        return this.sendRecvRecur(
                bytes, Comport.DEFAULT_READ_TIMEOUT, Comport.DEFAULT_RETRY_NUMBER);
    }

    @Override
    public synchronized byte[] sendRecv(
            final byte[] bytes, final int timeout, final int retries)
            throws IOException
    {
        return this.sendRecvRecur(bytes, timeout, retries);
    }

    private synchronized byte[] sendRecvRecur(
            final byte[] bytes, final int timeout, final int retries)
            throws IOException
    {
        if (!this.isOpen()) {
            throw new IllegalStateException(
                    String.format("i18n|comm.comport.open|%s", this.name));
        }

        try {
            // Purging discards stale input so that a leftover byte from an earlier exchange is not
            // read as the length of this reply.
            this.port.purgePort(SerialPort.PURGE_RXCLEAR | SerialPort.PURGE_TXCLEAR);
            this.port.writeBytes(Objects.requireNonNull(bytes));
        } catch (SerialPortException e) {
            throw new IOException(
                    String.format("i18n|comm.comport.send|%s", this.name), e);
        }

        try {
            // The first byte holds the length of the remaining response
            final var length = Byte.toUnsignedInt(this.port.readBytes(1, timeout)[0]);
            // The returned array keeps the length byte at index 0: a first byte of 3 leads to
            // reading 3 more bytes and returning 4.
            final var response = new byte[length + 1];
            response[0] = (byte) length;
            System.arraycopy(this.port.readBytes(length, timeout), 0, response, 1, length);
            return response;
        } catch (SerialPortException e) {
            throw new IOException(
                    String.format("i18n|comm.comport.receive|%s", this.name), e);
        } catch (SerialPortTimeoutException e) {
            // Only read timeouts are retried, and each retry resends the request. With the default
            // of 2 retries there are up to three attempts, each read waiting up to timeout ms.
            // Errors while writing or reading are not retried.
            if (retries != 0) { return this.sendRecvRecur(bytes, timeout, retries - 1); }
            throw new IOException(
                    String.format("i18n|comm.comport.timeout|%s|%d", this.name, timeout));
        }
    }

    @Override
    public int hashCode() {
        // Equality and hash depend only on class and port name, so two instances for the same port
        // are equal whether or not either is open.
        return Objects.hash(this.getClass(), this.name);
    }

    @Override
    public boolean equals(final Object rhs) {
        if (Objects.isNull(rhs)) { return false; }
        if (!Objects.equals(this.getClass(), rhs.getClass())) {
            return false;
        }

        final var other = (Comport) rhs;
        return Objects.equals(this.name, other.name);
    }

    @Override
    public String toString() {
        return String.format(
                "%s!%h@%h{portName=%s}",
                this.getClass().getSimpleName(),
                System.identityHashCode(this),
                this.hashCode(),
                this.name);
    }
}
