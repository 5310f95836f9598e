/*
 * Shows one parsed device description: vendor and device identity, variants with their connection
 * wiring, profile panes, user-role menu panes and device events. It also keeps the device's local
 * value slots in step with the traffic seen on the shared data channel. Three derived flags
 * (active, boot-mode active and process-data active) are bound to the channel state and gate the
 * channel listeners. When a flag turns on, the panel queues ISDU reads; when it turns off, the
 * panel marks readable variables irrelevant or clears process data. Panels are built through the
 * nested Factory, and initialize then wires the bindings and fills the accordion. Firmware files
 * are loaded asynchronously, checked against the device and published through a property that the
 * firmware pane binds to.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.alert.ErrorAlert;
import de.dordarix.appl.alert.ExceptionAlert;
import de.dordarix.appl.alert.NotificationAlert;
import de.dordarix.appl.alert.WarningAlert;
import de.dordarix.appl.comm.DataChannel;
import de.dordarix.appl.custom.CustomVariant;
import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.domain.FirmwareEntity;
import de.dordarix.appl.domain.ProcessDataEntity;
import de.dordarix.appl.domain.VariableEntity;
import de.dordarix.appl.domain.VariantEntity;
import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.data.DataItem;
import de.dordarix.appl.domain.data.RecordItem;
import de.dordarix.appl.domain.format.NumericFormatter;
import de.dordarix.appl.domain.format.OctetsFormatter;
import de.dordarix.appl.domain.reference.VariableEntityReference;
import de.dordarix.appl.domain.util.Exceptions;
import de.dordarix.appl.domain.value.ValueSlot;
import de.dordarix.appl.format.iodd11.std.DiagnosisEventDatatype;
import de.dordarix.appl.format.parameters.DeviceParameters;
import de.dordarix.appl.mixin.IsduLookupMixin;
import de.dordarix.appl.service.IolfwLoadingService;
import de.dordarix.appl.util.Observables;
import de.dordarix.appl.util.SystemUtils;
import de.dordarix.comm.zalradex.Event;
import de.dordarix.comm.zalradex.IsduException;
import de.dordarix.comm.zalradex.IsduIndex;
import de.dordarix.comm.zalradex.Profile;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.SetChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.util.Duration;
import javafx.util.Pair;
import javafx.util.StringConverter;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Abstract only because onAttachFirmware is left open; Factory.createInstance supplies the
 * concrete subclass. The class overrides getCommunicationAgent and getDeviceEntity, and the
 * unqualified data-channel and device helpers used below are reached through its supertypes.
 */
public abstract class DeviceEntityPanel extends AlertBasedComponent implements CommunicationAgent.Mixin, DeviceEntity.Mixin, IsduLookupMixin {

    /**
     * Holds the injected services for panels, because the panel constructor is private and copies
     * every dependency from this factory instead of being injected itself.
     */
    public static class Factory extends AlertBasedComponent.AbstractFactory {

        @Inject
        CommunicationAgent communicationAgent;

        @Inject
        DeviceIdSwitchLocalControl.Factory deviceIdSwitchLocalControlFactory;

        @Inject
        Provider<IolfwLoadingService> iolfwLoadingServiceProvider;

        @Inject
        BlobTransferProfilePane.Factory blobTransferProfilePaneFactory;

        @Inject
        Provider<FirmwareUpdateProfilePane.Factory> firmwareUpdateProfilePaneFactoryProvider;

        @Inject
        UserRoleMenuPane.Factory userRoleMenuPaneFactory;

        @Inject
        DeviceEventsPane.Factory eventsPaneFactory;

        /**
         * The path names the description file shown in the IODD link and is the alert key for the
         * startup messages. Each message becomes one warning alert. The consumer runs whenever the
         * firmware pane's attach menu item fires.
         */
        public DeviceEntityPanel createInstance(final Path path,
                final Consumer<ActionEvent> onAttachFirmware,
                final DeviceEntity deviceEntity,
                final String... messages) {

            // Anonymous subclass that forwards the abstract attach hook to the caller's consumer,
            // so callers never subclass the panel themselves.
            return new DeviceEntityPanel(this, path, deviceEntity, messages) {

                @Override
                public void onAttachFirmware(final ActionEvent event) {
                    onAttachFirmware.accept(event);
                }

            };

        }

    }

    /**
     * Shared decoder that turns detailed-status bytes into an Event in
     * onDetailedStatusBytesChanged; decoding failures there fall back to Event.EMPTY.
     */
    private static final DiagnosisEventDatatype EVENT_DATATYPE = new DiagnosisEventDatatype();

    /**
     * Renders a variant as its name followed by its id; fromString throws, so the variant combo
     * box must stay non-editable.
     */
    private static final StringConverter<VariantEntity> VARIANT_ENTITY_CONV = new VariantEntityConverter();

    @Inject
    CommunicationAgent communicationAgent;

    @Inject
    Provider<IolfwLoadingService> iolfwLoadingServiceProvider;

    @Inject
    BlobTransferProfilePane.Factory blobTransferProfilePaneFactory;

    @Inject
    Provider<FirmwareUpdateProfilePane.Factory> firmwareUpdateProfilePaneFactoryProvider;

    @Inject
    UserRoleMenuPane.Factory userRoleMenuPaneFactory;

    @Inject
    DeviceEventsPane.Factory eventsPaneFactory;

    @Inject
    DeviceIdSwitchLocalControl.Factory deviceIdSwitchLocalControlFactory;

    @FXML
    Accordion accordion;

    @FXML
    Separator separator;

    @FXML
    Hyperlink ioddHyperlink;

    @FXML
    Label ioddCopyright;

    @FXML
    Label ioddVersion;

    @FXML
    Label vendorImagePlaceholder;

    @FXML
    ImageView vendorImageView;

    @FXML
    Hyperlink vendorHyperlink;

    @FXML
    Label vendorId;

    @FXML
    Label vendorDescription;

    @FXML
    VBox identityBox;

    @FXML
    Label deviceId;

    @FXML
    Label deviceFamily;

    @FXML
    Label deviceLabel;

    @FXML
    HBox deviceNameBox;

    @FXML
    HBox deviceIdSwitchButtonBox;

    @FXML
    Button deviceIdSwitchButton;

    @FXML
    Label sioLabel;

    @FXML
    Label rateLabel;

    @FXML
    Label minCycleTimeLabel;

    @FXML
    HBox serialNumberBox;

    @FXML
    Label serialNumberLabel;

    @FXML
    Hyperlink serialNumberHyperlink;

    @FXML
    Label variantImagePlaceholder;

    @FXML
    ImageView variantImageView;

    @FXML
    ComboBox<VariantEntity> variantComboBox;

    @FXML
    Label variantName;

    @FXML
    Label variantError;

    @FXML
    Label variantDescription;

    @FXML
    StackPane connectionPane;

    @FXML
    Label connectionImagePlaceholder;

    @FXML
    ImageView connectionImageView;

    @FXML
    VBox connectionBox;

    @FXML
    Label connectionDescription;

    @FXML
    TableView<VariantEntity.Wire> connectionWiresView;

    @FXML
    TableColumn<VariantEntity.Wire, Pair<Integer, VariantEntity.Wire.Color>> connectionPinColumn;

    @FXML
    TableColumn<VariantEntity.Wire, Pair<String, Optional<String>>> connectionFunctionColumn;

    private final Path path;

    private final DeviceEntity deviceEntity;

    /**
     * Variant currently shown. Initialize links it both ways with the combo box selection, and
     * every change redraws the variant and connection area through onVariantEntityPropertyChanged.
     */
    private final ObjectProperty<VariantEntity> variantEntityProperty = new SimpleObjectProperty<>();

    /**
     * Serial number shown as a hyperlink; an empty string means the plain serial label is shown
     * instead. It is only written when the serial box is kept in initialize.
     */
    private final StringProperty serialNumberProperty = new SimpleStringProperty("");

