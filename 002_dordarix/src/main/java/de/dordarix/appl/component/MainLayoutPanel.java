/*
 * Drives the application's main window: it ties menu items, a connect toggle button and three
 * data-storage toggle buttons to the state of the communication channel, and keeps a tab for each
 * loaded device description file beside fixed settings and about tabs. Device files arrive through
 * the open dialog, drag and drop, the list of last opened files, or the finder and local-directory
 * search services. Each load runs its own loading service, and a successful load puts a panel into
 * a map keyed by file path. A listener on that map is the one place that creates, replaces and
 * removes device tabs and records opened files in the settings. Master events from the channel,
 * uncaught exceptions and service results become alerts through the inherited alert support.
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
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
import java.util.stream.Collectors;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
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
 * Serves as the thread uncaught-exception handler, as the drag handler of its own root node, and
 * as a CommunicationAgent.Mixin, to which it hands the injected agent through
 * getCommunicationAgent; initialize reads injected services and FXML fields, so it needs both to
 * be filled in first.
 */
public class MainLayoutPanel extends AlertBasedComponent implements Thread.UncaughtExceptionHandler, CommunicationAgent.Mixin, EventHandler<DragEvent> {
	/**
	 * These three style-class names are also written out as literals in the style consumer built
	 * in onDeviceEntitiesChanged, so a renamed value must be changed in both places.
	 */
	private static final String TAB_ERROR_STYLE_CLASS = "error";
	private static final String TAB_WARNING_STYLE_CLASS = "warning";
	private static final String TAB_PROPER_STYLE_CLASS = "proper";
	/**
	 * Splits a device file name around an eight-digit block and "-IODD": for
	 * "X-Y-12345678-IODD1.1.xml" group 1 is "X-Y" and group 2 is "1.1"; onSaveProfile builds its
	 * proposed file name from the two groups.
	 */
	private static final Pattern IODD_FILENAME_PATTERN = Pattern.compile("^(.*?)-\\d{8}-IODD(.*?)\\.xml$");
	/**
	 * Captures the digits at the end of a port name, so "COM7" yields "7"; a port name that does
	 * not end in digits gives no match.
	 */
	private static final Pattern COMPORT_PATTERN = Pattern.compile("(\\d+)$");
	/**
	 * Expects four parts of one or two digits each; onConnectionChanged packs the four parts into
	 * one 32-bit value.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("^(\\d{1,2}).(\\d{1,2}).(\\d{1,2}).(\\d{1,2})$");
	/**
	 * Location of the error list that onShowErrors hands to SystemUtils.showDocument.
	 */
	@Inject
	@Named("path.errors")
	Path errorsPath;
	/**
	 * Compared with the version string returned by the update check; any difference, not only a
	 * higher number, produces the new-version alert.
	 */
	@Inject
	@Named("app.version")
	String currentVersion;
	@Inject
	@Named("app.update.path")
	Path updatePath;
	/**
	 * Format string for the last line of the generated update script, filled with updatePath and
	 * the numeric port in that order.
	 */
	@Inject
	@Named("app.update.cmd")
	String updateCommand;
	/**
	 * Target version for the connected master, parsed with VERSION_PATTERN; if it does not match,
	 * no update is offered.
	 */
	@Inject
	@Named("app.update.ver")
	String updateVersion;
	/**
	 * Upper bound on how many files from the last-opened list are reloaded at startup.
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
	/**
	 * A loading service is fetched from this provider on every loadIodd call, and that call
	 * attaches its own listener and success handler to the instance it receives.
	 */
	@Inject
	Provider<IoddLoadingService> ioddLoadingServiceProvider;
	/**
	 * Fetched only when the about tab is not already open, because openFixedTab calls its content
	 * supplier only for a new tab.
	 */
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
	MenuItem datasheetItem2;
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
	 * Maps a master error code to its display name and optional description; filled from the
	 * resource bundle in initialize and read when an APPEARS event arrives.
	 */
	private final Map<Integer, Pair<String, Optional<String>>> portErrors = new HashMap<>();
	/**
	 * Same layout as portErrors, but for SINGLESHOT events, which become notification alerts.
	 */
	private final Map<Integer, Pair<String, Optional<String>>> portNotifications = new HashMap<>();
	/**
	 * Holds one panel per loaded file path; every put or remove goes through
	 * onDeviceEntitiesChanged, which keeps the tabs, the active list and the saved file list
	 * consistent with it.
	 */
	private final ObservableMap<Path, DeviceEntityPanel> deviceEntityPanels = FXCollections.observableHashMap();
	/**
	 * The extractor on isActiveProperty makes the backing list report a change whenever a panel
	 * turns active or inactive, so the filter is applied again; the backing list is refilled from
	 * deviceEntityPanels on every map change.
	 */
	private final FilteredList<DeviceEntityPanel> activeDeviceEntityPanels = FXCollections.<DeviceEntityPanel>observableArrayList(panel -> new Observable[] { panel.isActiveProperty() }).filtered(DeviceEntityPanel::isActive);
	/**
	 * Bound in initialize to the emptiness of activeDeviceEntityPanels; it feeds the
	 * missing-description flag and the reload item's enabled state.
	 */
	private final BooleanProperty isNotActiveDeviceProperty = new SimpleBooleanProperty();
	/**
	 * Switched on and off by the constructor's timeline; device tabs combine it with their active
	 * flags, which makes their style class blink.
	 */
	private final BooleanProperty isFlashIndicator = new SimpleBooleanProperty();

	/**
	 * Starts the timeline at construction, before injection, since the timeline touches nothing
	 * but isFlashIndicator.
	 */
	public MainLayoutPanel() {
		// Endless blink cycle: on after 300 ms, off after 3 s
		var timeline = new Timeline(new KeyFrame(Duration.millis(300.0D), new KeyValue(this.isFlashIndicator, Boolean.TRUE, Interpolator.DISCRETE)), new KeyFrame(Duration.millis(3000.0D), new KeyValue(this.isFlashIndicator, Boolean.FALSE, Interpolator.DISCRETE)));
		timeline.setCycleCount(-1);
		timeline.play();
	}

	public CommunicationAgent getCommunicationAgent() {
		return this.communicationAgent;
	}

