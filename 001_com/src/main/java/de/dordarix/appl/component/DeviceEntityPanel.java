/*
 * Shows one device description, loaded from the file at `path`, as a JavaFX panel and keeps it in
 * step with the live data channel. `initialize` registers listeners on the communication agent's
 * channel properties. While the panel is active they copy incoming process data, ISDU read/write
 * results, ISDU exceptions and device events into the device's variable and process-data entities.
 * Three boolean wrappers (active, boot-mode active, process-data active) are bound to the channel
 * state; their listeners schedule ISDU reads or clear stale values. The same method fills the
 * identity, vendor, variant and connection views and builds accordion panes for blob transfer,
 * firmware update, user-role menus and events. Detailed-status and notification events become
 * alerts. A firmware file loaded through a background service is stored in
 * `firmwareUpdateWrapper`, which the firmware pane binds to.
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
import de.dordarix.appl.domain.datatype.NumericDatatype;
import de.dordarix.appl.domain.format.NumericFormatter;
import de.dordarix.appl.domain.format.OctetsFormatter;
import de.dordarix.appl.domain.reference.VariableEntityReference;
import de.dordarix.appl.domain.util.Exceptions;
import de.dordarix.appl.domain.value.ValueConverter;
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
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.binding.ObjectExpression;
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
 * Abstract only because `onAttachFirmware` is left open. The private constructor means the one
 * concrete subclass is the anonymous class created in `Factory.createInstance`, which forwards
 * that action to a caller-supplied consumer.
 */
