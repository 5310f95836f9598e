/*
 * Maps four D2XX functions through JNA and uses them, with the Windows registry, to list COM port
 * numbers. getComPortNumbers asks the driver for its device count, opens each device by index,
 * reads its COM number and closes it. It then appends the numbers of registry SERIALCOMM entries,
 * so FTDI ports come first and each group is sorted on its own. Driver failures become
 * RuntimeExceptions whose messages are i18n keys carrying the status code and its FT_STATUS name.
 */
package de.dordarix.comm.ftdi;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * this class is used to make some native calls to the FTDI D2XX library (ftd2xx.dll) through JNA
 */
public interface D2XX extends Library {

    /**
     * collect the COM numbers of all FTDI devices that can be opened through D2XX and
     * append the serial port numbers registered under SERIALCOMM in the registry
     */
    static List<Integer> getComPortNumbers() {
        var instance = getInstance();
        var numDevicesRef = new IntByReference();
        // The count in numDevicesRef is only used once this call succeeds; a failure throws before
        // the loop.
        checkCallStatus(instance.FT_CreateDeviceInfoList(numDevicesRef));
        var ret = new ArrayList<Integer>();
        for (var deviceNumber = 0; deviceNumber < numDevicesRef.getValue(); deviceNumber++) {
            var deviceHandle = new PointerByReference();
            {
                var status = instance.FT_Open(deviceNumber, deviceHandle);
                // A device that fails to open is left out without error; one that opens must also
                // report its COM number and close cleanly, or the whole call throws.
                if (!isCallNotOk(status)) {
                    var com = new IntByReference();
                    checkCallStatus(instance.FT_GetComPortNumber(deviceHandle.getValue(), com));
                    checkCallStatus(instance.FT_Close(deviceHandle.getValue()));
                    ret.add(com.getValue());
                }
            }
        }
        // sort
        ret.sort(Comparator.naturalOrder());
        // Without the SERIALCOMM key, only the FTDI numbers are returned.
        if (!Advapi32Util.registryKeyExists(WinReg.HKEY_LOCAL_MACHINE, "HARDWARE\\DEVICEMAP\\SERIALCOMM")) {
            return Collections.unmodifiableList(ret);
        }
        var registryKeyValues = Advapi32Util.registryGetValues(WinReg.HKEY_LOCAL_MACHINE, "HARDWARE\\DEVICEMAP\\SERIALCOMM");
        var filtered = new ArrayList<Integer>();
        for (var entry : registryKeyValues.entrySet()) {
            // Only values whose name starts with \Device\Serial are kept, and their text is parsed
            // from the fourth character on, so COM7 yields 7.
            if (!entry.getKey().startsWith("\\Device\\Serial")) {
                continue;
            }
            filtered.add(Integer.parseInt(((String) entry.getValue()).substring(3)));
        }
        // sort
        filtered.sort(Comparator.naturalOrder());
        // add filtered
        ret.addAll(filtered);
        // return unmodifiable
        return Collections.unmodifiableList(ret);
    }

    static void checkCallStatus(int status) {
        if (isCallNotOk(status)) {
            throw new RuntimeException(formatErrorString(status));
        }
    }

    static boolean isCallNotOk(int status) {
        // Status codes are compared against FT_STATUS ordinals, so ordinal i must match driver
        // code i, from OK = 0 to OTHER_ERROR = 18.
        return status != FT_STATUS.OK.ordinal();
    }

    static String formatErrorString(int status) {
        // The message is a pipe-separated i18n key with arguments, e.g. status 2 gives
        // i18n|comm.ftdi.error|2|DEVICE_NOT_FOUND; a status above 18 makes values()[status] throw
        // ArrayIndexOutOfBoundsException.
        return String.format(
                "i18n|comm.ftdi.error|%d|%s", status, FT_STATUS.values()[status]
        );
    }

    static D2XX getInstance() {
        try {
            // Loads ftd2xx through JNA on every call; a missing library becomes a RuntimeException
            // carrying an i18n key and the original error.
            return Native.load("ftd2xx", D2XX.class);
        } catch (UnsatisfiedLinkError e) {
            throw new RuntimeException(
                    "i18n|comm.ftdi.notfound", e
            );
        }
    }

    int FT_CreateDeviceInfoList(IntByReference lpdwNumDevs);

    int FT_GetComPortNumber(Pointer ftHandle, IntByReference lpdwComPortNumber);

    int FT_Open(int iDevice, PointerByReference ftHandle);

    int FT_Close(Pointer ftHandle);

    enum FT_STATUS {
        OK,
        INVALID_HANDLE,
        DEVICE_NOT_FOUND,
        DEVICE_NOT_OPENED,
        IO_ERROR,
        INSUFFICIENT_RESOURCES,
        INVALID_PARAMETER,
        INVALID_BAUD_RATE,
        DEVICE_NOT_OPENED_FOR_ERASE,
        DEVICE_NOT_OPENED_FOR_WRITE,
        FAILED_TO_WRITE_DEVICE,
        EEPROM_READ_FAILED,
        EEPROM_WRITE_FAILED,
        EEPROM_ERASE_FAILED,
        EEPROM_NOT_PRESENT,
        EEPROM_NOT_PROGRAMMED,
        INVALID_ARGS,
        NOT_SUPPORTED,
        OTHER_ERROR
    }

}