	protected void initialize(ResourceBundle bundle) {
		this.parent.setOnDragOver(this);
		this.parent.setOnDragDropped(this);
		// Scans numbered keys gui.error.code.0, gui.error.code.1 and onward, and stops at the
		// first missing index, so a gap in the numbering hides every later entry; each code value
		// is parsed as an integer, the name key must exist, and a missing description key gives an
		// empty Optional.
		for (int i = 0; bundle.containsKey(String.format("gui.error.code.%d", new Object[] { Integer.valueOf(i) })); i++)
			this.portErrors.put(Integer.valueOf(Integer.parseInt(bundle.getString(String.format("gui.error.code.%d", new Object[] { Integer.valueOf(i) })))), new Pair<>(bundle.getString(String.format("gui.error.name.%d", new Object[] { Integer.valueOf(i) })), Optional.<String>ofNullable(bundle.containsKey(String.format("gui.error.desc.%d", new Object[] { Integer.valueOf(i) })) ? getString(String.format("gui.error.desc.%d", new Object[] { Integer.valueOf(i) })) : null)));
		// Same scan over the gui.notify keys; for example gui.notify.code.0=12 with
		// gui.notify.name.0 and no desc key stores 12 mapped to that name with no description.
		for (int i = 0; bundle.containsKey(String.format("gui.notify.code.%d", new Object[] { Integer.valueOf(i) })); i++)
			this.portNotifications.put(Integer.valueOf(Integer.parseInt(bundle.getString(String.format("gui.notify.code.%d", new Object[] { Integer.valueOf(i) })))), new Pair<>(bundle.getString(String.format("gui.notify.name.%d", new Object[] { Integer.valueOf(i) })), Optional.<String>ofNullable(bundle.containsKey(String.format("gui.notify.desc.%d", new Object[] { Integer.valueOf(i) })) ? getString(String.format("gui.notify.desc.%d", new Object[] { Integer.valueOf(i) })) : null)));
		// The flags built here are shared by many bindings below, so their meaning changes every
		// menu item and button that uses them.
		var communicationBusyBinding = isCommunicationBusyBinding();
		BooleanExpression isIoddBusy = this.ioddFinderService.runningProperty().or(this.ioddLocalsService.runningProperty());
		BooleanBinding isDisconnected = dataChannelStateProperty().isEqualTo(DataChannel.State.DISCONNECTED);
		BooleanExpression isConnected = dataChannelStateProperty().isNotEqualTo(DataChannel.State.DISCONNECTED);
		BooleanExpression isOperated = dataChannelStateProperty().isEqualTo(DataChannel.State.OPERATED);
		BooleanBinding hasCheckFault = isOperated.and(Bindings.selectBoolean(dataChannelDeviceInfoProperty(), new String[] { "checkFault" }));
		BooleanBinding isLegacy = isOperated.and(Bindings.selectBoolean(dataChannelDeviceInfoProperty(), new String[] { "legacyVersion" }));
		// Raised only while the channel is OPERATED, neither search service is running and no
		// panel is active, which is the moment no matching description file has been found.
		BooleanBinding isIoddMissing = isOperated.and(isIoddBusy.not()).and((ObservableBooleanValue)this.isNotActiveDeviceProperty);
		// Data-storage sync and restore stay blocked unless the channel is OPERATED with a device
		// that is not flagged legacyVersion.
		BooleanBinding isSyncBlocked = isOperated.not().or(isLegacy);
		// True when nothing is selected, through the default, or when the selected tab carries no
		// user data, as with the settings and about tabs.
		BooleanExpression isNotDeviceTab = BooleanExpression.booleanExpression(Observables.convert(this.tabPane.getSelectionModel().selectedItemProperty(), tab -> Boolean.valueOf(!isDeviceTabSelected()), Boolean.valueOf(true)));
		this.isNotActiveDeviceProperty.bind(Bindings.isEmpty((ObservableList)this.activeDeviceEntityPanels));
		// Ignores events whose source is not the master; SINGLESHOT events turn into notification
		// alerts and APPEARS events into error alerts, and events of any other mode produce
		// nothing.
		dataChannelEventProperty().addListener(weak((value, oldEvent, newEvent) -> {
			Event event = (Event) newEvent.getValue();
			if (!Objects.equals(event.getSource(), Event.Source.MASTER))
				return;
			if (Objects.equals(event.getMode(), Event.Mode.SINGLESHOT)) {
				// This one single-shot code is dropped without any alert.
				if (Objects.equals(Integer.valueOf(event.getCode()), Integer.valueOf(65314)))
					return;
				// With a description the message is the name, a line break, two spaces and the
				// description; a code missing from the map falls back to an i18n key that carries
				// the numeric code, such as "i18n|gui.notify.unknown|42".
				Optional<String> message = Optional.<Pair<String, Optional<String>>>ofNullable(this.portNotifications.get(Integer.valueOf(event.getCode()))).map( 
						pair -> pair.getValue().isPresent() ? ((String)pair.getKey()).concat("\n  ").concat((String)pair.getValue().get()) : (String)pair.getKey());
				addAlert(new NotificationAlert(event, message.orElse(String.format("i18n|gui.notify.unknown|%d", new Object[] { Integer.valueOf(event.getCode()) }))), true);
			} else if (Objects.equals(event.getMode(), Event.Mode.APPEARS)) {
				Optional<String> message = Optional.<Pair<String, Optional<String>>>ofNullable(this.portErrors.get(Integer.valueOf(event.getCode()))).map(
						pair -> pair.getValue().isPresent() ? ((String)pair.getKey()).concat("\n  ").concat((String)pair.getValue().get()) : (String)pair.getKey());
				addAlert(new ErrorAlert(event, message.orElse(String.format("i18n|gui.error.unknown|%d", new Object[] { Integer.valueOf(event.getCode()) }))), true);
			}
		}));
		this.deviceEntityPanels.addListener(this::onDeviceEntitiesChanged);
		// The service listener is told once, at this point, whether the startup check runs in the
		// background, using the check-updates setting as it is now.
		this.checkForUpdateService.runningProperty().addListener(new CheckForUpdateServiceListener(this.checkForUpdateService, isSettingsCheckUpdates()));
		this.ioddFinderService.runningProperty().addListener(new IoddFinderListener(this.ioddFinderService));
		this.ioddLocalsService.runningProperty().addListener(new IoddLocalsListener(this.ioddLocalsService));
		communicationExceptionProperty().addListener(weak(new ExceptionPropertyListener()));
		isSettingsUseIoddFinderProperty().addListener(weak((value, oldFlag, newFlag) -> onIsUseIoddFinderChanged(value, oldFlag, newFlag)));
		settingsIoddDirectoriesProperty().addListener(weakSet(changes -> onIoddDirectoriesChanged(changes)));
		dataChannelStateProperty().addListener(weak((value, oldState, newState) -> onStateChanged(value, oldState, newState)));
		dataChannelDsStateProperty().addListener(weak((value, oldDsState, newDsState) -> onDsStateChanged(value, oldDsState, newDsState)));
		((BooleanBinding)hold(dataChannelStateProperty().isEqualTo(DataChannel.State.CONNECTED))).addListener(new FlagPropertyListener(Duration.millis(500.0D), "i18n|gui.flag.zalradex", false));
		((BooleanBinding)hold(dataChannelStateProperty().isEqualTo(DataChannel.State.DS_SWITCHED))).addListener(new FlagPropertyListener(Duration.millis(5000.0D), "i18n|gui.flag.zalradex", false));
		((BooleanBinding)hold(dataChannelStateProperty().isEqualTo(DataChannel.State.BOOTMODE_ACTIVATED))).addListener(new FlagPropertyListener("i18n|gui.flag.bootmode", false));
		((ObservableBooleanValue)hold((ObservableBooleanValue)hasCheckFault)).addListener(new FlagPropertyListener("i18n|gui.flag.chkfault", true));
		((ObservableBooleanValue)hold((ObservableBooleanValue)isLegacy)).addListener(new FlagPropertyListener("i18n|gui.flag.legacy", false));
		((ObservableBooleanValue)hold((ObservableBooleanValue)isIoddMissing)).addListener(new FlagPropertyListener(() -> String.format("i18n|gui.flag.iodd|%d|%d", new Object[] { Integer.valueOf(((DataChannel.DeviceInfo)getDataChannelDeviceInfo().get()).getVendorId()), Integer.valueOf(((DataChannel.DeviceInfo)getDataChannelDeviceInfo().get()).getDeviceId()) }), false));
		this.exitItem.disableProperty().bind((ObservableBooleanValue)communicationBusyBinding);
		this.checkForUpdateItem.disableProperty().bind((ObservableBooleanValue)this.checkForUpdateService.runningProperty());
		// Connect is offered only while disconnected and idle; disconnect only while connected and
		// idle.
		this.connectItem.disableProperty().bind((ObservableBooleanValue)isConnected.or((ObservableBooleanValue)communicationBusyBinding));
		this.disconnectItem.disableProperty().bind((ObservableBooleanValue)isDisconnected.or((ObservableBooleanValue)communicationBusyBinding));
		this.profilesItem.disableProperty().bind((ObservableBooleanValue)isNotDeviceTab.or((ObservableBooleanValue)communicationBusyBinding));
		// The data-storage menu appears only for a connection whose connection info is not marked
		// oldIqLink.
		this.dsItem.visibleProperty().bind((ObservableBooleanValue)isConnected.and(Bindings.selectBoolean(dataChannelConnectionInfoProperty(), new String[] { "oldIqLink" }).not()));
		// Disable is blocked while disconnected or busy, during DS_SWITCHED, and when DISABLE is
		// already the state.
		this.dsDisableItem.disableProperty().bind((ObservableBooleanValue)isDisconnected.or((ObservableBooleanValue)communicationBusyBinding).or(dataChannelStateProperty().isEqualTo(DataChannel.State.DS_SWITCHED)).or(dataChannelDsStateProperty().isEqualTo(DataChannel.DsState.DISABLE)));
		this.dsSyncItem.disableProperty().bind((ObservableBooleanValue)isSyncBlocked.or((ObservableBooleanValue)communicationBusyBinding).or(dataChannelDsStateProperty().isEqualTo(DataChannel.DsState.UP_DOWN)));
		// Restore is also blocked in DISABLE and UP_ONLY, on top of the sync conditions.
		this.dsRestoreItem.disableProperty().bind((ObservableBooleanValue)isSyncBlocked.or((ObservableBooleanValue)communicationBusyBinding).or(dataChannelDsStateProperty().isEqualTo(DataChannel.DsState.DISABLE)).or(dataChannelDsStateProperty().isEqualTo(DataChannel.DsState.UP_ONLY)));
		this.dsSeparatorItem.visibleProperty().bind((ObservableBooleanValue)this.dsItem.visibleProperty());
		// Shows the menu caption plus ": " and the selected tab's title, or the bare caption when
		// no tab is selected.
		this.tabItem.textProperty().bind(Observables.convert(this.tabPane.getSelectionModel().selectedItemProperty(), tab -> getString("gui.menu.tab").concat(": ").concat(tab.getText()), getString("gui.menu.tab")));
		this.tabItem.disableProperty().bind((ObservableBooleanValue)this.tabPane.getSelectionModel().selectedItemProperty().isNull());
		// Enabled only when the selected tab's panel is active; the binding lists the selection
		// and isNotActiveDeviceProperty as dependencies so that a panel becoming active or
		// inactive also re-evaluates it.
		this.reloadItem.disableProperty().bind(Bindings.createBooleanBinding(this::isActiveTabSelected, new Observable[] { this.tabPane.getSelectionModel().selectedItemProperty(), (Observable)this.isNotActiveDeviceProperty }).not());
		this.reloadItem.visibleProperty().bind(Observables.convert(this.tabPane.getSelectionModel().selectedItemProperty(), tab -> Boolean.valueOf(isDeviceTabSelected()), Boolean.valueOf(false)));
		((ObservableValue)hold((ObservableValue)Observables.convert(this.tabPane.getSelectionModel().selectedItemProperty(), tab -> isDeviceTabSelected() ? ((DeviceEntityPanel)tab.getContent().getUserData()).deviceLastEventsProperty().emptyProperty() : null, null))).addListener((value, oldProperty, newProperty) -> this.clearEventsItem.disableProperty().bind(Objects.nonNull(newProperty) ? (ObservableValue)newProperty : (ObservableValue)new SimpleBooleanProperty()));
		this.eventsMenu.visibleProperty().bind((ObservableBooleanValue)this.reloadItem.visibleProperty());
		this.genericSeparatorItem.visibleProperty().bind((ObservableBooleanValue)this.reloadItem.visibleProperty());
		// Firmware entries appear only for device tabs whose panel supports the firmware update
		// profile; the check runs when the selection changes.
		this.firmwareMenu.visibleProperty().bind(Observables.convert(this.tabPane.getSelectionModel().selectedItemProperty(), tab -> Boolean.valueOf(isDeviceTabSelected() && ((DeviceEntityPanel)tab.getContent().getUserData()).isDeviceSupportFirmwareUpdateProfile()), Boolean.valueOf(false)));
		this.firmwareSeparatorItem.visibleProperty().bind((ObservableBooleanValue)this.firmwareMenu.visibleProperty());
		// Disabled when the selected tab is already first; the next line does the same for the
		// last position, using size minus one.
		this.moveLeftItem.disableProperty().bind(Bindings.valueAt(this.tabPane.getTabs(), 0).isEqualTo(this.tabPane.getSelectionModel().selectedItemProperty()));
		this.moveRightItem.disableProperty().bind(Bindings.valueAt(this.tabPane.getTabs(), Bindings.size(this.tabPane.getTabs()).subtract(1)).isEqualTo(this.tabPane.getSelectionModel().selectedItemProperty()));
		this.sortItem.disableProperty().bind((ObservableBooleanValue)Bindings.size(this.tabPane.getTabs()).lessThan(2));
		this.closeOthersItem.disableProperty().bind((ObservableBooleanValue)Bindings.size(this.tabPane.getTabs()).lessThan(2));
		// Sets the start state directly because the listener added two lines below fires only on
		// later changes.
		this.toggleButton.setSelected(isConnected.get());
		this.toggleButton.disableProperty().bind((ObservableBooleanValue)communicationBusyBinding);
		((BooleanExpression)hold(isConnected)).addListener((value, oldState, newState) -> this.toggleButton.setSelected(newState));
		// Disconnected shows the first icon and the connect text; connected shows the other icon
		// and the formatted connection info.
		this.toggleButton.graphicProperty().bind(Bindings.when(isDisconnected).then(getIconLabel("\uf127")).otherwise(getIconLabel("\uf0c1")));
		this.toggleButton.textProperty().bind(Bindings.when(isDisconnected).then(getString("gui.button.connect")).otherwise(Bindings.selectString(Observables.convert(dataChannelConnectionInfoProperty(), this::formatConnectionInfo, ""), new String[0])));
		this.toggleButton.tooltipProperty().bind(Bindings.when(isDisconnected).then(new Tooltip(getString("gui.button.connect.tooltip"))).otherwise(new Tooltip(getString("gui.button.disconnect.tooltip"))));
		// The button's handler is swapped with the state, so the same click connects while
		// disconnected and disconnects otherwise.
		this.toggleButton.onActionProperty().bind(Bindings.when(isDisconnected).<EventHandler<ActionEvent>>then(event -> onConnect(event)).otherwise(event -> onDisconnect(event)));
		this.dsBox.visibleProperty().bind((ObservableBooleanValue)isConnected.and(Bindings.selectBoolean(dataChannelConnectionInfoProperty(), new String[] { "oldIqLink" }).not()));
		this.dsSeparator.visibleProperty().bind((ObservableBooleanValue)this.dsBox.visibleProperty());
		// During DS_SWITCHED the disable button stays enabled only if the data-storage state is
		// already DISABLE.
		this.dsDisableButton.disableProperty().bind((ObservableBooleanValue)isDisconnected.or((ObservableBooleanValue)communicationBusyBinding).or(dataChannelStateProperty().isEqualTo(DataChannel.State.DS_SWITCHED).and(dataChannelDsStateProperty().isNotEqualTo(DataChannel.DsState.DISABLE))));
		this.dsSyncButton.disableProperty().bind((ObservableBooleanValue)isSyncBlocked.or((ObservableBooleanValue)communicationBusyBinding));
		// Restore follows the sync button's disabled state and is also off in DISABLE.
		this.dsRestoreButton.disableProperty().bind((ObservableBooleanValue)this.dsSyncButton.disableProperty().or(dataChannelDsStateProperty().isEqualTo(DataChannel.DsState.DISABLE)));
		// Brings the toggle group in line with the current data-storage state; the DISABLE passed
		// as old value is not read by onDsStateChanged.
		onDsStateChanged(dataChannelDsStateProperty(), DataChannel.DsState.DISABLE, getDataChannelDsState());
		// Registered after that first selection, so the initial sync does not reach
		// onDsToggleGroupChanged and start a switch.
		this.dsToggleGroup.selectedToggleProperty().addListener((value, oldToggle, newToggle) -> onDsToggleGroupChanged(value, oldToggle, newToggle));
		// The prompt is visible only while no tab at all is open.
		this.promptBox.visibleProperty().bind((ObservableBooleanValue)Bindings.isEmpty((ObservableList)this.tabPane.getTabs()));
		if (isSettingsCheckUpdates())
			this.checkForUpdateService.restart(true);
		// Groups the saved paths by bare file name and keeps the first path of each group, so two
		// saved files with the same name in different folders load only once; at most
		// ioddOpenLimit of them are then loaded in the background.
		settingsLastOpenedIoddsProperty().stream().collect(Collectors.groupingBy(Path::getFileName)).values().stream()
				.map(List::getFirst)
				.limit(this.ioddOpenLimit)
				.forEach(path -> loadIodd(path, true));
		// The saved list is emptied after the loads have started; each successful load adds its
		// path again through onDeviceEntitiesChanged, so files that fail to load drop out of the
		// list.
		getSettings().clearLastOpenedIodds();
	}

