/*
 * Connects to the master device in a background JavaFX task and returns a ConnectionInfo
 * describing the connection. The master field is filled by the injection adapter before the
 * service runs. Each task connects, switches the master to AUTO mode, and then reads the identity,
 * software version and serial number into the result.
 */
package de.dordarix.appl.service.comm;

import de.dordarix.appl.comm.DataChannel;
import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.zalradex.Mode;

import java.io.IOException;

import javafx.concurrent.Task;

import javax.inject.Inject;

/**
 * This class implements a background service to connect to a master device.
 */
public class ConnectService extends AbstractService<DataChannel.ConnectionInfo> {

//==================================================================================================================================
//  Attributes
//==================================================================================================================================

  @Inject
  MasterCommunication master;


//==================================================================================================================================
//  API
//==================================================================================================================================

  @Override
  protected Task<DataChannel.ConnectionInfo> createTask() {
    return new Task<DataChannel.ConnectionInfo>() {
      @Override
      protected DataChannel.ConnectionInfo call() throws IOException, InterruptedException {
        // An IOException or InterruptedException from any of these calls ends call and fails the
        // task, so no partial ConnectionInfo is returned.
        master.connect();
        master.setOperationMode(Mode.AUTO);
        // When the master reports no port name, "-" is used in its place; the three reads run in
        // argument order: identity, then software version, then serial number.
        return new DataChannel.ConnectionInfo(
            master.getPortName().orElse("-"),
            master.readMasterIdentity(),
            master.readMasterSoftwareVersion(),
            master.readMasterSerialNumber()
          );
      }
    };
  }
}
