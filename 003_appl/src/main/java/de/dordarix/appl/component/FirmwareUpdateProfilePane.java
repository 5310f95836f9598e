package de.dordarix.appl.component;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.comm.DataChannel;
import de.dordarix.appl.domain.FirmwareEntity;
import de.dordarix.appl.domain.VariableEntity;
import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.format.util.PackageFileSystem;
import de.dordarix.appl.mixin.IsduLookupMixin;
import de.dordarix.appl.util.Activable;
import de.dordarix.appl.util.ChangeIndicator;
import de.dordarix.appl.util.Observables;
import de.dordarix.appl.util.SystemUtils;
import de.dordarix.comm.zalradex.IsduException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.animation.PauseTransition;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Duration;
import javafx.util.Pair;
import javafx.util.StringConverter;

import javax.inject.Inject;

/**
 * The profile component to handle a firmware update for a connected <b>IO-Link</b> device.
 *
 */
public abstract class FirmwareUpdateProfilePane extends AbstractComponent implements Activable, CommunicationAgent.Mixin, IsduLookupMixin {

    /**
     * The hardware key converter.
     */
    private static final StringConverter<FirmwareEntity.HardwareKey> HARDWARE_KEY_CONV = new HardwareKeyConverter();

    /**
     * The communication agent that enqueues communication tasks to a data channel.
     */
    @Inject
    CommunicationAgent communicationAgent;

    @FXML
    GridPane firmwarePane;

    @FXML
    Hyperlink fileHyperlink;

    @FXML
    Label firmwareCopyright;

    @FXML
    Label firmwareVersion;

    @FXML
    Label firmwareRevision;

    @FXML
    Label firmwareDescription;

    @FXML
    ListView<Hyperlink> firmwareResources;

    @FXML
    VBox firmwareDeviceBox;

    @FXML
    HBox firmwareRevisionBox;

    @FXML
    Label firmwareRevisionValue;

    @FXML
    Label firmwareRevisionError;

    @FXML
    HBox hardwareRevisionBox;

    @FXML
    Label hardwareRevisionValue;

    @FXML
    Label hardwareRevisionError;

    @FXML
    ComboBox<FirmwareEntity.HardwareKey> hardwareIdKeyComboBox;

    @FXML
    Label hardwareIdKeyValue;

    @FXML
    Label hardwareIdKeyError;

    @FXML
    HBox firmwareUpdateBox;

    @FXML
    PasswordField passwordField;

    @FXML
    Button updateButton;

    @FXML
    ProgressBar progressBar;

    @FXML
    Label errorLabel;

    @FXML
    Label instructionsLabel;

    @FXML
    HBox promptBox;

    /**
     * The hardware key variable entity.
     */
    private final VariableEntity hardwareIdKeyEntity;

    /**
     * The hardware revision variable entity.
     */
    private final VariableEntity hardwareRevisionEntity;

    /**
     * The firmware revision variable entity.
     */
    private final VariableEntity firmwareRevisionEntity;

    /**
     * The firmware password variable entity.
     */
    private final VariableEntity firmwarePasswordEntity;

    /**
     * The property to signal the active state of this component.
     */
    private final BooleanProperty isActiveProperty;

    /**
     * The property to signal whether the data channel is in boot mode.
     */
    private final BooleanProperty isBmActiveProperty;

    /**
     * The property that contains the firmware update binary and its metadata.
     */
    private final ObjectProperty<Pair<Path, FirmwareEntity>> firmwareUpdateProperty;

    /**
     * The property that describes the user-friendly error message for the hardware key.
     */
    private final StringProperty hardwareIdKeyErrorProperty;

    /**
     * The property that signals whether the update is running.
     */
    private final ReadOnlyBooleanWrapper isRunningWrapper;

    /**
     * The property that provides access to the firmware update binary.
     */
    private final ObjectProperty<byte[]> bytesProperty;

    /**
     * The property that stores an exception.
     */
    private final ObjectProperty<Exception> exceptionProperty;