    /**
     * Non-empty text is the variant error message; its emptiness also decides whether the variant
     * name and description are visible.
     */
    private final StringProperty variantErrorProperty = new SimpleStringProperty("");

    /**
     * Bound in initialize to isActive(). A change to true queues identity and readable reads, and
     * a change to false marks readable variables irrelevant.
     */
    private final ReadOnlyBooleanWrapper isActiveWrapper = new ReadOnlyBooleanWrapper();

    /**
     * Bound to isBmActive(); a change to true queues the reads the firmware pane needs in boot
     * mode.
     */
    private final ReadOnlyBooleanWrapper isBmActiveWrapper = new ReadOnlyBooleanWrapper();

    /**
     * Bound to isPdActive(); a change to false clears all process-data slots.
     */
    private final ReadOnlyBooleanWrapper isPdActiveWrapper = new ReadOnlyBooleanWrapper();

    /**
     * Firmware file and its parsed entity. It stays null until handleFirmware accepts a file, and
     * the firmware pane and the reload item bind to it.
     */
    private final ReadOnlyObjectWrapper<Pair<Path, FirmwareEntity>> firmwareUpdateWrapper = new ReadOnlyObjectWrapper<>();

    /**
     * Linked map so that the profile panes reach the accordion in creation order: blob transfer
     * first, then firmware update.
     */
    private final Map<Profile, TitledPane> profilesPanes = new LinkedHashMap<>();

    /**
     * One pane per user role that has a menu. Only the roles currently selected in the settings
     * are placed in the accordion; the rest wait here for onSelectedUserRolesChanged.
     */
    private final Map<DeviceEntity.UserRole, TitledPane> userRoleMenuPanes = new LinkedHashMap<>();

    /**
     * Device events in arrival order. The same list is handed to the events pane, and its last
     * element drives the notification alerts.
     */
    private final ListProperty<Pair<Instant, Event>> lastEventsProperty = new SimpleListProperty<>(FXCollections.observableArrayList());

    /**
     * Path and entity must be non-null. Each message becomes a warning alert keyed by the path
     * before initialize runs.
     */
    private DeviceEntityPanel(final Factory factory, final Path path, final DeviceEntity deviceEntity, final String... messages) {

        super(factory);

        this.communicationAgent = factory.communicationAgent;

        this.iolfwLoadingServiceProvider = factory.iolfwLoadingServiceProvider;

        this.blobTransferProfilePaneFactory = factory.blobTransferProfilePaneFactory;

        this.firmwareUpdateProfilePaneFactoryProvider = factory.firmwareUpdateProfilePaneFactoryProvider;

        this.userRoleMenuPaneFactory = factory.userRoleMenuPaneFactory;

        this.eventsPaneFactory = factory.eventsPaneFactory;

        this.deviceIdSwitchLocalControlFactory = factory.deviceIdSwitchLocalControlFactory;

        this.path = Objects.requireNonNull(path);

        this.deviceEntity = Objects.requireNonNull(deviceEntity);

        for (final String message : messages) {

            addAlert(new WarningAlert(path, message));

        }

    }

    @Override
    public CommunicationAgent getCommunicationAgent() {

        return this.communicationAgent;

    }

    public Path getPath() {

        return this.path;

    }

    @Override
    public DeviceEntity getDeviceEntity() {

        return this.deviceEntity;

    }

    /**
     * True only when the channel is OPERATED and the connected device info matches this entity.
     * For example, an operated channel with a different device attached gives false.
     */
    public boolean isActive() {

        return DataChannel.State.OPERATED.equals(getDataChannelState())
                && getDataChannelDeviceInfo()
                        .filter(this::isDeviceCorrespondTo)
                        .isPresent();

    }

    public ReadOnlyBooleanProperty isActiveProperty() {

        return this.isActiveWrapper.getReadOnlyProperty();

    }

    /**
     * Needs an accepted firmware file first. It then requires boot mode and device info that
     * matches the firmware entity rather than this device entity.
     */
    public boolean isBmActive() {

        if (getFirmwareUpdateEntity().isEmpty()) {

            return false;

        }

        final FirmwareEntity firmwareEntity = getFirmwareUpdateEntity().get();

        return isDataChannelBootModeActivated()
                && getDataChannelDeviceInfo()
                        .filter(firmwareEntity::isCorrespondTo)
                        .isPresent();

    }

    public ReadOnlyBooleanProperty isBmActiveProperty() {

        return this.isBmActiveWrapper.getReadOnlyProperty();

    }

    /**
     * Requires the active state plus device info that reports no check fault; an active device
     * with a check fault keeps process data off.
     */
    public boolean isPdActive() {

        return isActive()
                && getDataChannelDeviceInfo()
                        .filter(DataChannel.DeviceInfo::isNotCheckFault)
                        .isPresent();

    }

    public ReadOnlyBooleanProperty isPdActiveProperty() {

        return this.isPdActiveWrapper.getReadOnlyProperty();

    }

    /**
     * Empty until handleFirmware has published a file; it reads the key half of the stored pair.
     */
    public Optional<Path> getFirmwareUpdatePath() {

        return Optional.ofNullable(this.firmwareUpdateWrapper.get()).map(Pair::getKey);

    }

    /**
     * Empty until handleFirmware has published a file; it reads the value half of the stored pair,
     * which isBmActive checks against.
     */
    public Optional<FirmwareEntity> getFirmwareUpdateEntity() {

        return Optional.ofNullable(this.firmwareUpdateWrapper.get()).map(Pair::getValue);

    }

    public ReadOnlyObjectProperty<Pair<Path, FirmwareEntity>> firmwareUpdateProperty() {

        return this.firmwareUpdateWrapper.getReadOnlyProperty();

    }

