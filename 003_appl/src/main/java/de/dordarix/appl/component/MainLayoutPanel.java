/*
 * Builds the main window's behaviour: menu items, toolbar buttons and tabs are bound to the data
 * channel's state, master events become notification or error alerts, and each loaded IODD gets
 * one tab. IODDs arrive from the file chooser, drag and drop, the last-opened list in settings, or
 * the finder and local search services, which start when the device reaches OPERATED and no panel
 * is active. Each load runs its own IoddLoadingService, and on success it puts a DeviceEntityPanel
 * into deviceEntityPanels. The map listener onDeviceEntitiesChanged then creates, replaces or
 * removes the matching tab and updates the stored last-opened paths. A shared flashing timeline
 * drives the blinking of tab status colours, and initialize needs both the FXML controls and the
 * injected services to be set before it runs.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.alert.ErrorAlert;
import de.dordarix.appl.alert.ExceptionAlert;
import de.dordarix.appl.alert.NotificationAlert;
import de.dordarix.appl.comm.DataChannel;
import de.dordarix.appl.custom.CustomVariant;
import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.domain.VariableEntity;
import de.dordarix.appl.domain.format.OctetsFormatter;
import de.dordarix.appl.domain.util.Exceptions;
import de.dordarix.appl.format.parameters.DeviceParameters;
import de.dordarix.appl.format.util.IoddChecker;
import de.dordarix.appl.service.AbstractService;
import de.dordarix.appl.service.CheckForUpdateService;
import de.dordarix.appl.service.IoddFinderService;
import de.dordarix.appl.service.IoddLoadingService;
import de.dordarix.appl.service.IoddLocalsService;
import de.dordarix.appl.util.ExI18n;
import de.dordarix.appl.util.SystemUtils;
import de.dordarix.comm.zalradex.Event;
import de.dordarix.comm.zalradex.Profile;
import de.dordarix.comm.iq.IqProtocol;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.collections.SetChangeListener;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;
import javafx.util.Duration;
import javafx.util.Pair;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import static de.dordarix.appl.util.Observables.convert;
import static de.dordarix.comm.zalradex.IsduIndex.DEVICE_STATUS;
import static jakarta.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT;
import static java.lang.Integer.parseInt;
import static java.lang.Math.toIntExact;
import static java.lang.String.format;
import static java.nio.ByteBuffer.wrap;
import static java.time.format.DateTimeFormatter.ofPattern;
import static java.util.Comparator.comparing;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static java.util.Optional.empty;
import static java.util.Optional.ofNullable;
import static java.util.stream.Collectors.groupingBy;
import static javafx.application.Platform.exit;
import static javafx.application.Platform.runLater;
import static javafx.beans.binding.Bindings.createBooleanBinding;
import static javafx.beans.binding.Bindings.isEmpty;
import static javafx.beans.binding.Bindings.selectBoolean;
import static javafx.beans.binding.Bindings.selectString;
import static javafx.beans.binding.Bindings.size;
import static javafx.beans.binding.Bindings.valueAt;
import static javafx.beans.binding.Bindings.when;
import static javafx.scene.input.DragEvent.DRAG_DROPPED;
import static javafx.scene.input.DragEvent.DRAG_OVER;
import static javafx.scene.input.TransferMode.LINK;

/**
 * Main layout panel component.
 */