    /**
     * Constructor.
     *
     * @param factory A {@link Factory} class.
     * @param hardwareIdKeyEntity The variable entity that handles the hardware key selection.
     */
    private FirmwareUpdateProfilePane(Factory factory, VariableEntity hardwareIdKeyEntity) {
        super(factory);

        this.isActiveProperty = new SimpleBooleanProperty();
        this.isBmActiveProperty = new SimpleBooleanProperty();
        this.firmwareUpdateProperty = new SimpleObjectProperty<>();
        this.hardwareIdKeyErrorProperty = new SimpleStringProperty("");
        this.isRunningWrapper = new ReadOnlyBooleanWrapper();
        this.bytesProperty = new SimpleObjectProperty<>();
        this.exceptionProperty = new SimpleObjectProperty<>();

        this.communicationAgent = factory.communicationAgent;
        // The hardware key entity is mandatory. The revision and password entities may be null,
        // and their rows are then removed in initialize.
        this.hardwareIdKeyEntity = Objects.requireNonNull(hardwareIdKeyEntity);
        this.hardwareRevisionEntity = factory.hardwareRevisionEntity;
        this.firmwareRevisionEntity = factory.firmwareRevisionEntity;
        this.firmwarePasswordEntity = factory.firmwarePasswordEntity;
    }

    @Override
    public CommunicationAgent getCommunicationAgent() {
        return communicationAgent;
    }

    @Override
    public BooleanProperty isActiveProperty() {
        return isActiveProperty;
    }

    /**
     * Gets the property denoting the active bootmode of the connected device.
     *
     * @return Returns the property denoting the active bootmode of the connected device.
     */
    public BooleanProperty isBmActiveProperty() {
        return isBmActiveProperty;
    }

    /**
     * Gets the file path of the firmware update archive, if the file is correctly loaded
     * and verified, otherwise an empty value will be returned.
     *
     * @return Returns the file path of the firmware update archive.
     */
    public Optional<Path> getFirmwareUpdatePath() {
        // Empty whenever no firmware is loaded.
        return Optional.ofNullable(firmwareUpdateProperty.get()).map(Pair::getKey);
    }

    /**
     * Gets the firmware update metadata entity, if the file is correctly loaded
     * and verified, otherwise an empty value will be returned.
     *
     * @return Returns the firmware update metadata entity.
     */
    public Optional<FirmwareEntity> getFirmwareUpdateEntity() {
        return Optional.ofNullable(firmwareUpdateProperty.get()).map(Pair::getValue);
    }

    /**
     * Gets the property denoting the update firmware as a validated archive.
     *
     * @return Returns the property denoting the update firmware.
     */
    public ObjectProperty<Pair<Path, FirmwareEntity>> firmwareUpdateProperty() {
        return firmwareUpdateProperty;
    }

    /**
     * Checks if the update process is currently running.
     *
     * @return {@code true} if the update process is currently running;
     *         otherwise {@code false} is returned.
     */
    public boolean isRunning() {
        return isRunningWrapper.get();
    }

    /**
     * A observable property denotes whether the update process is currently running.
     *
     * @return Returns a boolean property denotes whether the update process is currently
     *         running.
     */
    public ReadOnlyBooleanProperty isRunningProperty() {
        return isRunningWrapper.getReadOnlyProperty();
    }