    /**
     * The listeners on the three flag wrappers are attached before the wrappers are bound further
     * down. If a binding starts out true, that first change already queues the reads.
     */
    @Override
    protected void initialize(final ResourceBundle resources) {

        // True while the channel is connected to a link that reports oldIqLink. It deactivates
        // both profile panes and adds the out-mode suffix to their titles.
        final BooleanExpression isOldIqLinkBinding = dataChannelStateProperty().isNotEqualTo(DataChannel.State.DISCONNECTED)
                .and(Bindings.selectBoolean(dataChannelConnectionInfoProperty(), "oldIqLink"));

        // While the panel is active, each output process-data frame overwrites the bytes of every
        // OUT entity; the timestamp half of the pair is ignored.
        dataChannelProcessDataOutProperty().addListener(this.<ObservableValue<? extends Pair<Instant, byte[]>>, Pair<Instant, byte[]>>weak((o, v, n) -> {

            if (this.isActiveProperty().get()) {

                getDeviceProcessDataEntities(ProcessDataEntity.Type.OUT)
                        .forEach(e -> e.getValueSlot().setBytes(n.getValue()));

            }

        }));

        // Same as the output path, for input process-data frames and IN entities.
        dataChannelProcessDataInProperty().addListener(this.<ObservableValue<? extends Pair<Instant, byte[]>>, Pair<Instant, byte[]>>weak((o, v, n) -> {

            if (this.isActiveProperty().get()) {

                getDeviceProcessDataEntities(ProcessDataEntity.Type.IN)
                        .forEach(e -> e.getValueSlot().setBytes(n.getValue()));

            }

        }));

        // Reacts to a completed ISDU write. Indexes with no known variable are ignored.
        dataChannelLastWriteIsduIndexProperty().addListener(this.<ObservableValue<? extends Pair<Instant, Integer>>, Pair<Instant, Integer>>weak((o, v, n) -> {

            if (this.isActiveProperty().get()) {

                final int isduIndex = n.getValue();

                final Optional<VariableEntity> anyEntity = getAnyDeviceVariableEntity(isduIndex);

                if (anyEntity.isEmpty()) {

                    return;

                }

                final VariableEntity variableEntity = anyEntity.get();

                // A write that modifies other variables, or one to a write-only variable, can
                // change values elsewhere, so every readable variable is invalidated and read
                // again.
                if (variableEntity.hasAttributes(VariableEntity.Attributes.MODIFIES_OTHER) || !variableEntity.hasAttributes(VariableEntity.Attributes.READABLE)) {

                    getDeviceVariableEntities(VariableEntity.Attributes.READABLE)
                            .forEach(DataItem.Mixin::irrelevant);

                    addIndexesToReadOnce(getDeviceIsduIndexes(VariableEntity.Attributes.READABLE));

                } else if ((isDataChannelDsEnabled() || variableEntity.hasAttributes(VariableEntity.Attributes.READABLE))) {

                    final PauseTransition pause = new PauseTransition(Duration.millis(3000));

                    pause.setOnFinished(t -> { if (isActiveProperty().get()) { addIndexesToReadOnce(new int[] { isduIndex }); } });

                    pause.play();

                }

            }

        }));

        dataChannelLastReadWriteParameterProperty().addListener(this.<ObservableValue<? extends Pair<Instant, Pair<Pair<Integer, Integer>, byte[]>>>, Pair<Instant, Pair<Pair<Integer, Integer>, byte[]>>>weak((o, v, n) -> {

            // Also applied in boot mode, so the firmware pane's revision and key reads land in
            // their slots.
            if (this.isActiveProperty().get() || this.isBmActiveProperty().get()) {

                final int isduIndex = n.getValue().getKey()
                        .getKey();
                final int subindex = n.getValue().getKey()
                        .getValue();

                for (final VariableEntity variableEntity : getDeviceVariableEntities(isduIndex)) {

                    // Subindex 0 means the whole variable. For example, a key of (24, 0) replaces
                    // all bytes of every variable at index 24, while (24, 3) updates only subitem
                    // 3 of each.
                    if (subindex == 0) {

                        variableEntity.getValueSlot().setBytes(n.getValue().getValue());

                    } else {

                        variableEntity.getValueSlot().getDataItem().setBytes(subindex, n.getValue().getValue());

                    }

                }

            }

        }));

        // Read failures are stored in every slot at that index. A retry is queued after 3000 ms,
        // but only if the panel is active then, so boot mode alone never retries.
        dataChannelLastReadIsduExceptionProperty().addListener(this.<ObservableValue<? extends Pair<Instant, Pair<Integer, IsduException>>>, Pair<Instant, Pair<Integer, IsduException>>>weak((o, v, n) -> {

            if (this.isActiveProperty().get() || this.isBmActiveProperty().get()) {

                getDeviceVariableEntities(n.getValue().getKey())
                    .forEach(e -> e.getValueSlot().setIsduException(n.getValue().getValue()));

                final PauseTransition pause = new PauseTransition(Duration.millis(3000));

                pause.setOnFinished(t -> { if (isActiveProperty().get()) { addIndexesToReadOnce(new int[] { n.getValue().getKey() }); } });

                pause.play();

            }

        }));

        dataChannelEventProperty().addListener(this.<ObservableValue<? extends Pair<Instant, Event>>, Pair<Instant, Event>>weak((o, v, n) -> {

            // Only device-specific events whose source is DEVICE are kept, which keeps the
            // assertion in addLastEvent true.
            if (this.isActiveProperty().get() && n.getValue().isDeviceSpecific() && n.getValue().source().equals(Event.Source.DEVICE)) {

                addLastEvent(n);

            }

        }));

        // Reading or invalidating the product id re-runs variant detection; with no product id
        // variable the variant stays whatever the combo box selects.
        getAnyDeviceVariableEntity(IsduIndex.PRODUCT_ID.getValue())
                .ifPresent(e -> e.isIrrelevantProperty().addListener((o, v, n) -> this.onIdentityIrrelevantChanged(o, v, n)));

        this.variantEntityProperty.addListener((o, v, n) -> this.onVariantEntityPropertyChanged(o, v, n));

        this.isActiveWrapper.addListener((o, v, n) -> {

            // Product id and serial number are queued before the bulk read of all readable
            // indexes, and dynamic indexes are then polled repeatedly.
            if (n) {

                getAnyDeviceVariableEntity(IsduIndex.PRODUCT_ID.getValue())
                        .map(VariableEntity::getIsduIndex)
                        .ifPresent(i -> addIndexesToReadOnce(new int[] { i }));

                getAnyDeviceVariableEntity(IsduIndex.SERIAL_NUMBER.getValue())
                        .map(VariableEntity::getIsduIndex)
                        .ifPresent(i -> addIndexesToReadOnce(new int[] { i }));

                addIndexesToReadOnce(getDeviceIsduIndexes(VariableEntity.Attributes.READABLE));

                addIndexesToReadPeriodically(getDeviceIsduIndexes(VariableEntity.Attributes.DYNAMIC));

            } else {

                // Losing the active state invalidates all readable values so that stale device
                // data is not shown.
                getDeviceVariableEntities(VariableEntity.Attributes.READABLE)
                        .forEach(DataItem.Mixin::irrelevant);

            }

        });

        this.isBmActiveWrapper.addListener((o, v, n) -> {

            // Boot mode queues only the hardware key and the two revision indexes, each only if
            // the device defines it.
            if (n) {

                getAnyDeviceVariableEntity(IsduIndex.FWUPD_HWID_KEY.getValue())
                        .map(VariableEntity::getIsduIndex)
                        .ifPresent(i -> addIndexesToReadOnce(new int[] { i }));

                getAnyDeviceVariableEntity(IsduIndex.FIRMWARE_REVISION.getValue())
                        .map(VariableEntity::getIsduIndex)
                        .ifPresent(i -> addIndexesToReadOnce(new int[] { i }));

                getAnyDeviceVariableEntity(IsduIndex.HARDWARE_REVISION.getValue())
                        .map(VariableEntity::getIsduIndex)
                        .ifPresent(i -> addIndexesToReadOnce(new int[] { i }));

            } else {

                getDeviceVariableEntities(VariableEntity.Attributes.READABLE)
                        .forEach(DataItem.Mixin::irrelevant);

            }

        });

        this.isPdActiveWrapper.addListener((o, v, n) -> {

            // Process data is cleared on every drop, including a check fault on a device that is
            // still active.
            if (!n) {

                getDeviceProcessDataEntities(ProcessDataEntity.Type.IN)
                        .forEach(DataItem.Mixin::clear);

                getDeviceProcessDataEntities(ProcessDataEntity.Type.OUT)
                        .forEach(DataItem.Mixin::clear);

            }

        });

        // Re-evaluated when the channel state changes; the boot-mode flag additionally follows the
        // firmware property, and the process-data flag follows the device info.
        this.isActiveWrapper.bind(Bindings.createBooleanBinding(this::isActive, dataChannelStateProperty()));

        this.isBmActiveWrapper.bind(Bindings.createBooleanBinding(this::isBmActive, dataChannelStateProperty(),
                firmwareUpdateProperty()));

        this.isPdActiveWrapper.bind(Bindings.createBooleanBinding(this::isPdActive, dataChannelStateProperty(), dataChannelDeviceInfoProperty()));

        // Link text is the file name alone; the tooltip carries the full path.
        this.ioddHyperlink.setText(this.path.getFileName()
                .toString());
        this.ioddHyperlink.setTooltip(new Tooltip(this.path.toString()));
        this.ioddCopyright.setText(getDeviceCopyright());
        // Version and release date in ISO form, separated by " / ".
        this.ioddVersion.setText(String.format("%s / %s", getDeviceVersion(), getDeviceReleaseDate().format(DateTimeFormatter.ISO_DATE)));
        // createImage yields empty when the logo cannot be read, so the placeholder label shows in
        // place of the image.
        this.vendorImageView.setImage(getVendorLogoPath().flatMap(this::createImage)
                .orElse(null));
        this.vendorImagePlaceholder.visibleProperty().bind(this.vendorImageView.imageProperty().isNull());
        this.vendorImageView.visibleProperty().bind(this.vendorImageView.imageProperty().isNotNull());
        this.vendorHyperlink.setText(getVendorName().orElse("-"));
        getVendorUrl()
                .ifPresent(t -> this.vendorHyperlink.setTooltip(new Tooltip(t)));
        this.vendorId.setText(String.format("(Id: %d)", getVendorId()));
        getVendorDescription()
                .ifPresent(d -> this.vendorDescription.setText(d));
        this.deviceId.setText(String.format("(Id: %d)", getDeviceId()));
        this.deviceFamily.setText(getDeviceFamily().orElse("-"));
        this.deviceLabel.setText(getDeviceName().orElse("-"));

        // Legacy protocol versions lose the id-switch button. Other versions get the switch
        // control inserted directly after the name box, and onDeviceIdSwitch finds it by that
        // position.
        if (this.deviceEntity.getProtocolVersion()
                .isLegacy()) {

            this.deviceNameBox.getChildren()
                    .remove(this.deviceIdSwitchButtonBox);

        } else {

            final DeviceIdSwitchLocalControl additionalControl = this.deviceIdSwitchLocalControlFactory
                    .createInstance(getVendorId(), getDeviceAdditionalIds());

            additionalControl.isActiveProperty().bind(this.isActiveProperty());

            final VBox pane = (VBox) additionalControl.load();

            this.identityBox.getChildren()
                    .add(this.identityBox.getChildren().indexOf(this.deviceNameBox) + 1, pane);

            // The button is disabled when the panel is inactive or in boot mode, and visible only
            // while the control is hidden. Any disabling hides the control again.
            this.deviceIdSwitchButton.disableProperty().bind(this.isActiveProperty().not()
                    .or(isDataChannelBootModeActivatedBinding()));
            this.deviceIdSwitchButton.visibleProperty().bind(pane.visibleProperty().not());

            this.deviceIdSwitchButton.disableProperty().addListener((o, v, n) -> {

                if (n) {

                    pane.setVisible(false);

                }

            });

            // Once data storage is off, the notification that onDeviceIdSwitch raised under the
            // key "identity.switch.ds" is removed.
            hold(isDataChannelDsEnabledBinding())
                    .addListener((o, v, n) -> {

                        if (!n) {

                            removeAlertsByKey("identity.switch.ds");

                        }

                    });

        }

        this.sioLabel.setText(getString(!isDeviceSupportSioMode() ? "gui.text.supported.0" : "gui.text.supported.1"));
        this.rateLabel.setText(getDeviceBaudrate().map(Enum::toString)
                .orElse("-"));

        // The raw minimum cycle time is divided by 1000 at DECIMAL64 precision and formatted with
        // one decimal place; a raw 2300 becomes 2.3 before formatting.
        final BigDecimal cycleTime = BigDecimal.valueOf(getDeviceMinCycleTime())
                .divide(BigDecimal.valueOf(1000L), MathContext.DECIMAL64);

        this.minCycleTimeLabel.setText(Exceptions.uncheck(() -> NumericFormatter.getDecimalFormatter(1).format(cycleTime)
                .concat(" ms")));

        // The serial box stays only for the CDSUTOOL custom variant, vendor id 333 and a device
        // that defines a serial number variable; in every other case it is removed.
        if (!isCustomVariant(CustomVariant.CDSUTOOL) || !Objects.equals(getVendorId(), 333)
                || getAnyDeviceVariableEntity(IsduIndex.SERIAL_NUMBER.getValue()).isEmpty()) {

            this.identityBox.getChildren()
                    .remove(this.serialNumberBox);

        } else {

            getAnyDeviceVariableEntity(IsduIndex.SERIAL_NUMBER.getValue())
                    .get()
                    .isIrrelevantProperty()
                    .addListener((o, v, n) -> this.onSerialNumberRelevantChanged(o, v, n));

            // Exactly one of the label and the hyperlink is visible, decided by whether
            // serialNumberProperty is empty. The tooltip shows the support portal address built
            // from the serial number.
            this.serialNumberLabel.visibleProperty().bind(this.serialNumberProperty.isEmpty());
            this.serialNumberHyperlink.textProperty().bind(this.serialNumberProperty);
            this.serialNumberHyperlink.tooltipProperty().bind(Observables.convert(this.serialNumberProperty, this::getSupportPortalTooltip, new Tooltip()));
            this.serialNumberHyperlink.visibleProperty().bind(this.serialNumberProperty.isNotEmpty());

        }

        this.variantImagePlaceholder.visibleProperty().bind(this.variantImageView.imageProperty().isNull());
        this.variantImageView.visibleProperty().bind(this.variantImageView.imageProperty().isNotNull());

        // Both listeners are needed for the two-way link. Setting the property to the value
        // already selected fires no further change, so the pair does not loop.
        this.deviceEntity.forEach(this.variantComboBox.getItems()::add);

        this.variantEntityProperty.addListener((o, v, n) -> this.variantComboBox.getSelectionModel().select(n));

        this.variantComboBox.getSelectionModel().selectedItemProperty()
                .addListener((o, v, n) -> this.variantEntityProperty.set(n));

        // Selecting the first variant fills the variant and connection area before any product id
        // has been read.
        this.variantComboBox.getSelectionModel().selectFirst();

        this.variantComboBox.setConverter(VARIANT_ENTITY_CONV);

        this.variantComboBox.setCellFactory(listView -> this.createVariantEntityCell(listView));

        // With at most one variant the combo box is hidden. Without a product id variable the
        // combo box is always shown and the name hidden. Otherwise the combo box is shown only
        // while the product id is unread, and the name only once it is read without error.
        if (this.variantComboBox.getItems().size() <= 1) {

            this.variantComboBox.setVisible(false);
            this.variantName.visibleProperty().bind(this.variantErrorProperty.isEmpty());

        } else if (getAnyDeviceVariableEntity(IsduIndex.PRODUCT_ID.getValue()).isEmpty()) {

            this.variantComboBox.setVisible(true);
            this.variantName.setVisible(false);

        } else {

            final VariableEntity variableEntity = getAnyDeviceVariableEntity(IsduIndex.PRODUCT_ID.getValue()).get();

            this.variantComboBox.visibleProperty().bind(variableEntity.isIrrelevantProperty());
            this.variantName.visibleProperty().bind(variableEntity.isIrrelevantProperty().not()
                    .and(this.variantErrorProperty.isEmpty()));

        }

        this.variantError.textProperty().bind(this.variantErrorProperty);
        this.variantError.visibleProperty().bind(this.variantErrorProperty.isNotEmpty());
        this.variantDescription.visibleProperty().bind(this.variantErrorProperty.isEmpty());

        // For legacy versions the connection area is collapsed: the separator spans three rows,
        // the connection nodes move to row 2 and the wire table shrinks to zero size.
        if (this.deviceEntity.getProtocolVersion().isLegacy()) {

            GridPane.setRowSpan(this.separator, 3);
            GridPane.setRowIndex(this.connectionPane, 2);
            GridPane.setRowIndex(this.connectionBox, 2);

            this.connectionWiresView.setMaxWidth(0.0);
            this.connectionWiresView.setMaxHeight(0.0);

            this.connectionPane.setVisible(false);
            this.connectionBox.setVisible(false);

        } else {

            this.connectionImagePlaceholder.visibleProperty().bind(this.connectionImageView.imageProperty().isNull());
            this.connectionImageView.visibleProperty().bind(this.connectionImageView.imageProperty().isNotNull());

        }

        // Selection in the wire table is cleared whenever the table loses focus.
        this.connectionWiresView.focusedProperty()
                .addListener((o, v, n) -> {

                    if (!n) {

                        this.connectionWiresView.getSelectionModel().clearSelection();

                    }

                });

        this.connectionPinColumn.setReorderable(false);
        this.connectionPinColumn.setCellValueFactory(this::createConnectionPinValue);
        this.connectionPinColumn.setCellFactory(column -> this.createConnectionPinCell(column));

        this.connectionFunctionColumn.setReorderable(false);
        this.connectionFunctionColumn.setCellValueFactory(this::createConnectionPinFunctionValue);
        this.connectionFunctionColumn.setCellFactory(column -> this.createConnectionFunctionCell(column));

        // The detailed status variable is iterated, and each element is watched separately.
        if (isDeviceSupportProfile(Profile.DIAGNOSIS_FUNCTION_CLASS) && getAnyDeviceVariableEntity(IsduIndex.DETAILED_STATUS.getValue()).isPresent()) {

            for (final VariableEntity variableEntity : getAnyDeviceVariableEntity(IsduIndex.DETAILED_STATUS.getValue()).get()) {

                // Status bytes are reported only while the device is active, otherwise they read as empty
                final ObservableValue<byte[]> observable = hold(Observables.convert(this.isActiveProperty(), variableEntity.bytesProperty(), (a, b) -> {

                    return a.booleanValue() ? b : new byte[0];

                }, new byte[0]));

                // Each status element keys its own alerts by its observable, so one element's
                // alerts never remove another's.
                observable.addListener((o, v, n) -> this.onDetailedStatusBytesChanged(o, v, n));

            }

        }

        // Each new last event is checked for a notification alert.
        hold(createLastEventBinding()).addListener((o, v, n) -> this.onLastNotificationEventChanged(o, v, n));

        // The blob pane is built only when the device supports the profile and its BLOB_ID
        // variable has a numeric datatype, which the pane is created from.
        if (isDeviceSupportBlobTransferProfile()
                && getAnyDeviceVariableEntity(IsduIndex.BLOB_ID.getValue()).map(VariableEntity::hasNumericDatatype)
                        .orElse(false)) {

            final VariableEntity blobIdEntity = getAnyDeviceVariableEntity(IsduIndex.BLOB_ID.getValue()).get();

            final BooleanExpression hasBlobTransferProfileBinding = Bindings.selectBoolean(dataChannelDeviceInfoProperty(), "supportBlobProfile");

            // Raises the blob flag while the panel is active but the connected device info does
            // not report blob support.
            hold(this.isActiveProperty().and(hasBlobTransferProfileBinding.not()))
                    .addListener(new FlagPropertyListener("i18n|gui.pane.blob.pid", true));

            final BlobTransferProfilePane pane = this.blobTransferProfilePaneFactory.createInstance(blobIdEntity.getNumericDatatype()
                    .get(), this::lookupIsduException);

            // The pane works only while the panel is active, the device reports blob support and
            // the link is not the old one.
            pane.isActiveProperty().bind(this.isActiveProperty().and(hasBlobTransferProfileBinding)
                    .and(isOldIqLinkBinding.not()));

            final TitledPane profilePane = (TitledPane) pane.load();

            profilePane.textProperty()
                    .bind(Bindings.concat(profilePane.getText(), Bindings.when(isOldIqLinkBinding)
                            .then(" - ".concat(getString("gui.flag.outmode")))
                            .otherwise("")));

            this.profilesPanes.put(Profile.BLOB_TRANSFER, profilePane);

        }

        // The firmware pane needs the profile and a hardware key variable. The revision and
        // password variables are optional and are set on the factory before createInstance uses
        // them.
        if (isDeviceSupportFirmwareUpdateProfile() && getAnyDeviceVariableEntity(IsduIndex.FWUPD_HWID_KEY.getValue()).isPresent()) {

            final VariableEntity hardwareKeyEntity = getAnyDeviceVariableEntity(IsduIndex.FWUPD_HWID_KEY.getValue()).get();

            final BooleanExpression hasFirmwareUpdateProfileBinding = Bindings.selectBoolean(dataChannelDeviceInfoProperty(), "supportFirmwareUpdateProfile");

            // Raises the firmware flag while the panel is active but the connected device info
            // lacks firmware update support.
            hold(this.isActiveProperty().and(hasFirmwareUpdateProfileBinding.not()))
                    .addListener(new FlagPropertyListener("i18n|gui.pane.fwupdate.pid", true));

            FirmwareUpdateProfilePane.Factory firmwareUpdateProfilePaneFactory = this.firmwareUpdateProfilePaneFactoryProvider.get();

            getAnyDeviceVariableEntity(IsduIndex.HARDWARE_REVISION.getValue())
                    .ifPresent(firmwareUpdateProfilePaneFactory::hardwareRevisionEntity);

            getAnyDeviceVariableEntity(IsduIndex.FIRMWARE_REVISION.getValue())
                    .ifPresent(firmwareUpdateProfilePaneFactory::firmwareRevisionEntity);

            getAnyDeviceVariableEntity(IsduIndex.FWUPD_PASSWORD.getValue())
                    .ifPresent(firmwareUpdateProfilePaneFactory::firmwarePasswordEntity);

            final FirmwareUpdateProfilePane pane = firmwareUpdateProfilePaneFactory.createInstance(hardwareKeyEntity, this::lookupIsduException);

            pane.isActiveProperty().bind(this.isActiveProperty().and(hasFirmwareUpdateProfileBinding)
                    .and(isOldIqLinkBinding.not()));
            // Boot-mode activity follows the same support and link conditions as normal activity.
            pane.isBmActiveProperty().bind(this.isBmActiveProperty().and(hasFirmwareUpdateProfileBinding)
                    .and(isOldIqLinkBinding.not()));
            pane.firmwareUpdateProperty().bind(this.firmwareUpdateProperty());
            // A firmware warning flag is shown while an update is running.
            pane.isRunningProperty().addListener(new FlagPropertyListener("i18n|gui.firmware.warning", true));

            final MenuItem reloadItem = new MenuItem(getString("gui.menu.tab.reload"), getIconLabel("\uf01e"));
            reloadItem.setOnAction(evt -> this.refresh());
            // Reload needs an attached firmware file and an active panel; refresh itself also
            // returns early when the panel is inactive.
            reloadItem.disableProperty().bind(this.firmwareUpdateProperty().isNull()
                    .or(this.isActiveProperty().not()));

            final MenuItem attachItem = new MenuItem(getString("gui.menu.tab.attach_firmware"), getIconLabel("\uf0c6"));
            attachItem.setOnAction(evt -> this.onAttachFirmware(evt));

            final TitledPane loadedPane = (TitledPane) pane.load();

            loadedPane.textProperty()
                    .bind(Bindings.concat(loadedPane.getText(), Bindings.when(isOldIqLinkBinding)
                            .then(" - ".concat(getString("gui.flag.outmode")))
                            .otherwise("")));

            loadedPane.setContextMenu(new ContextMenu(reloadItem, new SeparatorMenuItem(), attachItem));

            this.profilesPanes.put(Profile.FIRMWARE_UPDATE, loadedPane);

        }

        // A role pane is built only when both the process-data menu and that role's menu exist.
        for (final DeviceEntity.UserRole userRole : DeviceEntity.UserRole.values()) {

            if (getDeviceProcessDataMenu().isEmpty() || getDeviceUserRoleMenu(userRole).isEmpty()) {

                continue;

            }

            final UserRoleMenuPane pane = this.userRoleMenuPaneFactory.createInstance(isDeviceSupportBlockParameter(),
                    isDeviceSupportDataStorage(), getDeviceProcessDataMenu().get(), getDeviceUserRoleMenu(userRole).get(),
                    this::lookupIsduException);

            pane.isActiveProperty().bind(this.isActiveProperty());
            pane.isPdActiveProperty().bind(this.isPdActiveProperty());

            this.userRoleMenuPanes.put(userRole, (TitledPane) pane.load());

        }

        // Accordion order: profile panes, then the selected role panes, then the events pane last.
        // onSelectedUserRolesChanged depends on the events pane staying last.
        for (final TitledPane profilePane : this.profilesPanes.values()) {

            this.accordion.getPanes()
                    .addLast(profilePane);

        }

        Arrays.stream(getSettingsSelectedUserRoles())
                .filter(this.userRoleMenuPanes::containsKey)
                .map(this.userRoleMenuPanes::get)
                .forEach(p -> this.accordion.getPanes()
                        .addLast(p));

        // Later changes to the role selection add or remove role panes.
        settingsSelectedUserRolesProperty().addListener(this.weakSet(this::onSelectedUserRolesChanged));

        // The events pane receives the panel's own list, so events added later show up there.
        final DeviceEventsPane eventsPane = this.eventsPaneFactory.createInstance(this.lastEventsProperty.getValue(),
                this::localizeEventName);

        this.accordion.getPanes()
                .addLast((TitledPane) eventsPane.load());

        // The three steps are queued in order, after layout has given the table a width. A minimum
        // of 60 holds during the resize by minus a third of the table width (a width of 600 gives
        // minus 200), and the minimum is then relaxed to 10.
        Platform.runLater(() -> this.connectionPinColumn.setMinWidth(60.0));

        Platform.runLater(() -> this.connectionWiresView.resizeColumn(this.connectionPinColumn, -1.0 / 3.0 * this.connectionWiresView.getWidth()));

        Platform.runLater(() -> this.connectionPinColumn.setMinWidth(10.0));

    }