	/**
	 * Only the CDSUTOOL variant changes anything: it hides two help items and watches the
	 * connection info, which can lead to a firmware update offer.
	 */
	protected void customize(CustomVariant variant) {
		if (Objects.equals(variant, CustomVariant.CDSUTOOL)) {
			this.datasheetItem2.setVisible(false);
			this.showErrorsItem.setVisible(false);
			dataChannelConnectionInfoProperty().addListener((value, oldInfo, newInfo) -> onConnectionChanged(value, oldInfo, newInfo));
		}
	}

	/**
	 * May be called on any thread, so the alert is added through Platform.runLater; the stack
	 * trace goes to standard error only when ExI18n reports the exception as not fully localized.
	 */
	public void uncaughtException(Thread thread, Throwable e) {
		if (ExI18n.isNotFullyLocalized(e))
			Exceptions.flushToStream(System.err, e);
		Platform.runLater(() -> addAlert(new ExceptionAlert("uncaught.exception", e), true));
	}

	/**
	 * While dragging, files are accepted as a link transfer and other content is refused; both
	 * event types are consumed either way.
	 */
	public void handle(DragEvent event) {
		if (event.getEventType().equals(DragEvent.DRAG_OVER)) {
			if (event.getDragboard().hasFiles())
				event.acceptTransferModes(new TransferMode[] { TransferMode.LINK });
			event.consume();
		} else if (event.getEventType().equals(DragEvent.DRAG_DROPPED)) {
			// Every dropped file whose name matches the pattern is loaded, for example
			// "X-IODD1.1.xml", where "1." and "1." match the repeated group and "xml" ends the
			// name.
			event.getDragboard().getFiles().stream()
					.filter(file -> file.getName().matches(".*IODD(\\d+.)+xml"))
					.forEach(file -> loadIodd(file.toPath()));
			// In the same drop, the first firmware file is handed to the selected device panel,
			// and only when that panel supports the firmware update profile.
			if (getSelectedDevicePanel().isPresent() && ((DeviceEntityPanel)getSelectedDevicePanel().get()).isDeviceSupportFirmwareUpdateProfile())
				event.getDragboard().getFiles().stream()
					.filter(file -> file.getName().matches(".*IOLFW(\\d+.)+iolfw"))
					.findFirst()
					.ifPresent(file -> ((DeviceEntityPanel)getSelectedDevicePanel().get()).loadFirmware(file.toPath()));
			event.consume();
		}
	}

