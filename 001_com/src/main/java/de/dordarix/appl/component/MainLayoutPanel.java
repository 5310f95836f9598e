/*
 * Main window controller: it builds the menus, toolbar and tab pane of the application and keeps
 * them in step with the communication agent's channel state through JavaFX bindings. Device
 * descriptions reach the window through file dialogs, drag and drop, the saved last-opened list,
 * or the finder and locals lookup services. Each lookup ends in loadIodd, whose loading service
 * puts a panel into deviceEntityPanels. That map change alone creates, replaces or removes the
 * matching tab and keeps the settings' last-opened list current. Master events, uncaught
 * exceptions and update checks are turned into alerts, while a shared looping timeline drives the
 * blinking of active device tabs.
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
import de.dordarix.appl.util.Observables;
import de.dordarix.appl.util.SystemUtils;
import de.dordarix.comm.zalradex.Event;
import de.dordarix.comm.zalradex.IsduIndex;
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
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableBooleanValue;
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
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;
import javafx.util.Duration;
import javafx.util.Pair;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * Also acts as the uncaught-exception handler, as the source of the communication agent for the
 * mixin's channel properties, and as the drag-over and drop handler of the root node.
 */
public class MainLayoutPanel extends AlertBasedComponent implements
        Thread.UncaughtExceptionHandler,
        CommunicationAgent.Mixin,
        EventHandler<DragEvent> {
    private static final String TAB_ERROR_STYLE_CLASS = "error";
    private static final String TAB_WARNING_STYLE_CLASS = "warning";
    private static final String TAB_PROPER_STYLE_CLASS = "proper";
    /**
     * Splits an IODD file name around an eight-digit block: for "ABC-Sensor-12345678-IODD1.1.xml",
     * group 1 is "ABC-Sensor" and group 2 is "1.1".
     */
    private static final Pattern IODD_FILENAME_PATTERN = Pattern.compile("^(.*?)-\\d{8}-IODD(.*?)\\.xml$");
    /**
     * Takes the trailing digits of a port name, so "COM12" yields group 1 = "12".
     */
    private static final Pattern COMPORT_PATTERN = Pattern.compile("(\\d+)$");
    /**
     * Four dot-separated groups of one or two digits, read as the four bytes of a version number.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("^(\\d{1,2}).(\\d{1,2}).(\\d{1,2}).(\\d{1,2})$");
    @Inject
    @Named("path.errors")
    Path errorsPath;
    @Inject
    @Named("app.version")
    String currentVersion;
    @Inject
    @Named("app.update.path")
    Path updatePath;
    @Inject
    @Named("app.update.cmd")
    String updateCommand;
    @Inject
    @Named("app.update.ver")
    String updateVersion;
    /**
     * Maximum number of last-opened IODDs that are reloaded at startup.
     */
    @Inject
    @Named("app.limit")
    int ioddOpenLimit;
    @Inject
    CommunicationAgent communicationAgent;
    @Inject
    CheckForUpdateService checkForUpdateService;
    @Inject
    IoddFinderService ioddFinderService;
    @Inject
    IoddLocalsService ioddLocalsService;
    @Inject
    Provider<IoddLoadingService> ioddLoadingServiceProvider;
    @Inject
    Provider<AboutPanel> aboutPanelProvider;
    @Inject
    Provider<SettingsPanel> settingsPanelProvider;
    @Inject
    DeviceEntityPanel.Factory deviceEntityPanelFactory;
    @FXML
    Menu profilesItem;
    @FXML
    MenuItem exitItem;
    @FXML
    MenuItem connectItem;
    @FXML
    MenuItem disconnectItem;
    @FXML
    MenuItem dsSeparatorItem;
    @FXML
    MenuItem dsItem;
    @FXML
    MenuItem dsDisableItem;
    @FXML
    MenuItem dsSyncItem;
    @FXML
    MenuItem dsRestoreItem;
    @FXML
    Menu tabItem;
    @FXML
    MenuItem reloadItem;
    @FXML
    Menu eventsMenu;
    @FXML
    MenuItem clearEventsItem;
    @FXML
    SeparatorMenuItem genericSeparatorItem;
    @FXML
    Menu firmwareMenu;
    @FXML
    SeparatorMenuItem firmwareSeparatorItem;
    @FXML
    MenuItem moveLeftItem;
    @FXML
    MenuItem moveRightItem;
    @FXML
    MenuItem sortItem;
    @FXML
    MenuItem closeOthersItem;
    @FXML
    Menu datasheetMenu;
    @FXML
    MenuItem datasheetItem;
    @FXML
    MenuItem showErrorsItem;
    @FXML
    MenuItem checkForUpdateItem;
    @FXML
    ToggleButton toggleButton;
    @FXML
    ToggleGroup dsToggleGroup;
    @FXML
    Separator dsSeparator;
    @FXML
    HBox dsBox;
    @FXML
    ToggleButton dsDisableButton;
    @FXML
    ToggleButton dsSyncButton;
    @FXML
    ToggleButton dsRestoreButton;
    @FXML
    HBox promptBox;
    @FXML
    TabPane tabPane;

    /**
     * Event code mapped to its display name and optional description, filled from the resource
     * bundle in initialize and read by the master event listener; portNotifications below works
     * the same way for single-shot events.
     */
    private final Map<Integer, Pair<String, Optional<String>>> portErrors = new HashMap<>();
    private final Map<Integer, Pair<String, Optional<String>>> portNotifications = new HashMap<>();
    /**
     * Keyed by IODD path; every put or remove here is handled by onDeviceEntitiesChanged, which
     * owns the tabs and the last-opened settings.
     */
    private final ObservableMap<Path, DeviceEntityPanel> deviceEntityPanels = FXCollections.observableHashMap();
    /**
     * The extractor on isActiveProperty makes the filter re-run when any panel's active flag
     * flips, so this list always holds just the currently active panels; its source is refilled
     * from deviceEntityPanels on every map change.
     */
    private final FilteredList<DeviceEntityPanel> activeDeviceEntityPanels = FXCollections
            .observableArrayList(panel -> new Observable[]{panel.isActiveProperty()}).filtered(DeviceEntityPanel::isActive);
    /**
     * True while no device panel is active; bound in initialize and used by the missing-IODD flag
     * and the reload item.
     */
    private final BooleanProperty isNotActiveDeviceProperty = new SimpleBooleanProperty();
    /**
     * Blink clock shared by all device tabs, driven by the timeline in the constructor.
     */
    private final BooleanProperty isFlashIndicator = new SimpleBooleanProperty();

    public MainLayoutPanel() {
        // With a 3000 ms cycle, the flag turns true at 300 ms and false at 3000 ms, so within each
        // repeat it is false for about 0.3 s and true for about 2.7 s; DISCRETE makes each change
        // a jump.
        var flashTimeline = new Timeline(
                new KeyFrame(Duration.millis(300),
                        new KeyValue(isFlashIndicator, true, Interpolator.DISCRETE)),
                new KeyFrame(Duration.millis(3000),
                        new KeyValue(isFlashIndicator, false, Interpolator.DISCRETE)));
        // Runs for the lifetime of the panel; every tab listener that reads isFlashIndicator
        // depends on it.
        flashTimeline.setCycleCount(Timeline.INDEFINITE);
        flashTimeline.play();
    }

    @Override
    public CommunicationAgent getCommunicationAgent() {
        return communicationAgent;
    }

    @Override
    protected void initialize(ResourceBundle bundle) {
        // The same object handles both drag phases; handle tells them apart by event type.
        parent.setOnDragOver(this);
        parent.setOnDragDropped(this);
        {
            // Reads indexed keys 0, 1, 2 and so on until the first missing code key, so a gap in
            // the numbering ends the list; codes go through Integer.parseInt, so a non-numeric
            // value throws and a repeated code keeps the last entry.
            int index = 0;
            while (bundle.containsKey("gui.error.code.%d".formatted(index))) {
                portErrors.put(Integer.parseInt(bundle.getString("gui.error.code.%d".formatted(index))), new Pair<>(
                        bundle.getString("gui.error.name.%d".formatted(index)),
                        Optional.ofNullable(!bundle.containsKey("gui.error.desc.%d".formatted(index)) ? null :
                                getString("gui.error.desc.%d".formatted(index)))));
                index++;
            }
            index = 0;
            while (bundle.containsKey("gui.notify.code.%d".formatted(index))) {
                portNotifications.put(Integer.parseInt(bundle.getString("gui.notify.code.%d".formatted(index))), new Pair<>(
                        bundle.getString("gui.notify.name.%d".formatted(index)),
                        Optional.ofNullable(!bundle.containsKey("gui.notify.desc.%d".formatted(index)) ? null :
                                getString("gui.notify.desc.%d".formatted(index)))));
                index++;
            }
        }
        // These derived expressions are shared by the menu and toolbar bindings below, so each
        // state test is written only once.
        var isCommunicationBusyBinding = isCommunicationBusyBinding();
        var isFinderOrLocalsRunning = ioddFinderService.runningProperty().or(ioddLocalsService.runningProperty());
        var isDisconnected = dataChannelStateProperty().isEqualTo(DataChannel.State.DISCONNECTED);
        var isConnected = dataChannelStateProperty().isNotEqualTo(DataChannel.State.DISCONNECTED);
        var isOperated = dataChannelStateProperty().isEqualTo(DataChannel.State.OPERATED);
        // Bindings.selectBoolean reads the property of the current device info and yields false
        // when that info is null; ANDing with isOperated limits the flag to the operated state.
        var isCheckFault = isOperated.and(Bindings.selectBoolean(dataChannelDeviceInfoProperty(), "checkFault"));
        var isLegacy = isOperated.and(Bindings.selectBoolean(dataChannelDeviceInfoProperty(), "legacyVersion"));
        // The missing-IODD flag shows only while operated, while no lookup service is running and
        // while no panel is active, so it does not appear during a search that may still find the
        // file.
        var isIoddMissing = isOperated.and(isFinderOrLocalsRunning.not()).and(isNotActiveDeviceProperty);
        var isNotOperatedOrLegacy = isOperated.not().or(isLegacy);
        // True for no selection and for tabs without user data, such as the settings and about
        // tabs.
        var isNotDeviceTabSelected = BooleanExpression.booleanExpression(Observables.convert(tabPane.getSelectionModel().selectedItemProperty(), tab -> !isDeviceTabSelected(), true));
        isNotActiveDeviceProperty.bind(Bindings.isEmpty(activeDeviceEntityPanels));
        // Only events whose source is MASTER become alerts: SINGLESHOT ones as notifications and
        // APPEARS ones as errors, while any other mode is ignored.
        dataChannelEventProperty().addListener(weak((value, oldPair, newPair) -> {
            var event = newPair.getValue();
            if (!Objects.equals(event.source(), Event.Source.MASTER)) {
                return;
            }
            if (Objects.equals(event.mode(), Event.Mode.SINGLESHOT)) {
                if (Objects.equals(event.code(), 0xFF22)) {
                    // This notification code is not reported
                    return;
                }
                // A known code becomes its name, or name plus "\n  " plus description; an unknown
                // code falls back to the i18n key with the code filled in.
                var message = Optional.ofNullable(portNotifications.get(event.code())).map(pair -> pair.getValue()
                        .isPresent() ? pair.getKey().concat("\n  ").concat(pair.getValue().get()) : pair.getKey());
                addAlert(new NotificationAlert(event, message.orElse("i18n|gui.notify.unknown|%d".formatted(event.code()))), true);
            } else if (Objects.equals(event.mode(), Event.Mode.APPEARS)) {
                // Same lookup as above, but against the error table.
                var message = Optional.ofNullable(portErrors.get(event.code())).map(pair -> pair.getValue()
                        .isPresent() ? pair.getKey().concat("\n  ").concat(pair.getValue().get()) : pair.getKey());
                addAlert(new ErrorAlert(event, message.orElse("i18n|gui.error.unknown|%d".formatted(event.code()))), true);
            }
        }));
        // Registered before the startup loads at the end of this method, so every successful load
        // creates its tab.
        deviceEntityPanels.addListener(this::onDeviceEntitiesChanged);
        checkForUpdateService.runningProperty()
                .addListener(new CheckForUpdateServiceListener(checkForUpdateService, isSettingsCheckUpdates()));
        ioddFinderService.runningProperty()
                .addListener(new IoddFinderListener(ioddFinderService));
        ioddLocalsService.runningProperty()
                .addListener(new IoddLocalsListener(ioddLocalsService));
        communicationExceptionProperty().addListener(weak(new ExceptionPropertyListener()));
        isSettingsUseIoddFinderProperty().addListener(weak(this::onIsUseIoddFinderChanged));
        settingsIoddDirectoriesProperty().addListener(weakSet(this::onIoddDirectoriesChanged));
        dataChannelStateProperty().addListener(weak(this::onStateChanged));
        dataChannelDsStateProperty().addListener(weak(this::onDsStateChanged));
        // Each flag listener gets either a fixed message key or a supplier that builds the key
        // when it fires; the supplier form lets the check-fault key depend on the DS setting at
        // that moment.
        hold(dataChannelStateProperty()
                .isEqualTo(DataChannel.State.CONNECTED))
                .addListener(new FlagPropertyListener(Duration.millis(1000), "i18n|gui.flag.zalradex", false));
        hold(dataChannelStateProperty()
                .isEqualTo(DataChannel.State.DS_SWITCHED))
                .addListener(new FlagPropertyListener(Duration.millis(5000), "i18n|gui.flag.zalradex", false));
        hold(isDataChannelBootModeActivatedBinding())
                .addListener(new FlagPropertyListener("i18n|gui.flag.bootmode", false));
        hold(isCheckFault)
                .addListener(new FlagPropertyListener(() -> isDataChannelDsEnabled() ? "i18n|gui.flag.chkfault" : "i18n|gui.flag.chkfault.device-id", true));
        hold(isLegacy)
                .addListener(new FlagPropertyListener("i18n|gui.flag.legacy", false));
        hold(isIoddMissing)
                .addListener(new FlagPropertyListener(() -> "i18n|gui.flag.iodd|%d|%d".formatted(getDataChannelDeviceInfo().get().getVendorId(), getDataChannelDeviceInfo().get().getDeviceId()), false));
        // Binding all items.
        exitItem.disableProperty().bind(isCommunicationBusyBinding); // Exit
        checkForUpdateItem.disableProperty().bind(checkForUpdateService.runningProperty()); // Check for update
        connectItem.disableProperty().bind(isCommunicationBusyBinding.or(isConnected)); // Connect
        disconnectItem.disableProperty().bind(isCommunicationBusyBinding.or(isDisconnected)); // Disconnect
        // Parameter sets need a device tab, since load and save act on the selected device panel.
        profilesItem.disableProperty().bind(isCommunicationBusyBinding.or(isNotDeviceTabSelected)); // Parameter set
        // The DS controls are hidden while disconnected and for connections that report oldIqLink.
        dsItem.visibleProperty().bind(isConnected.and(Bindings.selectBoolean(dataChannelConnectionInfoProperty(), "oldIqLink").not()));
        // DS can be disabled only while connected, not busy, not in DS_SWITCHED, and only when DS
        // is currently enabled.
        dsDisableItem.disableProperty().bind(isCommunicationBusyBinding.or(isDisconnected).or(dataChannelStateProperty().isEqualTo(DataChannel.State.DS_SWITCHED)).or(isDataChannelDsEnabledBinding().not()));
        dsSyncItem.disableProperty().bind(isCommunicationBusyBinding.or(isNotOperatedOrLegacy).or(dataChannelDsStateProperty().isEqualTo(DataChannel.DsState.UP_DOWN)));
        dsRestoreItem.disableProperty().bind(isCommunicationBusyBinding.or(isNotOperatedOrLegacy).or(dataChannelDsStateProperty().isEqualTo(DataChannel.DsState.UP_ONLY)).or(isDataChannelDsEnabledBinding().not()));
        dsSeparatorItem.visibleProperty().bind(dsItem.visibleProperty());
        tabItem.textProperty().bind(Observables.convert(tabPane.getSelectionModel().selectedItemProperty(), tab -> getString("gui.menu.tab").concat(": ").concat(tab.getText()), getString("gui.menu.tab")));
        tabItem.disableProperty().bind(tabPane.getSelectionModel().selectedItemProperty().isNull());
        // Reload needs the selected tab to be an active device; isNotActiveDeviceProperty is
        // listed as a dependency so the result is recomputed when panels turn active or inactive.
        reloadItem.disableProperty().bind(Bindings.createBooleanBinding(this::isActiveTabSelected, tabPane.getSelectionModel().selectedItemProperty(), isNotActiveDeviceProperty).not());
        reloadItem.visibleProperty().bind(Observables.convert(tabPane.getSelectionModel().selectedItemProperty(), tab -> isDeviceTabSelected(), false));
        // On every tab change the clear-events item is rebound to the new device's empty-events
        // flag; for non-device tabs it is bound to a fresh false property, though the events menu
        // is hidden then.
        hold(Observables.<Tab, ObservableBooleanValue>convert(tabPane.getSelectionModel().selectedItemProperty(), tab -> isDeviceTabSelected() ? ((DeviceEntityPanel) tab.getContent().getUserData()).lastEventsProperty()
                .emptyProperty() : null, null))
                .addListener((value, oldValue, newValue) -> clearEventsItem.disableProperty().bind(Objects.nonNull(newValue) ? newValue : new SimpleBooleanProperty()));
        eventsMenu.visibleProperty().bind(reloadItem.visibleProperty());
        genericSeparatorItem.visibleProperty().bind(reloadItem.visibleProperty());
        firmwareMenu.visibleProperty().bind(Observables.convert(tabPane.getSelectionModel().selectedItemProperty(), tab -> isDeviceTabSelected() && ((DeviceEntityPanel) tab.getContent().getUserData()).isDeviceSupportFirmwareUpdateProfile(), false));
        firmwareSeparatorItem.visibleProperty().bind(firmwareMenu.visibleProperty());
        // With no tabs both sides are null and equal, so both move items stay disabled; the same
        // holds for the last-index binding below.
        moveLeftItem.disableProperty().bind(Bindings.valueAt(tabPane.getTabs(), 0).isEqualTo(tabPane.getSelectionModel().selectedItemProperty()));
        moveRightItem.disableProperty().bind(Bindings.valueAt(tabPane.getTabs(), Bindings.size(tabPane.getTabs()).subtract(1)).isEqualTo(tabPane.getSelectionModel().selectedItemProperty()));
        sortItem.disableProperty().bind(Bindings.size(tabPane.getTabs()).lessThan(2));
        closeOthersItem.disableProperty().bind(Bindings.size(tabPane.getTabs()).lessThan(2));
        // Sets the start value, then the listener keeps the toggle state equal to the real
        // connection state, whatever the user clicked.
        toggleButton.setSelected(isConnected.get());
        toggleButton.disableProperty().bind(isCommunicationBusyBinding); // Connect/Disconnect
        hold(isConnected).addListener((value, oldValue, newValue) -> toggleButton.setSelected(newValue));
        toggleButton.graphicProperty().bind(Bindings.when(isDisconnected).then(getIconLabel("\uF127")).otherwise(getIconLabel("\uF0C1"))); // Connect/Disconnect: Icon
        toggleButton.textProperty().bind(Bindings.when(isDisconnected).then(getString("gui.button.connect")).otherwise(Bindings.selectString(Observables.convert(dataChannelConnectionInfoProperty(), this::formatConnectionInfo, ""))));
        toggleButton.tooltipProperty().bind(Bindings.when(isDisconnected).then(new Tooltip(getString("gui.button.connect.tooltip"))).otherwise(new Tooltip(getString("gui.button.disconnect.tooltip"))));
        // A single button connects or disconnects, with its handler swapped by the disconnected
        // state.
        toggleButton.onActionProperty().bind(Bindings.when(isDisconnected).then((EventHandler<ActionEvent>) this::onConnect).otherwise((EventHandler<ActionEvent>) this::onDisconnect));
        dsBox.visibleProperty().bind(isConnected.and(Bindings.selectBoolean(dataChannelConnectionInfoProperty(), "oldIqLink").not()));
        dsSeparator.visibleProperty().bind(dsBox.visibleProperty());
        dsDisableButton.disableProperty().bind(isCommunicationBusyBinding.or(isDisconnected).or(dataChannelStateProperty().isEqualTo(DataChannel.State.DS_SWITCHED).and(isDataChannelDsEnabledBinding())));
        dsSyncButton.disableProperty().bind(isCommunicationBusyBinding.or(isNotOperatedOrLegacy));
        // Restore shares every sync condition and also needs DS to be enabled.
        dsRestoreButton.disableProperty().bind(dsSyncButton.disableProperty().or(isDataChannelDsEnabledBinding().not()));
        // Syncs the toggles with the current DS state before the group listener below is attached,
        // so this first selection cannot start a DS switch.
        onDsStateChanged(dataChannelDsStateProperty(), DataChannel.DsState.DISABLE, getDataChannelDsState());
        // Selections made by onDsStateChanged reach this listener too, but it returns early when
        // the toggle already matches the channel's DS state.
        dsToggleGroup.selectedToggleProperty().addListener(this::onDsToggleGroupChanged);
        // The placeholder prompt is shown only while no tab is open.
        promptBox.visibleProperty().bind(Bindings.isEmpty(tabPane.getTabs()));
        // Startup checking
        if (isSettingsCheckUpdates()) {
            // The update listener registered above was given the same setting as its background
            // flag, so a check at startup reports only a newer version or an error.
            checkForUpdateService.restart(true);
        }
        // One path per distinct file name is kept, and at most ioddOpenLimit of them load in the
        // background; groupingBy returns hash-map order, so the limit is not applied in
        // stored-list order.
        settingsLastOpenedIoddsProperty()
                .stream()
                .collect(Collectors.groupingBy(Path::getFileName))
                .values()
                .stream()
                .map(List::getFirst)
                .limit(ioddOpenLimit)
                .forEach(path -> loadIodd(path, true));
        // Cleared right after the loads start because each successful load adds its path back in
        // onDeviceEntitiesChanged, so paths that fail to load drop out of the list.
        getSettings().clearLastOpenedIodds();
    }

    @Override
    protected void customize(CustomVariant variant) {
        // This variant hides the datasheet menu and the error-log item and watches connections for
        // a firmware update offer; every other variant hides only the single datasheet item.
        if (Objects.equals(variant, CustomVariant.CDSUTOOL)) {
            datasheetMenu.setVisible(false);
            showErrorsItem.setVisible(false);
            dataChannelConnectionInfoProperty().addListener((value, oldInfo, newInfo) -> onConnectionChanged(value, oldInfo, newInfo));
        } else {
            datasheetItem.setVisible(false);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Only exceptions that are not fully localized are also printed to stderr, since a
        // localized alert alone would not show their details.
        if (ExI18n.isNotFullyLocalized(e)) {
            Exceptions.flushToStream(System.err, e);
        }
        // May be called on any thread, so the alert is added on the FX thread.
        Platform.runLater(() -> addAlert(new ExceptionAlert("uncaught.exception", e), true));
    }

    @Override
    public void handle(DragEvent event) {
        // Drag-over accepts a LINK transfer only when files are carried; the event is consumed
        // either way.
        if (event.getEventType().equals(DragEvent.DRAG_OVER)) {
            if (event.getDragboard().hasFiles()) {
                event.acceptTransferModes(TransferMode.LINK);
            }
            event.consume();
        } else if (event.getEventType().equals(DragEvent.DRAG_DROPPED)) {
            // Loads every dropped file named like "...IODD1.1.xml", one loading service per file.
            event.getDragboard().getFiles().stream().filter(file -> file.getName().matches(".*IODD(\\d+.)+xml")).forEach(file -> loadIodd(file.toPath()));
            // A firmware file is passed on only when the selected device panel supports the
            // firmware update profile, and then only the first matching .iolfw file.
            if (getSelectedDevicePanel().isPresent() && getSelectedDevicePanel().get().isDeviceSupportFirmwareUpdateProfile()) {
                event.getDragboard().getFiles().stream().filter(file -> file.getName().matches(".*IOLFW(\\d+.)+iolfw")).findFirst().ifPresent(file -> getSelectedDevicePanel().get().loadFirmware(file.toPath()));
            }
            event.consume();
        }
    }

    @FXML
    void onOpen(ActionEvent event) {
        var chooser = new FileChooser();
        // Starts in the last used directory if it still exists.
        getSettingsLastOpenedDirectory().filter(Files::exists).ifPresent(path -> chooser.setInitialDirectory(path.toFile()));
        // The chooser loads every picked file; the returned parent directory of the first file is
        // remembered, and null means the dialog was cancelled.
        var path = openIODD(chooser);
        if (Objects.isNull(path)) {
            return;
        }
        getSettings().setLastOpenedDirectory(path);
    }

    @FXML
    void onLoadProfile(ActionEvent event) {
        // Acts on the selected device tab; with none selected the action does nothing.
        if (getSelectedDevicePanel().isEmpty()) {
            return;
        }
        var panel = getSelectedDevicePanel().get();
        var chooser = new FileChooser();
        chooser.setTitle(getString("gui.parameterset.open.title"));
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.parameterset.extension").concat(" (*.xml)"), "*.xml"));
        chooser.setInitialDirectory(panel.getPath().getParent().toFile());
        var file = chooser.showOpenDialog(parent.getScene().getWindow());
        if (Objects.isNull(file)) {
            return;
        }
        // A file from which a protocol version can be read is an IODD, not a parameter set, and is
        // rejected with an alert before JAXB parsing.
        if (IoddChecker.extractProtocolVersion(file.toPath()).isPresent()) {
            addAlert(new ErrorAlert(file, "i18n|gui.parameterset.open.iodd"));
            return;
        }
        DeviceParameters parameters;
        try {
            // A new JAXB context is built on each call; a parse failure becomes an error alert
            // rather than an exception.
            parameters = (DeviceParameters) JAXBContext.newInstance(DeviceParameters.class)
                    .createUnmarshaller()
                    .unmarshal(file);
        } catch (JAXBException e) {
            addAlert(new ErrorAlert(file, "i18n|gui.parameterset.open.error|%s".formatted(file.getName())));
            return;
        }
        // A parameter set for a different device is ignored without an alert.
        if (!parameters.match(panel.getDeviceEntity())) {
            return;
        }
        // The set is applied with the SPECIALIST role.
        panel.loadProfile(DeviceEntity.UserRole.SPECIALIST, parameters);
    }

    @FXML
    void onSaveProfile(ActionEvent event) {
        if (getSelectedDevicePanel().isEmpty()) {
            return;
        }
        var panel = getSelectedDevicePanel().get();
        var chooser = new FileChooser();
        chooser.setTitle(getString("gui.parameterset.save.title"));
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.parameterset.extension").concat(" (*.xml)"), "*.xml"));
        chooser.setInitialDirectory(panel.getPath().getParent().toFile());
        // No save dialog opens when the IODD file name does not fit the expected pattern.
        var matcher = IODD_FILENAME_PATTERN.matcher(panel.getPath().getFileName().toString());
        if (!matcher.find()) {
            return;
        }
        // Keeps the IODD name parts and swaps the eight digits for a timestamp:
        // "ABC-Sensor-12345678-IODD1.1.xml" gives "ABC-Sensor-<yyyyMMddTHHmmss>-IODD1.1-PSET1.0".
        chooser.setInitialFileName("%s-%s-IODD%s-PSET1.0".formatted(matcher.group(1), LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")), matcher.group(2)));
        var file = chooser.showSaveDialog(parent.getScene().getWindow());
        if (Objects.isNull(file)) {
            return;
        }
        // The set records device and vendor ids, which onLoadProfile later checks through match.
        var parameters = new DeviceParameters(panel.getDeviceId(), panel.getVendorId());
        var formatter = new OctetsFormatter();
        // Only read-writeable variables are saved, each stored by id with its bytes converted by
        // OctetsFormatter.
        panel.getDeviceVariableEntities(VariableEntity.Attributes.READWRITEABLE).forEach(entity -> parameters.add(entity.getId(), formatter.convert(entity.getBytes())));
        try {
            var marshaller = JAXBContext.newInstance(DeviceParameters.class).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(parameters, file);
        } catch (JAXBException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    @FXML
    void onSettings(ActionEvent event) {
        // Reuses an open settings tab if one exists; the panel is built only when a new tab is
        // needed.
        openFixedTab("gui.settings.title", () -> settingsPanelProvider.get().load());
    }

    @FXML
    void onExit(ActionEvent event) {
        Platform.exit();
    }

    @FXML
    void onDocumentation(ActionEvent event) {
        hostServices.showDocument(getString("urls.manual"));
    }

    @FXML
    void onDatasheet(ActionEvent event) {
        hostServices.showDocument(getString("urls.datasheet"));
    }

    @FXML
    void onDatasheet1(ActionEvent event) {
        hostServices.showDocument(getString("urls.datasheet.item1"));
    }

    @FXML
    void onDatasheet2(ActionEvent event) {
        hostServices.showDocument(getString("urls.datasheet.item2"));
    }

    @FXML
    void onShowErrors(ActionEvent event) {
        SystemUtils.showDocument(errorsPath.toString(), hostServices::showDocument);
    }

    @FXML
    void onCheckForUpdate(ActionEvent event) {
        // In this variant the check is replaced by a fixed alert with a support link, and the
        // update service is not started.
        if (isCustomVariant(CustomVariant.CDSUTOOL)) {
            var hyperlink = new Hyperlink(getString("gui.update.instruction.1"));
            hyperlink.setOnAction(e -> hostServices.showDocument(getString("urls.support")));
            hyperlink.setTooltip(new Tooltip(getString("urls.support")));
            hyperlink.setFocusTraversable(false);
            var alert = new NotificationAlert("update.instruction", getString("gui.update.instruction.0"));
            alert.setCustom((pane, bundle) -> pane.getChildren().addAll(hyperlink, new Label(getString("gui.update.instruction.2"))));
            addAlert(alert, true);
            return;
        }
        checkForUpdateService.restart();
    }

    @FXML
    void onAbout(ActionEvent event) {
        openFixedTab("gui.about.title", () -> aboutPanelProvider.get().load());
    }

    @FXML
    void onConnect(ActionEvent event) {
        // Clicking flips the toggle at once; resetting it leaves selection to the isConnected
        // listener, so it turns selected only once a connection is made.
        toggleButton.setSelected(false);
        connectAsync();
    }

    @FXML
    void onDisconnect(ActionEvent event) {
        // Same as connect: the toggle stays selected until the state really becomes disconnected.
        toggleButton.setSelected(true);
        disconnectAsync();
    }

    @FXML
    void onDsDisable(ActionEvent event) {
        // The DS actions skip the switch when the channel is already in the target state; disable
        // also skips when DS is not enabled.
        if (!isDataChannelDsEnabled()) {
            return;
        }
        switchDsStateAsync(DataChannel.DsState.DISABLE);
    }

    @FXML
    void onDsSync(ActionEvent event) {
        if (Objects.equals(getDataChannelDsState(), DataChannel.DsState.UP_DOWN)) {
            return;
        }
        switchDsStateAsync(DataChannel.DsState.UP_DOWN);
    }

    @FXML
    void onDsRestore(ActionEvent event) {
        if (Objects.equals(getDataChannelDsState(), DataChannel.DsState.DOWN_ONLY)) {
            return;
        }
        switchDsStateAsync(DataChannel.DsState.DOWN_ONLY);
    }

    @FXML
    void onReload(ActionEvent event) {
        getSelectedDevicePanel().ifPresent(DeviceEntityPanel::refresh);
    }

    @FXML
    void onAttachFirmware(ActionEvent event) {
        var chooser = new FileChooser();
        chooser.setTitle(getString("gui.firmware.open.title"));
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.firmware.extension").concat(" (*.iolfw)"), "*.iolfw"));
        // Opens in the device's IODD directory when a device tab is selected; otherwise the
        // chooser's default directory is used.
        getSelectedDevicePanel().ifPresent(panel -> chooser.setInitialDirectory(panel.getPath().getParent().toFile()));
        var file = chooser.showOpenDialog(parent.getScene().getWindow());
        if (Objects.isNull(file)) {
            return;
        }
        // The selected tab is looked up again after the modal dialog returns, and the firmware is
        // passed to whichever device is selected then.
        getSelectedDevicePanel().ifPresent(panel -> panel.loadFirmware(file.toPath()));
    }

    @FXML
    void onClearEvents(ActionEvent event) {
        getSelectedDevicePanel().ifPresent(panel -> panel.lastEventsProperty().clear());
    }

    @FXML
    void onMoveLeft(ActionEvent event) {
        if (getSelectedTab().isEmpty()) {
            return;
        }
        // Removing a tab can change the selection, so the selected tab is read first and selected
        // again after the move.
        int index = tabPane.getTabs().indexOf(getSelectedTab().get());
        if (index == 0) {
            return;
        }
        Tab selected = getSelectedTab().get();
        // remove returns the tab, which is then put back one slot to the left.
        tabPane.getTabs().add(index - 1, tabPane.getTabs().remove(index));
        tabPane.getSelectionModel().select(selected);
    }

    @FXML
    void onMoveRight(ActionEvent event) {
        if (getSelectedTab().isEmpty()) {
            return;
        }
        int index = tabPane.getTabs().indexOf(getSelectedTab().get());
        if (index == tabPane.getTabs().size() - 1) {
            return;
        }
        Tab selected = getSelectedTab().get();
        tabPane.getTabs().add(index + 1, tabPane.getTabs().remove(index));
        tabPane.getSelectionModel().select(selected);
    }

    @FXML
    void onSort(ActionEvent event) {
        if (getSelectedTab().isEmpty()) {
            return;
        }
        // Sorted case-insensitively by title; clear and addAll replace the order in one pass.
        var tabs = tabPane.getTabs().stream().sorted(Comparator.comparing(tab -> tab.getText().toLowerCase())).toList();
        Tab selected = getSelectedTab().get();
        tabPane.getTabs().clear();
        tabPane.getTabs().addAll(tabs);
        tabPane.getSelectionModel().select(selected);
    }

    @FXML
    void onClose(ActionEvent event) {
        if (getSelectedTab().isEmpty()) {
            return;
        }
        var tab = getSelectedTab().get();
        // Removing a tab from the list does not fire its onClosed handler, so it is called here;
        // for device tabs that handler removes the map entry, which already removes the tab.
        if (Objects.nonNull(tab.getOnClosed())) {
            tab.getOnClosed().handle(event);
        }
        tabPane.getTabs().remove(tab);
    }

    @FXML
    void onCloseOthers(ActionEvent event) {
        if (getSelectedTab().isEmpty()) {
            return;
        }
        // Iterates over a copy because tabs are removed from the live list inside the loop.
        for (Tab tab : new ArrayList<>(tabPane.getTabs())) {
            if (Objects.equals(tab, getSelectedTab().get())) {
                continue;
            }
            if (Objects.nonNull(tab.getOnClosed())) {
                tab.getOnClosed().handle(event);
            }
            tabPane.getTabs().remove(tab);
        }
    }

    private void onConnectionChanged(ObservableValue<? extends DataChannel.ConnectionInfo> value, DataChannel.ConnectionInfo oldInfo, DataChannel.ConnectionInfo newInfo) {
        // Runs only for the one master identity tested here; other masters and a null connection
        // are ignored.
        if (Objects.isNull(newInfo) || !Objects.equals(newInfo.identity(), IqProtocol.MasterIdentity.IQLINK)) {
            return;
        }
        // Convert update version to (Unsigned) int.
        var versionMatcher = VERSION_PATTERN.matcher(updateVersion);
        if (!versionMatcher.find()) {
            return;
        }
        var updateVersionBuffer = ByteBuffer.wrap(new byte[]{
                Byte.parseByte(versionMatcher.group(1)),
                Byte.parseByte(versionMatcher.group(2)),
                Byte.parseByte(versionMatcher.group(3)),
                Byte.parseByte(versionMatcher.group(4))});
        // Offers nothing when the connected firmware is already at or above the update version.
        if (newInfo.version() >= Integer.toUnsignedLong(updateVersionBuffer.getInt())) {
            return;
        }
        // The port number is needed for the update command, so a port name without trailing digits
        // skips the offer.
        var comportMatcher = COMPORT_PATTERN.matcher(newInfo.port());
        if (!comportMatcher.find()) {
            return;
        }
        try {
            // The update script goes to a fresh temp file with a ".cmd" suffix and is written and
            // closed before the link can open it.
            var path = Files.createTempFile("", "-update.cmd");
            try (var writer = Files.newBufferedWriter(path)) {
                writer.write("@echo off\n");
                writer.write("echo \"Firmware update is launching. It can take several minutes. Please wait ...\"\n");
                // The configured command template is filled with the update path and the numeric
                // port, for example 12 from "COM12".
                writer.write(updateCommand.formatted(updatePath, Integer.parseInt(comportMatcher.group(1))));
            }
            var hyperlink = new Hyperlink(getString("gui.update.firmware.action"));
            // Disconnects before launching the script, removes the offer, then opens the script
            // file through the host services.
            hyperlink.setOnAction(event -> {
                disconnectAsync();
                removeAlertsByKey("update.firmware");
                hostServices.showDocument(path.toUri().toString());
            });
            hyperlink.setFocusTraversable(false);
            var alert = new NotificationAlert("update.firmware", "i18n|gui.update.firmware|%s".formatted(updateVersion));
            alert.setCustom((pane, bundle) -> pane.getChildren().addAll(new Label(":"), hyperlink));
            addAlert(alert);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void onStateChanged(ObservableValue<? extends DataChannel.State> value, DataChannel.State oldState, DataChannel.State newState) {
        // Any state change stops a running lookup, so a result for a device that has since gone
        // cannot be loaded.
        ioddFinderService.cancel();
        ioddLocalsService.cancel();
        // A lookup starts only in OPERATED with no active panel, by the finder or by local
        // directories depending on the setting.
        if (Objects.equals(newState, DataChannel.State.OPERATED) && !isSomeActive()) {
            if (isSettingsUseIoddFinder()) {
                getDataChannelDeviceInfo().ifPresent(ioddFinderService::restart);
            } else {
                getDataChannelDeviceInfo().ifPresent(ioddLocalsService::restart);
            }
        }
    }

    private void onDsStateChanged(ObservableValue<? extends DataChannel.DsState> value, DataChannel.DsState oldState, DataChannel.DsState newState) {
        // A null DS state leaves the toggles as they are.
        if (Objects.isNull(newState)) {
            return;
        }
        switch (newState) {
            case DISABLE -> dsToggleGroup.selectToggle(dsDisableButton);
            case UP_DOWN -> dsToggleGroup.selectToggle(dsSyncButton);
            case DOWN_ONLY -> dsToggleGroup.selectToggle(dsRestoreButton);
            default -> dsToggleGroup.selectToggle(null);
        }
    }

    private void onDsToggleGroupChanged(ObservableValue<? extends Toggle> value, Toggle oldToggle, Toggle newToggle) {
        // A ToggleGroup lets a click clear the selection; selecting the old toggle again keeps one
        // DS mode shown at all times.
        if (Objects.isNull(newToggle)) {
            oldToggle.setSelected(true);
            return;
        }
        // Each toggle's user data holds its DS state, so a switch is requested only when it
        // differs from the channel's current state.
        if (Objects.equals(getDataChannelDsState(), newToggle.getUserData())) {
            return;
        }
        switchDsStateAsync((DataChannel.DsState) newToggle.getUserData());
    }

    private void onIsUseIoddFinderChanged(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
        // Turning the finder off starts nothing; turning it on starts a search if a device is
        // operated with no active panel.
        if (!newValue) {
            return;
        }
        if (Objects.equals(getDataChannelState(), DataChannel.State.OPERATED) && !isSomeActive()) {
            getDataChannelDeviceInfo().ifPresent(ioddFinderService::restart);
        }
    }

    private void onIoddDirectoriesChanged(SetChangeListener.Change<? extends Path> change) {
        // Any change to the IODD directories repeats the local search under the same conditions.
        if (Objects.equals(getDataChannelState(), DataChannel.State.OPERATED) && !isSomeActive()) {
            getDataChannelDeviceInfo().ifPresent(ioddLocalsService::restart);
        }
    }

    private void onDeviceEntitiesChanged(MapChangeListener.Change<? extends Path, ? extends DeviceEntityPanel> change) {
        // Removal alone drops the tab and the last-opened entry; addition alone records the path;
        // a put on an existing key is both removed and added and keeps the settings unchanged.
        Path path = change.getKey();
        ((ObservableList<DeviceEntityPanel>) activeDeviceEntityPanels.getSource()).setAll(deviceEntityPanels.values());
        if (change.wasRemoved() && !change.wasAdded()) {
            tabPane.getTabs().removeIf(tab -> path.equals(tab.getUserData()));
            getSettings().removeLastOpenedIodd(path);
        }
        if (!change.wasRemoved() && change.wasAdded()) {
            getSettings().addLastOpenedIodd(path);
        }
        // For both a new key and a replaced value, a fresh tab is built for the new panel.
        if (change.wasAdded()) {
            var panel = change.getValueAdded();
            // Titled "device (vendor)", with "-" for any missing name.
            var tab = new Tab(String.format("%s (%s)", panel.getDeviceName().orElse("-"), panel.getVendorName().orElse("-")));
            // The tab shows the image while the panel is active or its BM flag is active.
            tab.graphicProperty().bind(Bindings.when(panel.isActiveProperty().or(panel.isBmActiveProperty())).then(new ImageView(new Image(getUrl("images/zalradex.png"), true))).otherwise((ImageView) null));
            // A true flash tick adds the given style class and a false tick removes all three,
            // which makes the tab blink with the shared flash clock.
            BiConsumer<String, Boolean> consumer = (styleClass, isFlash) -> {
                if (isFlash) tab.getStyleClass().add(styleClass);
                else tab.getStyleClass().removeAll(TAB_ERROR_STYLE_CLASS, TAB_WARNING_STYLE_CLASS, TAB_PROPER_STYLE_CLASS);
            };
            // Defaults to the proper style with no tooltip; they follow the device status only
            // when the checks below pass.
            var styleBinding = new SimpleObjectProperty<>(TAB_PROPER_STYLE_CLASS);
            var hintBinding = new SimpleObjectProperty<>(Optional.<String>empty());
            // Status colouring needs the diagnosis profile and a DEVICE_STATUS variable; the
            // status bytes then set the style class, and the tooltip shows only while the panel is
            // active.
            if (panel.isDeviceSupportProfile(Profile.DIAGNOSIS_FUNCTION_CLASS) && panel.getAnyDeviceVariableEntity(IsduIndex.DEVICE_STATUS.getValue()).isPresent()) {
                var entity = panel.getAnyDeviceVariableEntity(IsduIndex.DEVICE_STATUS.getValue()).get();
                styleBinding.bind(Observables.convert(entity.bytesProperty(), this::getTabStyleClass, TAB_WARNING_STYLE_CLASS));
                hintBinding.bind(Observables.convert(panel.isActiveProperty(), entity.bytesProperty(), (isActive, bytes) -> isActive ? getTabStatusHint(bytes) : Optional.empty(), Optional.empty()));
            }
            // The style class is read at each tick, so a change in device status shows at the next
            // blink.
            panel.hold(panel.isActiveProperty().and(isFlashIndicator)).addListener((value, oldValue, newValue) -> consumer.accept(styleBinding.get(), newValue));
            // The BM-active blink always uses the proper style class.
            panel.hold(panel.isBmActiveProperty().and(isFlashIndicator)).addListener((value, oldValue, newValue) -> consumer.accept(TAB_PROPER_STYLE_CLASS, newValue));
            // An empty hint removes the tooltip.
            panel.hold(hintBinding).addListener((value, oldHint, newHint) -> tab.setTooltip(newHint.map(Tooltip::new).orElse(null)));
            // Closing the tab removes the map entry, which runs this listener again and clears the
            // settings entry.
            tab.setOnClosed(event -> deviceEntityPanels.remove(path));
            // The context menu copies the tab menu, and showing it first selects this tab, because
            // the copied actions work on the selected tab.
            tab.setContextMenu(new ContextMenu(tabItem.getItems().stream().map(this::cloneMenuItem).toArray(MenuItem[]::new)));
            tab.getContextMenu().setOnShowing(event -> tabPane.getSelectionModel().select(tab));
            tab.setContent(panel.load());
            tab.setId(tab.getText());
            // The path as user data marks this as a device tab and ties it back to its map key.
            tab.setUserData(path);
            var tabs = tabPane.getTabs();
            // A replaced panel keeps its tab position: the old tab with the same path is
            // overwritten in place.
            if (change.wasRemoved()) {
                tabs.set(tabs.stream().filter(other -> path.equals(other.getUserData())).findFirst().map(tabs::indexOf).orElse(tabs.size()), tab);
            } else {
                tabs.add(tab);
            }
            tabPane.getSelectionModel().select(tab);
            // When the device turns active, its tab is brought to the front, but only while the
            // tab is still open.
            panel.hold(panel.isActiveProperty().or(panel.isBmActiveProperty())).addListener((value, oldValue, newValue) -> {
                if (newValue && tabPane.getTabs().contains(tab)) {
                   tabPane.getSelectionModel().select(tab);
                }
            });
        }
    }

    private boolean isSomeActive() {
        // Reads the filtered list, so it reflects current active flags and not just the open
        // panels.
        return !activeDeviceEntityPanels.isEmpty();
    }

    private boolean isActiveTabSelected() {
        return getSelectedDevicePanel().map(DeviceEntityPanel::isActive).orElse(false);
    }

    private boolean isDeviceTabSelected() {
        // Only device tabs carry user data, so fixed tabs such as settings and about count as not
        // device tabs.
        return getSelectedTab().map(Tab::getUserData).isPresent();
    }

    private Optional<DeviceEntityPanel> getSelectedDevicePanel() {
        // Empty when no tab is selected or the tab is not a device tab; the path lookup then gives
        // the panel.
        return getSelectedDevicePath().map(deviceEntityPanels::get);
    }

    private Optional<Path> getSelectedDevicePath() {
        return getSelectedTab().map(tab -> (Path) tab.getUserData());
    }

    private Optional<Tab> getSelectedTab() {
        return Optional.ofNullable(tabPane.getSelectionModel().getSelectedItem());
    }

    private String getTabStyleClass(byte[] bytes) {
        // The status must be exactly one byte: {0x00} maps to proper, {0x04} to error, and
        // anything else, including empty or longer arrays, to warning.
        if (Arrays.equals(bytes, new byte[]{0x00})) {
            return TAB_PROPER_STYLE_CLASS;
        } else if (Arrays.equals(bytes, new byte[]{0x04})) {
            return TAB_ERROR_STYLE_CLASS;
        } else {
            return TAB_WARNING_STYLE_CLASS;
        }
    }

    private Optional<String> getTabStatusHint(byte[] bytes) {
        // Single-byte values 0x00 to 0x04 map to the matching gui.flag.status key; any other
        // content gives no hint.
        if (Arrays.equals(bytes, new byte[]{0x00})) {
            return Optional.of(getString("gui.flag.status.0"));
        } else if (Arrays.equals(bytes, new byte[]{0x01})) {
            return Optional.of(getString("gui.flag.status.1"));
        } else if (Arrays.equals(bytes, new byte[]{0x02})) {
            return Optional.of(getString("gui.flag.status.2"));
        } else if (Arrays.equals(bytes, new byte[]{0x03})) {
            return Optional.of(getString("gui.flag.status.3"));
        } else if (Arrays.equals(bytes, new byte[]{0x04})) {
            return Optional.of(getString("gui.flag.status.4"));
        } else {
            return Optional.empty();
        }
    }

    private void openFixedTab(String tabId, Supplier<? extends Node> supplier) {
        // Fixed tabs use their resource key as id, so a second open only selects the tab that
        // already exists.
        var tabs = tabPane.getTabs().filtered(tab -> Objects.equals(tab.getId(), tabId));
        if (!tabs.isEmpty()) {
            tabPane.getSelectionModel().select(tabs.getFirst());
            return;
        }
        var tab = new Tab(getString(tabId));
        tab.setContextMenu(new ContextMenu(tabItem.getItems().stream().map(this::cloneMenuItem).toArray(MenuItem[]::new)));
        tab.getContextMenu().setOnShowing(event -> tabPane.getSelectionModel().select(tab));
        tab.setContent(supplier.get());
        tab.setId(tabId);
        tabPane.getTabs().add(tab);
        tabPane.getSelectionModel().select(tab);
    }

    private Path openIODD(FileChooser chooser) {
        chooser.setTitle(getString("gui.iodd.open.title"));
        // Three filters: IODD 1.1 only, 1.0.1 only, and both together, which is selected as the
        // default below.
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.iodd.extension.v11").concat(" (*.xml)"), "*IODD1.1.xml"));
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.iodd.extension.v101").concat(" (*.xml)"), "*IODD1.0.1.xml"));
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.iodd.extension.all").concat(" (*.xml)"), "*IODD1.1.xml", "*IODD1.0.1.xml"));
        chooser.setSelectedExtensionFilter(chooser.getExtensionFilters().getLast());
        var files = chooser.showOpenMultipleDialog(parent.getScene().getWindow());
        if (Objects.isNull(files)) {
            return null;
        }
        files.forEach(file -> loadIodd(file.toPath()));
        // Multiple selection is allowed; the first file's directory stands for all of them.
        return files.getFirst().getParentFile().toPath();
    }

    private void loadIodd(Path path) {
        loadIodd(path, false);
    }

    private void loadIodd(Path path, boolean background) {
        // Each call gets its own service from the provider, so several files can load at the same
        // time.
        var service = ioddLoadingServiceProvider.get();
        // The false second argument and the background flag configure the shared running listener,
        // as in loadIodd(path, true) during startup loading.
        service.runningProperty().addListener(new RunningPropertyListener<>(service, false, background));
        // On success the service's value pair goes to the panel factory; putting the panel into
        // the map triggers tab creation, and loading the same path again replaces the old panel.
        service.setOnSucceeded(event -> deviceEntityPanels.put(path, deviceEntityPanelFactory.createInstance(path, this::onAttachFirmware, service.getValue().getKey(), service.getValue().getValue())));
        service.restart(path);
    }

    private String formatConnectionInfo(DataChannel.ConnectionInfo info) {
        return String.format("%s / %s (Firmware: %s, Port: %s)", i18n(info.identity().getName()), info.serial(), formatVersion(info.version()), info.port());
    }

    private String formatVersion(long version) {
        var buffer = ByteBuffer.allocate(4);
        buffer.putInt(Math.toIntExact(version));
        byte[] bytes = buffer.array();
        return String.format("V%d.%d.%d.%d", bytes[0], bytes[1], bytes[2], bytes[3]);
    }

    private MenuItem cloneMenuItem(MenuItem item) {
        MenuItem clone;
        // A JavaFX node can be shown in only one scene place, so each copy gets a new icon label
        // made from the original label's text, and submenus are copied recursively.
        if (item instanceof SeparatorMenuItem) {
            clone = new SeparatorMenuItem();
        } else if (item instanceof Menu) {
            clone = new Menu(
                    item.getText(),
                    Objects.nonNull(item.getGraphic()) ? getIconLabel(((Label) item.getGraphic()).getText()) : null,
                    ((Menu) item).getItems().stream().map(this::cloneMenuItem).toArray(MenuItem[]::new));
        } else {
            clone = new MenuItem(
                    item.getText(),
                    Objects.nonNull(item.getGraphic()) ? getIconLabel(((Label) item.getGraphic()).getText()) : null);
        }
        // Binding state and action to the original keeps the context menu copies enabled, visible
        // and acting exactly like the tab menu.
        clone.disableProperty().bind(item.disableProperty());
        clone.visibleProperty().bind(item.visibleProperty());
        clone.onActionProperty().bind(item.onActionProperty());
        return clone;
    }

    /**
     * Runs the finder lookup: starting it stops the local search, an empty result falls back to
     * local directories, and a found path is loaded.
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
        protected void onSuccess(Optional<Path> path) {
            if (path.isEmpty()) {
                // Reuses the device info the finder was started with, so the local search looks
                // for the same device.
                ioddLocalsService.restart(((IoddFinderService) getService()).getDeviceInfo().get());
                return;
            }
            loadIodd(path.get());
        }
    }

    /**
     * A local search that finds no path ends without an alert; a found path is loaded.
     */
    private class IoddLocalsListener extends RunningPropertyListener<Optional<Path>> {

        IoddLocalsListener(AbstractService<Optional<Path>> service) {
            super(service);
        }

        @Override
        protected void onSuccess(Optional<Path> path) {
            if (path.isEmpty()) {
                return;
            }
            loadIodd(path.get());
        }
    }

    /**
     * Reports update check results; the background flag suppresses the "already latest" message
     * for checks started at startup.
     */
    private class CheckForUpdateServiceListener extends RunningPropertyListener<String> {

        CheckForUpdateServiceListener(AbstractService<String> service, boolean background) {
            super(service, background, false);
        }

        @Override
        protected void onError(Throwable throwable) {
            // After an error the flag is reset, so later manual checks report their results.
            super.onError(throwable);
            isInBackgroundProperty().set(false);
        }

        @Override
        protected void onSuccess(String version) {
            super.onSuccess(version);
            // Any version text that differs from the current one counts as an update and produces
            // a download link.
            if (!Objects.equals(currentVersion, version)) {
                var hyperlink = new Hyperlink(getString("gui.update.visit"));
                hyperlink.setOnAction(event -> hostServices.showDocument(getString("urls.downloads")));
                hyperlink.setTooltip(new Tooltip(getString("urls.downloads")));
                hyperlink.setFocusTraversable(false);
                var alert = new NotificationAlert(getAlertsBindingKey(), "i18n|gui.update.new|%s".formatted(version));
                // This variant also shows a changelog link next to the download link.
                if (isCustomVariant(CustomVariant.IQPDCT)) {
                    var hyperlink1 = new Hyperlink(getString("gui.update.changelog"));
                    hyperlink1.setOnAction(event -> hostServices.showDocument(getString("urls.changelog")));
                    hyperlink1.setTooltip(new Tooltip(getString("urls.changelog")));
                    hyperlink1.setFocusTraversable(false);
                    alert.setCustom((pane, bundle) -> pane.getChildren().addAll(new Label(":"), hyperlink, new Label(" | "), hyperlink1));
                } else {
                    alert.setCustom((pane, bundle) -> pane.getChildren().addAll(new Label(":"), hyperlink));
                }
                addAlert(alert);
            } else if (isNotInBackground()) {
                // Same version: the "latest" message appears only for checks not running in the
                // background.
                addAlert(new NotificationAlert(getAlertsBindingKey(), "i18n|gui.update.latest"));
            }
            // After any success the flag is reset, so a later manual check reports its result.
            isInBackgroundProperty().set(false);
        }
    }
}
