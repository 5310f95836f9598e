/*
 * Reads the master's data storage state in a background JavaFX task and maps it to the
 * hardware-independent DsState. An inactive state gives DISABLE whatever its flags are. An active
 * state with upload and download gives UP_DOWN, and with upload only gives UP_ONLY. Every other
 * active case gives DOWN_ONLY, including an active state with neither flag set.
 */
package de.dordarix.appl.service.comm;

import de.dordarix.appl.comm.DataChannel;
import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;

import java.io.IOException;

import javafx.concurrent.Task;

import javax.inject.Inject;

/**
 * This class implements a background service to read current Data Storage State (DS State) from a device.
 */
public class DataStorageStateService extends AbstractService<DataChannel.DsState> {

//==================================================================================================================================
//  Attributes
//==================================================================================================================================

  @Inject
  MasterCommunication master;

//==================================================================================================================================
//  API
//==================================================================================================================================

  /**
   * @inheritDoc
   */
  @Override
  @SuppressWarnings("Convert2Lambda")
  protected Task<DataChannel.DsState> createTask() {
    // An IOException from readDataStorageState propagates out of call and fails the task, so no
    // DsState is produced.
    return new Task<DataChannel.DsState>() {
      @Override
      protected DataChannel.DsState call() throws IOException {
        // Fetch the current DataStorage State
        MasterCommunication.DataStorageState state = master.readDataStorageState();
        // Convert to hardware independent DsState
        if (!state.active())
          return DataChannel.DsState.DISABLE;
        else if (state.uploadEnabled() && state.downloadEnabled())
          return DataChannel.DsState.UP_DOWN;
        else
          return state.uploadEnabled() ? DataChannel.DsState.UP_ONLY : DataChannel.DsState.DOWN_ONLY;
      }
    };
  }
}