	@FXML
	void onOpen(ActionEvent event) {
		FileChooser chooser = new FileChooser();
		// The saved folder is used as the dialog's start folder only if it still exists.
		getSettingsLastOpenedDirectory().filter(path -> Files.exists(path, new java.nio.file.LinkOption[0])).ifPresent(path -> chooser.setInitialDirectory(path.toFile()));
		Path path = openIODD(chooser);
		if (Objects.isNull(path))
			return;
		// Stores the parent folder of the first chosen file, so the next dialog opens there.
		getSettings().setLastOpenedDirectory(path);
	}

	@FXML
	void onLoadProfile(ActionEvent event) {
		if (getSelectedDevicePanel().isEmpty())
			return;
		DeviceEntityPanel panel = getSelectedDevicePanel().get();
		FileChooser chooser = new FileChooser();
		chooser.setTitle(getString("gui.parameterset.open.title"));
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.parameterset.extension").concat(" (*.xml)"), new String[] { "*.xml" }));
		// Starts the dialog in the folder of the selected device's description file.
		chooser.setInitialDirectory(panel.getPath().getParent().toFile());
		File file = chooser.showOpenDialog(this.parent.getScene().getWindow());
		if (Objects.isNull(file))
			return;
		// A file from which a protocol version can be read is taken as a device description rather
		// than a parameter set, and is refused with an error alert.
		if (IoddChecker.extractProtocolVersion(file.toPath()).isPresent()) {
			addAlert(new ErrorAlert(file, "i18n|gui.parameterset.open.iodd"));
			return;
		}
		DeviceParameters parameters;
		try (InputStream stream = Files.newInputStream(file.toPath())) {
			// External entities in the parameter file are not resolved
			XMLInputFactory factory = XMLInputFactory.newFactory();
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			parameters = (DeviceParameters)JAXBContext.newInstance(new Class[] { DeviceParameters.class }).createUnmarshaller().unmarshal(factory.createXMLStreamReader(stream));
		} catch (JAXBException | XMLStreamException | IOException e) {
			// Read, XML and binding failures all end in the same alert, which names only the file.
			addAlert(new ErrorAlert(file, String.format("i18n|gui.parameterset.open.error|%s", new Object[] { file.getName() })));
			return;
		}
		// A parameter set that does not match the selected device is ignored without any alert.
		if (!parameters.match(panel.getDeviceEntity()))
			return;
		// Parameters are always applied with the SPECIALIST role.
		panel.loadProfile(DeviceEntity.UserRole.SPECIALIST, parameters);
	}