    @Override
    protected void initialize(ResourceBundle bundle) {
        dataChannelStateProperty().addListener(weak((observable, oldState, newState) -> {

            // State changes outside a running update are ignored, so this listener never starts an
            // upload on its own.
            if (!isRunning()) {
                return;
            }

            // A CONNECTED state during a run gets a grace period of 1000 ms. The run aborts only
            // if, after the pause, it is still running and the channel is still CONNECTED, so a
            // state that passes within the pause does not abort.
            if (Objects.equals(newState, DataChannel.State.CONNECTED)) {
                var transition = new PauseTransition(Duration.millis(1000.0));
                transition.setOnFinished((event) -> {
                    if (isRunning() && Objects.equals(getDataChannelState(), DataChannel.State.CONNECTED)) {
                        onException(new Exception("i18n|gui.firmware.abort"));
                    }
                });
                transition.play();
                return;
            }

            // Any state other than CONNECTED or BOOTMODE_ACTIVATED aborts a running update at
            // once.
            if (!Objects.equals(newState, DataChannel.State.BOOTMODE_ACTIVATED)) {
                onException(new Exception("i18n|gui.firmware.abort"));
                return;
            }

            // Reaching BOOTMODE_ACTIVATED during a run is what starts the upload. It uses the
            // bytes stored by onUpdate before the unlock was requested.
            uploadDeviceFirmwareAsync(bytesProperty.get(), this::onUploadDeviceFirmwareResponse);
        }));

        firmwareUpdateProperty.addListener((observable, oldValue, newValue) -> {
            onFirmwareUpdatePropertyChanged(observable, oldValue, newValue);
        });

        hardwareIdKeyEntity.isIrrelevantProperty().addListener((observable, oldValue, newValue) -> {
            onIdentityIrrelevantChanged(observable, oldValue, newValue);
        });

        firmwarePane.visibleProperty().bind(firmwareUpdateProperty().isNotNull());
        fileHyperlink.textProperty().bind(Observables.convert(firmwareUpdateProperty,
                pair -> pair.getKey().getFileName().toString(), "-"));
        fileHyperlink.tooltipProperty().bind(Observables.convert(firmwareUpdateProperty,
                pair -> new Tooltip(pair.getKey().toString()), new Tooltip("-")));

        firmwareCopyright.textProperty().bind(Observables.convert(firmwareUpdateProperty,
                pair -> pair.getValue().getCopyright(), "-"));
        firmwareVersion.textProperty().bind(Observables.convert(firmwareUpdateProperty,
                pair -> String.format("%s / %s", pair.getValue().getVersion(),
                        pair.getValue().getReleaseDate().format(DateTimeFormatter.ISO_DATE)), "-"));
        firmwareRevision.textProperty().bind(Observables.convert(firmwareUpdateProperty,
                pair -> pair.getValue().getRevision(), "-"));
        firmwareDescription.textProperty().bind(Observables.convert(firmwareUpdateProperty,
                pair -> pair.getValue().getDescription().orElse(getString("gui.pane.fwupdate.description")), "-"));
        // The description is hidden only when its text is empty. A firmware without a description
        // shows the bundle text instead.
        firmwareDescription.visibleProperty().bind(firmwareDescription.textProperty().isNotEmpty());

        if (Objects.nonNull(firmwareRevisionEntity)) {
            firmwareRevisionValue.textProperty().bind(Bindings.concat(
                    createIrrelevantMaskBinding(firmwareRevisionEntity), createValueBinding(firmwareRevisionEntity)));
            firmwareRevisionValue.visibleProperty().bind(firmwareRevisionEntity.isAnyErrorsBinding().not());

            firmwareRevisionError.textProperty().bind(Bindings.concat(
                    createIrrelevantMaskBinding(firmwareRevisionEntity), createErrorBinding(firmwareRevisionEntity)));
            firmwareRevisionError.tooltipProperty().bind(createTooltipBinding(createErrorDescriptionBinding(firmwareRevisionEntity)));
            firmwareRevisionError.visibleProperty().bind(firmwareRevisionEntity.isAnyErrorsBinding());

            // Value changes are indicated only while the pane or boot mode is active.
            hold(new ChangeIndicator<>(firmwareRevisionValue, SUCCESS_PSEUDO_CLASS)).bind(
                    firmwareRevisionEntity.valueProperty(), isActiveProperty().or(isBmActiveProperty()));

            hold(new ChangeIndicator<>(firmwareRevisionError, FAIL_PSEUDO_CLASS)).bind(
                    firmwareRevisionEntity.converterExceptionProperty(), isActiveProperty().or(isBmActiveProperty()));

            // ISDU errors are indicated regardless of the active state.
            hold(new ChangeIndicator<>(firmwareRevisionError, FAIL_PSEUDO_CLASS)).bind(
                    firmwareRevisionEntity.isduExceptionProperty());
        } else {
            // Without a firmware revision entity, the whole row is removed from the layout rather
            // than hidden.
            firmwareDeviceBox.getChildren().remove(firmwareRevisionBox);
        }

        if (Objects.nonNull(hardwareRevisionEntity)) {
            hardwareRevisionValue.textProperty().bind(Bindings.concat(
                    createIrrelevantMaskBinding(hardwareRevisionEntity), createValueBinding(hardwareRevisionEntity)));
            hardwareRevisionValue.visibleProperty().bind(hardwareRevisionEntity.isAnyErrorsBinding().not());

            hardwareRevisionError.textProperty().bind(Bindings.concat(
                    createIrrelevantMaskBinding(hardwareRevisionEntity), createErrorBinding(hardwareRevisionEntity)));
            hardwareRevisionError.tooltipProperty().bind(createTooltipBinding(createErrorDescriptionBinding(hardwareRevisionEntity)));
            hardwareRevisionError.visibleProperty().bind(hardwareRevisionEntity.isAnyErrorsBinding());

            hold(new ChangeIndicator<>(hardwareRevisionValue, SUCCESS_PSEUDO_CLASS)).bind(
                    hardwareRevisionEntity.valueProperty(), isActiveProperty().or(isBmActiveProperty()));

            hold(new ChangeIndicator<>(hardwareRevisionError, FAIL_PSEUDO_CLASS)).bind(
                    hardwareRevisionEntity.converterExceptionProperty(), isActiveProperty().or(isBmActiveProperty()));

            hold(new ChangeIndicator<>(hardwareRevisionError, FAIL_PSEUDO_CLASS)).bind(
                    hardwareRevisionEntity.isduExceptionProperty());
        } else {
            // Without a hardware revision entity, the whole row is removed from the layout rather
            // than hidden.
            firmwareDeviceBox.getChildren().remove(hardwareRevisionBox);
        }

        if (Objects.nonNull(firmwarePasswordEntity)) {
            var enablePasswordBinding = Observables.convert(firmwareUpdateProperty,
                    pair -> !pair.getValue().isPasswordRequired(), false);

            passwordField.textProperty().bindBidirectional(firmwarePasswordEntity.valueProperty());
            // The field is locked while running, while the pane is inactive, or when the loaded
            // firmware does not require a password. With no firmware loaded the fallback false
            // leaves the last condition off.
            passwordField.disableProperty().bind(isRunningProperty().or(isActiveProperty()
                    .not()).or(enablePasswordBinding.isEqualTo(true)));

            firmwarePasswordEntity.converterExceptionProperty().addListener(weak((observable, oldValue, newValue) -> {
                passwordField.pseudoClassStateChanged(PseudoClass.getPseudoClass("validation-error"), Objects.nonNull(newValue));
                if (Objects.isNull(newValue)) {
                    // A cleared conversion error clears the shared error label. This also removes
                    // any other exception shown there, such as a failed update.
                    exceptionProperty.set(null);
                    return;
                }

                // mask the password in the displayed error message
                exceptionProperty.set(new ConverterException(newValue.getMessage().replace(
                        firmwarePasswordEntity.getValue(), new String(new char[firmwarePasswordEntity.getValue().length()])
                                .replace('\0', '\u25CF'))));
                // A password conversion error replaces any visible success instructions with the
                // error.
                instructionsLabel.setVisible(false);
            }));
        } else {
            // Without a password entity, the field is removed. The update then sends an empty
            // password when unlocking.
            firmwareUpdateBox.getChildren().remove(passwordField);
        }

        hardwareIdKeyComboBox.setConverter(HARDWARE_KEY_CONV);
        // The combo box is shown only while the hardware key is irrelevant. Otherwise either the
        // value label or the error label is shown, depending on whether an error message is set.
        hardwareIdKeyComboBox.visibleProperty().bind(hardwareIdKeyEntity.isIrrelevantProperty());
        hardwareIdKeyValue.textProperty().bind(Observables.convert(hardwareIdKeyComboBox.valueProperty(),
                HARDWARE_KEY_CONV::toString, "-"));
        hardwareIdKeyValue.visibleProperty().bind(hardwareIdKeyEntity.isIrrelevantProperty().not().and(hardwareIdKeyErrorProperty.isEmpty()));
        hardwareIdKeyError.textProperty().bind(hardwareIdKeyErrorProperty);
        hardwareIdKeyError.visibleProperty().bind(hardwareIdKeyEntity.isIrrelevantProperty().not().and(hardwareIdKeyErrorProperty.isNotEmpty()));
        firmwareUpdateBox.visibleProperty().bind(progressBar.visibleProperty().not());

        // Without a password entity, the password adds no condition; the constant false never
        // disables the button.
        var disableUpdateButtonBinding = Objects.nonNull(firmwarePasswordEntity)
                ? firmwarePasswordEntity.isConverterExceptionBinding()
                : new SimpleBooleanProperty();
        // Updating needs all of these: not running, pane or boot mode active, hardware key
        // relevant, no hardware key error, and no password conversion error.
        updateButton.disableProperty().bind(isRunningProperty()
                .or((isActiveProperty().not().and(isBmActiveProperty().not())))
                .or(hardwareIdKeyEntity.isIrrelevantProperty())
                .or(hardwareIdKeyErrorProperty.isNotEmpty())
                .or(disableUpdateButtonBinding));

        progressBar.progressProperty().bind(dataChannelFirmwareUploadProgressProperty());
        // The bar shows only once progress exceeds 0. Together with the update box bound to its
        // inverse, the two are never visible at the same time.
        progressBar.visibleProperty().bind(progressBar.progressProperty().greaterThan(0));

        errorLabel.textProperty().bind(Observables.convert(exceptionProperty,
                this::formatGenericException, ""));
        errorLabel.tooltipProperty().bind(createTooltipBinding(Observables.convert(exceptionProperty,
                this::describeGenericException, "")));
        errorLabel.visibleProperty().bind(errorLabel.textProperty().isNotEmpty());

        instructionsLabel.textProperty().bind(Observables.convert(firmwareUpdateProperty,
                pair -> pair.getValue().getInstructions().orElse(getString("gui.pane.fwupdate.success")), "-"));
        // The instructions start hidden. They are shown only after a successful activation and
        // hidden again when an update starts or fails.
        instructionsLabel.setVisible(false);

        hold(new ChangeIndicator<>(errorLabel, FAIL_PSEUDO_CLASS)).bind(exceptionProperty);
        // The success indicator fires when the instructions become visible, which happens only
        // after a completed update.
        hold(new ChangeIndicator<>(instructionsLabel, SUCCESS_PSEUDO_CLASS)).bind(instructionsLabel.visibleProperty());

        // The prompt is shown exactly when no firmware is loaded.
        promptBox.visibleProperty().bind(firmwarePane.visibleProperty().not());
    }

