/*
 * Models a device event decoded from three raw bytes: a qualifier byte split into instance,
 * source, type and mode fields, plus a 16-bit code. Secondary constructors fill in defaults, and
 * EMPTY is the reference value for isEmpty().
 */
package de.dordarix.comm.zalradex;

import java.util.Objects;

public record Event(Event.Instance instance, Event.Source source, Event.Type type, Event.Mode mode, int code) {

    /**
     * Decodes to UNKNOWN, DEVICE, RESERVED, RESERVED with code 0, so under record equality new
     * Event(0) is also empty.
     */
    public static final Event EMPTY = fromRawBytes((byte) 0x00, (byte) 0x00, (byte) 0x00);

    public Event(int code) {
        this(Instance.UNKNOWN, Source.DEVICE, Type.RESERVED, Mode.RESERVED, code);
    }

    public Event(Type type, Mode mode, int code) {
        this(Instance.UNKNOWN, Source.DEVICE, type, mode, code);
    }

    /**
     * Rejects null for every enum component; the code is not range-checked.
     */
    public Event(Instance instance, Source source, Type type, Mode mode, int code) {
        this.instance = Objects.requireNonNull(instance);
        this.source = Objects.requireNonNull(source);
        this.type = Objects.requireNonNull(type);
        this.mode = Objects.requireNonNull(mode);
        this.code = code;
    }

    public static Event fromRawBytes(byte... bytes) {
        if (bytes.length != 3)
            throw new IllegalArgumentException("i18n|comm.zalradex.event.bytes|%d".formatted(bytes.length));
        // Bits 0-2 give the instance (0 or 5-7 become UNKNOWN), bit 3 the source, bits 4-5 the
        // type and bits 6-7 the mode; masking after >>> discards sign extension. Example: bytes
        // 0xD4, 0x12, 0x34 give APPLICATION, DEVICE, NOTIFICATION, APPEARS and code 0x1234.
        return new Event(
                ((bytes[0] & 0x07) == 0 || (bytes[0] & 0x07) > 4)
                        ? Instance.UNKNOWN
                        : Instance.values()[bytes[0] & 0x07],
                Source.values()[(bytes[0] >>> 3) & 0x01],
                Type.values()[(bytes[0] >>> 4) & 0x03],
                Mode.values()[(bytes[0] >>> 6) & 0x03],
                (Byte.toUnsignedInt(bytes[1]) << 8) + Byte.toUnsignedInt(bytes[2])
        );
    }

    public boolean isEmpty() {
        return equals(EMPTY);
    }

    /**
     * Returns false only when bits 8-15 of the code are all set, e.g. 0xFF10; a code such as
     * 0x1800 counts as device specific.
     */
    public boolean isDeviceSpecific() {
        return (code & 0xFF00) != 0xFF00;
    }

    public enum Instance {
        UNKNOWN, PL, DL, AL, APPLICATION
    }

    public enum Source {
        DEVICE, MASTER
    }

    public enum Type {
        RESERVED, NOTIFICATION, WARNING, ERROR
    }

    public enum Mode {
        RESERVED, SINGLESHOT, DISAPPEARS, APPEARS;
    }
}