	@FXML
	void onSaveProfile(ActionEvent event) {
		if (getSelectedDevicePanel().isEmpty())
			return;
		DeviceEntityPanel panel = getSelectedDevicePanel().get();
		FileChooser chooser = new FileChooser();
		chooser.setTitle(getString("gui.parameterset.save.title"));
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.parameterset.extension").concat(" (*.xml)"), new String[] { "*.xml" }));
		chooser.setInitialDirectory(panel.getPath().getParent().toFile());
		// If the device file name does not fit IODD_FILENAME_PATTERN, the method returns before
		// the save dialog opens and nothing is written.
		Matcher matcher = IODD_FILENAME_PATTERN.matcher(panel.getPath().getFileName().toString());
		if (!matcher.find())
			return;
		// For "X-12345678-IODD1.1.xml" the proposal is "X-<current timestamp>-IODD1.1-PSET1.0".
		chooser.setInitialFileName(String.format("%s-%s-IODD%s-PSET1.0", new Object[] { matcher.group(1), 
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd'T'hhmmss")), matcher
					.group(2) }));
		File file = chooser.showSaveDialog(this.parent.getScene().getWindow());
		if (Objects.isNull(file))
			return;
		DeviceParameters parameters = new DeviceParameters(panel.getDeviceId(), panel.getVendorId());
		OctetsFormatter formatter = new OctetsFormatter();
		// Only variables with the READWRITEABLE attribute are written, each under its id with its
		// bytes converted by OctetsFormatter.
		panel.getDeviceVariableEntities(VariableEntity.Attributes.READWRITEABLE).forEach(entity -> parameters.add(entity.getId(), formatter.convert(entity.getBytes())));
		try {
			Marshaller marshaller = JAXBContext.newInstance(new Class[] { DeviceParameters.class }).createMarshaller();
			marshaller.setProperty("jaxb.formatted.output", Boolean.valueOf(true));
			marshaller.marshal(parameters, file);
		} catch (JAXBException e) {
			// A marshalling failure is rethrown unchecked, carrying only the original message.
			throw new RuntimeException(e.getMessage());
		}
	}

	@FXML
	void onSettings(ActionEvent event) {
		// The panel is fetched from its provider only when the settings tab is not already open.
		openFixedTab("gui.settings.title", () -> this.settingsPanelProvider.get().load());
	}

	@FXML
	void onExit(ActionEvent event) {
		Platform.exit();
	}

	@FXML
	void onDocumentation(ActionEvent event) {
		this.hostServices.showDocument(getString("urls.manual"));
	}

	@FXML
	void onDatasheet1(ActionEvent event) {
		// CDSUTOOL shows a local datasheet; other variants open the configured address.
		if (isCustomVariant(CustomVariant.CDSUTOOL)) {
			this.hostServices.showDocument(getLocalUri("gui.menu.help.datasheet.path1"));
			return;
		}
		this.hostServices.showDocument(getString("urls.datasheet.item1"));
	}

	@FXML
	void onDatasheet2(ActionEvent event) {
		this.hostServices.showDocument(getString("urls.datasheet.item2"));
	}

	@FXML
	void onShowErrors(ActionEvent event) {
		SystemUtils.showDocument(this.errorsPath.toString(), this.hostServices::showDocument);
	}

	@FXML
	void onCheckForUpdate(ActionEvent event) {
		// For CDSUTOOL no check runs; an alert shows instructions with a support link between two
		// text parts.
		if (isCustomVariant(CustomVariant.CDSUTOOL)) {
			Hyperlink hyperlink = new Hyperlink(getString("gui.update.instruction.1"));
			hyperlink.setOnAction(actionEvent -> this.hostServices.showDocument(getString("urls.support")));
			hyperlink.setTooltip(new Tooltip(getString("urls.support")));
			hyperlink.setFocusTraversable(false);
			NotificationAlert alert = new NotificationAlert("update.instruction", getString("gui.update.instruction.0"));
			alert.setCustom((pane, bundle) -> pane.getChildren().addAll(new Node[] { (Node)hyperlink, (Node)new Label(getString("gui.update.instruction.2")) }));
			addAlert(alert, true);
			return;
		}
		this.checkForUpdateService.restart();
	}

	@FXML
	void onAbout(ActionEvent event) {
		openFixedTab("gui.about.title", () -> this.aboutPanelProvider.get().load());
	}

	@FXML
	void onConnect(ActionEvent event) {
		// Resets the toggle the click just flipped; the isConnected listener in initialize sets
		// the real state once the connection changes.
		this.toggleButton.setSelected(false);
		connectAsync();
	}

	@FXML
	void onDisconnect(ActionEvent event) {
		// Same for disconnect: the button keeps showing connected until the channel actually
		// leaves that state.
		this.toggleButton.setSelected(true);
		disconnectAsync();
	}

	@FXML
	void onDsDisable(ActionEvent event) {
		// Each data-storage handler does nothing when the channel is already in its target state,
		// so repeated clicks send no request.
		if (Objects.equals(getDataChannelDsState(), DataChannel.DsState.DISABLE))
			return;
		switchDsStateAsync(DataChannel.DsState.DISABLE);
	}

	@FXML
	void onDsSync(ActionEvent event) {
		if (Objects.equals(getDataChannelDsState(), DataChannel.DsState.UP_DOWN))
			return;
		switchDsStateAsync(DataChannel.DsState.UP_DOWN);
	}

	@FXML
	void onDsRestore(ActionEvent event) {
		if (Objects.equals(getDataChannelDsState(), DataChannel.DsState.DOWN_ONLY))
			return;
		switchDsStateAsync(DataChannel.DsState.DOWN_ONLY);
	}

	@FXML
	void onReload(ActionEvent event) {
		getSelectedDevicePanel().ifPresent(DeviceEntityPanel::refresh);
	}

	@FXML
	void onAttachFirmware(ActionEvent event) {
		FileChooser chooser = new FileChooser();
		chooser.setTitle(getString("gui.firmware.open.title"));
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.firmware.extension").concat(" (*.iolfw)"), new String[] { "*.iolfw" }));
		getSelectedDevicePanel().ifPresent(panel -> chooser.setInitialDirectory(panel.getPath().getParent().toFile()));
		File file = chooser.showOpenDialog(this.parent.getScene().getWindow());
		if (Objects.isNull(file))
			return;
		// The file goes to the panel selected when the dialog closes.
		getSelectedDevicePanel().ifPresent(panel -> panel.loadFirmware(file.toPath()));
	}

	@FXML
	void onClearEvents(ActionEvent event) {
		getSelectedDevicePanel().ifPresent(panel -> panel.deviceLastEventsProperty().clear());
	}

	@FXML
	void onMoveLeft(ActionEvent event) {
		if (getSelectedTab().isEmpty())
			return;
		int indexOf = this.tabPane.getTabs().indexOf(getSelectedTab().get());
		if (indexOf == 0)
			return;
		Tab tab = getSelectedTab().get();
		// The tab is removed and put back one place earlier, then selected again, because removing
		// it can move the selection to another tab.
		this.tabPane.getTabs().add(indexOf - 1, this.tabPane.getTabs().remove(indexOf));
		this.tabPane.getSelectionModel().select(tab);
	}

	@FXML
	void onMoveRight(ActionEvent event) {
		if (getSelectedTab().isEmpty())
			return;
		int indexOf = this.tabPane.getTabs().indexOf(getSelectedTab().get());
		if (indexOf == this.tabPane.getTabs().size() - 1)
			return;
		Tab tab = getSelectedTab().get();
		this.tabPane.getTabs().add(indexOf + 1, this.tabPane.getTabs().remove(indexOf));
		this.tabPane.getSelectionModel().select(tab);
	}

	@FXML
	void onSort(ActionEvent event) {
		if (getSelectedTab().isEmpty())
			return;
		// Sorts all tabs by title, ignoring case; clearing and re-adding the list does not call
		// onClosed, so every panel stays registered.
		List<Tab> sortedTabs = this.tabPane.getTabs().stream().sorted(Comparator.comparing(tab -> tab.getText().toLowerCase())).toList();
		Tab tab = getSelectedTab().get();
		this.tabPane.getTabs().clear();
		this.tabPane.getTabs().addAll(sortedTabs);
		this.tabPane.getSelectionModel().select(tab);
	}