    /**
     * Pairs the wire number with its color for the pin cell.
     */
    private ObservableValue<Pair<Integer, VariantEntity.Wire.Color>> createConnectionPinValue(final TableColumn.CellDataFeatures<VariantEntity.Wire, Pair<Integer, VariantEntity.Wire.Color>> features) {

        return new SimpleObjectProperty<>(new Pair<>(features.getValue().getNumber(), features.getValue().getColor()));

    }

    /**
     * The function enum is mapped to a resource key by getKey and localized; the optional
     * description becomes the tooltip.
     */
    private ObservableValue<Pair<String, Optional<String>>> createConnectionPinFunctionValue(final TableColumn.CellDataFeatures<VariantEntity.Wire, Pair<String, Optional<String>>> features) {

        final String function = getString(getKey(features.getValue().getFunction()));
        final Optional<String> description = features.getValue().getDescription();

        return new SimpleObjectProperty<>(new Pair<>(function, description));

    }

    /**
     * Cells reset their text and graphic first, because cells are reused between items.
     */
    private ListCell<VariantEntity> createVariantEntityCell(final ListView<VariantEntity> listView) {

        return new ListCell<>() {

            @Override
            protected void updateItem(final VariantEntity item, final boolean empty) {

                super.updateItem(item, empty);

                setText(null);
                setGraphic(null);

                if (Objects.isNull(item)) {

                    return;

                }

                // A multi-line description is indented under the name: "a\r\nb" becomes "\n  a\n
                // b".
                final Optional<String> description = item.getDescription()
                        .map(d -> d.replaceAll("\r?\n", "\n  "))
                        .map("\n  "::concat);

                setText(VARIANT_ENTITY_CONV.toString(item).concat(description.orElse("")));

                // Uses the variant's logo when it can be read, and otherwise a fallback icon
                // label.
                setGraphic(item.getLogoPath().flatMap(DeviceEntityPanel.this::createImage)
                        .map(ImageView::new)
                        .map(Node.class::cast)
                        .orElse(getIconLabel("\uf1c5")));

            }

        };

    }