public class MainLayoutPanel extends AlertBasedComponent
    implements Thread.UncaughtExceptionHandler, CommunicationAgent.Mixin, EventHandler<DragEvent> {

  /**
   * Style class for a tab whose device status byte is 0x04; added and removed on each flash while
   * the panel is active.
   */
  private static final String TAB_ERROR_STYLE_CLASS = "error";

  /**
   * Style class for any device status other than 0x00 or 0x04, and the default when the status
   * bytes cannot be converted.
   */
  private static final String TAB_WARNING_STYLE_CLASS = "warning";

  /**
   * Style class for status 0x00 and the start value of every tab's style property; it is also the
   * class that blinks for boot-mode activity.
   */
  private static final String TAB_PROPER_STYLE_CLASS = "proper";

  /**
   * Splits an IODD file name into the text before "-<8 digits>-IODD" and the text between "IODD"
   * and the extension, e.g. "Sensor-20200101-IODD1.1.xml" gives "Sensor" and "1.1"; "xml" must be
   * lower case, while "zip" may be in any case.
   */
  private static final Pattern IODD_FILENAME_PATTERN = Pattern.compile("^(.*?)-\\d{8}-IODD(.*?)\\.(?:xml|(?i:zip))$");

  /**
   * Takes the trailing digits of a port name, e.g. "COM7" gives "7", which becomes the port number
   * in the generated firmware update script.
   */
  private static final Pattern COMPORT_PATTERN = Pattern.compile("(\\d+)$");

  private static final Pattern VERSION_PATTERN = Pattern.compile("^(\\d{1,2}).(\\d{1,2}).(\\d{1,2}).(\\d{1,2})$");

  /**
   * IO-link errors linked by keys.
   */
  private final Map<Integer, Pair<String, Optional<String>>> portErrors = new HashMap<>();

  /**
   * IO-link notifications linked by keys.
   */
  private final Map<Integer, Pair<String, Optional<String>>> portNotifications = new HashMap<>();

  /**
   * Device entity panels by IODD path; changes are mirrored to the tab pane.
   */
  private final ObservableMap<Path, DeviceEntityPanel> deviceEntityPanels = FXCollections.observableHashMap();

  /**
   * Extracts active elements from device entity (like {@link MainLayoutPanel#deviceEntityPanels}) panels.
   */
  private final FilteredList<DeviceEntityPanel> activeDeviceEntityPanels =
      FXCollections.<DeviceEntityPanel>observableArrayList(panel -> new Observable[]{panel.isActiveProperty()})
          .filtered(DeviceEntityPanel::isActive);

  /**
   * Whether no device entity panel is active.
   */
  private final BooleanProperty isNotActiveDeviceProperty = new SimpleBooleanProperty();

  /**
   * Common periodic blinking timer for the whole application used to display
   * tab status notifications.
   */
  private final BooleanProperty isFlashIndicator = new SimpleBooleanProperty();

  /**
   * Profiles menu.
   */
  @FXML
  Menu profilesItem;

  /**
   * Exits application menu item.
   */
  @FXML
  MenuItem exitItem;

  /**
   * Connects IO-Link device menu item.
   */
  @FXML
  MenuItem connectItem;

  /**
   * Disconnects IO-Link device menu item.
   */
  @FXML
  MenuItem disconnectItem;

  /**
   * Separates the data storage menu.
   */
  @FXML
  MenuItem dsSeparatorItem;

  /**
   * Data storage menu item.
   */
  @FXML
  MenuItem dsItem;

  /**
   * Data storage Disable menu item.
   */
  @FXML
  MenuItem dsDisableItem;

  /**
   * Data storage Sync menu item.
   */
  @FXML
  MenuItem dsSyncItem;

  /**
   * Data storage Restore menu item.
   */
  @FXML
  MenuItem dsRestoreItem;

  /**
   * Tab menu item.
   */
  @FXML
  Menu tabItem;

  /**
   * Reload tab menu item.
   */
  @FXML
  MenuItem reloadItem;

  /**
   * Attach firmware menu item.
   */
  @FXML
  MenuItem attachFirmwareItem;

  /**
   * Separates the Attach firmware menu.
   */
  @FXML
  SeparatorMenuItem firmwareSeparatorItem;

  /**
   * Clears last events menu item.
   */
  @FXML
  MenuItem clearEventsItem;

  /**
   * Separates the last events menu.
   */
  @FXML
  SeparatorMenuItem eventsSeparatorItem;

  /**
   * Moves tab to the left menu item.
   */
  @FXML
  MenuItem moveLeftItem;

  /**
   * Moves tab to the right menu item.
   */
  @FXML
  MenuItem moveRightItem;

  /**
   * Sorts tabs menu item.
   */
  @FXML
  MenuItem sortItem;

  /**
   * Closes other tabs menu item.
   */
  @FXML
  MenuItem closeOthersItem;

  /**
   * Datasheet menu.
   */
  @FXML
  Menu datasheetMenu;

  /**
   * Opens datasheet item menu.
   */
  @FXML
  MenuItem datasheetItem;

  /**
   * Shows errors menu item.
   */
  @FXML
  MenuItem showErrorsItem;

  /**
   * Check for update menu item.
   */
  @FXML
  MenuItem checkForUpdateItem;

  /**
   * Toggle connection and disconnection button.
   */
  @FXML
  ToggleButton toggleButton;

  /**
   * Data storage toggle button group.
   */
  @FXML
  ToggleGroup dsToggleGroup;

  /**
   * Data storage separator.
   */
  @FXML
  Separator dsSeparator;

  /**
   * Data storage actions box.
   */
  @FXML
  HBox dsBox;

  /**
   * Data storage Disable action button.
   */
  @FXML
  ToggleButton dsDisableButton;

  /**
   * Data storage Sync action button.
   */
  @FXML
  ToggleButton dsSyncButton;

  /**
   * Data storage Restore action button.
   */
  @FXML
  ToggleButton dsRestoreButton;

  /**
   * Prompt box node.
   */
  @FXML
  HBox promptBox;

  /**
   * Produced tabs pane.
   */
  @FXML
  TabPane tabPane;

  /**
   * Location of the errors document.
   */
  @Inject
  @Named("path.errors")
  Path errorsPath;

  /**
   * Application version.
   */
  @Inject
  @Named("app.version")
  String currentVersion;

  /**
   * Location where to find the update script.
   */
  @Inject
  @Named("app.update.path")
  Path updatePath;

  /**
   * Update firmware command.
   */
  @Inject
  @Named("app.update.cmd")
  String updateCommand;

  /**
   * Firmware version in format '#.#.#.#'.
   */
  @Inject
  @Named("app.update.ver")
  String updateVersion;

  /**
   * Limit to open IODD quantity.
   */
  @Inject
  @Named("app.limit")
  int ioddOpenLimit;

  /**
   * Communication agent.
   */
  @Inject
  CommunicationAgent communicationAgent;

  /**
   * Check for update service.
   */
  @Inject
  CheckForUpdateService checkForUpdateService;

  /**
   * IODD finder service.
   */
  @Inject
  IoddFinderService ioddFinderService;

  /**
   * IODD locals service.
   */
  @Inject
  IoddLocalsService ioddLocalsService;

  /**
   * IODD loading service provider.
   */
  @Inject
  Provider<IoddLoadingService> ioddLoadingServiceProvider;

  /**
   * Provides about panel.
   */
  @Inject
  Provider<AboutPanel> aboutPanelProvider;

  /**
   * Provides settings panel.
   */
  @Inject
  Provider<SettingsPanel> settingsPanelProvider;

  /**
   * IODD device entity panel factory.
   */
  @Inject
  DeviceEntityPanel.Factory deviceEntityPanelFactory;

  /**
   * Creates the panel and starts the flash indicator timer.
   */
  public MainLayoutPanel() {
    // In each 3-second cycle the discrete key frames set the flag true at 300 ms and back to false
    // at 3000 ms, so every tab bound to it blinks in step with the others.
    var timeline = new Timeline(
        new KeyFrame(Duration.millis(300), new KeyValue(isFlashIndicator, true, Interpolator.DISCRETE)),
        new KeyFrame(Duration.millis(3000), new KeyValue(isFlashIndicator, false, Interpolator.DISCRETE)));
    // Runs for the lifetime of the panel; because it starts in the constructor, the flag is
    // already toggling when the first tabs are created in initialize.
    timeline.setCycleCount(Timeline.INDEFINITE);
    timeline.play();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CommunicationAgent getCommunicationAgent() {
    // Hands the injected agent to the CommunicationAgent.Mixin interface this class implements.
    return communicationAgent;
  }

  /**
   * Wires everything in a fixed order: message tables from the bundle, derived state expressions,
   * listeners, control bindings, initial synchronisation, and finally the reopening of the last
   * IODDs, which relies on the map listener already being registered.
   */
  @Override
  @SuppressWarnings("DuplicatedCode")
  protected void initialize(ResourceBundle bundle) {
    // The panel is its own drag handler, so both drag-over and drop events reach
    // handle(DragEvent).
    parent.setOnDragOver(this);
    parent.setOnDragDropped(this);

    // Reads error entries gui.error.code.0, .1, ... until the first missing index, so the
    // numbering in the bundle must have no gaps; the code is parsed as an int and the name is
    // required, while the description is optional and stays empty when its key is absent.
    for (int i = 0; bundle.containsKey(format("gui.error.code.%d", i)); i++) {
      portErrors.put(parseInt(bundle.getString(format("gui.error.code.%d", i))),
          new Pair<>(bundle.getString(format("gui.error.name.%d", i)),
              ofNullable(!bundle.containsKey(format("gui.error.desc.%d", i)) ? null : getString(format("gui.error.desc.%d", i)))));
    }

    // Same scheme for notification entries; a later entry with an already used code overwrites the
    // earlier one in the map.
    for (int i = 0; bundle.containsKey(format("gui.notify.code.%d", i)); i++) {
      portNotifications.put(parseInt(bundle.getString(format("gui.notify.code.%d", i))),
          new Pair<>(bundle.getString(format("gui.notify.name.%d", i)),
              ofNullable(!bundle.containsKey(format("gui.notify.desc.%d", i)) ? null : getString(format("gui.notify.desc.%d", i)))));
    }

    // These local expressions are combined below into enable, disable and visibility rules, so
    // each control reacts to the channel state without explicit listeners.
    var isCommunicationBusy = isCommunicationBusyBinding();
    // Searching counts as long as either the online finder or the local directory search is
    // running.
    var isIoddSearching = ioddFinderService.runningProperty().or(ioddLocalsService.runningProperty());
    var isDisconnected = dataChannelStateProperty().isEqualTo(DataChannel.State.DISCONNECTED);
    var isConnected = dataChannelStateProperty().isNotEqualTo(DataChannel.State.DISCONNECTED);
    var isOperated = dataChannelStateProperty().isEqualTo(DataChannel.State.OPERATED);
    // Selecting through a null device info gives false, so both checkFault and legacyVersion only
    // count while the channel is OPERATED and info exists.
    var isNotCompatible = isOperated.and(selectBoolean(dataChannelDeviceInfoProperty(), "checkFault"));
    var isLegacy = isOperated.and(selectBoolean(dataChannelDeviceInfoProperty(), "legacyVersion"));
    // True when a device is operated, no search is running and no panel is active, i.e. the search
    // finished without any tab taking over the device.
    var isNotAvailable = isOperated.and(isIoddSearching.not()).and(isNotActiveDeviceProperty);
    // Data storage sync and restore are blocked unless the device is operated and not a legacy
    // version.
    var isDsBlocked = isOperated.not().or(isLegacy);
    // True while the selected tab carries no path as user data, which is the case for the settings
    // and about tabs and when nothing is selected.
    var isNotDeviceActive = BooleanExpression.booleanExpression(convert(tabPane.getSelectionModel().selectedItemProperty(),
        item -> !isDeviceTabSelected(), true));

    // activeDeviceEntityPanels re-evaluates its filter when a panel's active flag changes, so this
    // property stays current without manual updates.
    isNotActiveDeviceProperty.bind(Bindings.isEmpty(activeDeviceEntityPanels));

    // Only events whose source is the master are shown; SINGLESHOT events become notifications and
    // APPEARS events become errors, and events in any other mode are ignored.
    dataChannelEventProperty().addListener(weak((value, event, dataChannelEvent) -> {
      if (!Objects.equals(dataChannelEvent.getValue().source(), Event.Source.MASTER)) return;

      if (Objects.equals(dataChannelEvent.getValue().mode(), Event.Mode.SINGLESHOT)) {
        // SINGLESHOT events with code 0xff22 are dropped without an alert.
        if (Objects.equals(dataChannelEvent.getValue().code(), 0xff22)) return;

        // The text is the name alone, or the name plus an indented description on a second line;
        // an unknown code gives "i18n|gui.notify.unknown|<code>", e.g. code 42 gives
        // "i18n|gui.notify.unknown|42".
        String message = ofNullable(portNotifications.get(dataChannelEvent.getValue().code()))
            .map(d -> d.getValue().isPresent() ? d.getKey().concat("\n  ").concat(d.getValue().get()) : d.getKey())
            .orElse(format("i18n|gui.notify.unknown|%d", dataChannelEvent.getValue().code()));
        addAlert(new NotificationAlert(dataChannelEvent.getValue(), message), true);
      } else if (Objects.equals(dataChannelEvent.getValue().mode(), Event.Mode.APPEARS)) {
        // Same lookup against the error table, with "i18n|gui.error.unknown|<code>" for codes that
        // are missing from it.
        var message = ofNullable(portErrors.get(dataChannelEvent.getValue().code()))
            .map(d -> d.getValue().isPresent() ? d.getKey().concat("\n  ").concat(d.getValue().get()) : d.getKey())
            .orElse(format("i18n|gui.error.unknown|%d", dataChannelEvent.getValue().code()));
        addAlert(new ErrorAlert(dataChannelEvent.getValue(), message), true);
      }
    }));

    // Every put or remove on the panel map turns into a tab change and a change to the settings,
    // see onDeviceEntitiesChanged.
    deviceEntityPanels.addListener(this::onDeviceEntitiesChanged);
    // The update listener starts in background mode when automatic update checks are enabled, so
    // the first check at startup stays quiet if the version is current.
    checkForUpdateService.runningProperty().addListener(new CheckForUpdateServiceListener(checkForUpdateService, isSettingsCheckUpdates()));
    ioddFinderService.runningProperty().addListener(new IoddFinderListener(ioddFinderService));
    ioddLocalsService.runningProperty().addListener(new IoddLocalsListener(ioddLocalsService));
    communicationExceptionProperty().addListener(weak(new ExceptionPropertyListener()));
    isSettingsUseIoddFinderProperty().addListener(weak(this::onIsUseIoddFinderChanged));
    settingsIoddDirectoriesProperty().addListener(weakSet(this::onIoddDirectoriesChanged));
    dataChannelStateProperty().addListener(weak(this::onStateChanged));
    dataChannelDsStateProperty().addListener(weak(this::onDsStateChanged));
    // The following flags are tied to held boolean expressions, each with its own i18n message
    // key; the CONNECTED and DS_SWITCHED flags also pass a Duration of 1000 ms and 5000 ms.
    hold(dataChannelStateProperty().isEqualTo(DataChannel.State.CONNECTED))
        .addListener(new FlagPropertyListener(Duration.millis(1000), "i18n|gui.flag.zalradex", false));
    hold(dataChannelStateProperty().isEqualTo(DataChannel.State.DS_SWITCHED))
        .addListener(new FlagPropertyListener(Duration.millis(5000), "i18n|gui.flag.zalradex", false));
    hold(isDataChannelBootModeActivatedBinding())
        .addListener(new FlagPropertyListener("i18n|gui.flag.bootmode", false));
    // The message is chosen when the supplier is called: one variant when data storage is enabled
    // and a device-id variant otherwise.
    hold(isNotCompatible)
        .addListener(new FlagPropertyListener(() -> isDataChannelDsEnabled() ? "i18n|gui.flag.chkfault" : "i18n|gui.flag.chkfault.device-id", true));
    hold(isLegacy)
        .addListener(new FlagPropertyListener("i18n|gui.flag.legacy", false));
    // The message embeds the vendor and device id, e.g. "i18n|gui.flag.iodd|310|1234"; the
    // expression already requires OPERATED.
    hold(isNotAvailable)
        .addListener(new FlagPropertyListener(() -> format("i18n|gui.flag.iodd|%d|%d", getDataChannelDeviceInfo().get().getVendorId(), getDataChannelDeviceInfo().get().getDeviceId()), false));

    // Exiting is blocked while communication is busy.
    exitItem.disableProperty().bind(isCommunicationBusy);
    checkForUpdateItem.disableProperty().bind(checkForUpdateService.runningProperty());
    connectItem.disableProperty().bind(isCommunicationBusy.or(isConnected));
    disconnectItem.disableProperty().bind(isCommunicationBusy.or(isDisconnected));
    // Parameter set loading and saving only make sense for a selected device tab, and not during
    // communication.
    profilesItem.disableProperty().bind(isCommunicationBusy.or(isNotDeviceActive));
    // The data storage menu only appears for a connected master that does not report oldIqLink.
    dsItem.visibleProperty().bind(isConnected.and(selectBoolean(dataChannelConnectionInfoProperty(), "oldIqLink").not()));
    // Disable is blocked while the channel is in DS_SWITCHED or when data storage is not enabled
    // at all.
    dsDisableItem.disableProperty().bind(isCommunicationBusy.or(isDisconnected).or(dataChannelStateProperty().isEqualTo(DataChannel.State.DS_SWITCHED)).or(isDataChannelDsEnabledBinding().not()));
    // Sync is blocked while the state is already UP_DOWN, and restore while it is UP_ONLY; restore
    // also needs data storage enabled.
    dsSyncItem.disableProperty().bind(isCommunicationBusy.or(isDsBlocked).or(dataChannelDsStateProperty().isEqualTo(DataChannel.DsState.UP_DOWN)));
    dsRestoreItem.disableProperty().bind(isCommunicationBusy.or(isDsBlocked).or(dataChannelDsStateProperty().isEqualTo(DataChannel.DsState.UP_ONLY)).or(isDataChannelDsEnabledBinding().not()));
    dsSeparatorItem.visibleProperty().bind(dsItem.visibleProperty());
    // Shows e.g. "Tab: Sensor (Vendor)" for the selected tab, or only the bundle text when nothing
    // is selected.
    tabItem.textProperty().bind(convert(tabPane.getSelectionModel().selectedItemProperty(), selected -> getString("gui.menu.tab").concat(": ").concat(selected.getText()), getString("gui.menu.tab")));
    tabItem.disableProperty().bind(tabPane.getSelectionModel().selectedItemProperty().isNull());
    // Enabled only when the selected device panel is active; isNotActiveDeviceProperty is a
    // dependency so the rule recomputes when a panel's activity changes without a new selection.
    reloadItem.disableProperty().bind(createBooleanBinding(this::isActiveTabSelected, tabPane.getSelectionModel().selectedItemProperty(), isNotActiveDeviceProperty).not());
    reloadItem.visibleProperty().bind(convert(tabPane.getSelectionModel().selectedItemProperty(), item -> isDeviceTabSelected(), false));
    // Each time the selection changes, the clear-events item is rebound to the selected panel's
    // empty-events flag; for a non-device tab it is bound to a fresh false property, and it is
    // then hidden anyway.
    hold(convert(tabPane.getSelectionModel().selectedItemProperty(), item -> isDeviceTabSelected() ? ((DeviceEntityPanel) item.getContent().getUserData()).lastEventsProperty().emptyProperty() : null, null))
        .addListener((value, event, panel) -> clearEventsItem.disableProperty().bind(nonNull(panel) ? panel : new SimpleBooleanProperty()));
    clearEventsItem.visibleProperty().bind(reloadItem.visibleProperty());
    // Firmware attachment is offered only for a device tab whose device supports the firmware
    // update profile.
    attachFirmwareItem.visibleProperty().bind(convert(tabPane.getSelectionModel().selectedItemProperty(), item -> isDeviceTabSelected() && ((DeviceEntityPanel) item.getContent().getUserData()).isDeviceSupportFirmwareUpdateProfile(), false));
    firmwareSeparatorItem.visibleProperty().bind(attachFirmwareItem.visibleProperty());
    eventsSeparatorItem.visibleProperty().bind(clearEventsItem.visibleProperty());
    // The move items are disabled when the selected tab is already the first or the last one in
    // the list.
    moveLeftItem.disableProperty().bind(valueAt(tabPane.getTabs(), 0).isEqualTo(tabPane.getSelectionModel().selectedItemProperty()));
    moveRightItem.disableProperty().bind(valueAt(tabPane.getTabs(), size(tabPane.getTabs()).subtract(1)).isEqualTo(tabPane.getSelectionModel().selectedItemProperty()));
    // Sorting and closing the other tabs need at least two tabs.
    sortItem.disableProperty().bind(size(tabPane.getTabs()).lessThan(2));
    closeOthersItem.disableProperty().bind(size(tabPane.getTabs()).lessThan(2));
    // The listener below only fires on changes, so the toggle's initial selected state is set once
    // here.
    toggleButton.setSelected(isConnected.get());
    toggleButton.disableProperty().bind(isCommunicationBusy);
    hold(isConnected).addListener((value, event, connected) -> toggleButton.setSelected(connected));
    // The glyphs are icon-font labels that switch with the connection state.
    toggleButton.graphicProperty().bind(when(isDisconnected).then(getIconLabel("\uf127")).otherwise(getIconLabel("\uf0c1")));
    toggleButton.textProperty().bind(when(isDisconnected)
        .then(getString("gui.button.connect"))
        .otherwise(selectString(convert(dataChannelConnectionInfoProperty(), this::formatConnectionInfo, "")))
    );
    toggleButton.tooltipProperty().bind(when(isDisconnected)
        .then(new Tooltip(getString("gui.button.connect.tooltip")))
        .otherwise(new Tooltip(getString("gui.button.disconnect.tooltip")))
    );
    // A single button serves both actions: its handler switches between onConnect and onDisconnect
    // with the connection state.
    toggleButton.onActionProperty().bind(when(isDisconnected)
        .then((EventHandler<ActionEvent>) this::onConnect)
        .otherwise((EventHandler<ActionEvent>) this::onDisconnect)
    );
    dsBox.visibleProperty().bind(isConnected.and(selectBoolean(dataChannelConnectionInfoProperty(), "oldIqLink").not()));
    dsSeparator.visibleProperty().bind(dsBox.visibleProperty());
    // Unlike the menu item, the disable button is blocked during DS_SWITCHED only when data
    // storage is enabled.
    dsDisableButton.disableProperty().bind(isCommunicationBusy.or(isDisconnected).or(dataChannelStateProperty().isEqualTo(DataChannel.State.DS_SWITCHED).and(isDataChannelDsEnabledBinding())));
    dsSyncButton.disableProperty().bind(isCommunicationBusy.or(isDsBlocked));
    // Restore follows every sync restriction and also needs data storage enabled.
    dsRestoreButton.disableProperty().bind(dsSyncButton.disableProperty().or(isDataChannelDsEnabledBinding().not()));

    // Selects the toggle that matches the current data storage state once, because the state
    // listener only reacts to later changes; the old-value argument is not used by the method.
    onDsStateChanged(dataChannelDsStateProperty(), DataChannel.DsState.DISABLE, getDataChannelDsState());

    // Changes the user makes to the toggle group are turned into data storage state switches, see
    // onDsToggleGroupChanged.
    dsToggleGroup.selectedToggleProperty().addListener((value, old, actual) -> onDsToggleGroupChanged(value, old, actual));
    // The prompt box is shown only while no tab exists.
    promptBox.visibleProperty().bind(isEmpty(tabPane.getTabs()));

    // The automatic check passes true to restart, unlike the manual menu action.
    if (isSettingsCheckUpdates()) checkForUpdateService.restart(true);

    // Reopens remembered IODDs: paths are grouped by file name and only the first path of each
    // name is kept, e.g. /a/X.xml and /b/X.xml give one load; at most ioddOpenLimit files load, in
    // background mode.
    settingsLastOpenedIoddsProperty().stream()
        .collect(groupingBy(Path::getFileName))
        .values().stream()
        .map(List::getFirst)
        .limit(ioddOpenLimit)
        .forEach(it -> loadIodd(it, true));

    // Clearing runs before any load finishes; each successful load adds its path back through
    // onDeviceEntitiesChanged, so the stored list ends up holding only what actually reopened.
    getSettings().clearLastOpenedIodds();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void customize(CustomVariant customVariant) {
    // The CDSUTOOL variant hides the datasheet menu and the error list and watches connection
    // changes so it can offer a firmware update; every other variant hides only the single
    // datasheet item.
    if (Objects.equals(customVariant, CustomVariant.CDSUTOOL)) {
      datasheetMenu.setVisible(false);
      showErrorsItem.setVisible(false);

      dataChannelConnectionInfoProperty().addListener(this::onConnectionChanged);
    } else {
      datasheetItem.setVisible(false);
    }
  }

  /**
   * Prints the stack trace to standard error only when the exception is not fully localized; the
   * alert is queued with runLater because the failing thread may not be the FX thread.
   */
  @Override
  public void uncaughtException(Thread thread, Throwable caught) {
    if (ExI18n.isNotFullyLocalized(caught)) {
      Exceptions.flushToStream(System.err, caught);
    }

    runLater(() -> addAlert(new ExceptionAlert("uncaught.exception", caught), true));
  }

  /**
   * On drag-over, files are accepted as LINK transfers, and any other content is consumed without
   * a transfer mode.
   */
  @Override
  public void handle(DragEvent event) {
    if (event.getEventType().equals(DRAG_OVER)) {
      if (event.getDragboard().hasFiles()) {
        event.acceptTransferModes(LINK);
      }

      event.consume();
    } else if (event.getEventType().equals(DRAG_DROPPED)) {
      // The whole name must match, e.g. "Sensor-IODD1.1.xml" passes the pattern; otherwise the
      // file must be recognised as an IODD package.
      event.getDragboard().getFiles().stream()
          .filter(file -> file.getName().matches(".*IODD(\\d+.)+xml") || IoddChecker.isPackage(file.toPath()))
          .forEach(file -> loadIodd(file.toPath()));

      // From the same drop, only the first file ending in ".iolfw" (in any case) is used, and only
      // when the selected device supports firmware updates.
      if (getSelectedDevicePanel().isPresent() && getSelectedDevicePanel().get().isDeviceSupportFirmwareUpdateProfile()) {
        event.getDragboard().getFiles().stream()
            .filter(file -> file.getName().toLowerCase().endsWith(".iolfw"))
            .findFirst().ifPresent(file -> getSelectedDevicePanel().get().loadFirmware(file.toPath()));
      }

      event.consume();
    }
  }

  @SuppressWarnings("unused")
  @FXML
  void onOpen(ActionEvent event) {
    // The chooser opens in the last directory only if it still exists; afterwards the parent of
    // the first chosen file is remembered, and a cancelled dialog leaves the setting unchanged.
    var chooser = new FileChooser();
    getSettingsLastOpenedDirectory()
        .filter(Files::exists)
        .ifPresent(path -> chooser.setInitialDirectory(path.toFile()));

    var directory = openIODD(chooser);

    if (isNull(directory)) return;

    getSettings().setLastOpenedDirectory(directory);
  }

  @SuppressWarnings("unused")
  @FXML
  void onLoadProfile(ActionEvent event) {
    // Nothing happens without a selected device tab; the chooser starts in the directory of that
    // tab's IODD.
    if (getSelectedDevicePanel().isEmpty()) return;

    var selected = getSelectedDevicePanel().get();
    var chooser = new FileChooser();
    chooser.setTitle(getString("gui.parameterset.open.title"));
    chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.parameterset.extension").concat(" (*.xml)"), "*.xml"));
    chooser.setInitialDirectory(selected.getPath().getParent().toFile());

    var file = chooser.showOpenDialog(parent.getScene().getWindow());

    if (isNull(file)) return;

    // A file that carries an IODD protocol version is an IODD rather than a parameter set, so it
    // is rejected with an error alert.
    if (IoddChecker.extractProtocolVersion(file.toPath()).isPresent()) {
      addAlert(new ErrorAlert(file, "i18n|gui.parameterset.open.iodd"));

      return;
    }

    DeviceParameters parameters;

    try {
      parameters = (DeviceParameters) JAXBContext.newInstance(DeviceParameters.class).createUnmarshaller().unmarshal(file);
    } catch (JAXBException exception) {
      addAlert(new ErrorAlert(file, format("i18n|gui.parameterset.open.error|%s", file.getName())));

      return;
    }

    // A parameter set that does not match the selected device is ignored without an alert; a
    // matching set is applied with the SPECIALIST role.
    if (!parameters.match(selected.getDeviceEntity())) return;

    selected.loadProfile(DeviceEntity.UserRole.SPECIALIST, parameters);
  }

  @SuppressWarnings("unused")
  @FXML
  void onSaveProfile(ActionEvent event) {
    if (getSelectedDevicePanel().isEmpty()) return;

    var selected = getSelectedDevicePanel().get();
    var chooser = new FileChooser();
    chooser.setTitle(getString("gui.parameterset.save.title"));
    chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.parameterset.extension").concat(" (*.xml)"), "*.xml"));
    chooser.setInitialDirectory(selected.getPath().getParent().toFile());

    // Proposes a name derived from the IODD file name, e.g. "Sensor-20200101-IODD1.1.xml" at a
    // given moment gives "Sensor-20240102T030405-IODD1.1-PSET1.0"; when the name does not match,
    // no initial name is set.
    var matcher = IODD_FILENAME_PATTERN.matcher(selected.getPath().getFileName().toString());

    if (matcher.find()) {
      chooser.setInitialFileName(format("%s-%s-IODD%s-PSET1.0", matcher.group(1), LocalDateTime.now().format(ofPattern("yyyyMMdd'T'HHmmss")), matcher.group(2)));
    }

    var file = chooser.showSaveDialog(parent.getScene().getWindow());

    if (isNull(file)) return;

    // Only read-write variables are stored, each under its id, with its bytes converted to text by
    // OctetsFormatter.
    var parameters = new DeviceParameters(selected.getDeviceId(), selected.getVendorId());
    var formatter = new OctetsFormatter();

    selected.getDeviceVariableEntities(VariableEntity.Attributes.READWRITEABLE)
        .forEach(entity -> {
          parameters.add(entity.getId(), formatter.convert(entity.getBytes()));
        });

    try {
      Marshaller marshaller = JAXBContext.newInstance(DeviceParameters.class).createMarshaller();
      marshaller.setProperty(JAXB_FORMATTED_OUTPUT, true);
      marshaller.marshal(parameters, file);
    } catch (JAXBException exception) {
      // A marshalling failure is rethrown unchecked with the JAXB message only, and no alert is
      // shown.
      throw new RuntimeException(exception.getMessage());
    }
  }

  @SuppressWarnings("unused")
  @FXML
  void onSettings(ActionEvent event) {
    // Settings and about open as fixed tabs: a tab with the same key is reselected instead of
    // being created twice.
    openFixedTab("gui.settings.title", () -> settingsPanelProvider.get().load());
  }

  @SuppressWarnings("unused")
  @FXML
  void onExit(ActionEvent event) {
    exit();
  }

  @SuppressWarnings("unused")
  @FXML
  void onDocumentation(ActionEvent event) {
    hostServices.showDocument(getString("urls.manual"));
  }

  @SuppressWarnings("unused")
  @FXML
  void onDatasheet(ActionEvent event) {
    hostServices.showDocument(getString("urls.datasheet"));
  }

  @SuppressWarnings("unused")
  @FXML
  void onDatasheet1(ActionEvent event) {
    hostServices.showDocument(getString("urls.datasheet.item1"));
  }

  @SuppressWarnings("unused")
  @FXML
  void onDatasheet2(ActionEvent event) {
    hostServices.showDocument(getString("urls.datasheet.item2"));
  }

  @SuppressWarnings("unused")
  @FXML
  void onShowErrors(ActionEvent event) {
    // SystemUtils receives the host's showDocument method to open the errors document.
    SystemUtils.showDocument(errorsPath.toString(), hostServices::showDocument);
  }

  @SuppressWarnings("unused")
  @FXML
  void onCheckForUpdate(ActionEvent event) {
    // The CDSUTOOL variant does not run the service; it shows an instruction alert with a support
    // link embedded between two texts.
    if (isCustomVariant(CustomVariant.CDSUTOOL)) {
      var link = new Hyperlink(getString("gui.update.instruction.1"));
      link.setOnAction(a -> hostServices.showDocument(getString("urls.support")));
      link.setTooltip(new Tooltip(getString("urls.support")));
      link.setFocusTraversable(false);

      var notification = new NotificationAlert("update.instruction", getString("gui.update.instruction.0"));
      notification.setCustom((node, r) -> {
        node.getChildren().addAll(link, new Label(getString("gui.update.instruction.2")));
      });

      addAlert(notification, true);

      return;
    }

    checkForUpdateService.restart();
  }

  @SuppressWarnings("unused")
  @FXML
  void onAbout(ActionEvent event) {
    openFixedTab("gui.about.title", () -> aboutPanelProvider.get().load());
  }

  @SuppressWarnings("unused")
  @FXML
  void onConnect(ActionEvent event) {
    // A ToggleButton flips its selected state before its action fires, so it is reset here; the
    // isConnected listener sets it once the connection really changes.
    toggleButton.setSelected(false);

    connectAsync();
  }

  @SuppressWarnings("unused")
  @FXML
  void onDisconnect(ActionEvent event) {
    // Mirror of onConnect: the button stays selected until the disconnect shows up in the state.
    toggleButton.setSelected(true);

    disconnectAsync();
  }

  @SuppressWarnings("unused")
  @FXML
  void onDsDisable(ActionEvent event) {
    // Each data storage action is a no-op when the target state is already in place, so a repeated
    // click sends no request.
    if (!isDataChannelDsEnabled()) return;

    switchDsStateAsync(DataChannel.DsState.DISABLE);
  }

  @SuppressWarnings("unused")
  @FXML
  void onDsSync(ActionEvent event) {
    if (Objects.equals(getDataChannelDsState(), DataChannel.DsState.UP_DOWN)) return;

    switchDsStateAsync(DataChannel.DsState.UP_DOWN);
  }

  @SuppressWarnings("unused")
  @FXML
  void onDsRestore(ActionEvent event) {
    if (Objects.equals(getDataChannelDsState(), DataChannel.DsState.DOWN_ONLY)) return;

    switchDsStateAsync(DataChannel.DsState.DOWN_ONLY);
  }

  @SuppressWarnings("unused")
  @FXML
  void onReload(ActionEvent event) {
    // Reload only concerns the selected device panel; fixed tabs are ignored.
    getSelectedDevicePanel().ifPresent(DeviceEntityPanel::refresh);
  }

  @SuppressWarnings("unused")
  @FXML
  void onAttachFirmware(ActionEvent event) {
    var chooser = new FileChooser();
    chooser.setTitle(getString("gui.firmware.open.title"));
    chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.firmware.extension").concat(" (*.iolfw)"), "*.iolfw"));
    // The chooser starts in the selected IODD's directory; the file then goes to the selected
    // panel, so nothing loads when no device tab is selected.
    getSelectedDevicePanel().ifPresent(panel -> chooser.setInitialDirectory(panel.getPath().getParent().toFile()));

    var file = chooser.showOpenDialog(parent.getScene().getWindow());

    if (isNull(file)) return;

    getSelectedDevicePanel().ifPresent(panel -> panel.loadFirmware(file.toPath()));
  }

  @SuppressWarnings("unused")
  @FXML
  void onClearEvents(ActionEvent event) {
    getSelectedDevicePanel().ifPresent(panel -> panel.lastEventsProperty().clear());
  }

  @SuppressWarnings("unused")
  @FXML
  void onMoveLeft(ActionEvent event) {
    if (getSelectedTab().isEmpty()) return;

    // Removing and reinserting moves the tab one place, e.g. index 2 to 1; the tab is reselected
    // because removal changes the selection.
    int index = tabPane.getTabs().indexOf(getSelectedTab().get());

    if (index == 0) return;

    var selected = getSelectedTab().get();

    tabPane.getTabs().add(index - 1, tabPane.getTabs().remove(index));
    tabPane.getSelectionModel().select(selected);
  }

  @SuppressWarnings("unused")
  @FXML
  void onMoveRight(ActionEvent event) {
    if (getSelectedTab().isEmpty()) return;

    int index = tabPane.getTabs().indexOf(getSelectedTab().get());

    if (index == tabPane.getTabs().size() - 1) return;

    var selected = getSelectedTab().get();

    tabPane.getTabs().add(index + 1, tabPane.getTabs().remove(index));
    tabPane.getSelectionModel().select(selected);
  }

  @SuppressWarnings("unused")
  @FXML
  void onSort(ActionEvent event) {
    if (getSelectedTab().isEmpty()) return;

    // Sorts by title ignoring case, then rebuilds the list and restores the previous selection.
    var tabs = tabPane.getTabs().stream()
        .sorted(comparing(tab -> tab.getText().toLowerCase()))
        .toList();
    var selected = getSelectedTab().get();

    tabPane.getTabs().clear();
    tabPane.getTabs().addAll(tabs);
    tabPane.getSelectionModel().select(selected);
  }

  @SuppressWarnings("unused")
  @FXML
  void onClose(ActionEvent event) {
    // Removing a tab from code does not fire its onClosed handler, so it is called here by hand;
    // for a device tab the handler removes the panel from the map, and the map listener already
    // removes the tab, which makes the following remove a no-op.
    if (getSelectedTab().isEmpty()) return;

    var tab = getSelectedTab().get();

    if (nonNull(tab.getOnClosed())) {
      tab.getOnClosed().handle(event);
    }

    tabPane.getTabs().remove(tab);
  }

  @SuppressWarnings("unused")
  @FXML
  void onCloseOthers(ActionEvent event) {
    if (getSelectedTab().isEmpty()) return;

    // Works on a copy because closing a device tab removes it from the live list through the map
    // listener.
    var tabs = new ArrayList<>(tabPane.getTabs());

    for (var tab : tabs) {
      if (Objects.equals(tab, getSelectedTab().get())) continue;

      if (nonNull(tab.getOnClosed())) {
        tab.getOnClosed().handle(event);
      }

      tabPane.getTabs().remove(tab);
    }
  }

  /**
   * Offers a firmware update script when a connected IQ-Link master runs an older firmware.
   */
  private void onConnectionChanged(ObservableValue<? extends DataChannel.ConnectionInfo> value, DataChannel.ConnectionInfo oldValue, DataChannel.ConnectionInfo newValue) {
    if (isNull(newValue) || !Objects.equals(newValue.identity(), IqProtocol.MasterIdentity.IQLINK)) return;

    Matcher matcher = VERSION_PATTERN.matcher(updateVersion);

    if (!matcher.find()) return;

    ByteBuffer buffer = wrap(new byte[]{
        Byte.parseByte(matcher.group(1)),
        Byte.parseByte(matcher.group(2)),
        Byte.parseByte(matcher.group(3)),
        Byte.parseByte(matcher.group(4))
    });

    // The packed int is widened as unsigned so it compares correctly with the long version
    // reported by the connection.
    if (newValue.version() >= Integer.toUnsignedLong(buffer.getInt())) return;

    matcher = COMPORT_PATTERN.matcher(newValue.port());

    // Without trailing digits in the port name no script can be written, so no offer is made.
    if (!matcher.find()) return;

    Path path;

    try {
      // Writes a temporary batch script; updateCommand is a format string that receives the update
      // path and the port number, e.g. 7 for "COM7".
      path = Files.createTempFile("", "-update.cmd");

      try (var writer = Files.newBufferedWriter(path)) {
        writer.write("@echo off\n");
        writer.write("echo \"Firmware update is launching. It can take several minutes. Please wait ...\"\n");
        writer.write(format(updateCommand, updatePath, parseInt(matcher.group(1))));
      }

      var link = new Hyperlink(getString("gui.update.firmware.action"));

      // Clicking disconnects first, drops this alert and opens the script through the host
      // services.
      link.setOnAction(a -> {
        disconnectAsync();
        removeAlertsByKey("update.firmware");

        hostServices.showDocument(path.toUri().toString());
      });
      link.setFocusTraversable(false);

      var notification = new NotificationAlert("update.firmware", format("i18n|gui.update.firmware|%s", updateVersion));
      notification.setCustom((node, r) -> {
        node.getChildren().addAll(new Label(":"), link);
      });

      addAlert(notification);
    } catch (IOException exception) {
      throw new RuntimeException(exception);
    }
  }

  /**
   * Any state change cancels both searches; a new search starts only when the state becomes
   * OPERATED and no panel is already active, using the finder or the local directories depending
   * on the setting.
   */
  private void onStateChanged(ObservableValue<? extends DataChannel.State> value, DataChannel.State oldValue, DataChannel.State newValue) {
    ioddFinderService.cancel();
    ioddLocalsService.cancel();

    if (!Objects.equals(newValue, DataChannel.State.OPERATED) || isSomeActive()) return;

    if (isSettingsUseIoddFinder()) {
      getDataChannelDeviceInfo().ifPresent(ioddFinderService::restart);
    } else {
      getDataChannelDeviceInfo().ifPresent(ioddLocalsService::restart);
    }
  }

  /**
   * DISABLE, UP_DOWN and DOWN_ONLY select their button; any other state clears the selection.
   */
  private void onDsStateChanged(ObservableValue<? extends DataChannel.DsState> value, DataChannel.DsState oldValue, DataChannel.DsState newValue) {
    if (isNull(newValue)) return;

    dsToggleGroup.selectToggle(switch (newValue) {
      case DISABLE: yield dsDisableButton;
      case UP_DOWN: yield dsSyncButton;
      case DOWN_ONLY: yield dsRestoreButton;
      default: yield null;
    });
  }

  /**
   * A null selection comes either from clicking the pressed button or from clearing it in code;
   * the old toggle is reselected when it still matches the current state. A toggle that already
   * matches the state, as after a programmatic select, sends no request, which keeps state updates
   * from echoing back as switches.
   */
  private void onDsToggleGroupChanged(ObservableValue<? extends Toggle> value, Toggle oldValue, Toggle newValue) {
    if (isNull(newValue)) {
      if (Objects.equals(getDataChannelDsState(), oldValue.getUserData())) oldValue.setSelected(true);
    } else if (Objects.equals(getDataChannelDsState(), newValue.getUserData())) {
      return;
    } else {
      switchDsStateAsync((DataChannel.DsState) newValue.getUserData());
    }
  }

  /**
   * Only turning the finder on starts a search, and only for an operated device with no active
   * panel; turning it off does nothing.
   */
  private void onIsUseIoddFinderChanged(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
    if (!newValue) return;

    if (!Objects.equals(getDataChannelState(), DataChannel.State.OPERATED) || isSomeActive()) return;

    getDataChannelDeviceInfo().ifPresent(ioddFinderService::restart);
  }

  /**
   * Any change to the IODD directories restarts the local search under the same conditions.
   */
  private void onIoddDirectoriesChanged(SetChangeListener.Change<? extends Path> change) {
    if (!Objects.equals(getDataChannelState(), DataChannel.State.OPERATED) || isSomeActive()) return;

    getDataChannelDeviceInfo().ifPresent(ioddLocalsService::restart);
  }

  private void onDeviceEntitiesChanged(MapChangeListener.Change<? extends Path, ? extends DeviceEntityPanel> change) {
    // The filtered list's source is rebuilt from all map values on every change, so the
    // active-panel filter always sees the current set.
    var key = change.getKey();

    ((ObservableList<DeviceEntityPanel>) activeDeviceEntityPanels.getSource()).setAll(deviceEntityPanels.values());

    // A pure removal drops the tab, forgets the path in settings and deletes the file if it was a
    // download; a put over an existing key reports both removed and added and keeps the path.
    if (change.wasRemoved() && !change.wasAdded()) {
      tabPane.getTabs().removeIf(tab -> key.equals(tab.getUserData()));
      getSettings().removeLastOpenedIodd(key);
      IoddFinderService.deleteIfDownload(key);
    }

    if (!change.wasRemoved() && change.wasAdded()) {
      getSettings().addLastOpenedIodd(key);
    }

    if (!change.wasAdded()) return;

    var panel = change.getValueAdded();
    // The title is "DeviceName (VendorName)", with "-" for a missing part.
    var tab = new Tab(format("%s (%s)", panel.getDeviceName().orElse("-"), panel.getVendorName().orElse("-")));

    tab.graphicProperty().bind(when(panel.isActiveProperty().or(panel.isBmActiveProperty()))
        .then(new ImageView(new Image(getUrl("images/zalradex.png"), true))).otherwise((ImageView) null));

    // true adds the given class; false removes all three status classes, so every blink cycle
    // starts clean.
    BiConsumer<String, Boolean> style = (name, isSpecial) -> {
      if (isSpecial) {
        tab.getStyleClass().add(name);
      } else {
        tab.getStyleClass().removeAll(TAB_ERROR_STYLE_CLASS, TAB_WARNING_STYLE_CLASS, TAB_PROPER_STYLE_CLASS);
      }
    };

    // Without a diagnosis-capable device status variable, the tab keeps the proper class and shows
    // no status tooltip.
    ObjectProperty<String> tabStyleClassProperty = new SimpleObjectProperty<>(TAB_PROPER_STYLE_CLASS);
    ObjectProperty<Optional<String>> tabStatusHintProperty = new SimpleObjectProperty<>(empty());

    if (panel.isDeviceSupportProfile(Profile.DIAGNOSIS_FUNCTION_CLASS) && panel.getAnyDeviceVariableEntity(DEVICE_STATUS.getValue()).isPresent()) {
      VariableEntity variable = panel.getAnyDeviceVariableEntity(DEVICE_STATUS.getValue()).get();

      // The class follows the status bytes, and the hint is shown only while the panel is active,
      // see getTabStyleClass and getTabStatusHint.
      tabStyleClassProperty.bind(convert(variable.bytesProperty(), this::getTabStyleClass, TAB_WARNING_STYLE_CLASS));
      tabStatusHintProperty.bind(convert(panel.isActiveProperty(), variable.bytesProperty(), (isActive, value) -> isActive ? getTabStatusHint(value) : empty(), empty()));
    }

    // While the panel is active the flash flag adds and removes the status class, so the tab
    // blinks in its status colour; boot-mode activity blinks with the proper class.
    panel.hold(panel.isActiveProperty().and(isFlashIndicator)).addListener((value, event, flag) ->
        style.accept(tabStyleClassProperty.get(), flag)
    );
    panel.hold(panel.isBmActiveProperty().and(isFlashIndicator)).addListener((value, event, flag) ->
        style.accept(TAB_PROPER_STYLE_CLASS, flag)
    );
    panel.hold(tabStatusHintProperty).addListener((value, event, status) ->
        tab.setTooltip(status.map(Tooltip::new).orElse(null))
    );

    // Closing the tab only removes the map entry; the map listener then removes the tab and
    // updates settings.
    tab.setOnClosed(e -> deviceEntityPanels.remove(key));
    // The context menu mirrors the tab menu, and opening it selects this tab first so the cloned
    // actions apply to it.
    tab.setContextMenu(new ContextMenu(tabItem.getItems().stream().map(this::cloneMenuItem).toArray(MenuItem[]::new)));
    tab.getContextMenu().setOnShowing(e -> tabPane.getSelectionModel().select(tab));
    tab.setContent(panel.load());
    // Device tabs use their title as id while fixed tabs use the bundle key, so openFixedTab finds
    // only its own tabs.
    tab.setId(tab.getText());
    tab.setUserData(key);

    var tabs = tabPane.getTabs();

    // On replacement the new tab takes the old tab's index, so reloading an IODD keeps the tab
    // order.
    if (change.wasRemoved()) {
      tabs.set(tabs.stream()
          .filter(existingTab -> key.equals(existingTab.getUserData()))
          .findFirst().map(tabs::indexOf)
          .orElseGet(tabs::size), tab);
    } else {
      tabs.add(tab);
    }

    tabPane.getSelectionModel().select(tab);

    // Whenever the panel becomes active or enters boot mode, its tab is brought to the front if it
    // is still open.
    panel.hold(panel.isActiveProperty().or(panel.isBmActiveProperty()))
        .addListener((value, event, isActive) -> {
          if (isActive && tabPane.getTabs().contains(tab)) {
            tabPane.getSelectionModel().select(tab);
          }
        });
  }

  /**
   * True when at least one panel reports itself active; used to skip IODD searches.
   */
  private boolean isSomeActive() {
    return !activeDeviceEntityPanels.isEmpty();
  }

  private boolean isActiveTabSelected() {
    return getSelectedDevicePanel().map(DeviceEntityPanel::isActive).orElse(false);
  }

  /**
   * Device tabs are marked by a path in their user data; fixed tabs have none.
   */
  private boolean isDeviceTabSelected() {
    return getSelectedTab().map(Tab::getUserData).isPresent();
  }

  private Optional<DeviceEntityPanel> getSelectedDevicePanel() {
    return getSelectedDevicePath().map(deviceEntityPanels::get);
  }

  private Optional<Path> getSelectedDevicePath() {
    return getSelectedTab().map(tab -> (Path) tab.getUserData());
  }

  private Optional<Tab> getSelectedTab() {
    return ofNullable(tabPane.getSelectionModel().getSelectedItem());
  }

  /**
   * Exactly one byte 0x00 gives proper and exactly 0x04 gives error; anything else, including
   * longer arrays, gives warning.
   */
  private String getTabStyleClass(byte[] bytes) {
    if (Arrays.equals(bytes, new byte[]{0x00})) return TAB_PROPER_STYLE_CLASS;
    if (Arrays.equals(bytes, new byte[]{0x04})) return TAB_ERROR_STYLE_CLASS;

    return TAB_WARNING_STYLE_CLASS;
  }

  /**
   * Single bytes 0x00 to 0x04 map to the bundle texts gui.flag.status.0 to .4; any other value
   * gives no tooltip.
   */
  private Optional<String> getTabStatusHint(byte[] bytes) {
    if (Arrays.equals(bytes, new byte[]{0x00})) return Optional.of(getString("gui.flag.status.0"));
    if (Arrays.equals(bytes, new byte[]{0x01})) return Optional.of(getString("gui.flag.status.1"));
    if (Arrays.equals(bytes, new byte[]{0x02})) return Optional.of(getString("gui.flag.status.2"));
    if (Arrays.equals(bytes, new byte[]{0x03})) return Optional.of(getString("gui.flag.status.3"));
    if (Arrays.equals(bytes, new byte[]{0x04})) return Optional.of(getString("gui.flag.status.4"));

    return Optional.empty();
  }

  /**
   * The tab id is the bundle key, so a second call with the same key selects the existing tab
   * instead of adding one; content is only built when the tab is created.
   */
  private void openFixedTab(String key, Supplier<? extends Node> content) {
    var fixedTabs = tabPane.getTabs().filtered(t -> Objects.equals(t.getId(), key));

    if (!fixedTabs.isEmpty()) {
      tabPane.getSelectionModel().select(fixedTabs.getFirst());
    } else {
      var fixedTab = new Tab(getString(key));
      fixedTab.setContextMenu(new ContextMenu(tabItem.getItems().stream().map(this::cloneMenuItem).toArray(MenuItem[]::new)));
      fixedTab.getContextMenu().setOnShowing(e -> tabPane.getSelectionModel().select(fixedTab));
      fixedTab.setContent(content.get());
      fixedTab.setId(key);

      tabPane.getTabs().add(fixedTab);
      tabPane.getSelectionModel().select(fixedTab);
    }
  }

  /**
   * Adds four filters with "all" preselected; returns null when the dialog is cancelled, otherwise
   * loads every chosen file and returns the parent directory of the first.
   */
  private Path openIODD(FileChooser chooser) {
    chooser.setTitle(getString("gui.iodd.open.title"));
    chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.iodd.extension.v11").concat(" (*.xml)"), "*IODD1.1.xml"));
    chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.iodd.extension.v101").concat(" (*.xml)"), "*IODD1.0.1.xml"));
    chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.iodd.extension.package").concat(" (*.zip)"), "*IODD1.1.zip", "*IODD1.0.1.zip"));
    chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.iodd.extension.all").concat(" (*.xml, *.zip)"), "*IODD1.1.xml", "*IODD1.0.1.xml", "*IODD1.1.zip", "*IODD1.0.1.zip"));
    chooser.setSelectedExtensionFilter(chooser.getExtensionFilters().getLast());

    var files = chooser.showOpenMultipleDialog(parent.getScene().getWindow());

    if (isNull(files)) return null;

    files.forEach(file -> loadIodd(file.toPath()));

    return files.getFirst().getParentFile().toPath();
  }

  private void loadIodd(Path path) {
    loadIodd(path, false);
  }

  /**
   * Each load gets a new service from the provider, so several files can load at once; the running
   * listener is attached before restart so it sees the start, and success puts a new panel into
   * the map.
   */
  private void loadIodd(Path path, boolean inBackground) {
    var service = ioddLoadingServiceProvider.get();
    service.runningProperty().addListener(new RunningPropertyListener<>(service, false, inBackground));

    service.setOnSucceeded(event -> deviceEntityPanels.put(path, deviceEntityPanelFactory.createInstance(path,
        this::onAttachFirmware,
        service.getValue().getKey(),
        service.getValue().getValue()))
    );
    service.restart(path);
  }

  private String formatConnectionInfo(DataChannel.ConnectionInfo connectionInfo) {
    return format("%s / %s (Firmware: %s, Port: %s)",
        i18n(connectionInfo.identity().getName()),
        connectionInfo.serial(),
        formatVersion(connectionInfo.version()),
        connectionInfo.port()
    );
  }

  private String formatVersion(long version) {
    var buffer = ByteBuffer.allocate(4);
    buffer.putInt(toIntExact(version));
    byte[] bytes = buffer.array();

    return format("V%d.%d.%d.%d", bytes[0], bytes[1], bytes[2], bytes[3]);
  }

  /**
   * Builds a copy for a context menu, recursing into submenus; the graphic is assumed to be a
   * Label whose text is an icon glyph, and disable, visible and action stay bound to the original
   * so the copy follows the menu bar.
   */
  private MenuItem cloneMenuItem(MenuItem menuItem) {
    MenuItem clone;

    if (menuItem instanceof SeparatorMenuItem) {
      clone = new SeparatorMenuItem();
    } else if (menuItem instanceof Menu) {
      clone = new Menu(menuItem.getText(),
          nonNull(menuItem.getGraphic()) ? getIconLabel(((Label) menuItem.getGraphic()).getText()) : null,
          ((Menu) menuItem).getItems().stream().map(this::cloneMenuItem).toArray(MenuItem[]::new)
      );
    } else {
      clone = new MenuItem(menuItem.getText(),
          nonNull(menuItem.getGraphic()) ? getIconLabel(((Label) menuItem.getGraphic()).getText()) : null);
    }

    clone.disableProperty().bind(menuItem.disableProperty());
    clone.visibleProperty().bind(menuItem.visibleProperty());
    clone.onActionProperty().bind(menuItem.onActionProperty());

    return clone;
  }

  /**
   * The online search comes first: starting it cancels the local search, an empty result falls
   * back to the local search with the same device info, and a found path is loaded.
   */
  private class IoddFinderListener extends RunningPropertyListener<Optional<Path>> {

    IoddFinderListener(AbstractService<Optional<Path>> service) {
      super(service);
    }

    @Override
    protected void onStart() {
      ioddLocalsService.cancel();
    }

    @Override
    protected void onSuccess(Optional<Path> value) {
      if (value.isEmpty()) {
        ioddLocalsService.restart(((IoddFinderService) getService()).getDeviceInfo().get());
      } else {
        loadIodd(value.get());
      }
    }
  }

  /**
   * The local search is the last step: an empty result leaves no tab, which the IODD availability
   * flag then reports.
   */
  private class IoddLocalsListener extends RunningPropertyListener<Optional<Path>> {

    IoddLocalsListener(AbstractService<Optional<Path>> service) {
      super(service);
    }

    @Override
    protected void onSuccess(Optional<Path> value) {
      if (value.isEmpty()) return;

      loadIodd(value.get());
    }
  }

  /**
   * Checks the release version against the running one; background mode hides the result only when
   * the version is already current.
   */
  private class CheckForUpdateServiceListener extends RunningPropertyListener<String> {

    CheckForUpdateServiceListener(AbstractService<String> service, boolean inBackground) {
      super(service, inBackground, false);
    }

    @Override
    protected void onError(Throwable throwable) {
      super.onError(throwable);

      // Leaving background mode after a failure lets later manual checks report their results.
      isInBackgroundProperty().set(false);
    }

    @Override
    protected void onSuccess(String value) {
      super.onSuccess(value);

      // Any difference from the current version, not only a newer one, produces the download
      // notice; the IQPDCT variant also links the changelog.
      if (!Objects.equals(currentVersion, value)) {
        var link = new Hyperlink(getString("gui.update.visit"));
        link.setOnAction(a -> hostServices.showDocument(getString("urls.downloads")));
        link.setTooltip(new Tooltip(getString("urls.downloads")));
        link.setFocusTraversable(false);

        var notification = new NotificationAlert(getAlertsBindingKey(), format("i18n|gui.update.new|%s", value));

        if (isCustomVariant(CustomVariant.IQPDCT)) {
          var log = new Hyperlink(getString("gui.update.changelog"));
          log.setOnAction(a -> hostServices.showDocument(getString("urls.changelog")));
          log.setTooltip(new Tooltip(getString("urls.changelog")));
          log.setFocusTraversable(false);

          notification.setCustom((node, r) -> {
            node.getChildren().addAll(new Label(":"), link, new Label(" | "), log);
          });
        } else {
          notification.setCustom((node, r) -> {
            node.getChildren().addAll(new Label(":"), link);
          });
        }

        addAlert(notification);
      } else if (isNotInBackground()) {
        addAlert(new NotificationAlert(getAlertsBindingKey(), "i18n|gui.update.latest"));
      }

      // Background mode ends after the first result, so every later check reports even when the
      // version is current.
      isInBackgroundProperty().set(false);
    }
  }
}