	@FXML
	void onClose(ActionEvent event) {
		if (getSelectedTab().isEmpty())
			return;
		Tab tab = getSelectedTab().get();
		// The close handler is called by hand because removing a tab from the list does not run
		// it; for a device tab the handler removes the panel from the map, and the map listener
		// then removes the tab as well.
		if (Objects.nonNull(tab.getOnClosed()))
			tab.getOnClosed().handle(event);
		this.tabPane.getTabs().remove(tab);
	}

	@FXML
	void onCloseOthers(ActionEvent event) {
		if (getSelectedTab().isEmpty())
			return;
		// Works on a copy because tabs are removed from the live list inside the loop.
		for (var tab : (new ArrayList<>(this.tabPane.getTabs()))) {
			if (Objects.equals(tab, getSelectedTab().get()))
				continue;
			if (Objects.nonNull(tab.getOnClosed()))
				tab.getOnClosed().handle(event);
			this.tabPane.getTabs().remove(tab);
		}
	}

	// Offers an update script when the connected IQ-Link runs older firmware than the configured update version
	private void onConnectionChanged(ObservableValue<? extends DataChannel.ConnectionInfo> value, DataChannel.ConnectionInfo oldInfo, DataChannel.ConnectionInfo info) {
		// Only an IQLINK master identity is considered; a missing connection info ends the check.
		if (Objects.isNull(info) || !Objects.equals(info.getIdentity(), IqProtocol.MasterIdentity.IQLINK))
			return;
		Matcher matcher = VERSION_PATTERN.matcher(this.updateVersion);
		if (!matcher.find())
			return;
		var buffer = ByteBuffer.wrap(new byte[] { Byte.parseByte(matcher.group(1)), Byte.parseByte(matcher.group(2)), Byte.parseByte(matcher.group(3)), Byte.parseByte(matcher
					.group(4)) });
		if (info.getVersion() >= Integer.toUnsignedLong(buffer.getInt()))
			return;
		// The port number for the update command comes from the digits at the end of the port
		// name, so "COM7" gives 7.
		Matcher matcher1 = COMPORT_PATTERN.matcher(info.getPort());
		if (!matcher1.find())
			return;
		try {
			// Writes a temporary command script whose last line is updateCommand filled with the
			// update path and the port number.
			Path path = Files.createTempFile("", "-update.cmd");
			try (var writer = Files.newBufferedWriter(path, new java.nio.file.OpenOption[0])) {
				writer.write("@echo off\n");
				writer.write("echo \"Firmware update is launching. It can take several minutes. Please wait ...\"\n");
				writer.write(String.format(this.updateCommand, new Object[] { this.updatePath, Integer.valueOf(Integer.parseInt(matcher1.group(1))) }));
			}
			var hyperlink = new Hyperlink(getString("gui.update.firmware.action"));
			// Clicking the link disconnects first, removes this alert by its key, and then opens
			// the script through host services.
			hyperlink.setOnAction(event -> {
				disconnectAsync();
				removeAlertsByKey("firmware.update");
				this.hostServices.showDocument(path.toUri().toString());
			});
			hyperlink.setFocusTraversable(false);
			NotificationAlert alert = new NotificationAlert("firmware.update", String.format("i18n|gui.update.firmware|%s", new Object[] { this.updateVersion }));
			alert.setCustom((pane, bundle) -> pane.getChildren().addAll(new Node[] { (Node)new Label(":"), (Node)hyperlink }));
			addAlert(alert);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} 
	}

	/**
	 * Every state change cancels both searches; on reaching OPERATED with no active panel, one
	 * search starts according to the finder setting, using the current device info.
	 */
	private void onStateChanged(ObservableValue<? extends DataChannel.State> value, DataChannel.State oldState, DataChannel.State newState) {
		this.ioddFinderService.cancel();
		this.ioddLocalsService.cancel();
		if (Objects.equals(newState, DataChannel.State.OPERATED) && !isSomeActive())
			if (isSettingsUseIoddFinder()) {
				getDataChannelDeviceInfo().ifPresent(this.ioddFinderService::restart);
			} else {
				getDataChannelDeviceInfo().ifPresent(this.ioddLocalsService::restart);
			}
	}

	private void onDsStateChanged(ObservableValue<? extends DataChannel.DsState> value, DataChannel.DsState oldDsState, DataChannel.DsState newDsState) {
		// A null state is ignored; states other than the three listed, such as UP_ONLY, leave no
		// button selected.
		if (Objects.isNull(newDsState))
			return;
		switch (newDsState) {
		case DISABLE:
			this.dsToggleGroup.selectToggle((Toggle)this.dsDisableButton);
			break;
		case UP_DOWN:
			this.dsToggleGroup.selectToggle((Toggle)this.dsSyncButton);
			break;
		case DOWN_ONLY:
			this.dsToggleGroup.selectToggle((Toggle)this.dsRestoreButton);
			break;
		default:
			this.dsToggleGroup.selectToggle(null);
			break;
		}
	}

	/**
	 * Compares each button's user data with the data-storage state and casts it to DsState when
	 * switching.
	 */
	private void onDsToggleGroupChanged(ObservableValue<? extends Toggle> value, Toggle oldToggle, Toggle newToggle) {
		// Clicking the button that is already selected would leave the group empty; if that button
		// matches the current state it is selected again.
		if (Objects.isNull(newToggle)) {
			if (Objects.equals(getDataChannelDsState(), oldToggle.getUserData()))
				oldToggle.setSelected(true);
			return;
		} 
		// A selection that matches the current state, as set by onDsStateChanged, starts no
		// switch.
		if (Objects.equals(getDataChannelDsState(), newToggle.getUserData()))
			return;
		switchDsStateAsync((DataChannel.DsState)newToggle.getUserData());
	}

	private void onIsUseIoddFinderChanged(ObservableValue<? extends Boolean> value, Boolean oldFlag, Boolean newFlag) {
		// Only turning the finder on does anything; turning it off leaves any running search
		// alone.
		if (!newFlag)
			return;
		if (Objects.equals(getDataChannelState(), DataChannel.State.OPERATED) && !isSomeActive())
			getDataChannelDeviceInfo().ifPresent(this.ioddFinderService::restart);
	}

	private void onIoddDirectoriesChanged(SetChangeListener.Change<? extends Path> change) {
		// Any change to the folder set restarts the local search, but only while OPERATED with no
		// active panel.
		if (Objects.equals(getDataChannelState(), DataChannel.State.OPERATED) && !isSomeActive())
			getDataChannelDeviceInfo().ifPresent(this.ioddLocalsService::restart);
	}

