/*
 * Shows one device description, loaded from the file at `path`, as a JavaFX panel with identity,
 * vendor, variants with their wiring, device events, and optional blob-transfer, firmware-update
 * and user-role panes. Most wiring happens in initialize, which ties the communication agent's
 * data-channel properties to the device's variable and process-data entities. Three derived flags
 * gate that link: isActive, isBmActive and isPdActive. When isActive turns true, ISDU indexes are
 * queued for reading, and the read results come back through channel properties into the entities'
 * value slots. Changes in those entities then drive variant detection, the serial number display
 * and the diagnosis and notification alerts. The private constructor is called from
 * Factory.createInstance, which supplies the onAttachFirmware callback; loadFirmware parses a
 * firmware file and handleFirmware publishes it, which enables the boot-mode path.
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
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.SetChangeListener;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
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
 * Abstract so that Factory can supply onAttachFirmware through an anonymous subclass. The three
 * mixins provide the data-channel accessors, the device-entity queries (variables, process data,
 * metadata lookups) and ISDU error lookup that every method below calls through `this`.
 */
public abstract class DeviceEntityPanel extends AlertBasedComponent implements CommunicationAgent.Mixin,
        DeviceEntity.Mixin, IsduLookupMixin {
    /**
     * Shared converter that turns the raw bytes of a detailed-status entity into an Event in
     * onDetailedStatusBytesChanged.
     */
    private static final DiagnosisEventDatatype EVENT_DATATYPE = new DiagnosisEventDatatype();
    /**
     * Event times are shown with millisecond precision after conversion to the system time zone,
     * e.g. "14:03:07.250".
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
    /**
     * One-way converter shared by the combo box, its list cells and the variant name label;
     * fromString is never supported.
     */
    private static final StringConverter<VariantEntity> VARIANT_ENTITY_CONV = new VariantEntityConverter();
    /**
     * These injected fields are also assigned from the Factory's own injected fields in the
     * constructor, so a panel built by the factory uses the factory's collaborators.
     */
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
    @FXML
    TableView<Pair<Instant, Event>> eventsView;
    @FXML
    TableColumn<Pair<Instant, Event>, Instant> eventsTimeColumn;
    @FXML
    TableColumn<Pair<Instant, Event>, Integer> eventsCodeColumn;
    @FXML
    TableColumn<Pair<Instant, Event>, Event.Type> eventsTypeColumn;
    @FXML
    TableColumn<Pair<Instant, Event>, Event.Mode> eventsModeColumn;
    @FXML
    TableColumn<Pair<Instant, Event>, String> eventsNameColumn;
    /**
     * Location of the device description file, shown in the IODD hyperlink and used as the alert
     * key for constructor warnings; its parent directory is the base for relative image paths in
     * createImage.
     */
    private final Path path;
    private final DeviceEntity deviceEntity;
    /**
     * The variant currently displayed. It is kept in sync both ways with the combo box selection
     * and is also set when the product ID read back from the device matches a variant.
     */
    private final ObjectProperty<VariantEntity> variantEntityProperty = new SimpleObjectProperty<>();
    /**
     * Non-empty only while a serial number of 11 to 15 characters is linked; an empty value shows
     * the plain label instead of the hyperlink.
     */
    private final StringProperty serialNumberProperty = new SimpleStringProperty("");
    /**
     * Empty means no variant error; any text hides the variant name and description and shows the
     * error label instead.
     */
    private final StringProperty variantErrorProperty = new SimpleStringProperty("");
    /**
     * Bound in initialize to isActive(); listeners on it queue reads on activation and mark
     * readable entities irrelevant on deactivation.
     */
    private final ReadOnlyBooleanWrapper isActiveWrapper = new ReadOnlyBooleanWrapper();
    private final ReadOnlyBooleanWrapper isBmActiveWrapper = new ReadOnlyBooleanWrapper();
    private final ReadOnlyBooleanWrapper isPdActiveWrapper = new ReadOnlyBooleanWrapper();
    /**
     * Pair of firmware file path and parsed firmware entity, null until handleFirmware accepts a
     * file; while null, isBmActive is false.
     */
    private final ReadOnlyObjectWrapper<Pair<Path, FirmwareEntity>> firmwareUpdateWrapper = new ReadOnlyObjectWrapper<>();
    /**
     * Insertion order decides accordion order, so a blob-transfer pane always comes before a
     * firmware-update pane.
     */
    private final Map<Profile, TitledPane> profilesPanes = new LinkedHashMap<>();
    /**
     * Holds a built pane for each user role that has a menu, so settings changes can add or remove
     * the same pane instance later.
     */
    private final Map<DeviceEntity.UserRole, TitledPane> userRoleMenuPanes = new LinkedHashMap<>();

    /**
     * Rejects a null path or entity with NullPointerException before anything else uses them. Each
     * extra alert string becomes a WarningAlert keyed by the path, so these warnings are grouped
     * under the description file.
     */
    private DeviceEntityPanel(Factory factory, Path path, DeviceEntity deviceEntity, String... alerts) {
        super(factory);
        this.communicationAgent = factory.communicationAgent;
        this.iolfwLoadingServiceProvider = factory.iolfwLoadingServiceProvider;
        this.blobTransferProfilePaneFactory = factory.blobTransferProfilePaneFactory;
        this.firmwareUpdateProfilePaneFactoryProvider = factory.firmwareUpdateProfilePaneFactoryProvider;
        this.userRoleMenuPaneFactory = factory.userRoleMenuPaneFactory;
        this.path = Objects.requireNonNull(path);
        this.deviceEntity = Objects.requireNonNull(deviceEntity);
        for (String message : alerts) {
            addAlert(new WarningAlert(path, message));
        }
    }

    @Override
    public CommunicationAgent getCommunicationAgent() {
        return communicationAgent;
    }

    public Path getPath() {
        return path;
    }

    @Override
    public DeviceEntity getDeviceEntity() {
        return deviceEntity;
    }

    /**
     * True only when the channel is OPERATED, device info is present, and that info matches this
     * description according to isDeviceCorrespondTo; a connected but different device leaves the
     * panel inactive.
     */
    public boolean isActive() {
        return Objects.equals(getDataChannelState(), DataChannel.State.OPERATED)
                && getDataChannelDeviceInfo().isPresent()
                && isDeviceCorrespondTo(getDataChannelDeviceInfo().get());
    }

    public ReadOnlyBooleanProperty isActiveProperty() {
        return isActiveWrapper.getReadOnlyProperty();
    }

    /**
     * In boot mode the connected device is matched against the loaded FirmwareEntity, not the
     * device description. With no firmware loaded the result is false whatever the channel state
     * is.
     */
    public boolean isBmActive() {
        if (getFirmwareUpdateEntity().isEmpty()) {
            return false;
        }
        FirmwareEntity entity = getFirmwareUpdateEntity().get();
        return Objects.equals(getDataChannelState(), DataChannel.State.BOOTMODE_ACTIVATED)
                && getDataChannelDeviceInfo().isPresent()
                && entity.isCorrespondTo(getDataChannelDeviceInfo().get());
    }

    public ReadOnlyBooleanProperty isBmActiveProperty() {
        return isBmActiveWrapper.getReadOnlyProperty();
    }

    /**
     * Adds the device info's isNotCheckFault to isActive, so process data is treated as valid only
     * without a check fault.
     */
    public boolean isPdActive() {
        return isActive()
                && getDataChannelDeviceInfo().isPresent()
                && (getDataChannelDeviceInfo().get().isNotCheckFault());
    }

    public ReadOnlyBooleanProperty isPdActiveProperty() {
        return isPdActiveWrapper.getReadOnlyProperty();
    }

    /**
     * Both getters read the same pair, so path and entity are always either both present or both
     * empty.
     */
    public Optional<Path> getFirmwareUpdatePath() {
        return Optional.ofNullable(firmwareUpdateWrapper.get()).map(Pair::getKey);
    }

    public Optional<FirmwareEntity> getFirmwareUpdateEntity() {
        return Optional.ofNullable(firmwareUpdateWrapper.get()).map(Pair::getValue);
    }

    public ReadOnlyObjectProperty<Pair<Path, FirmwareEntity>> firmwareUpdateProperty() {
        return firmwareUpdateWrapper.getReadOnlyProperty();
    }

    /**
     * Listeners on the three wrappers are added before the wrappers are bound, so a wrapper whose
     * computed value starts as true already notifies them when the bind happens. The static labels
     * and panes are set up afterwards.
     */
    @Override
    protected void initialize(ResourceBundle resources) {
        // True while the channel is not DISCONNECTED and the connection info reports oldIqLink.
        // Bindings.selectBoolean yields false when the connection info is null. It disables the
        // profile panes and appends the out-mode flag to their titles.
        BooleanExpression dsEnabledExpression = dataChannelStateProperty()
                .isNotEqualTo(DataChannel.State.DISCONNECTED)
                .and(Bindings.selectBoolean(dataChannelConnectionInfoProperty(), "oldIqLink"));
        // Every new process-data-out pair pushes its bytes into each OUT process-data entity, but
        // only while active, so data from a different device never lands in this description.
        dataChannelProcessDataOutProperty().addListener(weak((value, oldPair, newPair) -> {
            if (isActiveProperty().get()) {
                getDeviceProcessDataEntities(ProcessDataEntity.Type.OUT)
                        .forEach(entity -> entity.getValueSlot().setBytes(newPair.getValue()));
            }
        }));
        // Same as above for the IN direction.
        dataChannelProcessDataInProperty().addListener(weak((value, oldPair, newPair) -> {
            if (isActiveProperty().get()) {
                getDeviceProcessDataEntities(ProcessDataEntity.Type.IN)
                        .forEach(entity -> entity.getValueSlot().setBytes(newPair.getValue()));
            }
        }));
        // After a write to an ISDU index, the written variable is looked up; writes to indexes
        // this description does not know are ignored.
        dataChannelLastWriteIsduIndexProperty().addListener(weak((value, oldPair, newPair) -> {
            if (isActiveProperty().get()) {
                int isduIndex = newPair.getValue();
                Optional<VariableEntity> entity = getAnyDeviceVariableEntity(isduIndex);
                if (entity.isEmpty()) {
                    return;
                }
                // a write that affects other variables (or is not readable back) forces a full re-read
                if (entity.get().hasAttributes(VariableEntity.Attributes.MODIFIES_OTHER)
                        || !entity.get().hasAttributes(VariableEntity.Attributes.READABLE)) {
                    // Marking all readable entities irrelevant before queueing them makes the
                    // display show them as stale until the fresh values arrive.
                    getDeviceVariableEntities(VariableEntity.Attributes.READABLE)
                            .forEach(DataItem.Mixin::irrelevant);
                    addIndexesToReadOnce(getDeviceIsduIndexes(VariableEntity.Attributes.READABLE));
                } else if (!Objects.equals(getDataChannelDsState(), DataChannel.DsState.DISABLE)
                        || (entity.get().hasAttributes(VariableEntity.Attributes.READABLE))) {
                    PauseTransition pause = new PauseTransition(Duration.millis(3000));
                    pause.setOnFinished(event -> {
                        if (isActiveProperty().get()) {
                            addIndexesToReadOnce(isduIndex);
                        }
                    });
                    pause.play();
                }
            }
        }));
        // The pair's value holds an ISDU index and the bytes read or written for it; the bytes go
        // to every entity with that index. This runs in boot mode too, so firmware-related
        // variables update while the device is in boot mode.
        dataChannelLastReadWriteParameterProperty().addListener(weak((value, oldPair, newPair) -> {
            if (isActiveProperty().get() || isBmActiveProperty().get()) {
                getDeviceVariableEntities(newPair.getValue().getKey())
                        .forEach(entity -> entity.getValueSlot().setBytes(newPair.getValue().getValue()));
            }
        }));
        // A failed read stores the ISDU exception in the matching slots and retries the read once
        // after 3000 ms. The retry happens only in normal active mode, not in boot mode.
        dataChannelLastReadIsduExceptionProperty().addListener(weak((value, oldPair, newPair) -> {
            if (isActiveProperty().get() || isBmActiveProperty().get()) {
                getDeviceVariableEntities(newPair.getValue().getKey())
                        .forEach(entity -> entity.getValueSlot().setIsduException(newPair.getValue().getValue()));
                PauseTransition pause = new PauseTransition(Duration.millis(3000));
                pause.setOnFinished(event -> {
                    if (isActiveProperty().get()) {
                        addIndexesToReadOnce(newPair.getValue().getKey());
                    }
                });
                pause.play();
            }
        }));
        // Only device-specific events whose source is DEVICE go into the device's last-events
        // list, which feeds the events table and the notification binding.
        dataChannelEventProperty().addListener(weak((value, oldPair, newPair) -> {
            if (isActiveProperty().get()) {
                if (newPair.getValue().isDeviceSpecific()
                        && newPair.getValue().getSource().equals(Event.Source.DEVICE)) {
                    getDeviceEntity().addLastEvent(newPair);
                }
            }
        }));
        // Variant detection follows the product ID: when its value turns relevant after a read,
        // onIdentityIrrelevantChanged resolves the matching variant.
        getAnyDeviceVariableEntity(IsduIndex.PRODUCT_ID.getValue()).ifPresent(entity -> {
            entity.isIrrelevantProperty().addListener(
                    (value, oldValue, newValue) -> onIdentityIrrelevantChanged(value, oldValue, newValue));
        });
        // Any variant change, from the combo box or from detection, refreshes the images, texts
        // and wiring table.
        variantEntityProperty.addListener(
                (value, oldValue, newValue) -> onVariantEntityPropertyChanged(value, oldValue, newValue));
        // On activation, product ID and serial number are queued on their own before the full
        // readable set, then dynamic indexes are queued for periodic reads. On deactivation,
        // readable entities are marked irrelevant so stale values are not shown as current.
        isActiveWrapper.addListener((value, oldValue, newValue) -> {
            if (newValue) {
                getAnyDeviceVariableEntity(IsduIndex.PRODUCT_ID.getValue())
                        .map(VariableEntity::getIsduIndex)
                        .ifPresent(isduIndex -> addIndexesToReadOnce(isduIndex));
                getAnyDeviceVariableEntity(IsduIndex.SERIAL_NUMBER.getValue())
                        .map(VariableEntity::getIsduIndex)
                        .ifPresent(isduIndex -> addIndexesToReadOnce(isduIndex));
                addIndexesToReadOnce(getDeviceIsduIndexes(VariableEntity.Attributes.READABLE));
                addIndexesToReadPeriodically(getDeviceIsduIndexes(VariableEntity.Attributes.DYNAMIC));
            } else {
                getDeviceVariableEntities(VariableEntity.Attributes.READABLE)
                        .forEach(DataItem.Mixin::irrelevant);
            }
        });
        // In boot mode only the three firmware-update identity variables are queued, if this
        // description defines them.
        isBmActiveWrapper.addListener((value, oldValue, newValue) -> {
            if (newValue) {
                getAnyDeviceVariableEntity(IsduIndex.FWUPD_HWID_KEY.getValue())
                        .map(VariableEntity::getIsduIndex)
                        .ifPresent(isduIndex -> addIndexesToReadOnce(isduIndex));
                getAnyDeviceVariableEntity(IsduIndex.FIRMWARE_REVISION.getValue())
                        .map(VariableEntity::getIsduIndex)
                        .ifPresent(isduIndex -> addIndexesToReadOnce(isduIndex));
                getAnyDeviceVariableEntity(IsduIndex.HARDWARE_REVISION.getValue())
                        .map(VariableEntity::getIsduIndex)
                        .ifPresent(isduIndex -> addIndexesToReadOnce(isduIndex));
            } else {
                getDeviceVariableEntities(VariableEntity.Attributes.READABLE)
                        .forEach(DataItem.Mixin::irrelevant);
            }
        });
        // Losing process-data validity clears both directions, so no old process values stay
        // visible.
        isPdActiveWrapper.addListener((value, oldValue, newValue) -> {
            if (!newValue) {
                getDeviceProcessDataEntities(ProcessDataEntity.Type.IN).forEach(DataItem.Mixin::clear);
                getDeviceProcessDataEntities(ProcessDataEntity.Type.OUT).forEach(DataItem.Mixin::clear);
            }
        });
        // isActive is re-evaluated when the channel state changes; isBmActive also when the
        // firmware pair changes; isPdActive also when the device info changes.
        isActiveWrapper.bind(
                Bindings.createBooleanBinding(this::isActive, dataChannelStateProperty()));
        isBmActiveWrapper.bind(
                Bindings.createBooleanBinding(this::isBmActive, dataChannelStateProperty(), firmwareUpdateProperty()));
        isPdActiveWrapper.bind(
                Bindings.createBooleanBinding(this::isPdActive, dataChannelStateProperty(),
                        dataChannelDeviceInfoProperty()));
        // The file name is the link text and the full path is the tooltip. The version line joins
        // the description version and its release date in ISO form (yyyy-MM-dd).
        ioddHyperlink.setText(path.getFileName().toString());
        ioddHyperlink.setTooltip(new Tooltip(path.toString()));
        ioddCopyright.setText(getDeviceCopyright());
        ioddVersion.setText(String.format("%s / %s",
                getDeviceVersion(),
                getDeviceReleaseDate().format(DateTimeFormatter.ISO_DATE)));
        // A missing or unloadable logo leaves the image null, and the two visibility bindings then
        // show the placeholder label instead.
        vendorImageView.setImage(getVendorLogoPath().flatMap(this::createImage).orElse(null));
        vendorImagePlaceholder.visibleProperty().bind(vendorImageView.imageProperty().isNull());
        vendorImageView.visibleProperty().bind(vendorImageView.imageProperty().isNotNull());
        vendorHyperlink.setText(getVendorName().orElse("-"));
        getVendorUrl().ifPresent(vendorURL -> vendorHyperlink.setTooltip(new Tooltip(vendorURL)));
        // Ids appear as "(Id: 26)" for a vendor id of 26.
        vendorId.setText(String.format("(Id: %d)", getVendorId()));
        getVendorDescription().ifPresent(vendorDescription::setText);
        deviceId.setText(String.format("(Id: %d)", getDeviceId()));
        deviceFamily.setText(getDeviceFamily().orElse("-"));
        deviceLabel.setText(getDeviceName().orElse("-"));
        // Resource key suffix .0 is used when SIO mode is not supported and .1 when it is.
        sioLabel.setText(getString(!isDeviceSupportSioMode() ? "gui.text.supported.0" : "gui.text.supported.1"));
        rateLabel.setText(getDeviceBaudrate().map(Enum::toString).orElse("-"));
        // The raw minimum cycle time is divided by 1000 with DECIMAL64 precision before formatting
        // with the ms suffix, e.g. a raw 2300 gives 2.3 and then "2.3 ms" if the formatter keeps
        // one fraction digit.
        BigDecimal minCycleTime = BigDecimal.valueOf(getDeviceMinCycleTime())
                .divide(BigDecimal.valueOf(1000), MathContext.DECIMAL64);
        minCycleTimeLabel.setText(Exceptions.uncheck(() -> NumericFormatter.getDecimalFormatter(1)
                .format(minCycleTime).concat(" ms")));
        // The serial-number row exists only for the CDSUTOOL custom variant, vendor id 333 and a
        // description that defines a serial-number variable; in every other case the row is
        // removed from the identity box.
        if (isCustomVariant(CustomVariant.CDSUTOOL)
                && Objects.equals(getVendorId(), 333)
                && !getAnyDeviceVariableEntity(IsduIndex.SERIAL_NUMBER.getValue()).isEmpty()) {
            getAnyDeviceVariableEntity(IsduIndex.SERIAL_NUMBER.getValue()).get().isIrrelevantProperty()
                    .addListener(
                            (value, oldValue, newValue) -> onSerialNumberRelevantChanged(value, oldValue, newValue));
            // The label shows when no link applies and the hyperlink shows otherwise; the tooltip
            // is rebuilt from the serial number with each change.
            serialNumberLabel.visibleProperty().bind(serialNumberProperty.isEmpty());
            serialNumberHyperlink.textProperty().bind(serialNumberProperty);
            serialNumberHyperlink.tooltipProperty().bind(
                    Observables.convert(serialNumberProperty, this::getSupportPortalTooltip, new Tooltip()));
            serialNumberHyperlink.visibleProperty().bind(serialNumberProperty.isNotEmpty());
        } else {
            identityBox.getChildren().remove(serialNumberBox);
        }
        variantImagePlaceholder.visibleProperty().bind(variantImageView.imageProperty().isNull());
        variantImageView.visibleProperty().bind(variantImageView.imageProperty().isNotNull());
        // Iterating the device entity yields its variants. The two listeners sync combo and
        // property both ways; selecting the value that is already selected fires no change, so
        // they do not loop. selectFirst then shows the first variant through the listener
        // registered above.
        deviceEntity.forEach(variantComboBox.getItems()::add);
        variantEntityProperty.addListener((value, oldValue, newValue) -> {
            variantComboBox.getSelectionModel().select(newValue);
        });
        variantComboBox.getSelectionModel().selectedItemProperty().addListener((value, oldValue, newValue) -> {
            variantEntityProperty.set(newValue);
        });
        variantComboBox.getSelectionModel().selectFirst();
        variantComboBox.setConverter(VARIANT_ENTITY_CONV);
        variantComboBox.setCellFactory(view -> createVariantEntityCell(view));
        // With one variant or none, the combo is hidden and the name shows unless there is an
        // error. Without a product-ID variable, the user must pick from the combo. Otherwise the
        // combo is visible while the product ID is irrelevant (not yet read), and the detected
        // name replaces it once a value is known.
        if (variantComboBox.getItems().size() <= 1) {
            variantComboBox.setVisible(false);
            variantName.visibleProperty().bind(variantErrorProperty.isEmpty());
        } else if (getAnyDeviceVariableEntity(IsduIndex.PRODUCT_ID.getValue()).isEmpty()) {
            variantComboBox.setVisible(true);
            variantName.setVisible(false);
        } else {
            VariableEntity entity = getAnyDeviceVariableEntity(IsduIndex.PRODUCT_ID.getValue()).get();
            variantComboBox.visibleProperty().bind(entity.isIrrelevantProperty());
            variantName.visibleProperty().bind(entity.isIrrelevantProperty().not().and(variantErrorProperty.isEmpty()));
        }
        variantError.textProperty().bind(variantErrorProperty);
        variantError.visibleProperty().bind(variantErrorProperty.isNotEmpty());
        variantDescription.visibleProperty().bind(variantErrorProperty.isEmpty());
        // For legacy protocol versions the connection section is collapsed: the separator spans
        // three rows, the connection nodes move to row 2 and are hidden, and the wiring table gets
        // zero size.
        if (deviceEntity.getProtocolVersion().isLegacy()) {
            GridPane.setRowSpan(separator, 3);
            GridPane.setRowIndex(connectionPane, 2);
            GridPane.setRowIndex(connectionBox, 2);
            connectionWiresView.setMaxWidth(0);
            connectionWiresView.setMaxHeight(0);
            connectionPane.setVisible(false);
            connectionBox.setVisible(false);
        } else {
            connectionImagePlaceholder.visibleProperty().bind(connectionImageView.imageProperty().isNull());
            connectionImageView.visibleProperty().bind(connectionImageView.imageProperty().isNotNull());
        }
        // Selection in the wiring table is only kept while it has focus, and is cleared as soon as
        // the focus leaves.
        connectionWiresView.focusedProperty().addListener((value, oldValue, newValue) -> {
            if (newValue) {
                return;
            }
            connectionWiresView.getSelectionModel().clearSelection();
        });
        // Pin and function columns stay in place and use custom cells, since both render pairs
        // rather than plain text.
        connectionPinColumn.setReorderable(false);
        connectionPinColumn.setCellValueFactory(this::createConnectionPinValue);
        connectionPinColumn.setCellFactory(column -> createConnectionPinCell(column));
        connectionFunctionColumn.setReorderable(false);
        connectionFunctionColumn.setCellValueFactory(this::createConnectionPinFunctionValue);
        connectionFunctionColumn.setCellFactory(column -> createConnectionFunctionCell(column));
        // Diagnosis alerts need both the diagnosis profile and a detailed-status variable.
        // Iterating that variable yields its sub-entities, and each one gets its own observable
        // and therefore its own alert key.
        if (isDeviceSupportProfile(Profile.DIAGNOSIS_FUNCTION_CLASS)
                && getAnyDeviceVariableEntity(IsduIndex.DETAILED_STATUS.getValue()).isPresent()) {
            for (VariableEntity entity : getAnyDeviceVariableEntity(IsduIndex.DETAILED_STATUS.getValue()).get()) {
                // status bytes only count while the device is active
                ObservableValue<byte[]> detailedStatusBytesProperty = hold(Observables.convert(
                        isActiveProperty(), entity.bytesProperty(),
                        (isActive, bytes) -> isActive ? bytes : new byte[0], new byte[0]));
                detailedStatusBytesProperty.addListener(
                        (value, oldBytes, newBytes) -> onDetailedStatusBytesChanged(value, oldBytes, newBytes));
            }
        }
        // Notification alerts are driven by the newest entry of the device's last events.
        hold(createDeviceLastEventBinding()).addListener((value, oldEvent, newEvent) -> onLastNotificationEventChanged(
                value, oldEvent, newEvent));
        // The blob-transfer pane needs profile support in the description and a BLOB_ID variable
        // with a numeric datatype, whose datatype is handed to the pane. The flag listener reacts
        // when the panel is active but the connected device info lacks supportBlobProfile.
        if (isDeviceSupportBlobTransferProfile()
                && getAnyDeviceVariableEntity(IsduIndex.BLOB_ID.getValue())
                .map(ValueConverter.Mixin::hasNumericDatatype)
                .orElse(false)) {
            VariableEntity entity = getAnyDeviceVariableEntity(IsduIndex.BLOB_ID.getValue()).get();
            BooleanExpression bindingSupportProfileExpression =
                    Bindings.selectBoolean(dataChannelDeviceInfoProperty(), "supportBlobProfile");
            BooleanBinding isNotSupportedProfile = bindingSupportProfileExpression.not();
            hold(isActiveProperty().and(isNotSupportedProfile)).addListener(
                    new FlagPropertyListener("i18n|gui.pane.blob.pid", true));
            // The pane is active only when the panel is active, the connected device supports the
            // profile and the out-mode expression is false; its title then gains the out-mode
            // suffix.
            BlobTransferProfilePane component = blobTransferProfilePaneFactory
                    .createInstance(entity.getNumericDatatype().get(), this::lookupIsduException);
            component.isActiveProperty().bind(isActiveProperty()
                    .and(bindingSupportProfileExpression)
                    .and(dsEnabledExpression.not()));
            TitledPane pane = component.load();
            pane.textProperty().bind(Bindings.concat(pane.getText(),
                    Bindings.when(dsEnabledExpression).then(" - ".concat(getString("gui.flag.outmode"))).otherwise("")));
            profilesPanes.put(Profile.BLOB_TRANSFER, pane);
        }
        // The firmware-update pane needs profile support and the FWUPD_HWID_KEY variable. The
        // optional revision and password variables are handed to the factory before
        // createInstance, so the created pane sees them.
        if (isDeviceSupportFirmwareUpdateProfile()
                && getAnyDeviceVariableEntity(IsduIndex.FWUPD_HWID_KEY.getValue()).isPresent()) {
            VariableEntity entity = getAnyDeviceVariableEntity(IsduIndex.FWUPD_HWID_KEY.getValue()).get();
            BooleanExpression bindingSupportProfileExpression =
                    Bindings.selectBoolean(dataChannelDeviceInfoProperty(), "supportFirmwareUpdateProfile");
            BooleanBinding isNotSupportedProfile = bindingSupportProfileExpression.not();
            hold(isActiveProperty().and(isNotSupportedProfile)).addListener(
                    new FlagPropertyListener("i18n|gui.pane.fwupdate.pid", true));
            FirmwareUpdateProfilePane.Factory componentFactory = firmwareUpdateProfilePaneFactoryProvider.get();
            getAnyDeviceVariableEntity(IsduIndex.HARDWARE_REVISION.getValue())
                    .ifPresent(componentFactory::hardwareRevisionEntity);
            getAnyDeviceVariableEntity(IsduIndex.FIRMWARE_REVISION.getValue())
                    .ifPresent(componentFactory::firmwareRevisionEntity);
            getAnyDeviceVariableEntity(IsduIndex.FWUPD_PASSWORD.getValue())
                    .ifPresent(componentFactory::firmwarePasswordEntity);
            FirmwareUpdateProfilePane component = componentFactory
                    .createInstance(entity, this::lookupIsduException);
            // Normal and boot-mode activity are bound separately, both further gated by profile
            // support and the out-mode expression; the firmware pair is forwarded unchanged.
            component.isActiveProperty().bind(isActiveProperty()
                    .and(bindingSupportProfileExpression)
                    .and(dsEnabledExpression.not()));
            component.isBmActiveProperty().bind(isBmActiveProperty()
                    .and(bindingSupportProfileExpression)
                    .and(dsEnabledExpression.not()));
            component.firmwareUpdateProperty().bind(firmwareUpdateProperty());
            // While the firmware pane reports it is running, the firmware warning flag is raised
            // through the same flag listener mechanism.
            component.isRunningProperty().addListener(new FlagPropertyListener("i18n|gui.firmware.warning", true));
            // Reload is disabled while no firmware is loaded or the panel is inactive. Attach
            // delegates to onAttachFirmware, which the factory forwards to its consumer.
            MenuItem functionRefreshMenuItem = new MenuItem(getString("gui.menu.tab.reload"), getIconLabel("\uf01e"));
            functionRefreshMenuItem.setOnAction(event -> refresh());
            functionRefreshMenuItem.disableProperty().bind(
                    firmwareUpdateProperty().isNull().or(isActiveProperty().not()));
            MenuItem functionAttachFirmwareMenuItem = new MenuItem(getString("gui.menu.tab.attach_firmware"),
                    getIconLabel("\uf0c6"));
            functionAttachFirmwareMenuItem.setOnAction(event -> onAttachFirmware(event));
            TitledPane pane = component.load();
            pane.textProperty().bind(Bindings.concat(pane.getText(),
                    Bindings.when(dsEnabledExpression).then(" - ".concat(getString("gui.flag.outmode"))).otherwise("")));
            pane.setContextMenu(new ContextMenu(
                    functionRefreshMenuItem, new SeparatorMenuItem(), functionAttachFirmwareMenuItem));
                    profilesPanes.put(Profile.FIRMWARE_UPDATE, pane);
        }
        // A pane is built for a role only when the description has both a process-data menu and a
        // menu for that role; the role's pane follows isActive and isPdActive.
        for (DeviceEntity.UserRole userRole : DeviceEntity.UserRole.values()) {
            if (getDeviceProcessDataMenu().isEmpty() || getDeviceUserRoleMenu(userRole).isEmpty()) {
                continue;
            }
            UserRoleMenuPane component = userRoleMenuPaneFactory.createInstance(
                    isDeviceSupportBlockParameter(),
                    isDeviceSupportDataStorage(),
                    getDeviceProcessDataMenu().get(),
                    getDeviceUserRoleMenu(userRole).get(),
                    this::lookupIsduException);
            component.isActiveProperty().bind(isActiveProperty());
            component.isPdActiveProperty().bind(isPdActiveProperty());
            userRoleMenuPanes.put(userRole, component.load());
        }
        // Each pane goes in before the accordion's current last pane, so the last pane from the
        // FXML stays last; this requires the accordion to hold at least one pane.
        for (TitledPane pane : profilesPanes.values()) {
            accordion.getPanes().add(accordion.getPanes().size() - 1, pane);
        }
        // Initially selected roles are added in the order the settings return them, skipping roles
        // without a built pane.
        Arrays.stream(getSettingsSelectedUserRoles())
                .filter(userRoleMenuPanes::containsKey)
                .map(userRoleMenuPanes::get)
                .forEach(pane -> accordion.getPanes().add(accordion.getPanes().size() - 1, pane));
        // Later selection changes add and remove the prebuilt panes through
        // onSelectedUserRolesChanged.
        settingsSelectedUserRolesProperty().addListener(weakSet(this::onSelectedUserRolesChanged));
        // The sorted view's comparator follows the table's column sort, so clicking a header
        // re-sorts the event list without changing the underlying list.
        SortedList<Pair<Instant, Event>> lastEvents = deviceLastEventsProperty().sorted();
        lastEvents.comparatorProperty().bind(eventsView.comparatorProperty());
        eventsView.setItems(lastEvents);
        eventsView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // Clearing empties the device's event list itself, and the item is disabled while the list
        // is empty.
        MenuItem clearMenuItem = new MenuItem(getString("gui.menu.tab.clear"), getIconLabel("\uf014"));
        clearMenuItem.setOnAction(event -> deviceLastEventsProperty().clear());
        clearMenuItem.disableProperty().bind(deviceLastEventsProperty().emptyProperty());
        eventsView.setContextMenu(new ContextMenu(clearMenuItem));
        eventsTimeColumn.setCellValueFactory(
                features -> new SimpleObjectProperty<>(features.getValue().getKey()));
        // Cells reset their text first because JavaFX reuses cells; an empty or null row must not
        // keep the previous row's time.
        eventsTimeColumn.setCellFactory(column -> new TableCell<Pair<Instant, Event>, Instant>() {
            @Override
            public void updateItem(Instant item, boolean empty) {
                super.updateItem(item, empty);
                setText(null);
                if (Objects.isNull(item)) {
                    return;
                }
                setText(DATE_TIME_FORMATTER.format(LocalDateTime.ofInstant(item, ZoneId.systemDefault())));
            }
        });
        // Type and mode sort by enum constant name, not by the translated text shown in the cell.
        eventsTypeColumn.setComparator(Comparator.comparing(Enum::name));
        eventsTypeColumn.setCellValueFactory(
                features -> new SimpleObjectProperty<>(features.getValue().getValue().getType()));
        // A RESERVED type has no resource key; getKey throws IllegalStateException for it.
        eventsTypeColumn.setCellFactory(column -> new TableCell<Pair<Instant, Event>, Event.Type>() {
            @Override
            public void updateItem(Event.Type item, boolean empty) {
                super.updateItem(item, empty);
                setText(null);
                if (Objects.isNull(item)) {
                    return;
                }
                setText(getString(getKey(item)));
            }
        });
        eventsModeColumn.setComparator(Comparator.comparing(Enum::name));
        eventsModeColumn.setCellValueFactory(
                features -> new SimpleObjectProperty<>(features.getValue().getValue().getMode()));
        eventsModeColumn.setCellFactory(column -> new TableCell<Pair<Instant, Event>, Event.Mode>() {
            @Override
            public void updateItem(Event.Mode item, boolean empty) {
                super.updateItem(item, empty);
                setText(null);
                if (Objects.isNull(item)) {
                    return;
                }
                setText(getString(getKey(item)));
            }
        });
        eventsCodeColumn.setCellValueFactory(
                features -> new SimpleObjectProperty<>(features.getValue().getValue().getCode()));
        eventsCodeColumn.setCellFactory(column -> new TableCell<Pair<Instant, Event>, Integer>() {
            @Override
            public void updateItem(Integer item, boolean empty) {
                super.updateItem(item, empty);
                setText(null);
                if (Objects.isNull(item)) {
                    return;
                }
                // Codes show as four uppercase hex digits with an h suffix, e.g. 35856 becomes
                // "8C10h".
                setText(String.format("%04Xh", item));

            }
        });
        // The name comes from the device's event metadata, with a generic resource text for codes
        // without metadata.
        eventsNameColumn.setCellValueFactory(
                features -> new SimpleStringProperty(localize(features.getValue().getValue())));
        // These run after layout so the widths are known. The pin column is held to at least 60 px
        // while it is shrunk by a third of the table width, then its minimum drops to 10 so users
        // can narrow it further.
        Platform.runLater(() -> connectionPinColumn.setMinWidth(60));
        Platform.runLater(() -> connectionWiresView.resizeColumn(connectionPinColumn,
                -1.0 / 3 * connectionWiresView.getWidth()));
        Platform.runLater(() -> connectionPinColumn.setMinWidth(10));
        // Each of the four event columns is shrunk by 7.5% of the table width, e.g. 60 px each for
        // an 800 px wide table.
        Platform.runLater(() -> Stream.of(eventsTimeColumn,
                        eventsTypeColumn, eventsModeColumn, eventsCodeColumn)
                .forEach(column -> eventsView.resizeColumn(column, -0.075 * eventsView.getWidth())));
    }

    /**
     * Pin number and color travel together so one cell can draw both the number and the colored
     * dot.
     */
    private ObservableValue<Pair<Integer, VariantEntity.Wire.Color>> createConnectionPinValue(
            TableColumn.CellDataFeatures<VariantEntity.Wire, Pair<Integer, VariantEntity.Wire.Color>> features) {
        return new SimpleObjectProperty<>(
                new Pair<>(features.getValue().getNumber(), features.getValue().getColor()));
    }

    /**
     * The function enum is translated through getKey; the optional description is used as the
     * cell's second line.
     */
    private ObservableValue<Pair<String, Optional<String>>> createConnectionPinFunctionValue(
            TableColumn.CellDataFeatures<VariantEntity.Wire, Pair<String, Optional<String>>> features) {
        String functionValue = getString(getKey(features.getValue().getFunction()));
        Optional<String> functionDescription = features.getValue().getDescription();
        return new SimpleObjectProperty<>(new Pair<>(functionValue, functionDescription));
    }

    /**
     * List cells add the variant description under the name, indented by two spaces, and each line
     * break in it is re-indented the same way. For example "A\r\nB" becomes "Name (Id: 7)\n  A\n
     * B". The graphic is the variant logo, or an icon label when the logo is absent or unreadable.
     */
    private ListCell<VariantEntity> createVariantEntityCell(ListView<VariantEntity> listView) {
        return new ListCell<VariantEntity>() {
            @Override
            protected void updateItem(VariantEntity item, boolean empty) {
                super.updateItem(item, empty);
                setText(null);
                setGraphic(null);
                if (Objects.isNull(item)) {
                    return;
                }
                Optional<String> description = item.getDescription()
                        .map(desc -> desc.replaceAll("\r?\n", "\n  "))
                        .map(desc -> (new StringBuilder()
                                .append("\n  ")
                                .append(desc))
                                .toString());
                setText(VARIANT_ENTITY_CONV.toString(item).concat(description.orElse("")));
                setGraphic(item.getLogoPath()
                        .flatMap(DeviceEntityPanel.this::createImage)
                        .map(ImageView::new)
                        .map(Node.class::cast)
                        .orElse(getIconLabel("\uf1c5")));
            }
        };
    }

    /**
     * Each pin cell shows the number, a tooltip with the color's message, and an 8 px radius
     * circle filled via Color.web. Color.web throws IllegalArgumentException for a color value it
     * cannot parse.
     */
    private TableCell<VariantEntity.Wire, Pair<Integer, VariantEntity.Wire.Color>> createConnectionPinCell(
            TableColumn<VariantEntity.Wire, Pair<Integer, VariantEntity.Wire.Color>> column) {
        return new TableCell<VariantEntity.Wire, Pair<Integer, VariantEntity.Wire.Color>>() {
            @Override
            protected void updateItem(Pair<Integer, VariantEntity.Wire.Color> item, boolean empty) {
                super.updateItem(item, empty);
                setGraphic(null);
                setText("");
                if (Objects.isNull(item)) {
                    return;
                }
                setText(Integer.toString(item.getKey()));
                setTooltip(new Tooltip(i18n(item.getValue().getMessage())));
                Circle circle = new Circle(8);
                circle.setEffect(new DropShadow());
                circle.setFill(Color.web(item.getValue().getValue()));
                setGraphic(circle);
            }
        };
    }

    /**
     * A bound text property cannot be set, so the empty case unbinds before clearing. Without a
     * row (e.g. during measurement) the plain function text is set directly; otherwise the text
     * follows the row's selection through Observables.selectable, with the marker and the line
     * separator it is given.
     */
    private TableCell<VariantEntity.Wire, Pair<String, Optional<String>>> createConnectionFunctionCell(
            TableColumn<VariantEntity.Wire, Pair<String, Optional<String>>> column) {
        return new TableCell<VariantEntity.Wire, Pair<String, Optional<String>>>() {
            @Override
            protected void updateItem(Pair<String, Optional<String>> item, boolean empty) {
                super.updateItem(item, empty);
                if (Objects.isNull(item)) {
                    textProperty().unbind();
                    setText(null);
                    return;
                }
                if (Objects.isNull(getTableRow())) {
                    setText(item.getKey());
                    return;
                }
                textProperty().bind(
                        Observables.selectable(getTableRow().selectedProperty(), item, " \u00bb", "\n  "));
            }
        };
    }

    /**
     * Does nothing while inactive. Otherwise it marks all readable entities stale and queues them
     * again, the same full re-read that a write with side effects triggers.
     */
    public void refresh() {
        if (!isActiveProperty().get()) {
            return;
        }
        getDeviceVariableEntities(VariableEntity.Attributes.READABLE).forEach(DataItem.Mixin::irrelevant);
        addIndexesToReadOnce(getDeviceIsduIndexes(VariableEntity.Attributes.READABLE));
    }

    /**
     * A true value means the serial number became irrelevant, which changes nothing. Once a value
     * is known: an exception or empty value shows the "unexist" text; 11 to 15 characters become a
     * link (e.g. a 12-character serial); any other length, such as 8 characters, shows as plain
     * text.
     */
    private void onSerialNumberRelevantChanged(ObservableValue<? extends Boolean> value,
            Boolean oldValue, Boolean newValue) {
        if (newValue) {
            return;
        }
        VariableEntity entity = getAnyDeviceVariableEntity(IsduIndex.SERIAL_NUMBER.getValue()).get();
        if (entity.getAnyException().isPresent() || entity.getValue().isEmpty()) {
            serialNumberLabel.setText(getString("gui.text.serial.unexist"));
            serialNumberProperty.set("");
            return;
        }
        // only serial numbers of this length are linked to the support portal
        if (entity.getValue().length() >= 11 && entity.getValue().length() <= 15) {
            serialNumberProperty.set(entity.getValue());
            return;
        }
        serialNumberLabel.setText(entity.getValue());
        serialNumberProperty.set("");
    }

    /**
     * A product ID turning irrelevant clears the error, since a new read is pending. A read
     * exception shows its formatted message. An ID with no matching variant shows the
     * unknown-variant text with that ID. A match sets the variant property, which also selects it
     * in the combo box.
     */
    private void onIdentityIrrelevantChanged(ObservableValue<? extends Boolean> value,
            Boolean oldValue, Boolean newValue) {
        if (newValue) {
            variantErrorProperty.set("");
            return;
        }
        VariableEntity entity = getAnyDeviceVariableEntity(IsduIndex.PRODUCT_ID.getValue()).get();
        if (entity.getAnyException().isPresent()) {
            Exception exception = entity.getAnyException().get();
            variantErrorProperty.set(formatSelectedGenericException(exception));
            return;
        }
        Optional<VariantEntity> variantEntity = getDeviceVariantEntity(entity.getValue());
        if (variantEntity.isEmpty()) {
            variantErrorProperty.setValue(i18n(String.format("i18n|gui.unknown.variant|%s", entity.getValue())));
            return;
        }
        variantEntityProperty.set(variantEntity.get());
        variantErrorProperty.set("");
    }

    /**
     * A null variant blanks the images and texts. A variant without connection data empties the
     * wiring table. The pin header reads "wire" for CABLE connections and "pin" otherwise. The
     * selection is cleared on a later pulse so the refresh does not leave a row selected.
     */
    private void onVariantEntityPropertyChanged(ObservableValue<? extends VariantEntity> value,
            VariantEntity oldValue, VariantEntity newValue) {
        if (Objects.isNull(newValue)) {
            variantImageView.setImage(null);
            variantName.setText("");
            variantDescription.setText("");
            return;
        }
        variantImageView.setImage(newValue.getSymbolPath().flatMap(this::createImage).orElse(null));
        variantName.setText(VARIANT_ENTITY_CONV.toString(newValue));
        variantDescription.setText(newValue.getDescription().orElse("-"));
        if (newValue.getConnection().isEmpty()) {
            connectionImageView.setImage(null);
            connectionDescription.setText("");
            connectionWiresView.setItems(FXCollections.emptyObservableList());
            return;
        }
        VariantEntity.Connection connection = newValue.getConnection().get();
        connectionImageView.setImage(connection.getSymbolPath().flatMap(this::createImage).orElse(null));
        connectionDescription.setText(connection.getDescription().orElse("-"));
        connectionPinColumn.setText(
                getString(Objects.equals(connection.getType(), VariantEntity.Connection.Type.CABLE)
                        ? "gui.column.wire" : "gui.column.pin"));
        ObservableList<VariantEntity.Wire> connectionItems = FXCollections.observableArrayList();
        connection.forEach(connectionItems::add);
        connectionWiresView.setItems(connectionItems);
        connectionWiresView.refresh();
        Platform.runLater(() -> connectionWiresView.getSelectionModel().clearSelection());
    }

    /**
     * Alerts keyed by this observable are removed first, so each status change replaces the
     * previous alert. Bytes that fail to convert count as Event.EMPTY. Only ERROR and WARNING
     * events add an alert; other types add none. Without metadata the text falls back to a key
     * with the decimal code, e.g. "i18n|gui.unknown.error|16912".
     */
    private void onDetailedStatusBytesChanged(ObservableValue<? extends byte[]> value,
            byte[] oldBytes, byte[] newBytes) {
        removeAlertsByKey(value);
        Event event = Exceptions.ignore(() -> EVENT_DATATYPE.convert(newBytes), Event.EMPTY);
        if (event.isEmpty()) {
            return;
        }
        if (!event.isDeviceSpecific()) {
            return;
        }
        // With metadata the alert text is the name, followed on an indented second line by the
        // description when one exists.
        Optional<String> description = lookupDeviceEventMetadata(event.getCode())
                .map(pair -> pair.getValue().isPresent()
                        ? new StringBuilder()
                        .append(pair.getKey())
                        .append("\n  ")
                        .append(pair.getValue().get())
                        .toString() : pair.getKey());
        switch (event.getType()) {
            case ERROR:
                addAlert(new ErrorAlert(value, true, description.orElse(String.format(
                        "i18n|gui.unknown.error|%d", event.getCode()))));
                break;
            case WARNING:
                addAlert(new WarningAlert(value, true, description.orElse(String.format(
                        "i18n|gui.unknown.warning|%d", event.getCode()))));
                break;
        }
    }

    /**
     * Only device-specific NOTIFICATION events produce an alert here; null, empty, errors and
     * warnings are ignored, since errors and warnings come from the detailed status. Unknown codes
     * use the decimal code in the fallback key.
     */
    private void onLastNotificationEventChanged(ObservableValue<? extends Pair<Instant, Event>> value,
            Pair<Instant, Event> oldValue, Pair<Instant, Event> newValue) {
        if (Objects.isNull(newValue)) {
            return;
        }
        Event event = newValue.getValue();
        if (event.isEmpty()) {
            return;
        }
        if (!event.isDeviceSpecific()) {
            return;
        }
        if (!Objects.equals(newValue.getValue().getType(), Event.Type.NOTIFICATION)) {
            return;
        }
        removeAlertsByKey(event);
        Optional<String> description = lookupDeviceEventMetadata(event.getCode())
                .map(pair -> pair.getValue().isPresent()
                        ? new StringBuilder()
                        .append(pair.getKey())
                        .append("\n  ")
                        .append(pair.getValue().get())
                        .toString() : pair.getKey());
        addAlert(new NotificationAlert(value, description.orElse(String.format(
                "i18n|gui.unknown.notification|%d", event.getCode()))));
    }

    /**
     * A removed role's pane leaves the accordion, and if it was expanded, the first pane is
     * expanded instead so the accordion is not left pointing at a removed pane. An added role's
     * pane goes before the last pane. Roles without a built pane are ignored.
     */
    private void onSelectedUserRolesChanged(SetChangeListener.Change<? extends DeviceEntity.UserRole> change) {
        if (change.wasRemoved()) {
            TitledPane userRoleMenuPane = userRoleMenuPanes.get(change.getElementRemoved());
            if (Objects.isNull(userRoleMenuPane)) {
                return;
            }
            if (Objects.equals(accordion.getExpandedPane(), userRoleMenuPane)) {
                accordion.setExpandedPane(accordion.getPanes().getFirst());
            }
            accordion.getPanes().remove(userRoleMenuPane);
        }
        if (change.wasAdded()) {
            TitledPane userRoleMenuPane = userRoleMenuPanes.get(change.getElementAdded());
            if (Objects.isNull(userRoleMenuPane)) {
                return;
            }
            accordion.getPanes().add(accordion.getPanes().size() - 1, userRoleMenuPane);
        }
    }

    /**
     * Opens the description file through the host services.
     */
    @FXML
    void onIoddClick(ActionEvent event) {
        SystemUtils.showDocument(path.toString(), hostServices::showDocument);
    }

    /**
     * Opens the vendor URL only when the vendor entity has one.
     */
    @FXML
    void onVendorClick(ActionEvent event) {
        getVendorEntity().getUrl().ifPresent(hostServices::showDocument);
    }

    @FXML
    void onDeviceIdSwitch(ActionEvent event) {

    }

    /**
     * Opens the support address built from the current serial number.
     */
    @FXML
    void onSerialNumberClick(ActionEvent event) {
        if (Objects.isNull(serialNumberProperty.get())) {
            return;
        }
        hostServices.showDocument(getSupportPortalUrl(serialNumberProperty.get()));
    }

    /**
     * Applies a stored parameter set for one user role. References are collected with a visitor
     * built from isLocalSlotEmpty and grouped by their root variable. Roots without a value in the
     * set, or whose parsed bytes equal the current bytes, are skipped. Each remaining root must be
     * a RecordItem; a copy takes the new bytes and only the referenced subitems that differ are
     * written into their slots. A ConverterException stops the loop and is rethrown with the
     * profile error key, after earlier roots have already been applied.
     */
    public void loadProfile(DeviceEntity.UserRole parameterSetType, DeviceParameters parameterSet) {
        Set<VariableEntityReference> itemRefs = collectDeviceVariableEntityReferences(parameterSetType,
                VariableEntityReference.Visitor.from(VariableEntityReference::isLocalSlotEmpty, Boolean.FALSE));
        Map<VariableEntity, List<VariableEntityReference>> itemsRefs = itemRefs.stream()
                .collect(Collectors.groupingBy(VariableEntity.Mixin::getVariableRoot));
        OctetsFormatter octetsFormatter = new OctetsFormatter();
        try {
            for (VariableEntity entity : itemsRefs.keySet()) {
                if (parameterSet.getValue(entity.getId()).isEmpty()) {
                    continue;
                }
                byte[] valueBytes = octetsFormatter.reconvert(parameterSet.getValue(entity.getId()).get());
                if (Arrays.equals(valueBytes, entity.getBytes())) {
                    continue;
                }
                RecordItem recordItem = (RecordItem) entity.getDataItem();
                RecordItem recordItemCopy = recordItem.takeCopy();
                recordItemCopy.setBytes(valueBytes);
                // only subitems that actually differ are written back
                for (VariableEntityReference reference : itemsRefs.get(entity)) {
                    ValueSlot slot = reference.getLocalSlot().get();
                    if (Arrays.equals(recordItem.getSubitem(slot.getSubindex()).get().getBytes(),
                            recordItemCopy.getSubitem(slot.getSubindex()).get().getBytes())) {
                        continue;
                    }
                    slot.setBytes(recordItemCopy.getSubitem(slot.getSubindex()).get().getBytes());
                }
            }
        } catch (ConverterException exception) {
            throw new RuntimeException("i18n|gui.parameterset.profile", exception);
        }
    }

    /**
     * Hook for the attach-firmware menu item; the factory-built subclass forwards it to the
     * consumer given to createInstance.
     */
    public abstract void onAttachFirmware(ActionEvent event);

    /**
     * Each call gets a service from the provider, tracks its running state, and on success passes
     * the parsed entity and its warning messages to handleFirmware.
     */
    public void loadFirmware(Path path) {
        IolfwLoadingService service = iolfwLoadingServiceProvider.get();
        service.runningProperty().addListener(new RunningPropertyListener<>(service));
        service.setOnSucceeded(event -> handleFirmware(
                path, service.getValue().getKey(), service.getValue().getValue()));
        service.restart(path);
    }

    /**
     * Alerts under the "firmware.handle" key are cleared first so each attempt starts fresh. A
     * firmware for another vendor is rejected with both ids in the message, e.g.
     * "i18n|gui.firmware.vendor|26|310". A firmware that needs a password is rejected when the
     * description has no password variable. Accepting sets the pair, which re-evaluates
     * isBmActive, expands the firmware pane if one exists and adds the parser's warnings.
     */
    private void handleFirmware(Path path, FirmwareEntity entity, String... alerts) {
        removeAlertsByKey("firmware.handle");
        if (!Objects.equals(getVendorEntity(), entity.getVendorEntity())) {
            addAlert(new ExceptionAlert("firmware.handle", new RuntimeException(
                    String.format("i18n|gui.firmware.vendor|%d|%d", entity.getVendorId(), getVendorId()))));
            return;
        }
        if (entity.isPasswordRequired() && getAnyDeviceVariableEntity(IsduIndex.FWUPD_PASSWORD.getValue()).isEmpty()) {
            addAlert(new ExceptionAlert("firmware.handle", new RuntimeException("i18n|gui.firmware.password")));
            return;
        }
        firmwareUpdateWrapper.set(new Pair<>(path, entity));
        if (profilesPanes.containsKey(Profile.FIRMWARE_UPDATE)) {
            accordion.setExpandedPane(profilesPanes.get(Profile.FIRMWARE_UPDATE));
        }
        for (String message : alerts) {
            addAlert(new WarningAlert("firmware.handle", message));
        }
    }

    /**
     * Absolute paths are read as a stream, and an IOException yields empty. Relative paths resolve
     * against the description's directory and yield empty when no file exists there; otherwise the
     * image loads from the file URI.
     */
    private Optional<Image> createImage(Path path) {
        if (path.isAbsolute()) {
            try (InputStream stream = new BufferedInputStream(Files.newInputStream(path))) {
                return Optional.of(new Image(stream));
            } catch (IOException exception) {
                return Optional.empty();
            }
        }
        // relative paths are resolved against the directory of the IODD file
        path = this.path.getParent().resolve(path);
        if (!Files.exists(path)) {
            return Optional.empty();
        }
        return Optional.of(new Image(path.toUri().toString()));
    }

    /**
     * Supplies name and optional description for an ISDU error code from the device metadata; it
     * is passed to the profile and user-role panes to render their ISDU errors.
     */
    @Override
    public Pair<String, Optional<String>> lookupIsduException(IsduException exception) {
        return new Pair<>(lookupIsduExceptionName(exception), lookupIsduExceptionDescription(exception));
    }

    /**
     * Codes without device metadata get the generic "unknown" resource text.
     */
    private String lookupIsduExceptionName(IsduException exception) {
        return lookupDeviceIsduErrorMetadata(exception.getErrorCode()).map(Pair::getKey)
                .orElse(getResources().getString("gui.isdu.unknown"));
    }

    private Optional<String> lookupIsduExceptionDescription(IsduException exception) {
        return lookupDeviceIsduErrorMetadata(exception.getErrorCode()).flatMap(Pair::getValue);
    }

    /**
     * Event names come from the device's event metadata by code, with a generic resource text when
     * the code is unknown.
     */
    private String localize(Event event) {
        return lookupDeviceEventMetadata(event.getCode()).map(Pair::getKey)
                .orElse(getResources().getString("gui.pane.events.unknown"));
    }

    /**
     * The tooltip text is the full support address for the serial number.
     */
    private Tooltip getSupportPortalTooltip(String serialNumber) {
        return new Tooltip(getSupportPortalUrl(serialNumber));
    }

    /**
     * The serial number is appended as the last path segment of a fixed address.
     */
    private String getSupportPortalUrl(String serialNumber) {
        return String.format("https://pk.portal.example/%s", serialNumber);
    }

    /**
     * The switch covers every function constant and maps each to its resource key.
     */
    private String getKey(VariantEntity.Wire.Function function) {
        return switch (function) {
            case L_PLUS -> "gui.pane.identity.function.lplus";
            case L_MINUS -> "gui.pane.identity.function.lminus";
            case C_Q -> "gui.pane.identity.function.cq";
            case N24 -> "gui.pane.identity.function.n24";
            case P24 -> "gui.pane.identity.function.p24";
            case NC -> "gui.pane.identity.function.nc";
            case OTHER -> "gui.pane.identity.function.other";
        };
    }

    /**
     * RESERVED has no display key; it throws IllegalStateException instead of returning a key.
     */
    private String getKey(Event.Type type) {
        return switch (type) {
            case ERROR -> "gui.pane.events.type.error";
            case WARNING -> "gui.pane.events.type.warning";
            case RESERVED -> throw new IllegalStateException("Unknown / unsupported IO-Link event type");
            case NOTIFICATION -> "gui.pane.events.type.notification";
        };
    }

    /**
     * RESERVED mode has no display key either and throws IllegalStateException.
     */
    private String getKey(Event.Mode mode) {
        return switch (mode) {
            case APPEARS -> "gui.pane.events.mode.appear";
            case SINGLESHOT -> "gui.pane.events.mode.single";
            case DISAPPEARS -> "gui.pane.events.mode.disappear";
            case RESERVED -> throw new IllegalStateException("Unknown / unsupported IO-Link event mode");
        };
    }

    /**
     * Holds the injected collaborators that each panel copies in its constructor. createInstance
     * returns an anonymous subclass whose onAttachFirmware calls the given consumer.
     */
    public static class Factory extends AbstractFactory {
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

        public DeviceEntityPanel createInstance(Path path, Consumer<ActionEvent> onAttachFirmware,
                DeviceEntity deviceEntity, String... alerts) {
            return new DeviceEntityPanel(this, path, deviceEntity, alerts) {
                @Override
                public void onAttachFirmware(ActionEvent event) {
                    onAttachFirmware.accept(event);
                }
            };
        }
    }

    /**
     * Renders "Name (Id: 7)". A variant without a name renders as "-" and its id is dropped.
     * fromString throws, so the combo box must stay non-editable.
     */
    private static class VariantEntityConverter extends StringConverter<VariantEntity> {
        @Override
        public String toString(VariantEntity object) {
            String id = String.format(" (Id: %s)", object.getId());
            return object.getName().map(name -> name.concat(id)).orElse("-");
        }

        @Override
        public VariantEntity fromString(String string) {
            throw new UnsupportedOperationException();
        }
    }
}