public abstract class DeviceEntityPanel extends AlertBasedComponent
        implements
        CommunicationAgent.Mixin,
        DeviceEntity.Mixin,
        IsduLookupMixin {

    /**
     * A single shared decoder that turns the raw bytes of the detailed-status variable into an
     * `Event` in `onDetailedStatusBytesChanged`.
     */
    private static final DiagnosisEventDatatype EVENT_DATATYPE = new DiagnosisEventDatatype();

    /**
     * Shared by the combo box, its list cells and the variant name label. Its `fromString` throws,
     * so the combo box must stay non-editable.
     */
    private static final StringConverter<VariantEntity> VARIANT_ENTITY_CONV = new VariantEntityConverter();

    /**
     * The constructor overwrites each of these injected fields with the matching field of the
     * `Factory`, so factory-built panels get the factory's instances.
     */
    @Inject
    CommunicationAgent communicationAgent;
    @Inject
    DeviceIdSwitchLocalControl.Factory deviceIdSwitchLocalControlFactory;
    @Inject
    Provider<IolfwLoadingService> iolfwLoadingServiceProvider;
    @Inject
    BlobTransferProfilePane.Factory blobTransferProfilePaneFactory;
    /**
     * Held as a provider and resolved only when the device supports the firmware update profile. A
     * fresh factory is fetched there because it is then configured with the revision and password
     * entities before `createInstance`.
     */
    @Inject
    Provider<FirmwareUpdateProfilePane.Factory> firmwareUpdateProfilePaneFactoryProvider;
    @Inject
    UserRoleMenuPane.Factory userRoleMenuPaneFactory;
    @Inject
    DeviceEventsPane.Factory eventsPaneFactory;

    /**
     * Populated when the FXML view is loaded. `initialize` reads all of these and removes or
     * rearranges some of them depending on the protocol version and custom variant.
     */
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

    /**
     * Location of the device description file. It is shown in the hyperlink and used as the base
     * directory for relative image paths in `createImage`.
     */
    private final Path path;
    private final DeviceEntity deviceEntity;
    /**
     * The variant currently displayed. It is kept in sync both ways with the combo box selection
     * and is also set from the product id read from the device.
     */
    private final ObjectProperty<VariantEntity> variantEntityProperty = new SimpleObjectProperty<>();
    /**
     * Serial number shown as a hyperlink. The empty string means no usable serial number, in which
     * case the plain label is shown instead.
     */
    private final StringProperty serialNumberProperty = new SimpleStringProperty("");
    /**
     * Text of a variant detection error. Several visibility bindings test it for emptiness, so the
     * empty string, not null, is used to mean no error.
     */
    private final StringProperty variantErrorProperty = new SimpleStringProperty("");
    /**
     * Bound in `initialize` to `isActive`. Its listener starts or stops the periodic and one-shot
     * ISDU reads.
     */
    private final ReadOnlyBooleanWrapper isActiveWrapper = new ReadOnlyBooleanWrapper();
    private final ReadOnlyBooleanWrapper isBmActiveWrapper = new ReadOnlyBooleanWrapper();
    private final ReadOnlyBooleanWrapper isPdActiveWrapper = new ReadOnlyBooleanWrapper();
    /**
     * Holds the firmware file path together with the parsed firmware entity. It stays null until
     * `handleFirmware` accepts a file, and `isBmActive` returns false while it is null.
     */
    private final ReadOnlyObjectWrapper<Pair<Path, FirmwareEntity>> firmwareUpdateWrapper = new ReadOnlyObjectWrapper<>();
    /**
     * Insertion-ordered so the accordion receives the blob transfer pane before the firmware
     * update pane, matching the order they are built in `initialize`.
     */
    private final Map<Profile, TitledPane> profilesPanes = new LinkedHashMap<>();
    /**
     * One pane per user role that has a menu. Only roles in the settings' selected set are
     * actually placed in the accordion.
     */
    private final Map<DeviceEntity.UserRole, TitledPane> userRoleMenuPanes = new LinkedHashMap<>();
    /**
     * Device events in arrival order. The last element feeds the binding that raises notification
     * alerts, and the same list is handed to the events pane.
     */
    private final ListProperty<Pair<Instant, Event>> lastEventsProperty = new SimpleListProperty<>(FXCollections.observableArrayList());

    /**
     * Dependencies come from the factory, and null path or entity fails immediately with a
     * NullPointerException. Each name in `notFoundIddFiles` becomes a warning alert keyed by the
     * path.
     */
    private DeviceEntityPanel(Factory factory, Path path, DeviceEntity deviceEntity, String... notFoundIddFiles) {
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
        for (String notFoundIddFile : notFoundIddFiles) {
            addAlert(new WarningAlert(path, notFoundIddFile));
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
     * True only when three things hold: the channel is OPERATED, device info is present, and that
     * info corresponds to this device entity. A channel that is operated with a different device
     * therefore leaves the panel inactive.
     */
    public boolean isActive() {
        return (Objects.equals(this.getDataChannelState(), DataChannel.State.OPERATED) && this.getDataChannelDeviceInfo().isPresent()) && this.isDeviceCorrespondTo(this.getDataChannelDeviceInfo().get());
    }

    public ReadOnlyBooleanProperty isActiveProperty() {
        return this.isActiveWrapper.getReadOnlyProperty();
    }

    /**
     * Boot-mode activity needs a loaded firmware. Without one it is false regardless of the
     * channel. Otherwise the channel must be in boot mode, and its device info must correspond to
     * the firmware entity, not the device entity.
     */
    public boolean isBmActive() {
        if (this.getFirmwareUpdateEntity().isEmpty()) {
            return false;
        }
        FirmwareEntity ent = (FirmwareEntity)this.getFirmwareUpdateEntity().get();
        return (this.isDataChannelBootModeActivated() && this.getDataChannelDeviceInfo().isPresent()) && ent.isCorrespondTo((DataChannel.DeviceInfo)this.getDataChannelDeviceInfo().get());
    }

    public ReadOnlyBooleanProperty isBmActiveProperty() {
        return this.isBmActiveWrapper.getReadOnlyProperty();
    }

    /**
     * Process data is considered valid only while active and while the reported device info is not
     * flagged with a check fault.
     */
    public boolean isPdActive() {
        return this.isActive() && this.getDataChannelDeviceInfo().isPresent() && ((DataChannel.DeviceInfo)this.getDataChannelDeviceInfo().get()).isNotCheckFault();
    }

    public ReadOnlyBooleanProperty isPdActiveProperty() {
        return this.isPdActiveWrapper.getReadOnlyProperty();
    }

    /**
     * Empty until a firmware pair has been stored by `handleFirmware`; otherwise the path half of
     * that pair.
     */
    public Optional<Path> getFirmwareUpdatePath() {
        return Optional.ofNullable((Pair)this.firmwareUpdateWrapper.get()).map(Pair::getKey);
    }

    /**
     * Empty until a firmware pair has been stored; otherwise its entity half. `isBmActive` depends
     * on this.
     */
    public Optional<FirmwareEntity> getFirmwareUpdateEntity() {
        return Optional.ofNullable((Pair)this.firmwareUpdateWrapper.get()).map(Pair::getValue);
    }

    public ReadOnlyObjectProperty<Pair<Path, FirmwareEntity>> firmwareUpdateProperty() {
        return this.firmwareUpdateWrapper.getReadOnlyProperty();
    }

    /**
     * Step order matters here. The wrapper listeners are registered before the wrappers are bound
     * further down, so if the channel is already operated with this device when the panel
     * initializes, the first evaluation to true fires those listeners and queues the initial
     * reads.
     */
    @Override
    protected void initialize(ResourceBundle resources) {
        // True while the channel is not DISCONNECTED and the connection info reports `oldIqLink`.
        // With no connection info the selected boolean is false. It disables the profile panes and
        // appends the out-mode suffix to their titles.
        BooleanExpression lostDataChannelBinding = ((BooleanExpression)this.dataChannelStateProperty().isNotEqualTo(DataChannel.State.DISCONNECTED)).and(Bindings.selectBoolean(this.dataChannelConnectionInfoProperty(), new String[]{"oldIqLink"}));
        // Each change carries a pair whose value is the raw output bytes. They are written to
        // every OUT process-data entity, but only while the panel is active, so data from another
        // device is never applied.
        this.dataChannelProcessDataOutProperty().addListener(this.weak((observable, oldValue, newValue) -> {
            if ((Boolean)this.isActiveProperty().get()) {
                this.getDeviceProcessDataEntities(ProcessDataEntity.Type.OUT).forEach((o) -> {
                    o.getValueSlot().setBytes((byte[])((Pair)newValue).getValue());
                });
            }

        }));
        // Same as the output listener but for input process data, feeding every IN process-data
        // entity.
        this.dataChannelProcessDataInProperty().addListener(this.weak((observable, oldValue, newValue) -> {
            if ((Boolean)this.isActiveProperty().get()) {
                this.getDeviceProcessDataEntities(ProcessDataEntity.Type.IN).forEach((o) -> {
                    o.getValueSlot().setBytes((byte[])((Pair)newValue).getValue());
                });
            }

        }));
        // Reacts to a completed ISDU write. The pair value is the written index, and an index with
        // no known variable is ignored.
        this.dataChannelLastWriteIsduIndexProperty().addListener(this.weak((observable, oldValue, newValue) -> {
            if ((Boolean)this.isActiveProperty().get()) {
                int index = (Integer)((Pair)newValue).getValue();
                Optional<VariableEntity> entity = this.getAnyDeviceVariableEntity(index);
                if (entity.isEmpty()) {
                    return;
                }

                VariableEntity variableEntity = (VariableEntity)entity.get();
                // A readable variable without MODIFIES_OTHER gets a single delayed re-read of its
                // own index. A write to a variable flagged MODIFIES_OTHER (or one not readable)
                // invalidates every readable variable and queues them all, since other values may
                // have changed.
                if (!variableEntity.hasAttributes(new VariableEntity.Attributes[]{VariableEntity.Attributes.MODIFIES_OTHER}) && variableEntity.hasAttributes(new VariableEntity.Attributes[]{VariableEntity.Attributes.READABLE})) {
                    if (this.isDataChannelDsEnabled() || variableEntity.hasAttributes(new VariableEntity.Attributes[]{VariableEntity.Attributes.READABLE})) {
                        // The re-read fires after 3000 ms and checks activity again at that
                        // moment, so a device disconnected during the pause is not queried.
                        PauseTransition pauseTransition = new PauseTransition(Duration.millis(3000.0));
                        pauseTransition.setOnFinished((e) -> {
                            if ((Boolean)this.isActiveProperty().get()) {
                                this.addIndexesToReadOnce(index);
                            }

                        });
                        pauseTransition.play();
                    }
                } else {
                    this.getDeviceVariableEntities(VariableEntity.Attributes.READABLE).forEach(DataItem.Mixin::irrelevant);
                    this.addIndexesToReadOnce(this.getDeviceIsduIndexes(VariableEntity.Attributes.READABLE));
                    return;
                }
            }

        }));
        // The pair value is itself a pair of index and bytes. All variables at that index receive
        // the bytes. This also applies in boot mode, where the firmware-related reads arrive.
        this.dataChannelLastReadWriteParameterProperty().addListener(this.weak((observable, oldValue, newValue) -> {
            if (!(Boolean)this.isActiveProperty().get() && !(Boolean)this.isBmActiveProperty().get()) {
                return;
            }

            int index = (Integer)((Pair)((Pair)newValue).getValue()).getKey();
            this.getDeviceVariableEntities(index).forEach((o) -> {
                o.getValueSlot().setBytes((byte[])((Pair)((Pair)newValue).getValue()).getValue());
            });
        }));
        // Stores the ISDU exception in every slot of the failed index, then retries the read of
        // that index after 3000 ms. The retry happens only if the panel is active at that time;
        // boot mode alone does not retry.
        this.dataChannelLastReadIsduExceptionProperty().addListener(this.weak((observable, oldValue, newValue) -> {
            if ((Boolean)this.isActiveProperty().get() || (Boolean)this.isBmActiveProperty().get()) {
                this.getDeviceVariableEntities((Integer)((Pair)((Pair)newValue).getValue()).getKey()).forEach((o) -> {
                    o.getValueSlot().setIsduException((IsduException)((Pair)((Pair)newValue).getValue()).getValue());
                });
                PauseTransition pauseTransition = new PauseTransition(Duration.millis(3000.0));
                pauseTransition.setOnFinished((e) -> {
                    if ((Boolean)this.isActiveProperty().get()) {
                        this.addIndexesToReadOnce(((Integer)((Pair)((Pair)newValue).getValue()).getKey()));
                    }

                });
                pauseTransition.play();
            }
        }));
        // Only device-specific events whose source is the device are recorded. This matches the
        // assertion in `addLastEvent`.
        this.dataChannelEventProperty().addListener(this.weak((observable, oldValue, newValue) -> {
            if ((Boolean)this.isActiveProperty().get() && ((Event)((Pair)newValue).getValue()).isDeviceSpecific() && ((Event)((Pair)newValue).getValue()).source().equals(Event.Source.DEVICE)) {
                this.addLastEvent((Pair)newValue);
            }
        }));
        // When the product-id variable changes between irrelevant and read, variant detection runs
        // in `onIdentityIrrelevantChanged`. Devices without that variable skip this.
        this.getAnyDeviceVariableEntity(IsduIndex.PRODUCT_ID.getValue()).ifPresent((o) -> {
            o.isIrrelevantProperty().addListener(((observable, oldValue, newValue) -> {
                this.onIdentityIrrelevantChanged(observable, oldValue, newValue);
            }));
        });
        this.variantEntityProperty.addListener((observable, oldValue, newValue) -> {
            this.onVariantEntityPropertyChanged(observable, oldValue, newValue);
        });
        // On activation, product id and serial number are queued first, then all readable indexes
        // once, then dynamic indexes for periodic reading. On deactivation every readable variable
        // is marked irrelevant so old values are not shown as current.
        this.isActiveWrapper.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                this.getAnyDeviceVariableEntity(IsduIndex.PRODUCT_ID.getValue()).map(VariableEntity::getIsduIndex).ifPresent((index) -> {
                    this.addIndexesToReadOnce(index);
                });
                this.getAnyDeviceVariableEntity(IsduIndex.SERIAL_NUMBER.getValue()).map(VariableEntity::getIsduIndex).ifPresent((index) -> {
                    this.addIndexesToReadOnce(index);
                });
                this.addIndexesToReadOnce(this.getDeviceIsduIndexes(VariableEntity.Attributes.READABLE));
                this.addIndexesToReadPeriodically(this.getDeviceIsduIndexes(VariableEntity.Attributes.DYNAMIC));
            } else {
                this.getDeviceVariableEntities(VariableEntity.Attributes.READABLE).forEach(DataItem.Mixin::irrelevant);
            }

        });
        // Entering boot mode queues only the firmware update key, firmware revision and hardware
        // revision, each if the device defines it. Leaving boot mode marks readable variables
        // irrelevant like deactivation does.
        this.isBmActiveWrapper.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                this.getAnyDeviceVariableEntity(IsduIndex.FWUPD_HWID_KEY.getValue()).map(VariableEntity::getIsduIndex).ifPresent((index) -> {
                    this.addIndexesToReadOnce(index);
                });
                this.getAnyDeviceVariableEntity(IsduIndex.FIRMWARE_REVISION.getValue()).map(VariableEntity::getIsduIndex).ifPresent((index) -> {
                    this.addIndexesToReadOnce(index);
                });
                this.getAnyDeviceVariableEntity(IsduIndex.HARDWARE_REVISION.getValue()).map(VariableEntity::getIsduIndex).ifPresent((index) -> {
                    this.addIndexesToReadOnce(index);
                });
            } else {
                this.getDeviceVariableEntities(VariableEntity.Attributes.READABLE).forEach(DataItem.Mixin::irrelevant);
            }

        });
        // Losing process-data validity clears both IN and OUT process-data entities. Gaining it
        // does nothing, since new bytes arrive through the process-data listeners.
        this.isPdActiveWrapper.addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                this.getDeviceProcessDataEntities(ProcessDataEntity.Type.IN).forEach(DataItem.Mixin::clear);
                this.getDeviceProcessDataEntities(ProcessDataEntity.Type.OUT).forEach(DataItem.Mixin::clear);
            }

        });
        // Each binding re-evaluates only when its listed observables change: here the channel
        // state alone, plus the firmware property for boot mode.
        this.isActiveWrapper.bind(Bindings.createBooleanBinding(this::isActive, new Observable[]{this.dataChannelStateProperty()}));
        this.isBmActiveWrapper.bind(Bindings.createBooleanBinding(this::isBmActive, new Observable[]{this.dataChannelStateProperty(), this.firmwareUpdateProperty()}));
        this.isPdActiveWrapper.bind(Bindings.createBooleanBinding(this::isPdActive, new Observable[]{this.dataChannelStateProperty()}));
        this.ioddHyperlink.setText(this.path.getFileName().toString());
        this.ioddHyperlink.setTooltip(new Tooltip(this.path.toString()));
        this.ioddCopyright.setText(this.getDeviceCopyright());
        // Shows version and release date separated by a slash, the date in ISO form
        // (year-month-day).
        this.ioddVersion.setText(String.format("%s / %s", this.getDeviceVersion(), this.getDeviceReleaseDate().format(DateTimeFormatter.ISO_DATE)));
        // A missing or unresolvable logo yields a null image, and the two bindings below then show
        // the placeholder instead of the image view.
        this.vendorImageView.setImage(this.getVendorLogoPath().flatMap(this::createImage).orElse(null));
        this.vendorImagePlaceholder.visibleProperty().bind(this.vendorImageView.imageProperty().isNull());
        this.vendorImageView.visibleProperty().bind(this.vendorImageView.imageProperty().isNotNull());
        this.vendorHyperlink.setText(this.getVendorName().orElse("-"));
        this.getVendorUrl().ifPresent((url) -> {
            this.vendorHyperlink.setTooltip(new Tooltip(url));
        });
        this.vendorId.setText(String.format("(Id: %d)", this.getVendorId()));
        this.getVendorDescription().ifPresent((v) -> {
            this.vendorDescription.setText(v);
        });
        this.deviceId.setText(String.format("(Id: %d)", this.getDeviceId()));
        this.deviceFamily.setText(this.getDeviceFamily().orElse("-"));
        this.deviceLabel.setText(this.getDeviceName().orElse("-"));
        // Legacy protocol devices get no id switch button. Otherwise the switch control's VBox is
        // inserted directly below the name box, a position `onDeviceIdSwitch` relies on when it
        // makes the control visible.
        if (this.deviceEntity.getProtocolVersion().isLegacy()) {
            this.deviceNameBox.getChildren().remove(this.deviceIdSwitchButtonBox);
        } else {
            DeviceIdSwitchLocalControl deviceIdSwitchLocalControl = this.deviceIdSwitchLocalControlFactory.createInstance(this.getVendorId(), this.getDeviceAdditionalIds());
            deviceIdSwitchLocalControl.isActiveProperty().bind(this.isActiveProperty());
            VBox vbox = (VBox)deviceIdSwitchLocalControl.load();
            this.identityBox.getChildren().add(this.identityBox.getChildren().indexOf(this.deviceNameBox) + 1, vbox);
            // The button is usable only while active and not in boot mode. It is hidden while the
            // control is shown, and becoming disabled hides the control again.
            this.deviceIdSwitchButton.disableProperty().bind(this.isActiveProperty().not().or(this.isDataChannelBootModeActivatedBinding()));
            this.deviceIdSwitchButton.visibleProperty().bind(vbox.visibleProperty().not());
            this.deviceIdSwitchButton.disableProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    vbox.setVisible(false);
                }

            });
            // When data storage is switched off, the notification raised by `onDeviceIdSwitch`
            // under the key "identity.switch.ds" is removed because it no longer applies.
            this.hold(this.isDataChannelDsEnabledBinding()).addListener((observable, oldValue, newValue) -> {
                if (!newValue) {
                    this.removeAlertsByKey("identity.switch.ds");
                }

            });
        }

        this.sioLabel.setText(this.getString(this.isDeviceSupportSioMode() ? "gui.text.supported.1" : "gui.text.supported.0"));
        this.rateLabel.setText(this.getDeviceBaudrate().map(Enum::toString).orElse("-"));
        // The minimum cycle time is divided by 1000 and shown in milliseconds. For example a
        // stored 2300 becomes 2.3 before the formatter and the " ms" suffix are applied.
        BigDecimal minCycleTime = BigDecimal.valueOf(this.getDeviceMinCycleTime()).divide(BigDecimal.valueOf(1000L), MathContext.DECIMAL64);
        this.minCycleTimeLabel.setText((String)Exceptions.uncheck(() -> NumericFormatter.getDecimalFormatter(1).format(minCycleTime).concat(" ms")));
        // The serial number row exists only for the CDSUTOOL custom variant, vendor id 333, and a
        // device that defines the serial number variable. In all other cases the row is removed
        // from the layout.
        if (this.isCustomVariant(CustomVariant.CDSUTOOL) && Objects.equals(this.getVendorId(), 333) && !this.getAnyDeviceVariableEntity(IsduIndex.SERIAL_NUMBER.getValue()).isEmpty()) {
            ((VariableEntity)this.getAnyDeviceVariableEntity(IsduIndex.SERIAL_NUMBER.getValue()).get()).isIrrelevantProperty().addListener(((observable, oldValue, newValue) -> {
                this.onSerialNumberRelevantChanged(observable, oldValue, newValue);
            }));
            // The label is shown while the serial number is empty. Otherwise the hyperlink shows
            // it, with a tooltip derived from the same value.
            this.serialNumberLabel.visibleProperty().bind(this.serialNumberProperty.isEmpty());
            this.serialNumberHyperlink.textProperty().bind(this.serialNumberProperty);
            this.serialNumberHyperlink.tooltipProperty().bind(Observables.convert(this.serialNumberProperty, this::getSupportPortalTooltip, new Tooltip()));
            this.serialNumberHyperlink.visibleProperty().bind(this.serialNumberProperty.isNotEmpty());
        } else {
            this.identityBox.getChildren().remove(this.serialNumberBox);
        }

        this.variantImagePlaceholder.visibleProperty().bind(this.variantImageView.imageProperty().isNull());
        this.variantImageView.visibleProperty().bind(this.variantImageView.imageProperty().isNotNull());
        // The combo box lists every variant of the device entity in its iteration order.
        this.deviceEntity.forEach((v) -> {
            this.variantComboBox.getItems().add(v);
        });
        // The two listeners mirror property and selection into each other. The loop ends because
        // setting an equal value fires no further change.
        this.variantEntityProperty.addListener((observable, oldValue, newValue) -> {
            this.variantComboBox.getSelectionModel().select(newValue);
        });
        this.variantComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            this.variantEntityProperty.set(newValue);
        });
        // Selecting the first variant sets `variantEntityProperty`, which runs
        // `onVariantEntityPropertyChanged` and fills the variant and connection views before any
        // device value is read.
        this.variantComboBox.getSelectionModel().selectFirst();
        this.variantComboBox.setConverter(VARIANT_ENTITY_CONV);
        this.variantComboBox.setCellFactory((view) -> {
            return this.createVariantEntityCell(view);
        });
        // Three layouts. With at most one variant, only the name is shown (unless there is an
        // error). Without a product-id variable the user chooses from the combo box. Otherwise the
        // combo box shows only while the product id is irrelevant, and the name takes its place
        // once the id has been read and no error is set.
        if (this.variantComboBox.getItems().size() <= 1) {
            this.variantComboBox.setVisible(false);
            this.variantName.visibleProperty().bind(this.variantErrorProperty.isEmpty());
        } else if (this.getAnyDeviceVariableEntity(IsduIndex.PRODUCT_ID.getValue()).isEmpty()) {
            this.variantComboBox.setVisible(true);
            this.variantName.setVisible(false);
        } else {
            VariableEntity deviceVariantIdEntity = (VariableEntity)this.getAnyDeviceVariableEntity(IsduIndex.PRODUCT_ID.getValue()).get();
            this.variantComboBox.visibleProperty().bind(deviceVariantIdEntity.isIrrelevantProperty());
            this.variantName.visibleProperty().bind(deviceVariantIdEntity.isIrrelevantProperty().not().and(this.variantErrorProperty.isEmpty()));
        }

        this.variantError.textProperty().bind(this.variantErrorProperty);
        this.variantError.visibleProperty().bind(this.variantErrorProperty.isNotEmpty());
        this.variantDescription.visibleProperty().bind(this.variantErrorProperty.isEmpty());
        // Legacy devices have no connection section. The separator spans three rows, the
        // connection nodes are moved to row 2 and hidden, and the wire table is shrunk to zero
        // size.
        if (this.deviceEntity.getProtocolVersion().isLegacy()) {
            GridPane.setRowSpan(this.separator, 3);
            GridPane.setRowIndex(this.connectionPane, 2);
            GridPane.setRowIndex(this.connectionBox, 2);
            this.connectionWiresView.setMaxWidth((double)0.0F);
            this.connectionWiresView.setMaxHeight((double)0.0F);
            this.connectionPane.setVisible(false);
            this.connectionBox.setVisible(false);
        } else {
            this.connectionImagePlaceholder.visibleProperty().bind(this.connectionImageView.imageProperty().isNull());
            this.connectionImageView.visibleProperty().bind(this.connectionImageView.imageProperty().isNotNull());
        }

        // Leaving the wire table clears its selection, so no row stays highlighted, and the
        // function cell text bound to row selection changes with it.
        this.connectionWiresView.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                this.connectionWiresView.getSelectionModel().clearSelection();
            }

        });
        this.connectionPinColumn.setReorderable(false);
        this.connectionPinColumn.setCellValueFactory((features) -> {
            return this.createConnectionPinValue(features);
        });
        this.connectionPinColumn.setCellFactory((column) -> {
            return this.createConnectionPinCell(column);
        });
        this.connectionFunctionColumn.setReorderable(false);
        this.connectionFunctionColumn.setCellValueFactory((features) -> {
            return this.createConnectionPinFunctionValue(features);
        });
        this.connectionFunctionColumn.setCellFactory((column) -> {
            return this.createConnectionFunctionCell(column);
        });
        // Only for devices with the diagnosis profile and a detailed-status variable. Each entity
        // iterated from that variable gets its own bytes binding and alert key.
        if (this.isDeviceSupportProfile(Profile.DIAGNOSIS_FUNCTION_CLASS) && this.getAnyDeviceVariableEntity(IsduIndex.DETAILED_STATUS.getValue()).isPresent()) {
            for(VariableEntity detailedStatusEntity : (VariableEntity)this.getAnyDeviceVariableEntity(IsduIndex.DETAILED_STATUS.getValue()).get()) {
                // Bytes pass through only while active. Otherwise the binding yields an empty
                // array, which removes that entry's alerts and decodes to no event.
                ObjectExpression<byte[]> detailedStatusBytesBinding = this.hold(Observables.convert(this.isActiveProperty(), detailedStatusEntity.bytesProperty(), (active, bytes) -> active ? bytes : new byte[0], new byte[0]));
                detailedStatusBytesBinding.addListener((observable, oldValue, newValue) -> {
                    this.onDetailedStatusBytesChanged(observable, oldValue, newValue);
                });
            }
        }

        // Recomputed on every change to the event list. Its value is the newest entry or null for
        // an empty list.
        ObjectBinding<Pair<Instant, Event>> lastEventBinding = this.hold(this.createLastEventBinding());
        lastEventBinding.addListener((observable, oldValue, newValue) -> {
            this.onLastNotificationEventChanged(observable, oldValue, newValue);
        });
        // The blob pane is built only when the device supports blob transfer and its blob id
        // variable has a numeric datatype, which the pane needs.
        if (this.isDeviceSupportBlobTransferProfile() && (Boolean)this.getAnyDeviceVariableEntity(IsduIndex.BLOB_ID.getValue()).map(ValueConverter.Mixin::hasNumericDatatype).orElse(false)) {
            VariableEntity blobIdEntity = (VariableEntity)this.getAnyDeviceVariableEntity(IsduIndex.BLOB_ID.getValue()).get();
            BooleanExpression profileSupportDeviceInfoBinding = Bindings.selectBoolean(this.dataChannelDeviceInfoProperty(), new String[]{"supportBlobProfile"});
            ((BooleanBinding)this.hold(this.isActiveProperty().and(profileSupportDeviceInfoBinding.not()))).addListener(new AlertBasedComponent.FlagPropertyListener("i18n|gui.pane.blob.pid", true));
            BlobTransferProfilePane blobTransferProfilePane = this.blobTransferProfilePaneFactory.createInstance((NumericDatatype)blobIdEntity.getNumericDatatype().get(), this::lookupIsduException);
            // The pane works only while active, supported by the device info, and not in the out
            // mode described by `lostDataChannelBinding`.
            blobTransferProfilePane.isActiveProperty().bind(this.isActiveProperty().and(profileSupportDeviceInfoBinding).and(lostDataChannelBinding.not()));
            TitledPane blobTitledPane = (TitledPane)blobTransferProfilePane.load();
            blobTitledPane.textProperty().bind(Bindings.concat(new Object[]{blobTitledPane.getText(), Bindings.when(lostDataChannelBinding).then(" - ".concat(this.getString("gui.flag.outmode"))).otherwise("")}));
            this.profilesPanes.put(Profile.BLOB_TRANSFER, blobTitledPane);
        }

        // The firmware pane requires the firmware update profile and the firmware update key
        // variable. The optional revision and password variables are passed to the factory when
        // present.
        if (this.isDeviceSupportFirmwareUpdateProfile() && this.getAnyDeviceVariableEntity(IsduIndex.FWUPD_HWID_KEY.getValue()).isPresent()) {
            VariableEntity fwupIdKeyEntity = (VariableEntity)this.getAnyDeviceVariableEntity(IsduIndex.FWUPD_HWID_KEY.getValue()).get();
            BooleanExpression firmwareUpdateSupportDeviceInfoBinding = Bindings.selectBoolean(this.dataChannelDeviceInfoProperty(), new String[]{"supportFirmwareUpdateProfile"});
            ((BooleanBinding)this.hold(this.isActiveProperty().and(firmwareUpdateSupportDeviceInfoBinding.not()))).addListener(new AlertBasedComponent.FlagPropertyListener("i18n|gui.pane.fwupdate.pid", true));
            FirmwareUpdateProfilePane.Factory firmwareUpdateProfilePaneFactory = (FirmwareUpdateProfilePane.Factory)this.firmwareUpdateProfilePaneFactoryProvider.get();
            this.getAnyDeviceVariableEntity(IsduIndex.HARDWARE_REVISION.getValue()).ifPresent(firmwareUpdateProfilePaneFactory::hardwareRevisionEntity);
            this.getAnyDeviceVariableEntity(IsduIndex.FIRMWARE_REVISION.getValue()).ifPresent(firmwareUpdateProfilePaneFactory::firmwareRevisionEntity);
            this.getAnyDeviceVariableEntity(IsduIndex.FWUPD_PASSWORD.getValue()).ifPresent(firmwareUpdateProfilePaneFactory::firmwarePasswordEntity);
            FirmwareUpdateProfilePane firmwareUpdateProfilePane = firmwareUpdateProfilePaneFactory.createInstance(fwupIdKeyEntity, this::lookupIsduException);
            firmwareUpdateProfilePane.isActiveProperty().bind(this.isActiveProperty().and(firmwareUpdateSupportDeviceInfoBinding).and(lostDataChannelBinding.not()));
            firmwareUpdateProfilePane.isBmActiveProperty().bind(this.isBmActiveProperty().and(firmwareUpdateSupportDeviceInfoBinding).and(lostDataChannelBinding.not()));
            firmwareUpdateProfilePane.firmwareUpdateProperty().bind(this.firmwareUpdateProperty());
            // Flags a warning while an update is running in the firmware pane.
            firmwareUpdateProfilePane.isRunningProperty().addListener(new AlertBasedComponent.FlagPropertyListener("i18n|gui.firmware.warning", true));
            MenuItem refreshMenuItem = new MenuItem(this.getString("gui.menu.tab.reload"), this.getIconLabel("\uf01e"));
            refreshMenuItem.setOnAction((e) -> {
                this.refresh();
            });
            // Reloading needs both a loaded firmware and an active panel.
            refreshMenuItem.disableProperty().bind(this.firmwareUpdateProperty().isNull().or(this.isActiveProperty().not()));
            MenuItem attachFirmwareMenuItem = new MenuItem(this.getString("gui.menu.tab.attach_firmware"), this.getIconLabel("\uf0c6"));
            attachFirmwareMenuItem.setOnAction(this::onAttachFirmware);
            TitledPane firmwareTitledPane = (TitledPane)firmwareUpdateProfilePane.load();
            firmwareTitledPane.textProperty().bind(Bindings.concat(new Object[]{firmwareTitledPane.getText(), Bindings.when(lostDataChannelBinding).then(" - ".concat(this.getString("gui.flag.outmode"))).otherwise("")}));
            firmwareTitledPane.setContextMenu(new ContextMenu(new MenuItem[]{refreshMenuItem, new SeparatorMenuItem(), attachFirmwareMenuItem}));
            this.profilesPanes.put(Profile.FIRMWARE_UPDATE, firmwareTitledPane);
        }

        // A role gets a pane only if the device has a process-data menu and a menu for that role.
        // Roles missing either are absent from `userRoleMenuPanes`.
        for(DeviceEntity.UserRole userRole : DeviceEntity.UserRole.values()) {
            if (!this.getDeviceProcessDataMenu().isEmpty() && !this.getDeviceUserRoleMenu(userRole).isEmpty()) {
                UserRoleMenuPane pane = this.userRoleMenuPaneFactory.createInstance(this.isDeviceSupportBlockParameter(), this.isDeviceSupportDataStorage(), this.getDeviceProcessDataMenu().get(), this.getDeviceUserRoleMenu(userRole).get(), this::lookupIsduException);
                pane.isActiveProperty().bind(this.isActiveProperty());
                pane.isPdActiveProperty().bind(this.isPdActiveProperty());
                this.userRoleMenuPanes.put(userRole, (TitledPane)pane.load());
            }
        }

        // Profile panes come first, then the selected user-role panes in settings order, and the
        // events pane last. `onSelectedUserRolesChanged` depends on that last position.
        for(TitledPane titledPane : this.profilesPanes.values()) {
            this.accordion.getPanes().addLast(titledPane);
        }

        Arrays.stream(this.getSettingsSelectedUserRoles()).filter(this.userRoleMenuPanes::containsKey).map(this.userRoleMenuPanes::get).forEach((pane) -> {
            this.accordion.getPanes().addLast(pane);
        });
        this.settingsSelectedUserRolesProperty().addListener(this.weakSet((change) -> {
            this.onSelectedUserRolesChanged(change);
        }));
        DeviceEventsPane deviceEventsPane = this.eventsPaneFactory.createInstance(this.lastEventsProperty.getValue(), this::localizeEventName);
        this.accordion.getPanes().addLast((TitledPane)deviceEventsPane.load());
        // Three queued layout steps: the minimum width is raised to 60, then the pin column is
        // shrunk by a third of the table width (a 300-pixel table gives −100), then the minimum is
        // lowered to 10 so it can be resized freely later.
        Platform.runLater(() -> {
            this.connectionPinColumn.setMinWidth((double)60.0F);
        });
        Platform.runLater(() -> {
            this.connectionWiresView.resizeColumn(this.connectionPinColumn, -0.3333333333333333 * this.connectionWiresView.getWidth());
        });
        Platform.runLater(() -> {
            this.connectionPinColumn.setMinWidth((double)10.0F);
        });
    }

    /**
     * Pairs the wire number with its color for the pin cell.
     */
    private ObservableValue<Pair<Integer, VariantEntity.Wire.Color>> createConnectionPinValue(TableColumn.CellDataFeatures<VariantEntity.Wire, Pair<Integer, VariantEntity.Wire.Color>> features) {
        return new SimpleObjectProperty<>(new Pair(((VariantEntity.Wire)features.getValue()).getNumber(), ((VariantEntity.Wire)features.getValue()).getColor()));
    }

    /**
     * The function name is localized through the key from `getKey`. The optional description goes
     * along for the tooltip and the selected-row text.
     */
    private ObservableValue<Pair<String, Optional<String>>> createConnectionPinFunctionValue(TableColumn.CellDataFeatures<VariantEntity.Wire, Pair<String, Optional<String>>> features) {
        String functionText = this.getString(this.getKey(((VariantEntity.Wire)features.getValue()).getFunction()));
        Optional<String> description = ((VariantEntity.Wire)features.getValue()).getDescription();
        return new SimpleObjectProperty(new Pair(functionText, description));
    }

    /**
     * Each entry shows the converter text, then the description on following lines indented by two
     * spaces. For example "A\nB" becomes "Name (Id: 5)\n  A\n  B". The graphic is the variant
     * logo, or an icon label when there is none or it cannot be found.
     */
    private ListCell<VariantEntity> createVariantEntityCell(ListView<VariantEntity> view) {
        return new ListCell<VariantEntity>() {
            @Override
            protected void updateItem(VariantEntity entity, boolean empty) {
                super.updateItem(entity, empty);
                this.setText((String)null);
                this.setGraphic((Node)null);
                if (Objects.isNull(entity)) {
                    return;
                }

                Optional<String> description = entity.getDescription().map((s) -> {
                    return s.replaceAll("\r?\n", "\n  ");
                }).map((s) -> {
                    return "\n  ".concat(s);
                });
                this.setText(DeviceEntityPanel.VARIANT_ENTITY_CONV.toString(entity).concat((String)description.orElse("")));
                this.setGraphic((Node)entity.getLogoPath().flatMap(DeviceEntityPanel.this::createImage).map(ImageView::new).map(Node.class::cast).orElse(DeviceEntityPanel.this.getIconLabel("\uf1c5")));
            }
        };
    }

    /**
     * Shows the wire number as text and a radius-8 circle filled with the color's web value, with
     * the localized color name as tooltip. Empty cells are reset to no graphic and empty text.
     */
    private TableCell<VariantEntity.Wire, Pair<Integer, VariantEntity.Wire.Color>> createConnectionPinCell(TableColumn<VariantEntity.Wire, Pair<Integer, VariantEntity.Wire.Color>> column) {
        return new TableCell<VariantEntity.Wire, Pair<Integer, VariantEntity.Wire.Color>>() {
            @Override
            protected void updateItem(Pair<Integer, VariantEntity.Wire.Color> item, boolean empty) {
                super.updateItem(item, empty);
                this.setGraphic((Node)null);
                this.setText("");
                if (Objects.isNull(item)) {
                    return;
                }

                this.setText(Integer.toString((Integer)item.getKey()));
                this.setTooltip(new Tooltip(DeviceEntityPanel.this.i18n(((VariantEntity.Wire.Color)item.getValue()).getMessage())));
                Circle circle = new Circle((double)8.0F);
                circle.setEffect(new DropShadow());
                circle.setFill(Color.web(((VariantEntity.Wire.Color)item.getValue()).getValue()));
                this.setGraphic(circle);
            }
        };
    }

    /**
     * The text is bound only when the cell has a table row. It comes from
     * `Observables.selectable`, given the row's selected state, the pair and the separators " »"
     * and "\n  ". Empty cells unbind first, since a bound text property cannot be set.
     */
    private TableCell<VariantEntity.Wire, Pair<String, Optional<String>>> createConnectionFunctionCell(TableColumn<VariantEntity.Wire, Pair<String, Optional<String>>> column) {
        return new TableCell<VariantEntity.Wire, Pair<String, Optional<String>>>() {
            @Override
            protected void updateItem(Pair<String, Optional<String>> item, boolean empty) {
                super.updateItem(item, empty);
                if (Objects.isNull(item)) {
                    this.textProperty().unbind();
                    this.setText((String)null);
                } else if (Objects.isNull(this.getTableRow())) {
                    this.setText((String)item.getKey());
                } else {
                    this.textProperty().bind(Observables.selectable(this.getTableRow().selectedProperty(), item, " \u00bb", "\n  "));
                    this.setTooltip(item.getValue().map(Tooltip::new).orElse(null));
                }
            }
        };
    }

    /**
     * Does nothing unless active. Otherwise every readable variable is marked irrelevant and all
     * readable indexes are queued once, the same as after a write that modifies other variables.
     */
    public void refresh() {
        if (!this.isActiveProperty().get()) {
            return;
        }

        this.getDeviceVariableEntities(VariableEntity.Attributes.READABLE).forEach(DataItem.Mixin::irrelevant);
        this.addIndexesToReadOnce(this.getDeviceIsduIndexes(VariableEntity.Attributes.READABLE));
    }

    /**
     * Runs when the serial number variable's irrelevant flag changes, and acts only when it turns
     * relevant. A read error or empty value shows the "unexist" text. Values of 11 to 15
     * characters become the hyperlink. Any other length is shown as plain label text; a
     * 12-character value links, an 8-character one does not.
     */
    private void onSerialNumberRelevantChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        if (newValue) {
            return;
        }

        VariableEntity serialNumberEntity = (VariableEntity)this.getAnyDeviceVariableEntity(IsduIndex.SERIAL_NUMBER.getValue()).get();
        if (serialNumberEntity.getAnyException().isPresent() || serialNumberEntity.getValue().isEmpty()) {
            this.serialNumberLabel.setText(this.getString("gui.text.serial.unexist"));
            this.serialNumberProperty.set("");
        } else if (serialNumberEntity.getValue().length() >= 11 && serialNumberEntity.getValue().length() <= 15) {
            this.serialNumberProperty.set(serialNumberEntity.getValue());
        } else {
            this.serialNumberLabel.setText(serialNumberEntity.getValue());
            this.serialNumberProperty.set("");
        }

    }

    /**
     * Becoming irrelevant clears the error. Once the product id has been read, an exception is
     * shown as the variant error. An id with no matching variant shows the unknown-variant message
     * with that id. A known id selects the variant and clears the error.
     */
    private void onIdentityIrrelevantChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        if (newValue) {
            this.variantErrorProperty.set("");
        } else {
            VariableEntity deviceVariantIdEntity = (VariableEntity)this.getAnyDeviceVariableEntity(IsduIndex.PRODUCT_ID.getValue()).get();
            if (deviceVariantIdEntity.getAnyException().isPresent()) {
                Exception exception = (Exception)deviceVariantIdEntity.getAnyException().get();
                this.variantErrorProperty.set(DeviceEntityPanel.this.formatSelectedGenericException(exception));
            } else {
                Optional<VariantEntity> variantEntity = this.getDeviceVariantEntity(deviceVariantIdEntity.getValue());
                if (variantEntity.isEmpty()) {
                    this.variantErrorProperty.setValue(this.i18n(String.format("i18n|gui.unknown.variant|%s", deviceVariantIdEntity.getValue())));
                } else {
                    this.variantEntityProperty.set((VariantEntity)variantEntity.get());
                    this.variantErrorProperty.set("");
                }
            }
        }
    }

    /**
     * For a non-null variant, the image, name and description are updated, and the connection
     * views are either emptied or filled from the variant's connection.
     */
    private void onVariantEntityPropertyChanged(ObservableValue<? extends VariantEntity> observable, VariantEntity oldValue, VariantEntity newValue) {
        if (Objects.isNull(newValue)) {
            this.variantImageView.setImage((Image)null);
            this.variantName.setText("");
            this.variantDescription.setText("");
        } else {
            this.variantImageView.setImage((Image)newValue.getSymbolPath().flatMap(this::createImage).orElse(null));
            this.variantName.setText(VARIANT_ENTITY_CONV.toString(newValue));
            this.variantDescription.setText((String)newValue.getDescription().orElse("-"));
            if (newValue.getConnection().isEmpty()) {
                this.connectionImageView.setImage((Image)null);
                this.connectionDescription.setText("");
                this.connectionWiresView.setItems(FXCollections.emptyObservableList());
            } else {
                VariantEntity.Connection connection = (VariantEntity.Connection)newValue.getConnection().get();
                this.connectionImageView.setImage((Image)connection.getSymbolPath().flatMap(this::createImage).orElse(null));
                this.connectionDescription.setText((String)connection.getDescription().orElse("-"));
                // Cable connections label the column as wires, any other type as pins.
                this.connectionPinColumn.setText(this.getString(Objects.equals(connection.getType(), VariantEntity.Connection.Type.CABLE) ? "gui.column.wire" : "gui.column.pin"));
                ObservableList<VariantEntity.Wire> items = FXCollections.observableArrayList();
                connection.forEach(items::add);
                this.connectionWiresView.setItems(items);
                // The table is refreshed after the new items are set, and the selection is cleared
                // on a later pulse so the freshly filled table starts without a highlighted row.
                this.connectionWiresView.refresh();
                Platform.runLater(() -> {
                    this.connectionWiresView.getSelectionModel().clearSelection();
                });
            }

        }
    }

    /**
     * Alerts keyed by this observable are cleared first, so only the newest status is shown.
     * Undecodable bytes become `Event.EMPTY` and raise nothing.
     */
    private void onDetailedStatusBytesChanged(ObservableValue<? extends byte[]> observable, byte[] oldValue, byte[] newValue) {
        this.removeAlertsByKey(observable);
        Event event = (Event)Exceptions.ignore(() -> {
            return (Event)EVENT_DATATYPE.convert(newValue);
        }, Event.EMPTY);
        if (!event.isEmpty() && event.isDeviceSpecific()) {
            // The message is the event name, followed by the description on an indented line when
            // present. Without metadata an unknown-error or unknown-warning text with the code is
            // used.
            Optional<String> message = this.lookupDeviceEventMetadata(event.code()).map((pair) -> ((Optional)pair.getValue()).isPresent() ? ((String)pair.getKey()).concat("\n  ").concat((String)((Optional)pair.getValue()).get()) : (String)pair.getKey());
            // Only ERROR and WARNING types produce an alert here. Notifications arrive through the
            // event list instead.
            switch (event.type()) {
                case ERROR -> this.addAlert(new ErrorAlert(observable, true, (String)message.orElse(String.format("i18n|gui.unknown.error|%d", event.code()))));
                case WARNING -> this.addAlert(new WarningAlert(observable, true, (String)message.orElse(String.format("i18n|gui.unknown.warning|%d", event.code()))));
                default -> {
                    return;
                }
            }
        }
    }

    /**
     * Only non-empty, device-specific events of type NOTIFICATION produce an alert. Earlier alerts
     * keyed by that event are removed before the new one is added.
     */
    private void onLastNotificationEventChanged(ObservableValue<? extends Pair<Instant, Event>> observable, Pair<Instant, Event> oldValue, Pair<Instant, Event> newValue) {
        if (Objects.isNull(newValue)) {
            return;
        }

        Event event=newValue.getValue();

        if (event.isEmpty() || !event.isDeviceSpecific()) {
            return;
        }

        if (!Objects.equals(newValue.getValue().type(), Event.Type.NOTIFICATION)) {
            return;
        }
        this.removeAlertsByKey(event);

        Optional<String> message = this.lookupDeviceEventMetadata(event.code()).map((pair) -> pair.getValue().isPresent() ? pair.getKey().concat("\n  ").concat(pair.getValue().get()) : pair.getKey());
        this.addAlert(new NotificationAlert(observable, (String) message.orElse(String.format("i18n|gui.unknown.notification|%d", event.code()))));
    }

    /**
     * A removed role's pane leaves the accordion, and if it was expanded, the first pane is
     * expanded instead. An added role's pane is inserted just before the last pane, which is the
     * events pane. Roles without a pane are ignored.
     */
    private void onSelectedUserRolesChanged(SetChangeListener.Change<? extends DeviceEntity.UserRole> change) {
        TitledPane pane;
        if (change.wasRemoved()) {
            pane = (TitledPane)this.userRoleMenuPanes.get(change.getElementRemoved());
            if (Objects.isNull(pane)) {
                return;
            }

            if (Objects.equals(this.accordion.getExpandedPane(), pane)) {
                this.accordion.setExpandedPane((TitledPane)this.accordion.getPanes().getFirst());
            }

            this.accordion.getPanes().remove(pane);
        }

        if (change.wasAdded()) {
            pane = (TitledPane)this.userRoleMenuPanes.get(change.getElementAdded());
            if (Objects.isNull(pane)) {
                return;
            }

            this.accordion.getPanes().add(this.accordion.getPanes().size() - 1, pane);
        }

    }

    /**
     * Opens the description file itself through the host services.
     */
    @FXML
    void onIoddClick(ActionEvent event) {
        SystemUtils.showDocument(this.path.toString(), this.hostServices::showDocument);
    }

    @FXML
    void onVendorClick(ActionEvent event) {
        this.getVendorEntity().getUrl().ifPresent(this.hostServices::showDocument);
    }

    /**
     * With data storage enabled, a notification is raised instead of showing the switch control.
     * Otherwise the node directly below the name box, which is the control inserted in
     * `initialize`, is made visible.
     */
    @FXML
    void onDeviceIdSwitch(ActionEvent event) {
        if (this.isDataChannelDsEnabled()) {
            this.addAlert(new NotificationAlert("identity.switch.ds", "i18n|gui.pane.identity.switch.ds"), true);
        } else {
            ((Node)this.identityBox.getChildren().get(this.identityBox.getChildren().indexOf(this.deviceNameBox) + 1)).setVisible(true);
        }

    }

    /**
     * Opens the support page built from the current serial number.
     */
    @FXML
    void onSerialNumberClick(ActionEvent event) {
        if (!Objects.isNull(this.serialNumberProperty.get())) {
            this.hostServices.showDocument(this.getSupportPortalUrl((String)this.serialNumberProperty.get()));
        }

    }

    /**
     * Applies stored parameter values for one user role. References are collected with a visitor
     * built from `isLocalSlotEmpty` and then grouped by their variable root.
     */
    public void loadProfile(DeviceEntity.UserRole userRole, DeviceParameters deviceParameters) {
        Map<VariableEntity, List<VariableEntityReference>> entityReferences = (Map)this.collectDeviceVariableEntityReferences(userRole, VariableEntityReference.Visitor.from((reference) -> {
            return ((VariableEntityReference)reference).isLocalSlotEmpty();
        }, false)).stream().collect(Collectors.groupingBy(VariableEntity.Mixin::getVariableRoot));
        OctetsFormatter parameterFormatter = new OctetsFormatter();

        try {
            for (VariableEntity variableRootEntity : entityReferences.keySet()) {
                // Roots with no stored value are skipped, as are roots whose stored bytes equal
                // the current bytes.
                if (deviceParameters.getValue(variableRootEntity.getId()).isEmpty()) {
                    continue;
                }

                byte[] variableRootBytes = parameterFormatter.reconvert((String)deviceParameters.getValue(variableRootEntity.getId()).get());
                if (Arrays.equals(variableRootBytes, variableRootEntity.getBytes())) {
                    continue;
                }

                // The new bytes are applied to a copy of the record, and only subindexes whose
                // bytes differ between original and copy are written to the referenced slot.
                // Unchanged fields are therefore never marked as edited.
                RecordItem variantDataItem = (RecordItem)variableRootEntity.getDataItem();
                RecordItem deviceVariantDataItem = variantDataItem.takeCopy();
                deviceVariantDataItem.setBytes(variableRootBytes);

                for(VariableEntityReference reference : entityReferences.get(variableRootEntity)) {
                    ValueSlot slot = (ValueSlot)reference.getLocalSlot().get();
                    if (!Arrays.equals(((DataItem)variantDataItem.getSubitem(slot.getSubindex()).get()).getBytes(), ((DataItem)deviceVariantDataItem.getSubitem(slot.getSubindex()).get()).getBytes())) {
                        slot.setBytes(((DataItem)deviceVariantDataItem.getSubitem(slot.getSubindex()).get()).getBytes());
                    }
                }
            }
        } catch (ConverterException ex) {
            throw new RuntimeException("i18n|gui.parameterset.profile", ex);
        }
    }

    public abstract void onAttachFirmware(ActionEvent e);

    /**
     * Each call takes a fresh service from the provider and runs it on the file. Its result pair
     * is the parsed firmware and the names of description files that were not found.
     */
    public void loadFirmware(Path path) {

        IolfwLoadingService iolfwLoadingService = this.iolfwLoadingServiceProvider.get();
        iolfwLoadingService.runningProperty().addListener(new AlertBasedComponent.RunningPropertyListener(iolfwLoadingService));
        iolfwLoadingService.setOnSucceeded((e) -> {
            this.handleFirmware(path, (FirmwareEntity)((Pair)iolfwLoadingService.getValue()).getKey(), (String[])((Pair)iolfwLoadingService.getValue()).getValue());
        });
        iolfwLoadingService.restart(path);
    }

    /**
     * Alerts from a previous attempt are cleared first. A vendor mismatch reports both ids. A
     * firmware that needs a password is rejected when the device has no password variable. Only an
     * accepted firmware is stored; the firmware pane is then expanded and a warning is raised for
     * each missing file.
     */
    private void handleFirmware(Path path, FirmwareEntity firmwareEntity, String... notFoundIddFiles) {
        this.removeAlertsByKey("firmware.handle");
        if (!Objects.equals(this.getVendorEntity(), firmwareEntity.getVendorEntity())) {
            this.addAlert(new ExceptionAlert("firmware.handle", new RuntimeException(String.format("i18n|gui.firmware.vendor|%d|%d", firmwareEntity.getVendorId(), this.getVendorId()))));
        } else if (firmwareEntity.isPasswordRequired() && this.getAnyDeviceVariableEntity(IsduIndex.FWUPD_PASSWORD.getValue()).isEmpty()) {
            this.addAlert(new ExceptionAlert("firmware.handle", new RuntimeException("i18n|gui.firmware.password")));
        } else {
            this.firmwareUpdateWrapper.set(new Pair(path, firmwareEntity));
            if (this.profilesPanes.containsKey(Profile.FIRMWARE_UPDATE)) {
                this.accordion.setExpandedPane((TitledPane)this.profilesPanes.get(Profile.FIRMWARE_UPDATE));
            }

            for(String notFoundIddFile : notFoundIddFiles) {
                this.addAlert(new WarningAlert("firmware.handle", notFoundIddFile));
            }

        }
    }

    /**
     * An absolute path is read directly, and a read failure becomes an unchecked exception. A
     * relative path yields an empty result when the resolved file does not exist.
     */
    private Optional<Image> createImage(Path path) {
        if (path.isAbsolute()) {
            try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(path))) {
                return Optional.of(new Image(inputStream));
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        } else {
            // relative paths are resolved against the IODD file's directory
            Path imagePath = this.path.getParent().resolve(path);
            if (!Files.exists(imagePath)) {
                return Optional.empty();
            } else {
                return Optional.of(new Image(imagePath.toUri().toString()));
            }
        }
    }

    /**
     * The assertion only runs with assertions enabled; the listener in `initialize` already
     * filters by device source. Returns this panel so calls can be chained.
     */
    public DeviceEntityPanel addLastEvent(Pair<Instant, Event> timestampEvent) {
        assert timestampEvent.getValue().source() == Event.Source.DEVICE;

        this.lastEventsProperty.add(timestampEvent);
        return this;
    }

    public boolean hasLastEvent() {
        return !this.lastEventsProperty.isEmpty();
    }

    /**
     * Empty for an empty list, otherwise the newest element.
     */
    public Optional<Pair<Instant, Event>> getLastEvent() {
        if (!this.hasLastEvent()) {
            return Optional.empty();
        }
        return Optional.of(this.lastEventsProperty.getLast());
    }

    public ObjectBinding<Pair<Instant, Event>> createLastEventBinding() {
        return Bindings.createObjectBinding(() -> {
            return this.getLastEvent().orElse(null);
        }, new Observable[]{this.lastEventsProperty});
    }

    public ListProperty<Pair<Instant, Event>> lastEventsProperty() {
        return this.lastEventsProperty;
    }

    /**
     * Name and description come from the device's ISDU error metadata. The name falls back to the
     * "gui.isdu.unknown" resource text.
     */
    @Override
    public Pair<String, Optional<String>> lookupIsduException(IsduException isduException) {
        return new Pair<>(lookupIsduExceptionName(isduException), lookupIsduExceptionDescription(isduException));
    }

    private String lookupIsduExceptionName(IsduException isduException) {
        return this.lookupDeviceIsduErrorMetadata(isduException.getErrorCode()).map(Pair::getKey).orElse(this.getResources().getString("gui.isdu.unknown"));
    }

    private Optional<String> lookupIsduExceptionDescription(IsduException isduException) {
        return this.lookupDeviceIsduErrorMetadata(isduException.getErrorCode()).flatMap(Pair::getValue);
    }

    /**
     * Supplied to the events pane. An unknown code falls back to the "gui.pane.events.unknown"
     * text.
     */
    private String localizeEventName(Event event) {
        return this.lookupDeviceEventMetadata(event.code()).map(Pair::getKey).orElse(this.getResources().getString("gui.pane.events.unknown"));
    }

    private Tooltip getSupportPortalTooltip(String serialNumber) {
        return new Tooltip(this.getSupportPortalUrl(serialNumber));
    }

    /**
     * Inserts the serial number into a fixed address pattern.
     */
    private String getSupportPortalUrl(String serialNumber) {
        return String.format("https://support-portal.example/%s", serialNumber);
    }

    /**
     * Maps every wire function to its resource key. As a switch expression without default, it
     * stops compiling if a new function constant is added without a case.
     */
    private String getKey(VariantEntity.Wire.Function function) {

        return switch (function) {
            case C_Q: yield "gui.pane.identity.function.cq";
            case L_MINUS: yield "gui.pane.identity.function.lminus";
            case OTHER: yield "gui.pane.identity.function.other";
            case L_PLUS: yield "gui.pane.identity.function.lplus";
            case N24: yield "gui.pane.identity.function.n24";
            case P24: yield "gui.pane.identity.function.p24";
            case NC: yield "gui.pane.identity.function.nc";
        };

    }

    /**
     * Holds the injected dependencies that the panel's constructor copies, and is the only way to
     * build a panel.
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

        public Factory() {
        }

        /**
         * The returned anonymous subclass implements `onAttachFirmware` by passing the event to
         * the given consumer.
         */
        public DeviceEntityPanel createInstance(Path path, Consumer<ActionEvent> onAttachFirmware, DeviceEntity deviceEntity, String... notFoundIddFiles) {
            return new DeviceEntityPanel(this, path, deviceEntity, notFoundIddFiles) {
                public void onAttachFirmware(ActionEvent e) {
                    onAttachFirmware.accept(e);
                }
            };
        }
    }

    /**
     * Formats a variant as its name followed by " (Id: …)", for example "Sensor (Id: 7)". A
     * variant without a name is shown as "-", without the id.
     */
    private static class VariantEntityConverter extends StringConverter<VariantEntity> {
        private VariantEntityConverter() {
        }

        public String toString(VariantEntity object) {
            String idSuffix = String.format(" (Id: %s)", object.getId());
            return object.getName().map((name) -> {
                return name.concat(idSuffix);
            }).orElse("-");
        }

        public VariantEntity fromString(String string) {
            throw new UnsupportedOperationException();
        }
    }
}
