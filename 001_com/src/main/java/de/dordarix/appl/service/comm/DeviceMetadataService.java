/*
 * Builds a DeviceInfo for the connected device on a background task. It reads the identity and,
 * for version V11, adds profiles decoded from the profile characteristics bytes. It forces the
 * firmware update profile for one vendor and device range. When that profile is present and the
 * device reports boot mode, it also stores the hardware id key.
 */
package de.dordarix.appl.service.comm;

import de.dordarix.appl.comm.DataChannel.DeviceInfo;
import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.datatype.StringDatatype;
import de.dordarix.appl.domain.util.Exceptions;
import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.MasterCommunication.DeviceIdentity;
import de.dordarix.comm.zalradex.IsduException;
import de.dordarix.comm.zalradex.IsduIndex;
import de.dordarix.comm.zalradex.Profile;
import de.dordarix.comm.zalradex.Version;

import java.io.IOException;
import java.util.Objects;

import javafx.concurrent.Task;

import javax.inject.Inject;

public class DeviceMetadataService extends AbstractService<DeviceInfo> {

   @Inject
   MasterCommunication master;
   private boolean     isCheckFault;

   @Override
   public void restart() {
      // A plain restart always clears the fault check flag.
      restart(false);
   }

   public void restart(boolean isCheckFault) {
      this.isCheckFault = isCheckFault;
      super.restart();
   }

   @Override
   protected Task<DeviceInfo> createTask() {
      return new Task<DeviceInfo>() {

         final boolean isCheckFault = DeviceMetadataService.this.isCheckFault;

         @Override
         protected DeviceInfo call() throws IOException, InterruptedException, ConverterException {
            final DeviceIdentity identity = master.readDeviceIdentity();
            final Version version = identity.version();
            final DeviceInfo deviceInfo = new DeviceInfo(version, identity.vendorId(), identity.deviceId(), isCheckFault);

            if( Objects.equals(version, Version.V11) ) {
               // If ignore yields the empty array passed as its second argument, no profiles are
               // added.
               final byte[] ps = Exceptions.<byte[]> ignore(() -> {
                  return master.isduRead(IsduIndex.PROFILE_CHARACTERISTICS.getValue());
               } , new byte[0]);
               // Entries are 16-bit pairs; an odd length skips the whole list instead of reading
               // past its end.
               if( ps.length % 2 == 0 ) {
                  for( int i = 0; i < ps.length; i += 2 ) {
                     // The high byte is shifted and masked to drop sign extension and the low byte
                     // is read unsigned, so bytes 0x80, 0x01 give 0x8001, not a negative value;
                     // codes Profile does not know are skipped.
                     Profile.forValue((0xff00 & (ps[i] << 8)) + Byte.toUnsignedInt(ps[i + 1])).ifPresent(deviceInfo::addProfile);
                  }
               }
            }

            // vendor 333 devices with ids 600..607 always get the firmware update profile
            if( deviceInfo.getVendorId() == 333 && deviceInfo.getDeviceId() >= 600 && deviceInfo.getDeviceId() <= 607 ) {
               // Applied after the profile read, so these devices get it whatever their version.
               deviceInfo.addProfile(Profile.FIRMWARE_UPDATE);
            }

            // optional handle firmware update
            try {
               // evaluate only if profile supported
               if( deviceInfo.isSupportFirmwareUpdateProfile() ) {
                  // is the device in boot-mode?
                  final byte[] bm = master.isduRead(IsduIndex.FWUPD_BOOTMODE.getValue());
                  // When the device is not in boot mode, the hardware id key stays unset.
                  if( isInBootMode(bm) ) {
                     // the device is in boot-mode, read its hardware id key
                     final byte[] hw = master.isduRead(IsduIndex.FWUPD_HWID_KEY.getValue());
                     deviceInfo.setHardwareIdKey(toHardwareIdKey(hw));
                  }
               }
            }
            catch (IsduException ex) {
               // do not change info state
            }
            return deviceInfo;
         }

         private boolean isInBootMode(byte[] value) {
            // True only for a single byte equal to 1; {0} or {1, 0} give false.
            return value.length == 1 && value[0] == 1;
         }

         private String toHardwareIdKey(byte[] value) throws ConverterException {
            // Converts the raw bytes with a StringDatatype built from 64 and UTF-8 encoding.
            return new StringDatatype(64, StringDatatype.Encoding.UTF8).convert(value);
         }

      };
   }

}