    @FXML
    void onPathClick(ActionEvent event) {
        getFirmwareUpdatePath().ifPresent(path -> SystemUtils
                .showDocument(path.toString(), hostServices::showDocument));
    }

    @FXML
    void onUpdate(ActionEvent event) throws IOException {
        // Without a loaded firmware or without a binary path in it, the click does nothing and
        // shows no error.
        if (getFirmwareUpdateEntity().isEmpty() || getFirmwareUpdateEntity().get().getBinaryPath().isEmpty()) {
            return;
        }

        // A read failure throws before any state is touched, so the running flag, the old bytes
        // and the old error stay as they were.
        var bytes = Files.readAllBytes(getFirmwareUpdateEntity().get().getBinaryPath().get());
        // The running flag must be set before the unlock request, because the channel-state
        // listener ignores every change while not running. The upload after boot mode activation
        // would then never start.
        isRunningWrapper.set(true);
        // The bytes are kept here because the upload is started later by the channel-state
        // listener, which has no other access to the file content.
        bytesProperty.set(bytes);
        exceptionProperty.set(null);
        instructionsLabel.setVisible(false);

        // When boot mode is already active, no further state change will arrive to start the
        // upload, so it is started directly here. Otherwise the unlock only switches modes, and
        // the listener does the upload.
        if (!isDataChannelBootModeActivated()) {
            var password = Objects.nonNull(firmwarePasswordEntity)
                    ? firmwarePasswordEntity.getBytes()
                    : new byte[] {};
            unlockDeviceBootModeAsync(password, this::onUnlockBootModeResponse);
        } else {
            uploadDeviceFirmwareAsync(bytesProperty.get(), this::onUploadDeviceFirmwareResponse);
        }
    }

