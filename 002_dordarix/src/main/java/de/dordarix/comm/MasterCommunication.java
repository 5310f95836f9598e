/*
 * Drives a device through the IQ protocol in master mode. connect switches the protocol's
 * operation mode; every other call sends one command byte, with an optional payload, on the
 * ZALRADEX channel and reads the reply. PD output, OD read and write, and mode changes are started
 * with one command and then completed by polling getStatus every 30 ms until the expected flag or
 * state appears. The last PD output set here is cached so that getStatus can report it alongside
 * the input parsed from the reply.
 */
package de.dordarix.comm;

import de.dordarix.comm.zalradex.Event;
import de.dordarix.comm.zalradex.IsduCommand;
import de.dordarix.comm.zalradex.IsduException;
import de.dordarix.comm.zalradex.IsduIndex;
import de.dordarix.comm.zalradex.Mode;
import de.dordarix.comm.zalradex.State;
import de.dordarix.comm.iq.IqProtocol;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public class MasterCommunication
    implements IqProtocol.Mixin
{
    /**
     * Snapshot of one status reply. The compact constructor rejects a null state and copies both
     * arrays, so pdOut and pdIn must be non-null.
     */
    public static record Status(
            State state,
            boolean isEvent,
            boolean isOdActive,
            boolean isPdActive,
            byte[] pdOut,
            byte[] pdIn)
    {
        public Status
        {
            state = Objects.requireNonNull(state);
            pdOut = Arrays.copyOf(pdOut, pdOut.length);
            pdIn = Arrays.copyOf(pdIn, pdIn.length);
        }
    }

    /**
     * Decodes the first reply byte as a bit field. Bits 0-2 index into State.values(), and bit 5
     * set means isEvent. Bits 6 and 7 report OD and PD activity when clear. Bit 3 clear attaches
     * the cached pdOut, and bit 4 clear takes the remaining reply bytes as pdIn. For example, 0x23
     * gives state index 3, isEvent true, both activities true, the cached pdOut, and pdIn from
     * bytes[1..].
     */
    private static Status fromRawBytes(final byte[] bytes, final byte[] pdOut) {
        final var state = State.values()[bytes[0x00] & 0x07];
        final var isEvent = (bytes[0] >>> 5 & 1) == 1;
        final var isOdActive = (bytes[0] >>> 6 & 1) == 0;
        final var isPdActive = (bytes[0] >>> 7 & 1) == 0;
        final var pdOutBytes = (bytes[0] >>> 3 & 1) == 0 ?
                pdOut :
                new byte[0];
        final var pdIn = (bytes[0] >>> 4 & 1) == 0 ?
                Arrays.copyOfRange(bytes, 1, bytes.length) :
                new byte[0];

        return new Status(state, isEvent, isOdActive, isPdActive, pdOutBytes, pdIn);
    }

    private final IqProtocol comm;
    /**
     * Copy of the last bytes passed to setPdOut, starting empty; getStatus reads it from whichever
     * thread polls.
     */
    private final AtomicReference<byte[]> pdOut;

    public MasterCommunication(final IqProtocol comm) {
        this.comm = Objects.requireNonNull(comm);
        this.pdOut = new AtomicReference<byte[]>(new byte[] {});
    }

    @Override
    public IqProtocol getIqProtocol() { return this.comm; }

    @Override
    public void connect() throws IOException {
        this.connect(IqProtocol.ConnectionPredicate.getDefault());
    }

    @Override
    public void connect(final IqProtocol.ConnectionPredicate connectionPredicate) throws IOException {
        this.comm.connect(connectionPredicate);

        // Runs only after comm.connect has returned; a failed connect throws before the mode is
        // written.
        this.writeIqParameter(
                IqProtocol.Parameter.OPERATION_MODE.getCode(),
                IqProtocol.OperationMode.MASTER_MODE.getCode());
    }

    public Status getStatus() throws IOException {
        final var response =
                this.sendRecvIqCommand(
                        IqProtocol.Channel.ZALRADEX,
                        (byte) 0x22);
        return MasterCommunication.fromRawBytes(response, this.pdOut.get());
    }

    public void invalidatePdOut() throws Exception {
        this.sendRecvIqCommand(
                IqProtocol.Channel.ZALRADEX,
                (byte) 0x24,
                (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x99);
        while (!this.getStatus().isPdActive()) {
            Thread.sleep(30);
        }
    }

    public void setPdOut(final byte[] bytes) throws Exception {
        // The cache is updated before the device is written, so status reads in the polling loop
        // below already report the new bytes.
        this.pdOut.set(Arrays.copyOf(bytes, bytes.length));
        this.sendRecvIqCommand(
                IqProtocol.Channel.ZALRADEX,
                (byte) 0x23,
                bytes);
        this.sendRecvIqCommand(
                IqProtocol.Channel.ZALRADEX,
                (byte) 0x24,
                (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x98);
        while (!this.getStatus().isPdActive()) {
            Thread.sleep(30);
        }
    }

    public void setOperationMode(final Mode mode) throws Exception {
        this.setOperationMode(mode, null);
    }

    public void setOperationMode(
            final Mode mode, final State state)
            throws Exception
    {
        this.sendRecvIqCommand(
                IqProtocol.Channel.ZALRADEX,
                (byte) 0x21,
                (byte) mode.ordinal());
        // Without a target state the call returns right after sending the mode; otherwise it polls
        // until the reported state equals the target.
        if (Objects.isNull(state)) { return; }
        while (!Objects.equals(this.getStatus().state(), state)) {
            Thread.sleep(30);
        }
    }

    public void isduCommand(final IsduCommand command) throws Exception {
        // A system command is a one-byte write of the command's sub-index to the SYSTEM_COMMAND
        // index at subindex 0.
        this.isduWrite(
                IsduIndex.SYSTEM_COMMAND.getValue(),
                (byte) 0x00,
                new byte[] { command.getSubIndex() });
    }

    public void isduWrite(final int index, final byte[] data)
            throws Exception
    {
        this.isduWrite(index, (byte) 0x00, data);
    }

    public void isduWrite(
            final int index, final byte subIndex, final byte[] data)
            throws Exception
    {
        this.startOdWrite(index, subIndex, data);
        // Sleeps before the first status check and leaves the loop once the status reports OD
        // active. A non-zero first byte in the write response is then raised as IsduException.
        do {
            Thread.sleep(30);
        } while (!this.getStatus().isOdActive());
        this.checkOdWriteResponse();
    }

    public byte[] isduRead(final int index) throws Exception {
        return this.isduRead(index, (byte) 0x00);
    }

    public byte[] isduRead(final int index, final byte subIndex)
            throws Exception
    {
        this.startOdRead(index, subIndex);

        // Follows the same start, wait and collect sequence as isduWrite, using the read commands;
        // the returned bytes exclude the leading status byte.
        do {
            Thread.sleep(30);
        } while (!this.getStatus().isOdActive());

        return this.getOdReadResponse();
    }

    public Event readEvent() throws IOException {
        return Event.fromRawBytes(
                this.sendRecvIqCommand(
                        IqProtocol.Channel.ZALRADEX,
                        (byte) 0x28));
    }

    private void startOdWrite(final int index, final byte subIndex, final byte[] data)
            throws IOException
    {
        // The payload is the index low byte, the index high byte, subIndex, then data. For
        // example, index 0x1234 with subIndex 1 and data {7} gives 34 12 01 07.
        final var dataBytes = new byte[data.length + 3];
        System.arraycopy(
                new byte[] {
                        (byte) (index & 0xFF),
                        (byte) (index >>> 8 & 0xFF),
                        subIndex },
                0,
                dataBytes,
                0,
                3);
        System.arraycopy(data, 0, dataBytes, 3, data.length);
        this.sendRecvIqCommand(
                IqProtocol.Channel.ZALRADEX,
                (byte) 0x24,
                dataBytes);
    }

    private void checkOdWriteResponse()
            throws IOException, IsduException
    {
        final var bytes =
                this.sendRecvIqCommand(
                        IqProtocol.Channel.ZALRADEX,
                        (byte) 0x25);
        this.parseOdResponse(bytes);
    }

    private void startOdRead(final int index, final byte subIndex)
            throws IOException
    {
        this.sendRecvIqCommand(
                IqProtocol.Channel.ZALRADEX,
                (byte) 0x26,
                (byte) (index & 0xFF), (byte) (index >> 8 & 0xFF), subIndex);
    }

    private byte[] getOdReadResponse() throws IOException, IsduException {
        final var bytes = this.sendRecvIqCommand(
                IqProtocol.Channel.ZALRADEX,
                (byte) 0x27);
        final var valid = this.parseOdResponse(bytes);
        // parseOdResponse returned the reply unchanged because its first byte is zero, and that
        // byte is dropped here.
        return Arrays.copyOfRange(valid, 1, valid.length);
    }

    private byte[] parseOdResponse(final byte[] bytes)
            throws IsduException
    {
        Objects.requireNonNull(bytes);
        // A non-zero first byte makes the first two bytes a big-endian error code: 0x80 followed
        // by 0x11 yields 0x8011.
        if (bytes[0] != 0) {
            throw new IsduException(
                    ((bytes[0x00] << 8) & 0xFF00) +
                    Byte.toUnsignedInt(bytes[0x01]));
        }
        return bytes;
    }
}