    /**
     * Resets the graphic, text and tooltip before each update, because table cells are reused
     * across rows.
     */
    private TableCell<VariantEntity.Wire, Pair<Integer, VariantEntity.Wire.Color>> createConnectionPinCell(final TableColumn<VariantEntity.Wire, Pair<Integer, VariantEntity.Wire.Color>> tableColumn) {

        return new TableCell<>() {

            @Override
            protected void updateItem(final Pair<Integer, VariantEntity.Wire.Color> item, final boolean empty) {

                super.updateItem(item, empty);

                setGraphic(null);
                setText("");
                setTooltip(null);

                if (Objects.isNull(item)) {

                    return;

                }

                // The text shows the pin or wire number, and the tooltip shows the localized color
                // name.
                setText(Integer.toString(item.getKey()));
                setTooltip(new Tooltip(i18n(item.getValue().getMessage())));

                final Circle wireColor = new Circle(8.0);
                wireColor.setEffect(new DropShadow());
                // Color.web parses the wire color's value string into the fill for the swatch
                // circle.
                wireColor.setFill(Color.web(item.getValue().getValue()));

                setGraphic(wireColor);

            }

        };

    }

    /**
     * Shows the localized function text, with the optional description as a tooltip; empty rows
     * clear both.
     */
    private TableCell<VariantEntity.Wire, Pair<String, Optional<String>>> createConnectionFunctionCell(final TableColumn<VariantEntity.Wire, Pair<String, Optional<String>>> tableColumn) {

        return new TableCell<>() {

            @Override
            protected void updateItem(final Pair<String, Optional<String>> item, final boolean empty) {

                super.updateItem(item, empty);

                if (Objects.isNull(item)) {

                    setText(null);
                    setTooltip(null);

                } else {

                    setText(item.getKey());
                    setTooltip(item.getValue()
                            .map(Tooltip::new)
                            .orElse(null));

                }

            }

        };

    }