    /**
     * Extracts the resource stream to temporary host directory and returns
     * the resource as file form.
     *
     * @param source The source resource as {@link Path}.
     *
     * @return Returns the extracted resource path from the resource stream.
     */
    private static Path copyResource(Path source) {
        try {
            return PackageFileSystem.extract(
                    source, Files.createTempDirectory("iolfw"));
        } catch (IOException e) {
            // The IOException is rethrown unchecked with an i18n key and the source path as the
            // message. This lets it escape the action handler.
            throw new UncheckedIOException(String.format("i18n|gui.iolfw.resource|%s", source), e);
        }
    }

    /**
     * Updates the resource list and the hardware key selection for a newly loaded firmware update.
     *
     * @param observable The original observable value.
     * @param oldPair The old firmware update value pair.
     * @param newPair The new firmware update value pair.
     */
    private void onFirmwareUpdatePropertyChanged(
            ObservableValue<? extends Pair<Path, FirmwareEntity>> observable,
            Pair<Path, FirmwareEntity> oldPair,
            Pair<Path, FirmwareEntity> newPair) {

        // Unloading the firmware keeps the old resources, keys and error. They are hidden because
        // the pane is only visible while a firmware is loaded.
        if (Objects.isNull(newPair)) {
            return;
        }

        // The list is cleared first so resources of a previously loaded firmware do not remain.
        firmwareResources.itemsProperty().get().clear();
        firmwareResources.itemsProperty().get().addAll(newPair.getValue().getResources().stream()
                .map((entry) -> {
                    var href = new Hyperlink(String.format("%s (id: %s)",
                            entry.getValue().getFileName().toString(), entry.getKey()));
                    // Each click extracts the resource again into a new temporary directory before
                    // it is opened.
                    href.setOnAction(event -> hostServices.showDocument(copyResource(entry.getValue()).toString()));
                    href.setFocusTraversable(false);
                    return href;
                }).toList());

        if (Objects.nonNull(firmwarePasswordEntity)) {
            // A newly loaded firmware always starts with an empty password.
            firmwarePasswordEntity.clear();
        }

        // Items and selection are reset before refilling, so no key of the previous firmware stays
        // selected.
        hardwareIdKeyComboBox.getItems().clear();
        hardwareIdKeyComboBox.getSelectionModel().clearSelection();
        newPair.getValue().forEach(key -> hardwareIdKeyComboBox.getItems().add(key));

        // A device hardware key that the firmware does not list is shown as an error naming that
        // key. This error also keeps the update button disabled.
        if (!newPair.getValue().hasMatchHardwareKey(hardwareIdKeyEntity.getValue())) {
            hardwareIdKeyErrorProperty.setValue(i18n(String.format("i18n|gui.unknown.hwidkey|%s",
                    hardwareIdKeyEntity.getValue())));
            hardwareIdKeyError.setTooltip(null);

        } else {
            hardwareIdKeyErrorProperty.set("");
            newPair.getValue().findHardwareKey(hardwareIdKeyEntity.getValue())
                    .ifPresent(key -> hardwareIdKeyComboBox.getSelectionModel().select(key));
        }
    }