	private void onDeviceEntitiesChanged(MapChangeListener.Change<? extends Path, ? extends DeviceEntityPanel> change) {
		Path key = (Path)change.getKey();
		// The filtered active list is refilled from the map on every change, before any tab work.
		this.activeDeviceEntityPanels.getSource().setAll((Collection)this.deviceEntityPanels.values());
		// A pure removal drops the tab with this path and forgets the file; a pure addition
		// remembers it; a replacement, where put hits an existing path, is both added and removed
		// and keeps the settings as they are.
		if (change.wasRemoved() && !change.wasAdded()) {
			this.tabPane.getTabs().removeIf(tab -> key.equals(tab.getUserData()));
			getSettings().removeLastOpenedIodd(key);
		} 
		if (!change.wasRemoved() && change.wasAdded())
			getSettings().addLastOpenedIodd(key);
		if (change.wasAdded()) {
			DeviceEntityPanel valueAdded = (DeviceEntityPanel)change.getValueAdded();
			Tab tab = new Tab(String.format("%s (%s)", new Object[] { valueAdded.getDeviceName().orElse("-"), valueAdded.getVendorName().orElse("-") }));
			tab.graphicProperty().bind(Bindings.when(valueAdded.isActiveProperty().or((ObservableBooleanValue)valueAdded.isBmActiveProperty()))
					.then(new ImageView(new Image(getUrl("images/zalradex.png"), true))).otherwise((ImageView)null));
			// Adds the given class when enabled; when disabled it strips all three classes, so
			// each blink cycle starts from a bare tab.
			BiConsumer<String, Boolean> consumer = (styleClass, enabled) -> {
					if (enabled.booleanValue()) {
						tab.getStyleClass().add(styleClass);
					} else {
						tab.getStyleClass().removeAll(new String[] { "error", "warning", "proper" });
					} 
				};
			// Defaults to "proper" with no hint; devices with the diagnosis profile and a device
			// status variable get a style and a hint that follow the status bytes, with the hint
			// shown only while the panel is active.
			ObjectProperty<String> styleClassProperty = (ObjectProperty<String>)new SimpleObjectProperty("proper");
			ObjectProperty<Optional<String>> hintProperty = (ObjectProperty<Optional<String>>)new SimpleObjectProperty(Optional.empty());
			if (valueAdded.isDeviceSupportProfile(Profile.DIAGNOSIS_FUNCTION_CLASS) && valueAdded.getAnyDeviceVariableEntity(IsduIndex.DEVICE_STATUS.getValue()).isPresent()) {
				VariableEntity entity = valueAdded.getAnyDeviceVariableEntity(IsduIndex.DEVICE_STATUS.getValue()).get();
				styleClassProperty.bind(Observables.convert(entity.bytesProperty(), this::getTabStyleClass, "warning"));
				hintProperty.bind(Observables.convert(valueAdded.isActiveProperty(), entity.bytesProperty(), (isActive, bytes) -> isActive ? getTabStatusHint((byte[])bytes) : Optional.<String>empty(), Optional.<String>empty()));
			} 
			((ObservableBooleanValue)valueAdded.hold((ObservableBooleanValue)valueAdded.isActiveProperty().and(this.isFlashIndicator))).addListener((value, oldActive, newActive) -> consumer.accept(styleClassProperty.get(), newActive));
			((ObservableBooleanValue)valueAdded.hold((ObservableBooleanValue)valueAdded.isBmActiveProperty().and(this.isFlashIndicator))).addListener((value, oldProgrammer, newProgrammer) -> consumer.accept("proper", newProgrammer));
			// An empty hint removes the tooltip.
			valueAdded.hold(hintProperty).addListener((value, oldHint, newHint) -> tab.setTooltip(newHint.<Tooltip>map(Tooltip::new).orElse(null)));
			// Closing the tab removes the panel from the map, and the map listener then removes
			// the tab, the panel and the saved path.
			tab.setOnClosed(event -> this.deviceEntityPanels.remove(key));
			// Each tab gets copies of the tab menu's items, and opening the context menu selects
			// that tab first, so the copied actions act on it.
			tab.setContextMenu(new ContextMenu((MenuItem[])this.tabItem.getItems().stream().<MenuItem>map(this::cloneMenuItem).<MenuItem>toArray(i -> new MenuItem[i])));
			tab.getContextMenu().setOnShowing(event -> this.tabPane.getSelectionModel().select(tab));
			tab.setContent(valueAdded.load());
			tab.setId(tab.getText());
			// The file path as user data marks this as a device tab and is the key back into
			// deviceEntityPanels.
			tab.setUserData(key);
			ObservableList<Tab> tabs = this.tabPane.getTabs();
			if (change.wasRemoved()) {
				// A replacement takes the old tab's position; if that tab is not found, the index
				// equals the size and the new tab goes at the end.
				tabs.set(tabs.stream().filter(t -> key.equals(t.getUserData())).findFirst().map(tabs::indexOf).orElseGet(() -> Integer.valueOf(tabs.size())).intValue(), tab);
			} else {
				tabs.add(tab);
			} 
			this.tabPane.getSelectionModel().select(tab);
			((ObservableBooleanValue)valueAdded.hold(valueAdded.isActiveProperty().or((ObservableBooleanValue)valueAdded.isBmActiveProperty()))).addListener((value, oldEnabled, newEnabled) -> {
						if (newEnabled.booleanValue() && this.tabPane.getTabs().contains(tab))
							this.tabPane.getSelectionModel().select(tab);
					});
		} 
	}

	private boolean isSomeActive() {
		return !this.activeDeviceEntityPanels.isEmpty();
	}

	private boolean isActiveTabSelected() {
		return ((Boolean)getSelectedDevicePanel().map(DeviceEntityPanel::isActive).orElse(Boolean.valueOf(false))).booleanValue();
	}

	private boolean isDeviceTabSelected() {
		// Settings and about tabs carry no user data, so they count as non-device tabs.
		return ((Optional)getSelectedTab().map(Tab::getUserData)).isPresent();
	}

	private Optional<DeviceEntityPanel> getSelectedDevicePanel() {
		// Empty when no tab is selected or the selected tab is not a device tab, since its user
		// data is null.
		return getSelectedDevicePath().map(this.deviceEntityPanels::get);
	}

	private Optional<Path> getSelectedDevicePath() {
		return getSelectedTab().map(tab -> (Path)tab.getUserData());
	}

	private Optional<Tab> getSelectedTab() {
		return Optional.<Tab>ofNullable((Tab)this.tabPane.getSelectionModel().getSelectedItem());
	}

	/**
	 * A single byte 0 maps to "proper", a single byte 4 to "error"; any other content, including
	 * more than one byte, maps to "warning".
	 */
	private String getTabStyleClass(byte[] bytes) {
		if (Arrays.equals(bytes, new byte[] { 0 }))
			return "proper";
		if (Arrays.equals(bytes, new byte[] { 4 }))
			return "error";
		return "warning";
	}

	/**
	 * Each single-byte value from 0 to 4 has its own text key; anything else gives no hint.
	 */
	private Optional<String> getTabStatusHint(byte[] bytes) {
		if (Arrays.equals(bytes, new byte[] { 0 }))
			return Optional.<String>of(getString("gui.flag.status.0"));
		if (Arrays.equals(bytes, new byte[] { 1 }))
			return Optional.<String>of(getString("gui.flag.status.1"));
		if (Arrays.equals(bytes, new byte[] { 2 }))
			return Optional.<String>of(getString("gui.flag.status.2"));
		if (Arrays.equals(bytes, new byte[] { 3 }))
			return Optional.<String>of(getString("gui.flag.status.3"));
		if (Arrays.equals(bytes, new byte[] { 4 }))
			return Optional.<String>of(getString("gui.flag.status.4"));
		return Optional.empty();
	}

	private void openFixedTab(String tabId, Supplier<? extends Node> contentSupplier) {
		// Fixed tabs are found by their id, which is the bundle key, so a second request only
		// selects the open tab and builds no new content.
		List<Tab> existing = this.tabPane.getTabs().filtered(tab -> Objects.equals(tab.getId(), tabId));
		if (!existing.isEmpty()) {
			this.tabPane.getSelectionModel().select(existing.getFirst());
			return;
		}
		var tab = new Tab(getString(tabId));
		tab.setContextMenu(new ContextMenu((MenuItem[])this.tabItem.getItems().stream().<MenuItem>map(this::cloneMenuItem).<MenuItem>toArray(i -> new MenuItem[i])));
		tab.getContextMenu().setOnShowing(event -> this.tabPane.getSelectionModel().select(tab));
		tab.setContent(contentSupplier.get());
		tab.setId(tabId);
		this.tabPane.getTabs().add(tab);
		this.tabPane.getSelectionModel().select(tab);
	}

