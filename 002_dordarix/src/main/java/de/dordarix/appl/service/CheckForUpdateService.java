/*
 * Fetches the first line of text from the configured check URL on a background task. In silent
 * mode a failure yields the running version instead of an error.
 */
package de.dordarix.appl.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javafx.concurrent.Task;

import javax.inject.Inject;
import javax.inject.Named;

public class CheckForUpdateService extends AbstractService<String> {
  @Inject @Named("app.version")
  String currentVersion;

  @Inject @Named("app.check")
  URL checkVersionUrl;

  private boolean isSilent = false;

  @Override
  public void restart() {
    restart(false);
  }

  public void restart(boolean isSilent) {
    this.isSilent = isSilent;
    super.restart();
  }

  @Override
  protected Task<String> createTask() {
    // Captured at creation, so a later restart(boolean) cannot change the mode of a task already
    // running.
    boolean isSilent = this.isSilent;
    return new Task<String>() {
      { updateTitle("i18n|gui.update.title"); }

      @Override
      protected String call() throws Exception {
        try (BufferedReader reader = new BufferedReader(
            new InputStreamReader(
                checkVersionUrl.openStream()))) {
          // Yields null when the response is empty.
          return reader.readLine();
        } catch (Exception e) {
          // Silent checks report the running version instead of raising the failure message.
          if (isSilent) {
            return currentVersion;
          }
          else {
            throw new RuntimeException("i18n|gui.update.failed", e);
          }
        }
      }
    };
  }
}