    /**
     * Refreshes the hardware key error and selection once the hardware key becomes relevant.
     *
     * @param observable The original observable value.
     * @param oldValue The old hardware key irrelevant flag.
     * @param newValue The new hardware key irrelevant flag.
     */
    private void onIdentityIrrelevantChanged(ObservableValue<? extends Boolean> observable,
            Boolean oldValue, Boolean newValue) {

        // Only the change to relevant is handled. When the key becomes irrelevant, the combo box
        // is shown and the error label is hidden by its bindings.
        if (newValue) {
            return;
        }

        hardwareIdKeyErrorProperty.set("");
        hardwareIdKeyError.setTooltip(null);
        // An exception on the hardware key entity takes precedence over the firmware match check.
        // Its formatted message becomes the error and its description the tooltip.
        if (hardwareIdKeyEntity.getAnyException().isPresent()) {
            var exception = hardwareIdKeyEntity.getAnyException().get();
            hardwareIdKeyErrorProperty.set(formatGenericException(exception));
            hardwareIdKeyError.setTooltip(createTooltip(describeGenericException(exception)));
            return;

        } else if (getFirmwareUpdateEntity().isEmpty()) {
            return;
        }

        var updateEntity = getFirmwareUpdateEntity().get();
        if (!updateEntity.hasMatchHardwareKey(hardwareIdKeyEntity.getValue())) {
            hardwareIdKeyErrorProperty.setValue(i18n(String.format("i18n|gui.unknown.hwidkey|%s",
                    hardwareIdKeyEntity.getValue())));
            return;
        }

        // The get is only reached after hasMatchHardwareKey succeeded. It relies on
        // findHardwareKey finding a key for the same value.
        hardwareIdKeyComboBox.getSelectionModel().select(updateEntity.findHardwareKey(hardwareIdKeyEntity.getValue()).get());
    }