    /**
     * Does nothing unless the panel is active. Otherwise every readable value is marked irrelevant
     * and queued for one fresh read.
     */
    public void refresh() {

        if (!isActiveProperty().get()) {

            return;

        }

        getDeviceVariableEntities(VariableEntity.Attributes.READABLE)
                .forEach(DataItem.Mixin::irrelevant);

        addIndexesToReadOnce(getDeviceIsduIndexes(VariableEntity.Attributes.READABLE));

    }

    /**
     * A change to true means the value was invalidated, so only a change to false, a completed
     * read, updates the display.
     */
    private void onSerialNumberRelevantChanged(final ObservableValue<? extends Boolean> o, final Boolean v, final Boolean n) {

        if (n) {

            return;

        }

        final VariableEntity variableEntity = getAnyDeviceVariableEntity(IsduIndex.SERIAL_NUMBER.getValue()).get();

        if (variableEntity.getAnyException().isEmpty() && !variableEntity.getValue()
                .isEmpty()) {

            // Only values of 11 to 15 characters become a portal link. For example, a 10-character
            // value stays a plain label, while a 12-character value becomes the hyperlink.
            if (variableEntity.getValue()
                    .length() < 11 || variableEntity.getValue()
                            .length() > 15) {

                this.serialNumberLabel.setText(variableEntity.getValue());

                this.serialNumberProperty.set("");

            } else {

                this.serialNumberProperty.set(variableEntity.getValue());

            }

        } else {

            // A read error or an empty value shows the "not present" text and hides the link.
            this.serialNumberLabel.setText(getString("gui.text.serial.unexist"));

            this.serialNumberProperty.set("");

        }

    }

    /**
     * The tooltip is reset on every change so that a past error's details do not linger.
     */
    private void onIdentityIrrelevantChanged(final ObservableValue<? extends Boolean> o, final Boolean v, final Boolean n) {

        this.variantError.setTooltip(null);

        // An invalidated product id clears the error, and the combo box then takes over through
        // its visibility binding.
        if (n) {

            this.variantErrorProperty.set("");

            return;

        }

        final VariableEntity variableEntity = getAnyDeviceVariableEntity(IsduIndex.PRODUCT_ID.getValue()).get();

        if (variableEntity.getAnyException()
                .isPresent()) {

            final Exception e = variableEntity.getAnyException().get();

            // The error text and a detailed tooltip both come from the exception.
            this.variantErrorProperty.set(formatGenericException(e));
            this.variantError.setTooltip(createTooltip(describeGenericException(e)));

            return;

        }

        final Optional<VariantEntity> variantEntity = getDeviceVariantEntity(variableEntity.getValue());

        if (variantEntity.isEmpty()) {

            // A product id with no matching variant shows an unknown-variant message that includes
            // the read value.
            this.variantErrorProperty.setValue(i18n(String.format("i18n|gui.unknown.variant|%s", variableEntity.getValue())));

            return;

        }

        // A matched variant becomes the current one, and the two-way link moves the combo box
        // selection to it.
        this.variantEntityProperty.set(variantEntity.get());
        this.variantErrorProperty.set("");

    }

