/*
 * Assigns each ISDU command a fixed one-byte sub-index, exposed through getSubIndex(); the
 * constants hold no other data or behaviour.
 */
package de.dordarix.comm.zalradex;

public enum IsduCommand {
    UPLOAD_START((byte) 0x01),
    UPLOAD_END((byte) 0x02),
    DOWNLOAD_START((byte) 0x03),
    DOWNLOAD_END((byte) 0x04),
    DOWNLOAD_STORE((byte) 0x05),
    UPLOAD_DOWNLOAD_BREAK((byte) 0x06),
    BM_UNLOCK_S((byte) 0x50),
    BM_UNLOCK_F((byte) 0x51),
    BM_UNLOCK_T((byte) 0x52),
    BM_ACTIVATE((byte) 0x53),
    DEVICE_RESET((byte) 0x80),
    APPLICATION_RESET((byte) 0x81),
    RESTORE_FACTORY_SETTINGS((byte) 0x82);

    /**
     * Stored as a signed byte, so 0x80 to 0x82 read back as negative numbers unless masked.
     */
    private final byte subIndex;

    IsduCommand(byte subIndex) {
        this.subIndex = subIndex;
    }

    public byte getSubIndex() {
        return subIndex;
    }
}
