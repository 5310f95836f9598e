/*
 * Wraps an IqProtocol link to drive a master and the device on its port. Master parameters go
 * through readParameter and writeParameter, while process data, status, events and ISDU transfers
 * go as ZALRADEX-channel commands through sendRecvCommand. connect puts the master into master
 * mode and drops any raised port inspection level, and disconnect drops it again before closing
 * the link. The last process-data output given to setPdOut is kept in pdOut and copied into each
 * Status that getStatus decodes. ISDU reads and writes start a transfer, poll getStatus every 30
 * ms until the OD flag is set, then fetch and check the result.
 */
package de.dordarix.comm;

import de.dordarix.comm.zalradex.Event;
import de.dordarix.comm.zalradex.IsduCommand;
import de.dordarix.comm.zalradex.IsduException;
import de.dordarix.comm.zalradex.Mode;
import de.dordarix.comm.zalradex.State;
import de.dordarix.comm.zalradex.Version;
import de.dordarix.comm.iq.IqProtocol;
import de.dordarix.comm.iq.IqProtocol.ConnectionPredicate;
import de.dordarix.comm.iq.IqProtocol.MasterIdentity;
import de.dordarix.comm.iq.IqProtocol.OperationMode;
import de.dordarix.comm.iq.IqProtocol.Parameter;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import static de.dordarix.comm.zalradex.IsduIndex.SYSTEM_COMMAND;
import static de.dordarix.comm.iq.IqProtocol.Channel.ZALRADEX;
import static de.dordarix.comm.iq.IqProtocol.Parameter.CONFIG_DEVICE_ID;
import static de.dordarix.comm.iq.IqProtocol.Parameter.CONFIG_VENDOR_ID;
import static de.dordarix.comm.iq.IqProtocol.Parameter.DS_ACTIVE_STATE;
import static de.dordarix.comm.iq.IqProtocol.Parameter.DS_DOWNLOAD_ENABLE;
import static de.dordarix.comm.iq.IqProtocol.Parameter.DS_UPLOAD_ENABLE;
import static de.dordarix.comm.iq.IqProtocol.Parameter.OPERATION_MODE;
import static de.dordarix.comm.iq.IqProtocol.Parameter.PORT_INSPECTION_LEVEL;
import static de.dordarix.comm.iq.IqProtocol.Parameter.DEVICE_ID;
import static de.dordarix.comm.iq.IqProtocol.Parameter.VENDOR_ID;
import static de.dordarix.comm.iq.IqProtocol.Parameter.REVISION_ID;
import static de.dordarix.comm.iq.IqProtocol.Parameter.SERIAL_NUMBER;
import static de.dordarix.comm.iq.IqProtocol.Parameter.SW_VERSION;
import static de.dordarix.comm.iq.IqProtocol.PortInspectionLevel.NO_CHECK;
import static de.dordarix.comm.iq.IqProtocol.PortInspectionLevel.TYPE_COMPATIBILITY;
import static java.util.Objects.requireNonNull;

public class MasterCommunication implements IqProtocol.Mixin {

    private final IqProtocol comm;

    /**
     * Holds a private copy of the last process-data output passed to setPdOut; it starts empty so
     * getStatus has an array to report before any setPdOut call.
     */
    private final AtomicReference<byte[]> pdOut;

    /**
     * Decodes the first response byte bit by bit: bits 0–2 index State, bit 5 set means an event
     * is pending, bits 6 and 7 are active-low OD and PD flags, bit 3 clear keeps oldPdOut (set
     * gives an empty array), and bit 4 clear takes bytes 1 onward as PD input. Example: 0x23 gives
     * State index 3, isEvent true, both flags active, the old PD output, and pdIn from the
     * remaining bytes. 0xD3 gives index 3, no event, both flags inactive, the old PD output and an
     * empty pdIn.
     */
    private static Status fromRawBytes(byte[] rawHeader, byte[] oldPdOut) {
        var state     = State.values()[rawHeader[0] & 0b111];
        var isEvent   = ((rawHeader[0] >>> 5) & 0b1) == 1;
        var odEnabled = ((rawHeader[0] >>> 6) & 0b1) == 0;
        var pdInEnabled  = ((rawHeader[0] >>> 7) & 0b1) == 0;
        var newPdOut     = ((rawHeader[0] >>> 3) & 0b1) == 0 ? oldPdOut : new byte[0];
        var pdIn         = ((rawHeader[0] >>> 4) & 0b1) == 0
                ? Arrays.copyOfRange(rawHeader, 1, rawHeader.length) : new byte[0];
        return new Status(state, isEvent, odEnabled, pdInEnabled, newPdOut, pdIn);
    }