    /**
     * A null variant blanks the image, name and description but leaves the connection view
     * untouched.
     */
    private void onVariantEntityPropertyChanged(final ObservableValue<? extends VariantEntity> o,
            final VariantEntity v,
            final VariantEntity n) {

        if (Objects.isNull(n)) {

            this.variantImageView.setImage(null);
            this.variantName.setText("");
            this.variantDescription.setText("");

            return;

        }

        this.variantImageView.setImage(n.getSymbolPath()
                .flatMap(this::createImage)
                .orElse(null));
        this.variantName.setText(VARIANT_ENTITY_CONV.toString(n));
        this.variantDescription.setText(n.getDescription()
                .orElse("-"));

        // A variant without a connection empties the wire table and the connection image.
        if (n.getConnection().isEmpty()) {

            this.connectionImageView.setImage(null);
            this.connectionDescription.setText("");
            this.connectionWiresView.setItems(FXCollections.emptyObservableList());

            return;

        }

        final VariantEntity.Connection connection = n.getConnection().get();

        this.connectionImageView.setImage(connection.getSymbolPath()
                .flatMap(this::createImage)
                .orElse(null));
        this.connectionDescription.setText(connection.getDescription()
                .orElse("-"));

        final boolean isConnectionCable = Objects.equals(connection.getType(), VariantEntity.Connection.Type.CABLE);

        // The first column's header reads wire for cable connections and pin otherwise.
        this.connectionPinColumn.setText(getString(isConnectionCable ? "gui.column.wire" : "gui.column.pin"));

        final ObservableList<VariantEntity.Wire> wiresItems = FXCollections.observableArrayList();

        connection.forEach(wiresItems::add);

        this.connectionWiresView.setItems(wiresItems);

        // The refresh redraws cells whose header or column context changed. Clearing the selection
        // is queued so that it runs after the table has processed the new items.
        this.connectionWiresView.refresh();

        Platform.runLater(() -> this.connectionWiresView.getSelectionModel().clearSelection());

    }

    /**
     * The previous alerts of this status element are removed first, so each element shows at most
     * one current alert. Undecodable bytes count as Event.EMPTY.
     */
    private void onDetailedStatusBytesChanged(final ObservableValue<? extends byte[]> o, final byte[] v, final byte[] n) {

        removeAlertsByKey(o);

        final Event event = Exceptions.ignore(() -> EVENT_DATATYPE.convert(n), Event.EMPTY);

        if (event.isEmpty() || !event.isDeviceSpecific()) {

            return;

        }

        // The alert text is the metadata name, plus the description on an indented second line
        // when one exists. Without metadata, an unknown-code message carrying the event code is
        // used.
        final Optional<String> metadataMessage = lookupDeviceEventMetadata(event.code()).map(a -> a.getValue().isPresent() ? a.getKey().concat("\n  ").concat(a.getValue().get()) : a.getKey());

        // Only ERROR and WARNING events raise alerts; every other type is ignored.
        switch(event.type()) {

        case ERROR   -> addAlert(new ErrorAlert  (o, true, metadataMessage.orElse(String.format("i18n|gui.unknown.error|%d", event.code()))));
        case WARNING -> addAlert(new WarningAlert(o, true, metadataMessage.orElse(String.format("i18n|gui.unknown.warning|%d", event.code()))));
        default -> {}

        }

    }

    /**
     * Reacts only to device-specific NOTIFICATION events; a null value means the event list is
     * empty.
     */
    private void onLastNotificationEventChanged(final ObservableValue<? extends Pair<Instant, Event>> o, final Pair<Instant, Event> v, final Pair<Instant, Event> n) {

        if (Objects.isNull(n)) {

            return;

        }

        final Event event = n.getValue();

        if (event.isEmpty() || !event.isDeviceSpecific()) {

            return;

        }

        if (!Objects.equals(n.getValue().type(), Event.Type.NOTIFICATION)) {

            return;

        }

        // Alerts keyed by the event are removed before the new notification, which is keyed by the
        // observable.
        removeAlertsByKey(event);

        // Builds the same name-plus-description text as for status events, falling back to an
        // unknown-notification message with the code.
        final Optional<String> metadataMessage = lookupDeviceEventMetadata(event.code()).map(a -> a.getValue().isPresent() ? a.getKey().concat("\n  ").concat(a.getValue().get()) : a.getKey());

        addAlert(new NotificationAlert(o, metadataMessage.orElse(String.format("i18n|gui.unknown.notification|%d", event.code()))));

    }

    /**
     * Roles that have no pane are ignored.
     */
    private void onSelectedUserRolesChanged(final SetChangeListener.Change<? extends DeviceEntity.UserRole> change) {

        if (change.wasRemoved()) {

            final TitledPane pane = this.userRoleMenuPanes.get(change.getElementRemoved());

            if (Objects.isNull(pane)) {

                return;

            }

            // If the removed pane is expanded, the first pane is expanded before the removal.
            if (Objects.equals(this.accordion.getExpandedPane(), pane)) {

                this.accordion.setExpandedPane(this.accordion.getPanes()
                        .getFirst());

            }

            this.accordion.getPanes().remove(pane);

        }

        if (change.wasAdded()) {

            final TitledPane pane = this.userRoleMenuPanes.get(change.getElementAdded());

            if (Objects.isNull(pane)) {

                return;

            }

            // Inserted just before the last pane so that the events pane stays at the end.
            this.accordion.getPanes()
                    .add(this.accordion.getPanes().size() - 1, pane);

        }

    }

    /**
     * Opens the description file through SystemUtils and the host services.
     */
    @FXML
    void onIoddClick(final ActionEvent evt) {

        SystemUtils.showDocument(this.path.toString(), this.hostServices::showDocument);

    }

    /**
     * Opens the vendor URL when the vendor entity has one; otherwise the click does nothing.
     */
    @FXML
    void onVendorClick(final ActionEvent evt) {

        getVendorEntity().getUrl()
                .ifPresent(this.hostServices::showDocument);

    }

    /**
     * With data storage enabled, a notification keyed "identity.switch.ds" is raised instead.
     * Otherwise the switch control inserted after the name box is revealed.
     */
    @FXML
    void onDeviceIdSwitch(final ActionEvent evt) {

        if (isDataChannelDsEnabled()) {

            this.addAlert(new NotificationAlert("identity.switch.ds", "i18n|gui.pane.identity.switch.ds"), true);

        } else {

            this.identityBox.getChildren().get(this.identityBox.getChildren().indexOf(this.deviceNameBox) + 1).setVisible(true);

        }

    }

    /**
     * Opens the support portal address for the current serial number.
     */
    @FXML
    void onSerialNumberClick(final ActionEvent evt) {

        if (Objects.isNull(this.serialNumberProperty.get())) {

            return;

        }

        this.hostServices.showDocument(getSupportPortalUrl(this.serialNumberProperty.get()));

    }

