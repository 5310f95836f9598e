package de.dordarix.appl.service.comm;

import de.dordarix.appl.comm.DataChannel;
import de.dordarix.appl.service.AbstractService;
import de.dordarix.comm.MasterCommunication;

import java.io.IOException;
import java.util.Objects;

import javafx.concurrent.Task;

import javax.inject.Inject;

/**
 * This class implements a background service to change DS State to a specified one at the device.
 */
public class DataStorageSwitchService extends AbstractService<Void> {

//==================================================================================================================================
//  Attributes
//==================================================================================================================================

  @Inject
  MasterCommunication master;
  
  /**
   * These fields are written only by restart() and read when the task is created.
   */
  private DataChannel.DsState newDsState;
  private boolean isDsNeedToClear;

//==================================================================================================================================
//  API
//==================================================================================================================================

  /**
   * Restarts service observable task without clearing the data storage.
   * @param newDsState The DS State to be set.
   */
  public void restart(DataChannel.DsState newDsState) {
    // Passes false, so the stored data is kept.
    restart(newDsState,false);
  }

  /**
   * Restarts service observable task.
   * @param newDsState The DS State to be set.
   * @param isDsNeedToClear Whether the data storage must be cleared.
   */
  public void restart(DataChannel.DsState newDsState, boolean isDsNeedToClear) {
    // A null state throws before any field changes or the service restarts. The previous target
    // stays in place.
    this.newDsState = Objects.requireNonNull(newDsState);
    this.isDsNeedToClear = isDsNeedToClear;
    super.restart();
  }

  /**
   * @inheritDoc
   */
  @Override
  protected Task<Void> createTask() {
    return new Task<Void>() {
      // The arguments are copied into the task when it is created. A later restart with other
      // arguments cannot change the target of a task that is already running.
      final DataChannel.DsState newState = newDsState;
      final boolean isNeedToClear = isDsNeedToClear;

      @Override
      @SuppressWarnings("Convert2Lambda")
      protected Void call() throws IOException {
        // Any IOException from the device fails the task.
        master.setDataStorageState(toStorageState(newState),isNeedToClear);
        return null;
      }
    };
  }

//==================================================================================================================================
//  Helpers
//==================================================================================================================================

  /**
   * Convert current DS state to target hardware-depend one.
   *
   * @param state Current state.
   *
   * @return converted state value.
   */
  private static MasterCommunication.DataStorageState toStorageState(DataChannel.DsState state) {
    // The switch expression has no default. Adding a DsState constant breaks compilation here
    // until it is mapped.
    return switch (state) {
    // The flags follow the order active, upload, download. This matches how
    // DataStorageStateService decodes them.
    case DISABLE -> new MasterCommunication.DataStorageState(false, false, false);
    case UP_DOWN -> new MasterCommunication.DataStorageState(true, true, true);
    case UP_ONLY -> new MasterCommunication.DataStorageState(true, true, false);
    case DOWN_ONLY -> new MasterCommunication.DataStorageState(true, false, true);
    };
  }
}