    public MasterCommunication(IqProtocol comm) {
        this.comm = Objects.requireNonNull(comm);
        pdOut = new AtomicReference<>(new byte[0]);
    }

    @Override
    public IqProtocol getIqProtocol() {
        return comm;
    }

    @Override
    public void connect() throws IOException {
        connect(ConnectionPredicate.getDefault());
    }

    @Override
    public void connect(ConnectionPredicate connectionPredicate) throws IOException {
        comm.connect(connectionPredicate);
        writeMasterParameter(OPERATION_MODE, OperationMode.MASTER_MODE.getCode());
        resetPortInspectionLevelIfRaised();
    }

    @Override
    public void disconnect() throws IOException {
        // Any failure of the reset is swallowed so that comm.disconnect still runs.
        try {
            resetPortInspectionLevelIfRaised();
        } catch (Exception ignore) { }
        comm.disconnect();
    }

    public MasterIdentity readMasterIdentity() {
        return comm.readIdentity();
    }

    /**
     * The four parameter bytes are read as a big-endian int and widened unsigned, so ff ff ff ff
     * gives 4294967295 rather than -1; the length assert runs only with assertions enabled.
     */
    public long readMasterSoftwareVersion() throws IOException {
        var value = readMasterParameter(SW_VERSION);
        assert value.length == 4;
        return Integer.toUnsignedLong(ByteBuffer.wrap(value).getInt());
    }

    public String readMasterSerialNumber() throws IOException {
        var value = readMasterParameter(SERIAL_NUMBER);
        assert value.length == 24;
        // The text is SN followed by the signed decimal of the big-endian long in parameter bytes
        // 2 to 9, since getLong reads only the first eight of the copied bytes.
        return "SN" + ByteBuffer.wrap(Arrays.copyOfRange(value, 2, 16)).getLong();
    }

    private void resetPortInspectionLevelIfRaised() throws IOException {
        var value = readMasterParameter(PORT_INSPECTION_LEVEL);
        assert value.length == 1;
        // NO_CHECK is written only when the current level differs, so an already cleared level
        // costs just the read.
        if (value[0] != NO_CHECK.getCode()) {
            writeMasterParameter(PORT_INSPECTION_LEVEL, NO_CHECK.getCode());
        }
    }

    /**
     * Raises the port inspection level to TYPE_COMPATIBILITY before storing the expected IDs, each
     * sent big-endian in its full width: vendor 0x1234 becomes 12 34 and device 0x0A0B0C becomes
     * 0A 0B 0C. The casts drop bits above 16 or 24; the range asserts catch them only with
     * assertions enabled.
     */
    public void applyConfiguredDeviceIdentity(
            int vendorId, int deviceId
    ) throws IOException {
        assert vendorId >= 0x0000 && vendorId <= 0xffff;
        assert deviceId >= 0x000000 && deviceId <= 0xffffff;

        writeMasterParameter(PORT_INSPECTION_LEVEL, TYPE_COMPATIBILITY.getCode());
        writeMasterParameter(
                CONFIG_VENDOR_ID, (byte) (vendorId >>> 8), (byte) vendorId
        );
        writeMasterParameter(
                CONFIG_DEVICE_ID, (byte) (deviceId >>> 16), (byte) (deviceId >>> 8), (byte) deviceId
        );
    }

    /**
     * A revision byte of exactly 0x11 means V11 and any other value V10. Vendor and device bytes
     * are read as unsigned big-endian numbers, and intValue keeps their low 32 bits.
     */
    public DeviceIdentity readDeviceIdentity() throws IOException {
        var version = readMasterParameter(REVISION_ID)[0] == 0x11 ? Version.V11 : Version.V10;
        var vendor  = new BigInteger(1, readMasterParameter(VENDOR_ID)).intValue();
        var device  = new BigInteger(1, readMasterParameter(DEVICE_ID)).intValue();
        return new DeviceIdentity(version, vendor, device);
    }