	/**
	 * Offers three filters and preselects the last, which accepts both file versions; every chosen
	 * file is loaded, and the result is the parent of the first file, or null when the dialog is
	 * cancelled.
	 */
	private Path openIODD(FileChooser chooser) {
		chooser.setTitle(getString("gui.iodd.open.title"));
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.iodd.extension.v11").concat(" (*.xml)"), new String[] { "*IODD1.1.xml" }));
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.iodd.extension.v101").concat(" (*.xml)"), new String[] { "*IODD1.0.1.xml" }));
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(getString("gui.iodd.extension.all").concat(" (*.xml)"), new String[] { "*IODD1.1.xml", "*IODD1.0.1.xml" }));
		chooser.setSelectedExtensionFilter((FileChooser.ExtensionFilter)chooser.getExtensionFilters().getLast());
		List<File> files = chooser.showOpenMultipleDialog(this.parent.getScene().getWindow());
		if (Objects.isNull(files))
			return null;
		files.forEach(file -> loadIodd(file.toPath()));
		return ((File)files.getFirst()).getParentFile().toPath();
	}

	private void loadIodd(Path path) {
		loadIodd(path, false);
	}

	private void loadIodd(Path path, boolean inBackground) {
		// Because the finish handler puts into the map under the path, loading a path that is
		// already open replaces its panel and keeps the tab's position.
		IoddLoadingService service = this.ioddLoadingServiceProvider.get();
		service.runningProperty().addListener(new RunningPropertyListener((AbstractService)service, false, inBackground));
		// The service value is a pair of the device entity and a string array, both passed to the
		// panel factory along with the firmware callback.
		service.setOnSucceeded(event -> this.deviceEntityPanels.put(path, this.deviceEntityPanelFactory.createInstance(path, this::onAttachFirmware, (DeviceEntity)((Pair)service.getValue()).getKey(), (String[])((Pair)service.getValue()).getValue())));
		service.restart(path);
	}

	private String formatConnectionInfo(DataChannel.ConnectionInfo info) {
		return String.format("%s / %s (Firmware: %s, Port: %s)", new Object[] { i18n(info.getIdentity().getName()), info.getSerial(), formatVersion(info.getVersion()), info.getPort() });
	}

	private String formatVersion(long version) {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(Math.toIntExact(version));
		byte[] bytes = buffer.array();
		return String.format("V%d.%d.%d.%d", new Object[] { Byte.valueOf(bytes[0]), Byte.valueOf(bytes[1]), Byte.valueOf(bytes[2]), Byte.valueOf(bytes[3]) });
	}

	/**
	 * Builds a new item rather than reusing the original, since a graphic node can belong to only
	 * one parent; the icon is rebuilt from the original graphic's text, which assumes that graphic
	 * is a Label.
	 */
	private MenuItem cloneMenuItem(MenuItem item) {
		Object copy;
		if (item instanceof SeparatorMenuItem) {
			copy = new SeparatorMenuItem();
		} else if (item instanceof Menu) {
			copy = new Menu(item.getText(), Objects.nonNull(item.getGraphic()) ? (Node)getIconLabel(((Label)item.getGraphic()).getText()) : null, ((Menu)item).getItems().stream().<MenuItem>map(this::cloneMenuItem).<MenuItem>toArray(i -> new MenuItem[i]));
		} else {
			copy = new MenuItem(item.getText(), Objects.nonNull(item.getGraphic()) ? (Node)getIconLabel(((Label)item.getGraphic()).getText()) : null);
		} 
		((MenuItem)copy).disableProperty().bind((ObservableBooleanValue)item.disableProperty());
		((MenuItem)copy).visibleProperty().bind((ObservableBooleanValue)item.visibleProperty());
		((MenuItem)copy).onActionProperty().bind(item.onActionProperty());
		return (MenuItem)copy;
	}

	/**
	 * While the finder runs, the local search is cancelled; if the finder finds nothing, the local
	 * search starts with the same device info, otherwise the found file is loaded.
	 */
	private class IoddFinderListener extends RunningPropertyListener<Optional<Path>> {
		IoddFinderListener(AbstractService<Optional<Path>> service) {
			super(service);
		}

		protected void onStart() {
			MainLayoutPanel.this.ioddLocalsService.cancel();
		}

		protected void onSuccess(Optional<Path> found) {
			if (found.isEmpty()) {
				MainLayoutPanel.this.ioddLocalsService.restart((DataChannel.DeviceInfo)((IoddFinderService)getService()).getDeviceInfo().get());
				return;
			} 
			MainLayoutPanel.this.loadIodd(found.get());
		}
	}

	private class IoddLocalsListener extends RunningPropertyListener<Optional<Path>> {
		IoddLocalsListener(AbstractService<Optional<Path>> service) {
			super(service);
		}

		/**
		 * A search that finds nothing ends quietly; a found file is loaded like one opened by the
		 * user.
		 */
		protected void onSuccess(Optional<Path> found) {
			if (found.isEmpty())
				return;
			MainLayoutPanel.this.loadIodd(found.get());
		}
	}

	/**
	 * Reports a newer version with a download link, plus a changelog link for IQPDCT, and reports
	 * "latest" only when the check did not run in the background.
	 */
	private class CheckForUpdateServiceListener extends RunningPropertyListener<String> {
		CheckForUpdateServiceListener(AbstractService<String> service, boolean inBackground) {
			super(service, inBackground, false);
		}

		protected void onError(Throwable e) {
			super.onError(e);
			// Clears the background flag after an error as well, so the next check, started from
			// the menu, reports its outcome.
			isInBackgroundProperty().set(false);
		}

		protected void onSuccess(String latestVersion) {
			super.onSuccess(latestVersion);
			if (!Objects.equals(MainLayoutPanel.this.currentVersion, latestVersion)) {
				var visitLink = new Hyperlink(MainLayoutPanel.this.getString("gui.update.visit"));
				visitLink.setOnAction(event -> MainLayoutPanel.this.hostServices.showDocument(MainLayoutPanel.this.getString("urls.downloads")));
				visitLink.setTooltip(new Tooltip(MainLayoutPanel.this.getString("urls.downloads")));
				visitLink.setFocusTraversable(false);
				NotificationAlert alert = new NotificationAlert(getAlertsBindingKey(), String.format("i18n|gui.update.new|%s", new Object[] { latestVersion }));
				if (MainLayoutPanel.this.isCustomVariant(CustomVariant.IQPDCT)) {
					var changelogLink = new Hyperlink(MainLayoutPanel.this.getString("gui.update.changelog"));
					changelogLink.setOnAction(event -> MainLayoutPanel.this.hostServices.showDocument(MainLayoutPanel.this.getString("urls.changelog")));
					changelogLink.setTooltip(new Tooltip(MainLayoutPanel.this.getString("urls.changelog")));
					changelogLink.setFocusTraversable(false);
					alert.setCustom((pane, bundle) -> pane.getChildren().addAll(new Node[] { (Node)new Label(":"), (Node)visitLink, (Node)new Label(" | "), (Node)changelogLink }));
				} else {
					alert.setCustom((pane, bundle) -> pane.getChildren().addAll(new Node[] { (Node)new Label(":"), (Node)visitLink }));
				} 
				MainLayoutPanel.this.addAlert(alert);
			} else if (!isInBackground()) {
				MainLayoutPanel.this.addAlert(new NotificationAlert(getAlertsBindingKey(), "i18n|gui.update.latest"));
			} 
			// After the first result every later check counts as user-started, so it also reports
			// when the version is already current.
			isInBackgroundProperty().set(false);
		}
	}
}