    /**
     *
     * @param exception The underlying exception when unlocking the boot mode of the
     *                  necessary device, or {@code null} if no exception is thrown.
     */
    private void onUnlockBootModeResponse(Exception exception) {
        // A successful unlock needs no action here. The upload is started by the channel-state
        // listener once BOOTMODE_ACTIVATED is reported.
        if (Objects.isNull(exception)) {
            return;
        }

        onException(exception);
    }

    /**
     *
     * @param exception The underlying exception when uploading the firmware to the
     *                  necessary device, or {@code null} if no exception is thrown.
     */
    private void onUploadDeviceFirmwareResponse(Exception exception) {
        if (Objects.nonNull(exception)) {
            onException(exception);
            return;
        }

        // The firmware may have been unloaded during the run. In that case activation falls back
        // to the default retry count instead of failing.
        if (getFirmwareUpdateEntity().isEmpty()) {
            activateDeviceFirmwareAsync(FirmwareEntity.ACTIVATION_RETRY_BY_DEFAULT, this::onActivateDeviceFirmwareResponse);
        } else {
            activateDeviceFirmwareAsync(getFirmwareUpdateEntity().get().getActivationRetryCounter(),
                    this::onActivateDeviceFirmwareResponse);
        }
    }

    /**
     *
     * @param exception The underlying exception when activating the firmware on the
     *                  necessary device, or {@code null} if no exception is thrown.
     */
    private void onActivateDeviceFirmwareResponse(Exception exception) {
        if (Objects.nonNull(exception)) {
            onException(exception);
            return;
        }

        // Only a successful activation ends the run without an error and shows the instructions.
        isRunningWrapper.set(false);
        instructionsLabel.setVisible(true);
    }

    /**
     *
     * @param exception The exception that should be displayed in the error label.
     */
    private void onException(Exception exception) {
        // Boot mode is left only when the agent reports BM_ACTIVATED. Every failure path ends
        // here, so the running flag is always cleared on error.
        if (isInCommunicationState(CommunicationAgent.State.BM_ACTIVATED)) {
            exitDeviceBootModeAsync();
        }

        isRunningWrapper.set(false);
        instructionsLabel.setVisible(false);
        exceptionProperty.set(exception);
    }

    /**
     * Creates a binding function to extract the given given entity that includes the
     * irrelevant mask if required.
     *
     * @param entity The variable entity.
     *
     * @return Returns the irrelevant mask binding.
     */
    private ObservableValue<String> createIrrelevantMaskBinding(VariableEntity entity) {
        // Irrelevant values are prefixed with "(?) ", so a value of 12 shows as "(?) 12".
        return Bindings.when(entity.isIrrelevantProperty()).then("(?) ").otherwise("");
    }

    /**
     * Creates a binding function to extract the value from the given variable entity.
     *
     * @param entity The variable entity.
     *
     * @return Returns the value extract binding.
     */
    private ObservableValue<String> createValueBinding(VariableEntity entity) {
        // An empty entity shows the bundle text for undefined instead of a blank value.
        return Bindings.when(entity.isEmptyBinding())
                .then(getString("gui.label.undefined"))
                .otherwise(entity.valueProperty());
    }

    /**
     * Creates a binding function to extract the error from the given variable entity.
     *
     * @param entity The variable entity.
     *
     * @return Returns the error binding.
     */
    private ObservableValue<String> createErrorBinding(VariableEntity entity) {
        return Observables.convert(entity.createAnyExceptionBinding(),
                this::formatGenericException, "");
    }

    /**
     * Creates a binding function to extract the error description from the given variable entity.
     *
     * @param entity The variable entity.
     *
     * @return Returns the error description binding.
     */
    private ObservableValue<String> createErrorDescriptionBinding(VariableEntity entity) {
        return Observables.convert(entity.createAnyExceptionBinding(),
                this::describeGenericException, "");
    }