    /**
     * Writes the values of a parameter set into the local slots of the device
     * variables referenced by the given user role.
     *
     * @param userRole
     *            the user role whose variable references are considered
     * @param parameters
     *            the parameter set to load
     */
    public void loadProfile(final DeviceEntity.UserRole userRole, final DeviceParameters parameters) {

        // The references for the role are grouped by their root variable, so each variable is
        // converted once and then written subitem by subitem.
        final Map<VariableEntity, List<VariableEntityReference>> references = collectDeviceVariableEntityReferences(userRole, VariableEntityReference.Visitor.from(VariableEntityReference::isLocalSlotEmpty, false))
                .stream()
                .collect(Collectors.groupingBy(VariableEntityReference::getVariableRoot));

        final OctetsFormatter formatter = new OctetsFormatter();

        try {

            for (final VariableEntity variableEntity : references.keySet()) {

                // Variables missing from the parameter set are skipped.
                if (parameters.getValue(variableEntity.getId()).isEmpty()) {

                    continue;

                }

                // The formatter turns the stored text into bytes; a ConverterException aborts the
                // whole load through the catch below.
                final byte[] writeBytes = formatter.reconvert(parameters.getValue(variableEntity.getId()).get());

                // Values that already equal the variable's bytes need no write.
                if (Arrays.equals(writeBytes, variableEntity.getBytes())) {

                    continue;

                }

                // The new bytes go into a copy of the record item, so subitem values can be
                // compared and taken without changing the live item.
                final RecordItem variableDataItem = (RecordItem) variableEntity.getDataItem();
                final RecordItem writeDataItem = variableDataItem.takeCopy();

                writeDataItem.setBytes(writeBytes);

                for (final VariableEntityReference reference : references.get(variableEntity)) {

                    final ValueSlot slot = reference.getLocalSlot().get();

                    // Only the subitems whose bytes differ are written into their local slots.
                    if (Arrays.equals(variableDataItem.getSubitem(slot.getSubindex()).get().getBytes(), writeDataItem.getSubitem(slot.getSubindex()).get().getBytes())) {

                        continue;

                    }

                    slot.setBytes(writeDataItem.getSubitem(slot.getSubindex()).get().getBytes());

                }

            }

        } catch (final ConverterException e) {

            // Wrapped in a RuntimeException with a message key, so callers receive no checked
            // exception.
            throw new RuntimeException("i18n|gui.parameterset.profile", e);

        }

    }

    /**
     * Called from the firmware pane's attach menu item; the Factory implements it by invoking the
     * caller's consumer.
     */
    public abstract void onAttachFirmware(final ActionEvent evt);

    /**
     * Each call takes a service from the provider and starts it on the given path. On success its
     * result pair is passed to handleFirmware; failure is left to the running-state listener and
     * the service.
     */
    public void loadFirmware(final Path path) {

        final IolfwLoadingService iolfwLoadingService = this.iolfwLoadingServiceProvider.get();

        iolfwLoadingService.runningProperty().addListener(new RunningPropertyListener<>(iolfwLoadingService));

        iolfwLoadingService.setOnSucceeded(evt -> this.handleFirmware(path, iolfwLoadingService.getValue().getKey(), iolfwLoadingService.getValue().getValue()));

        iolfwLoadingService.restart(path);

    }

    /**
     * Alerts keyed "firmware.handle" are cleared first, so each new file replaces the previous
     * file's messages.
     */
    private void handleFirmware(final Path path, final FirmwareEntity firmwareEntity, final String... messages) {

        removeAlertsByKey("firmware.handle");

        // A vendor mismatch reports both vendor ids and leaves any earlier firmware in place.
        if (!Objects.equals(getVendorEntity(), firmwareEntity.getVendorEntity())) {

            this.addAlert(new ExceptionAlert("firmware.handle",
                    new RuntimeException(String.format("i18n|gui.firmware.vendor|%d|%d", firmwareEntity.getVendorId(), getVendorId()))));

            return;

        }

        // A file that needs a password is rejected when the device defines no password variable.
        if (firmwareEntity.isPasswordRequired() && getAnyDeviceVariableEntity(IsduIndex.FWUPD_PASSWORD.getValue()).isEmpty()) {

            this.addAlert(new ExceptionAlert("firmware.handle",
                    new RuntimeException("i18n|gui.firmware.password")));

            return;

        }

        // Publishing the pair feeds the boot-mode flag, the firmware pane and the reload item.
        this.firmwareUpdateWrapper.set(new Pair<>(path, firmwareEntity));

        // The firmware pane is expanded only if it was built in initialize.
        if (this.profilesPanes.containsKey(Profile.FIRMWARE_UPDATE)) {

            this.accordion.setExpandedPane(this.profilesPanes.get(Profile.FIRMWARE_UPDATE));

        }

        for (final String message : messages) {

            this.addAlert(new WarningAlert("firmware.handle", message));

        }

    }

    /**
     * An unreadable file yields empty, so callers fall back to placeholders or icons.
     */
    private Optional<Image> createImage(final Path path) {

        try (final InputStream input = new BufferedInputStream(Files.newInputStream(path))) {

            return Optional.of(new Image(input));

        } catch (final IOException e) {

            return Optional.empty();

        }

    }

    /**
     * The assertion only runs when assertions are enabled; the channel listener already filters to
     * DEVICE events. Returns this so that calls can be chained.
     */
    public DeviceEntityPanel addLastEvent(final Pair<Instant, Event> last) {

        assert last.getValue().source() == Event.Source.DEVICE;

        this.lastEventsProperty.add(last);

        return this;

    }

    public boolean hasLastEvent() {

        return !this.lastEventsProperty.isEmpty();

    }

    /**
     * Returns the most recent event, which is the last element of the list.
     */
    public Optional<Pair<Instant, Event>> getLastEvent() {

        if (!hasLastEvent()) {

            return Optional.empty();

        }

        return Optional.of(this.lastEventsProperty.getLast());

    }

    /**
     * Recomputed on every list change; it yields null while the list is empty.
     */
    public ObjectBinding<Pair<Instant, Event>> createLastEventBinding() {

        return Bindings.createObjectBinding(() -> getLastEvent().orElse(null), this.lastEventsProperty);

    }

    public ListProperty<Pair<Instant, Event>> lastEventsProperty() {

        return this.lastEventsProperty;

    }

    /**
     * Pairs the device's error name with its optional description, for the profile and role panes
     * to display.
     */
    @Override
    public Pair<String, Optional<String>> lookupIsduException(final IsduException exception) {

        return new Pair<>(lookupIsduExceptionName(exception), lookupIsduExceptionDescription(exception));

    }

    /**
     * Falls back to the "gui.isdu.unknown" resource when the device has no metadata for the error
     * code.
     */
    private String lookupIsduExceptionName(final IsduException exception) {

        return lookupDeviceIsduErrorMetadata(exception.getErrorCode())
                .map(Pair::getKey)
                .orElse(getResources().getString("gui.isdu.unknown"));

    }

    private Optional<String> lookupIsduExceptionDescription(final IsduException exception) {

        return lookupDeviceIsduErrorMetadata(exception.getErrorCode())
                .flatMap(Pair::getValue);

    }

    /**
     * Device event name for the events pane, falling back to the "gui.pane.events.unknown"
     * resource.
     */
    private String localizeEventName(final Event event) {

        return lookupDeviceEventMetadata(event.code())
                .map(Pair::getKey)
                .orElse(getResources().getString("gui.pane.events.unknown"));

    }

    private Tooltip getSupportPortalTooltip(final String serialNumber) {

        return new Tooltip(getSupportPortalUrl(serialNumber));

    }

    /**
     * Appends the serial number as the last path segment of a fixed address.
     */
    private String getSupportPortalUrl(final String serialNumber) {

        return String.format("https://support-portal.example/%s", serialNumber);

    }

    /**
     * The switch expression covers every Function constant with no default, so adding a constant
     * fails to compile until it is mapped here.
     */
    private String getKey(final VariantEntity.Wire.Function function) {

        return switch (function) {

        case NC      -> "gui.pane.identity.function.nc";
        case L_PLUS  -> "gui.pane.identity.function.lplus";
        case L_MINUS -> "gui.pane.identity.function.lminus";
        case P24     -> "gui.pane.identity.function.p24";
        case N24     -> "gui.pane.identity.function.n24";
        case OTHER   -> "gui.pane.identity.function.other";
        case C_Q     -> "gui.pane.identity.function.cq";

        };

    }

    /**
     * Renders the name followed by " (Id: x)"; for example, "Sensor" with id 3 gives "Sensor (Id:
     * 3)". A variant without a name renders as "-" with no id.
     */
    private static class VariantEntityConverter extends StringConverter<VariantEntity> {

        @Override
        public String toString(final VariantEntity variantEntity) {

            final String id = String.format(" (Id: %s)", variantEntity.getId());

            return variantEntity.getName()
                    .map(t -> t.concat(id))
                    .orElse("-");

        }

        @Override
        public VariantEntity fromString(final String string) {

            throw new UnsupportedOperationException();

        }

    }

}