    public DataStorageState readDataStorageState() throws IOException {
        // 0x01 marks data storage as inactive
        var active   = readMasterParameter(DS_ACTIVE_STATE)[0] != 0x01;
        // When inactive, upload and download are reported false without reading their parameters.
        if (!active) {
            return new DataStorageState(false, false, false);
        }
        var upload   = readMasterParameter(DS_UPLOAD_ENABLE)[0] != 0x00;
        var download = readMasterParameter(DS_DOWNLOAD_ENABLE)[0] != 0x00;
        return new DataStorageState(true, upload, download);
    }

    public void setDataStorageState(
            DataStorageState dataStorageState, boolean resetDs
    ) throws IOException {
        requireNonNull(dataStorageState);
        // With resetDs, 0x02 goes to the active-state parameter before the new state. Active is
        // then written as 0x00 and inactive as 0x01, matching readDataStorageState, and the enable
        // flags as 0xff or 0x00, which read back as true for any nonzero byte.
        if (resetDs) {
            writeMasterParameter(DS_ACTIVE_STATE, (byte) 0x02);
        }
        writeMasterParameter(DS_ACTIVE_STATE, (byte) (dataStorageState.active() ? 0x00 : 0x01));
        writeMasterParameter(DS_UPLOAD_ENABLE, (byte) (dataStorageState.uploadEnabled() ? 0xff : 0x00));
        writeMasterParameter(DS_DOWNLOAD_ENABLE, (byte) (dataStorageState.downloadEnabled() ? 0xff : 0x00));
    }

    /**
     * Each call sends a fresh status command; the PD output in the result is the one stored by the
     * last setPdOut, not read from the device.
     */
    public Status getStatus() throws IOException {
        var response = sendZalradexCommand((byte) 0x22);
        return fromRawBytes(response, pdOut.get());
    }

    public void invalidatePdOut() throws IOException, InterruptedException {
        // Sends a fixed argument sequence under the same opcode as OD writes, then polls every 30
        // ms until the status reports PD active; the loop ends only when that flag is seen, on an
        // exception or on an interrupt during sleep.
        sendZalradexCommand((byte) 0x24, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x99);
        while (!getStatus().isPdActive()) {
            Thread.sleep(30);
        }
    }

    public void setPdOut(byte[] pdOut) throws IOException, InterruptedException {
        // The stored copy is updated before sending, so a getStatus during the poll already
        // reports the new output, and later changes to the caller's array don't reach it.
        this.pdOut.set(Arrays.copyOf(pdOut, pdOut.length));
        sendZalradexCommand((byte) 0x23, pdOut);
        sendZalradexCommand((byte) 0x24, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x98);
        while (!getStatus().isPdActive()) {
            Thread.sleep(30);
        }
    }

    public void setOperationMode(Mode mode) throws IOException, InterruptedException {
        setOperationMode(mode, null);
    }

    public void setOperationMode(
            Mode mode, State requiredState
    ) throws IOException, InterruptedException {
        // The mode is sent as its enum ordinal, so the order of Mode's constants fixes the byte on
        // the wire.
        sendZalradexCommand((byte) 0x21, (byte) mode.ordinal());
        // A null requiredState returns right after sending; otherwise the loop polls every 30 ms
        // until the decoded state equals it.
        if (Objects.isNull(requiredState)) {
            return;
        }
        while (!Objects.equals(getStatus().state(), requiredState)) {
            Thread.sleep(30);
        }
    }

    public void isduCommand(
            IsduCommand command
    ) throws IsduException, IOException, InterruptedException {
        // Sends the command's sub-index as a one-byte value to the SYSTEM_COMMAND index at
        // sub-index 0.
        isduWrite(SYSTEM_COMMAND.getValue(), (byte) 0, new byte[] {command.getSubIndex()});
    }

    public void isduWrite(
            int index, byte[] value
    ) throws IsduException, IOException, InterruptedException {
        isduWrite(index, (byte) 0, value);
    }

    public void isduWrite(
            int index, byte subIndex, byte[] value
    ) throws IOException, InterruptedException, IsduException {
        startOdWrite(index, subIndex, value);
        // The do-while sleeps 30 ms before the first status check, and the result is fetched only
        // once the OD flag is set; a nonzero result status throws IsduException.
        do {
            Thread.sleep(30);
        } while (!getStatus().isOdActive());
        checkOdWriteResponse();
    }