    /**
     * The {@link FirmwareUpdateProfilePane} factory.
     *
     */
    public static class Factory extends AbstractFactory {
        /**
         * The communication agent that enqueues communication tasks to a data channel.
         */
        @Inject
        CommunicationAgent communicationAgent;

        /**
         * The associated variable entity for the hardware revision indication.
         */
        private VariableEntity hardwareRevisionEntity;

        /**
         * The associated variable entity for the firmware revision indication.
         */
        private VariableEntity firmwareRevisionEntity;

        /**
         * The associated variable entity for the firmware password indication.
         */
        private VariableEntity firmwarePasswordEntity;

        /**
         * Sets the given {@code hardwareRevisionEntity} to the managed pane.
         *
         * @param hardwareRevisionEntity The variable entity that represents the device
         *                               hardware revision.
         *
         * @return Returns a reference to the {@code Factory}. This is to attach
         *         together calls in a single statement.
         */
        public Factory hardwareRevisionEntity(VariableEntity hardwareRevisionEntity) {
            // Null is rejected. An entity that is never set stays null, and its row is removed
            // from the pane.
            this.hardwareRevisionEntity = Objects.requireNonNull(hardwareRevisionEntity);
            return this;
        }

        /**
         * Sets the given {@code firmwareRevisionEntity} to the managed pane.
         *
         * @param firmwareRevisionEntity The variable entity that represents the device
         *                               firmware revision.
         *
         * @return Returns a reference to the {@code Factory}. This is to attach
         *         together calls in a single statement.
         */
        public Factory firmwareRevisionEntity(VariableEntity firmwareRevisionEntity) {
            // Null is rejected. An entity that is never set stays null, and its row is removed
            // from the pane.
            this.firmwareRevisionEntity = Objects.requireNonNull(firmwareRevisionEntity);
            return this;
        }

        /**
         * Sets the given {@code firmwarePasswordEntity} to the managed pane.
         *
         * @param firmwarePasswordEntity The variable entity that represents the device
         *                               password.
         *
         * @return Returns a reference to the {@code Factory}. This is to attach
         *         together calls in a single statement.
         */
        public Factory firmwarePasswordEntity(VariableEntity firmwarePasswordEntity) {
            // Null is rejected. An entity that is never set stays null, and the password field is
            // removed.
            this.firmwarePasswordEntity = Objects.requireNonNull(firmwarePasswordEntity);
            return this;
        }

        /**
         * Creates a new {@link FirmwareUpdateProfilePane} that use the specified lookup
         * function to lookup ISDU exceptions.
         *
         * @param entity The variable entity of the hardware key selection.
         * @param lookupIsduException The ISDU lookup function.
         *
         * @return Returns a new {@link FirmwareUpdateProfilePane} instance.
         */
        public FirmwareUpdateProfilePane createInstance(VariableEntity entity,
                Function<? super IsduException, Pair<String, Optional<String>>> lookupIsduException) {
            // The pane is abstract and its constructor private, so instances exist only through
            // this anonymous subclass. It supplies the ISDU lookup from the given function.
            return new FirmwareUpdateProfilePane(this, entity) {
                @Override
                public Pair<String, Optional<String>> lookupIsduException(IsduException exception) {
                    return lookupIsduException.apply(exception);
                }
            };
        }
    }

    /**
     * Utility class that provides an implementation to convert the hardware key instance to
     * a human readable notation.
     *
     */
    private static class HardwareKeyConverter extends StringConverter<FirmwareEntity.HardwareKey> {
        /**
         * {@inheritDoc}
         */
        @Override
        public String toString(FirmwareEntity.HardwareKey key) {
            if (Objects.isNull(key)) {
                return "";
            }

            // Missing parts are shown as "-". A key named "X" without an id yields "X (Id: -)".
            return String.format("%s (Id: %s)", key.getProductName().orElse("-"), key.getProductId().orElse("-"));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public FirmwareEntity.HardwareKey fromString(String string) {
            // Only key-to-text conversion is supported; text is never parsed back into a key.
            throw new UnsupportedOperationException();
        }
    }
}
