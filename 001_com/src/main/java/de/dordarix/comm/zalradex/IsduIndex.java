/*
 * Lists named ISDU indices, each with a fixed numeric index returned by getValue(). The constants
 * fall into a low block, two blob entries and three firmware-update entries from 0x43BD. This enum
 * offers no lookup from a number back to a constant.
 */
package de.dordarix.comm.zalradex;

public enum IsduIndex {

    DIRECT_PAGE_1(0x0000),
    DIRECT_PAGE_2(0x0001),
    SYSTEM_COMMAND(0x0002),

    DEVICE_ACCESS_LOCKS(0x000C),
    PROFILE_CHARACTERISTICS(0x000D),
    PD_INPUT_DESC(0x000E),
    PD_OUTPUT_DESC(0x000F),
    VENDOR_NAME(0x0010),
    VENDOR_TEXT(0x0011),
    PRODUCT_NAME(0x0012),
    PRODUCT_ID(0x0013),
    PRODUCT_TEXT(0x0014),
    SERIAL_NUMBER(0x0015),
    HARDWARE_REVISION(0x0016),
    FIRMWARE_REVISION(0x0017),
    APPL_SPECIFIC_TAG(0x0018),
    ERROR_COUNT(0x0020),
    DEVICE_STATUS(0x0024),
    DETAILED_STATUS(0x0025),

    BLOB_ID(0x0031),
    BLOB_CH(0x0032),

    FWUPD_PASSWORD(0x43BD),
    FWUPD_HWID_KEY(0x43BE),
    FWUPD_BOOTMODE(0x43BF);

    private final int value;

    IsduIndex(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