    public byte[] isduRead(
            int index
    ) throws IsduException, IOException, InterruptedException {
        return isduRead(index, (byte) 0);
    }

    public byte[] isduRead(
            int index, byte subIndex
    ) throws IOException, InterruptedException, IsduException {
        startOdRead(index, subIndex);
        do {
            Thread.sleep(30);
        } while (!getStatus().isOdActive());
        // The first result byte is the status that parseOdResponse checked; it is stripped so only
        // data bytes are returned.
        return getOdReadResponse();
    }

    public Event readEvent() throws IOException {
        return Event.fromRawBytes(sendZalradexCommand((byte) 0x28));
    }

    private void startOdWrite(
            int index, byte subIndex, byte[] value
    ) throws IOException {
        // Request layout is index low byte, index high byte, sub-index, then the value: index
        // 0x1234, sub-index 0 and value AB give 34 12 00 AB. Index bits above 16 are dropped.
        byte[] req = new byte[value.length + 3];
        byte[] idx = new byte[] {
                (byte) (index & 0xff),
                (byte) ((index >>> 8) & 0xff),
                subIndex
        };
        System.arraycopy(idx, 0, req, 0, 3);
        System.arraycopy(value, 0, req, 3, value.length);
        sendZalradexCommand((byte) 0x24, req);
    }

    private void checkOdWriteResponse() throws IOException, IsduException {
        parseOdResponse(sendZalradexCommand((byte) 0x25));
    }

    private void startOdRead(int index, byte subIndex) throws IOException {
        // Uses the same little-endian index layout as startOdWrite, without a value.
        sendZalradexCommand(
                (byte) 0x26,
                (byte) (index & 0xff),
                (byte) ((index >> 8) & 0xff),
                subIndex
        );
    }

    private byte[] getOdReadResponse() throws IOException, IsduException {
        var resp = parseOdResponse(sendZalradexCommand((byte) 0x27));
        return Arrays.copyOfRange(resp, 1, resp.length);
    }

    private byte[] parseOdResponse(byte[] response) throws IsduException {
        // A nonzero first byte marks failure, and the first two bytes form the error code
        // big-endian, so 80 11 gives 0x8011.
        if (requireNonNull(response)[0] != 0) {
            throw new IsduException(((response[0] << 8) & 0xff00) + Byte.toUnsignedInt(response[1]));
        }
        return response;
    }

    private byte[] readMasterParameter(Parameter param) throws IOException {
        return comm.readParameter(param.getCode());
    }

    private void writeMasterParameter(Parameter param, byte... value) throws IOException {
        comm.writeParameter(param.getCode(), value);
    }

    /**
     * Every device-side command goes through the ZALRADEX channel; the opcode selects the
     * operation and args pass through unchanged.
     */
    private byte[] sendZalradexCommand(byte opcode, byte... args) throws IOException {
        return comm.sendRecvCommand(ZALRADEX, opcode, args);
    }

    public record DeviceIdentity(Version version, int vendorId, int deviceId) {

        /**
         * Only version is checked; vendor and device IDs are kept as given.
         */
        public DeviceIdentity {
            Objects.requireNonNull(version);
        }

    }

    public record DataStorageState(boolean active, boolean uploadEnabled, boolean downloadEnabled) {
    }

    public record Status(
            State state, boolean isEvent,
            boolean isOdActive, boolean isPdActive, byte[] pdOut, byte[] pdIn
    ) {
        /**
         * Both arrays are copied so a Status shares neither with its caller nor with the pdOut
         * field; a null array throws NullPointerException from Arrays.copyOf.
         */
        public Status(
                State state, boolean isEvent, boolean isOdActive,
                boolean isPdActive, byte[] pdOut, byte[] pdIn
        ) {
            this.state       = requireNonNull(state);
            this.isEvent     = isEvent;
            this.isOdActive  = isOdActive;
            this.isPdActive  = isPdActive;
            this.pdOut       = Arrays.copyOf(pdOut, pdOut.length);
            this.pdIn        = Arrays.copyOf(pdIn, pdIn.length);
        }

    }

}
