/*
 * Shows a selected firmware package (its file path and parsed FirmwareEntity) next to the
 * connected device's identity values, and runs an update on the device. The update button calls
 * onUpdate, which reads the binary into bytesProperty and asks the device to unlock boot mode. The
 * data-channel state listener then starts the upload once the channel reports BOOTMODE_ACTIVATED,
 * and the upload and activation callbacks chain from there. Any failure along this chain goes
 * through onException, which clears isRunningWrapper and publishes the error in exceptionProperty.
 * Nearly all widget state is bound in initialize, so the pane reacts to property changes rather
 * than being updated directly.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.comm.DataChannel;
import de.dordarix.appl.domain.FirmwareEntity;
import de.dordarix.appl.domain.VariableEntity;
import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.mixin.IsduLookupMixin;
import de.dordarix.appl.util.Activable;
import de.dordarix.appl.util.ChangeIndicator;
import de.dordarix.appl.util.Observables;
import de.dordarix.appl.util.SystemUtils;
import de.dordarix.comm.zalradex.IsduException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.animation.PauseTransition;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableBooleanValue;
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
 * Abstract with a private constructor, so instances come only from Factory.createInstance, which
 * supplies lookupIsduException in an anonymous subclass.
 */
public abstract class FirmwareUpdateProfilePane extends AbstractComponent
        implements Activable, CommunicationAgent.Mixin, IsduLookupMixin {

    /**
     * Holds no state, so one instance serves the combo box and the value label of every pane.
     */
    private static final StringConverter<FirmwareEntity.HardwareKey> HARDWARE_KEY_CONV = new HardwareKeyConverter();

    @Inject
    CommunicationAgent communicationAgent;

    @FXML GridPane firmwarePane;
    @FXML Hyperlink fileHyperlink;
    @FXML Label firmwareCopyright;
    @FXML Label firmwareVersion;
    @FXML Label firmwareRevision;
    @FXML Label firmwareDescription;
    @FXML ListView<Hyperlink> firmwareResources;
    @FXML VBox firmwareDeviceBox;
    @FXML HBox firmwareRevisionBox;
    @FXML Label firmwareRevisionValue;
    @FXML Label firmwareRevisionError;
    @FXML HBox hardwareRevisionBox;
    @FXML Label hardwareRevisionValue;
    @FXML Label hardwareRevisionError;
    @FXML ComboBox<FirmwareEntity.HardwareKey> hardwareIdKeyComboBox;
    @FXML Label hardwareIdKeyValue;
    @FXML Label hardwareIdKeyError;
    @FXML HBox firmwareUpdateBox;
    @FXML PasswordField passwordField;
    @FXML Button updateButton;
    @FXML ProgressBar progressBar;
    @FXML Label errorLabel;
    @FXML Label instructionsLabel;
    @FXML HBox promptBox;

    /**
     * Identity value compared against the hardware keys of the selected firmware. It is required,
     * unlike the three entities below, which stay null when the factory was not given them.
     */
    private final VariableEntity hardwareIdKeyEntity;
    private final VariableEntity hardwareRevisionEntity;
    private final VariableEntity firmwareRevisionEntity;
    private final VariableEntity firmwarePasswordEntity;

    private final BooleanProperty isActiveProperty = new SimpleBooleanProperty();
    /**
     * Set from outside. It lets the update button stay enabled while the device is in boot mode
     * even when isActiveProperty is false.
     */
    private final BooleanProperty isBmActiveProperty = new SimpleBooleanProperty();
    /**
     * Null until a firmware is chosen. While it is null the details grid is hidden and the prompt
     * box is shown.
     */
    private final ObjectProperty<Pair<Path, FirmwareEntity>> firmwareUpdateProperty = new SimpleObjectProperty<>();
    /**
     * An empty string means no hardware key problem. Any text shows the error label and disables
     * the update button.
     */
    private final StringProperty hardwareIdKeyErrorProperty = new SimpleStringProperty("");

    /**
     * True from the start of onUpdate until activation succeeds or onException runs. The channel
     * listener ignores state changes while it is false.
     */
    private final ReadOnlyBooleanWrapper isRunningWrapper = new ReadOnlyBooleanWrapper();
    /**
     * Carries the firmware image from onUpdate to the upload, which may be started later by the
     * channel-state listener.
     */
    private final ObjectProperty<byte[]> bytesProperty = new SimpleObjectProperty<>();
    /**
     * Drives errorLabel. Null hides it, and a new exception makes it visible.
     */
    private final ObjectProperty<Exception> exceptionProperty = new SimpleObjectProperty<>();

    private FirmwareUpdateProfilePane(Factory factory, VariableEntity hardwareIdKeyEntity) {
        super(factory);
        // Takes the agent from the factory, whose own field carries the injection, so
        // getCommunicationAgent works for panes built with new.
        communicationAgent = factory.communicationAgent;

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

    public BooleanProperty isBmActiveProperty() {
        return isBmActiveProperty;
    }

    public Optional<Path> getFirmwareUpdatePath() {
        return Optional.ofNullable(firmwareUpdateProperty.get())
                .map(Pair::getKey);
    }

    public Optional<FirmwareEntity> getFirmwareUpdateEntity() {
        return Optional.ofNullable(firmwareUpdateProperty.get())
                .map(Pair::getValue);
    }

    public ObjectProperty<Pair<Path, FirmwareEntity>> firmwareUpdateProperty() {
        return firmwareUpdateProperty;
    }

    public boolean isRunning() {
        return isRunningWrapper.get();
    }

    public ReadOnlyBooleanProperty isRunningProperty() {
        return isRunningWrapper.getReadOnlyProperty();
    }

    @Override
    protected void initialize(ResourceBundle bundle) {
        // Reacts to the channel state only during a running update. CONNECTED gets a one-second
        // grace period, BOOTMODE_ACTIVATED starts the upload, and any other state aborts.
        dataChannelStateProperty()
                .addListener(weak((value, oldState, newState) -> {
                    if (!isRunning())
                        return;
                    if (Objects.equals(newState, DataChannel.State.CONNECTED)) {
                        // still connected after a second means the device did not enter boot mode
                        PauseTransition transition = new PauseTransition(Duration.millis(1000.));
                        transition.setOnFinished(event -> {
                            // Re-checked after the delay, because the update may have ended or the
                            // channel may have moved on in the meantime.
                            if (isRunning() && Objects.equals(getDataChannelState(), DataChannel.State.CONNECTED))
                                onException(new Exception("i18n|gui.firmware.abort"));
                        });
                        transition.play();
                        return;
                    }

                    if (!Objects.equals(newState, DataChannel.State.BOOTMODE_ACTIVATED)) {
                        onException(new Exception("i18n|gui.firmware.abort"));
                        return;
                    }

                    // A successful unlock response does nothing by itself. The upload starts here,
                    // once the channel confirms boot mode.
                    uploadDeviceFirmwareAsync(bytesProperty.get(), this::onUploadDeviceFirmwareResponse);
                }));

        firmwareUpdateProperty.addListener((value, oldPair, newPair) ->
                onFirmwareUpdatePropertyChanged(value, oldPair, newPair));

        hardwareIdKeyEntity.isIrrelevantProperty()
                .addListener((value, oldIrrelevant, newIrrelevant) ->
                        onIdentityIrrelevantChanged(value, oldIrrelevant, newIrrelevant));

        // Every Observables.convert binding below falls back to "-" or "" while no firmware is
        // selected, so the lambdas only ever see a non-null pair.
        firmwarePane.visibleProperty().bind(firmwareUpdateProperty().isNotNull());
        fileHyperlink.textProperty().bind(Observables.convert(firmwareUpdateProperty,
                p -> p.getKey().getFileName().toString(), "-"));
        fileHyperlink.tooltipProperty().bind(Observables.convert(firmwareUpdateProperty,
                p -> new Tooltip(p.getKey().toString()), new Tooltip("-")));
        firmwareCopyright.textProperty().bind(Observables.convert(firmwareUpdateProperty,
                p -> p.getValue().getCopyright(), "-"));
        // Shows the version and the release date in ISO form. For example, version 2.1 released on
        // the 5th of March 2024 reads "2.1 / 2024-03-05".
        firmwareVersion.textProperty().bind(Observables.convert(firmwareUpdateProperty,
                p -> String.format("%s / %s",
                        p.getValue().getVersion(),
                        p.getValue().getReleaseDate().format(DateTimeFormatter.ISO_DATE)), "-"));
        firmwareRevision.textProperty().bind(Observables.convert(firmwareUpdateProperty,
                p -> p.getValue().getRevision(), "-"));
        firmwareDescription.textProperty().bind(Observables.convert(firmwareUpdateProperty,
                p -> p.getValue().getDescription()
                        .orElse(getString("gui.pane.fwupdate.description")), "-"));
        firmwareDescription.visibleProperty().bind(firmwareDescription.textProperty().isNotEmpty());

        // When the factory was given no firmware revision entity, the row is removed from the
        // layout instead of being bound.
        if (Objects.nonNull(firmwareRevisionEntity)) {
            firmwareRevisionValue.textProperty().bind(Bindings.concat(
                    createIrrelevantMaskBinding(firmwareRevisionEntity),
                    createValueBinding(firmwareRevisionEntity)));
            // Value and error labels share one slot: exactly one is visible, chosen by
            // isAnyErrorsBinding.
            firmwareRevisionValue.visibleProperty().bind(firmwareRevisionEntity.isAnyErrorsBinding().not());

            firmwareRevisionError.textProperty().bind(Bindings.concat(
                    createIrrelevantMaskBinding(firmwareRevisionEntity),
                    createErrorBinding(firmwareRevisionEntity)));
            firmwareRevisionError.visibleProperty().bind(firmwareRevisionEntity.isAnyErrorsBinding());

            // Value changes are flagged with the success style, gated on the pane being active or
            // in boot mode. ISDU exceptions are flagged without that condition.
            hold(new ChangeIndicator<>(firmwareRevisionValue, SUCCESS_PSEUDO_CLASS))
                    .bind(firmwareRevisionEntity.valueProperty(), isActiveProperty().or(isBmActiveProperty()));
            hold(new ChangeIndicator<>(firmwareRevisionError, FAIL_PSEUDO_CLASS))
                    .bind(firmwareRevisionEntity.converterExceptionProperty(), isActiveProperty().or(isBmActiveProperty()));
            hold(new ChangeIndicator<>(firmwareRevisionError, FAIL_PSEUDO_CLASS))
                    .bind(firmwareRevisionEntity.isduExceptionProperty());
        } else {
            firmwareDeviceBox.getChildren().remove(firmwareRevisionBox);
        }

        if (Objects.nonNull(hardwareRevisionEntity)) {
            hardwareRevisionValue.textProperty().bind(Bindings.concat(
                    createIrrelevantMaskBinding(hardwareRevisionEntity),
                    createValueBinding(hardwareRevisionEntity)));
            hardwareRevisionValue.visibleProperty().bind(hardwareRevisionEntity.isAnyErrorsBinding().not());

            hardwareRevisionError.textProperty().bind(Bindings.concat(
                    createIrrelevantMaskBinding(hardwareRevisionEntity),
                    createErrorBinding(hardwareRevisionEntity)));
            hardwareRevisionError.visibleProperty().bind(hardwareRevisionEntity.isAnyErrorsBinding());

            hold(new ChangeIndicator<>(hardwareRevisionValue, SUCCESS_PSEUDO_CLASS))
                    .bind(hardwareRevisionEntity.valueProperty(), isActiveProperty().or(isBmActiveProperty()));
            hold(new ChangeIndicator<>(hardwareRevisionError, FAIL_PSEUDO_CLASS))
                    .bind(hardwareRevisionEntity.converterExceptionProperty(), isActiveProperty().or(isBmActiveProperty()));
            hold(new ChangeIndicator<>(hardwareRevisionError, FAIL_PSEUDO_CLASS))
                    .bind(hardwareRevisionEntity.isduExceptionProperty());
        } else {
            firmwareDeviceBox.getChildren().remove(hardwareRevisionBox);
        }

        if (Objects.nonNull(firmwarePasswordEntity)) {
            // False while no firmware is selected. Otherwise it is true when the selected firmware
            // needs no password, which disables the field.
            ObjectExpression<Boolean> passwordIrrelevantBinding = Observables.convert(firmwareUpdateProperty,
                    p -> !p.getValue().isPasswordRequired(), false);

            // Bidirectional, so typing writes straight into the entity, and clearing the entity on
            // a new firmware empties the field.
            passwordField.textProperty().bindBidirectional(firmwarePasswordEntity.valueProperty());
            passwordField.disableProperty().bind(isRunningProperty().or(isActiveProperty().not())
                    .or(passwordIrrelevantBinding.isEqualTo(true)));

            firmwarePasswordEntity.converterExceptionProperty()
                    .addListener(weak((value, oldException, newException) -> {
                        // The validation-error pseudo-class follows whether the entity currently
                        // holds a converter exception.
                        passwordField.pseudoClassStateChanged(PseudoClass.getPseudoClass("validation-error"),
                                Objects.nonNull(newException));
                        if (Objects.isNull(newException)) {
                            exceptionProperty.set(null);
                            return;
                        }
                        // mask the entered password in the shown error message
                        exceptionProperty.set(new ConverterException(newException.getMessage()
                                .replace(firmwarePasswordEntity.getValue(),
                                        new String(new char[firmwarePasswordEntity.getValue().length()])
                                                .replace('\0', '●'))));
                        instructionsLabel.setVisible(false);
                    }));
        } else {
            firmwareUpdateBox.getChildren().remove(passwordField);
        }

        hardwareIdKeyComboBox.setConverter(HARDWARE_KEY_CONV);
        // The combo box is visible only while the device's own key is irrelevant. Otherwise the
        // read-only label or the error label takes its place.
        hardwareIdKeyComboBox.visibleProperty().bind(hardwareIdKeyEntity.isIrrelevantProperty());

        // The label shows the combo selection, which the change handlers set from the device
        // value, rendered by the shared converter.
        hardwareIdKeyValue.textProperty().bind(Observables.convert(hardwareIdKeyComboBox.valueProperty(),
                HARDWARE_KEY_CONV::toString, "-"));
        hardwareIdKeyValue.visibleProperty()
                .bind(hardwareIdKeyEntity.isIrrelevantProperty().not()
                        .and(hardwareIdKeyErrorProperty.isEmpty()));

        hardwareIdKeyError.textProperty().bind(hardwareIdKeyErrorProperty);
        hardwareIdKeyError.visibleProperty().bind(hardwareIdKeyEntity.isIrrelevantProperty().not()
                .and(hardwareIdKeyErrorProperty.isNotEmpty()));

        // The update controls give way to the progress bar as soon as upload progress exceeds
        // zero.
        firmwareUpdateBox.visibleProperty().bind(progressBar.visibleProperty().not());

        // A constant false property stands in when there is no password entity, so the disable
        // binding below keeps one shape.
        ObservableBooleanValue passwordError = Objects.nonNull(firmwarePasswordEntity) ?
            firmwarePasswordEntity.isConverterExceptionBinding() :
            new SimpleBooleanProperty();

        // Disabled while running, when neither active nor in boot mode, when the device key is
        // irrelevant or unmatched, or when the password fails conversion.
        updateButton.disableProperty().bind(isRunningProperty().or(isActiveProperty().not().and(isBmActiveProperty().not()))
                .or(hardwareIdKeyEntity.isIrrelevantProperty())
                .or(hardwareIdKeyErrorProperty.isNotEmpty())
                .or(passwordError));

        progressBar.progressProperty().bind(dataChannelFirmwareUploadProgressProperty());
        progressBar.visibleProperty().bind(progressBar.progressProperty().greaterThan(0));

        errorLabel.textProperty().bind(Observables.convert(exceptionProperty,
                this::formatSelectedGenericException, ""));
        errorLabel.visibleProperty().bind(errorLabel.textProperty().isNotEmpty());

        // This text is filled in at once, but the label is only made visible by a successful
        // activation. Until then it stays hidden.
        instructionsLabel.textProperty().bind(Observables.convert(firmwareUpdateProperty,
                p -> p.getValue().getInstructions()
                        .orElse(getString("gui.pane.fwupdate.success")), "-"));
        instructionsLabel.setVisible(false);

        hold(new ChangeIndicator<>(errorLabel, FAIL_PSEUDO_CLASS)).bind(exceptionProperty);
        hold(new ChangeIndicator<>(instructionsLabel, SUCCESS_PSEUDO_CLASS)).bind(instructionsLabel.visibleProperty());

        // The prompt is shown exactly when there is no firmware to display.
        promptBox.visibleProperty().bind(firmwarePane.visibleProperty().not());
    }

    @FXML
    void onPathClick(ActionEvent event) {
        getFirmwareUpdatePath().ifPresent(path -> SystemUtils
                .showDocument(path.toString(), hostServices::showDocument));
    }

    @FXML
    void onUpdate(ActionEvent event) throws IOException {
        if (getFirmwareUpdateEntity().isEmpty()
                || getFirmwareUpdateEntity().get().getBinaryPath().isEmpty())
            return;

        final byte[] firmwareBytes = Files
                .readAllBytes(getFirmwareUpdateEntity().get().getBinaryPath().get());

        isRunningWrapper.set(true);
        bytesProperty.set(firmwareBytes);
        exceptionProperty.set(null);
        instructionsLabel.setVisible(false);

        // If the channel is already in boot mode, no unlock is needed and the upload starts
        // directly. Otherwise an unlock request goes out, and an empty byte array is sent when
        // there is no password entity.
        if (!isDataChannelBootModeActivated()) {
            unlockDeviceBootModeAsync(
                    Objects.nonNull(firmwarePasswordEntity) ? firmwarePasswordEntity.getBytes() : new byte[0],
                    this::onUnlockBootModeResponse);
            return;
        }

        uploadDeviceFirmwareAsync(bytesProperty.get(), this::onUploadDeviceFirmwareResponse);
    }

    /**
     * Rebuilds everything that depends on the selected firmware. A null pair returns early and
     * leaves old content in place, since the pane is then hidden by binding.
     */
    private void onFirmwareUpdatePropertyChanged(
            ObservableValue<? extends Pair<Path, FirmwareEntity>> value,
            Pair<Path, FirmwareEntity> oldPair, Pair<Path, FirmwareEntity> newPair) {
        if (Objects.isNull(newPair))
            return;

        firmwareResources.itemsProperty().get().clear();
        // Each resource becomes a link labelled with its file name and key, for example "notes.pdf
        // (id: 7)", and opens its full path when clicked.
        firmwareResources.itemsProperty().get().addAll(newPair.getValue().getResources().stream()
                .map(pair -> {
                    Hyperlink hyperlink = new Hyperlink(String.format("%s (id: %s)",
                            pair.getValue().getFileName().toString(),
                            pair.getKey()));
                    hyperlink.setOnAction(event -> hostServices.showDocument(pair.getValue().toString()));
                    hyperlink.setTooltip(new Tooltip(pair.getValue().toString()));
                    hyperlink.setFocusTraversable(false);
                    return hyperlink;
                }).toList());

        // A new firmware may have different password rules, so any previously entered password is
        // dropped.
        if (Objects.nonNull(firmwarePasswordEntity))
            firmwarePasswordEntity.clear();

        // The combo is refilled with the keys the firmware entity iterates over, and any old
        // selection is dropped before a new match is looked up.
        hardwareIdKeyComboBox.getItems().clear();
        hardwareIdKeyComboBox.getSelectionModel().clearSelection();
        newPair.getValue().forEach(key -> hardwareIdKeyComboBox.getItems().add(key));

        hardwareIdKeyErrorProperty.set("");

        // On a mismatch the error text is set and nothing is selected, so the value label shows
        // "-" hidden behind the error.
        if (!newPair.getValue().hasMatchHardwareKey(hardwareIdKeyEntity.getValue())) {
            hardwareIdKeyErrorProperty.setValue(i18n(String.format("i18n|gui.unknown.hwidkey|%s",
                    hardwareIdKeyEntity.getValue())));
            return;
        }

        newPair.getValue().findHardwareKey(hardwareIdKeyEntity.getValue())
                .ifPresent(key -> hardwareIdKeyComboBox.getSelectionModel().select(key));
    }

    /**
     * Runs when the device key's relevance flips. Becoming irrelevant needs no work, since the
     * combo box then takes over.
     */
    private void onIdentityIrrelevantChanged(ObservableValue<? extends Boolean> value,
                                             Boolean wasIrrelevant,
                                             Boolean isIrrelevant) {
        if (isIrrelevant)
            return;

        hardwareIdKeyErrorProperty.set("");

        // A read or conversion error on the device key takes precedence over the firmware match
        // check.
        if (hardwareIdKeyEntity.getAnyException().isPresent()) {
            Exception e = hardwareIdKeyEntity.getAnyException().get();
            hardwareIdKeyErrorProperty.set(formatSelectedGenericException(e));
            return;
        }

        // With no firmware selected there is nothing to match against, so the error stays cleared.
        if (getFirmwareUpdateEntity().isEmpty())
            return;
        FirmwareEntity entity = getFirmwareUpdateEntity().get();
        if (!entity.hasMatchHardwareKey(hardwareIdKeyEntity.getValue())) {
            hardwareIdKeyErrorProperty.setValue(i18n(String.format("i18n|gui.unknown.hwidkey|%s",
                    hardwareIdKeyEntity.getValue())));
            return;
        }
        hardwareIdKeyComboBox.getSelectionModel().select(entity.findHardwareKey(hardwareIdKeyEntity.getValue()).get());
    }

    /**
     * Only failures matter here. Success is handled by the channel-state listener once boot mode
     * is reported.
     */
    private void onUnlockBootModeResponse(Exception e) {
        if (Objects.isNull(e))
            return;
        onException(e);
    }

    private void onUploadDeviceFirmwareResponse(Exception e) {
        if (Objects.nonNull(e)) {
            onException(e);
            return;
        }

        // Falls back to 3 activation retries when no firmware entity is available. Otherwise the
        // entity's own counter is used.
        if (getFirmwareUpdateEntity().isEmpty()) {
            activateDeviceFirmwareAsync(3, this::onActivateDeviceFirmwareResponse);
            return;
        }

        activateDeviceFirmwareAsync(getFirmwareUpdateEntity().get().getActivationRetryCounter(),
                this::onActivateDeviceFirmwareResponse);
    }

    /**
     * The final step of the chain. Success ends the run and reveals the instructions text, and
     * failure goes through onException like every other step.
     */
    private void onActivateDeviceFirmwareResponse(Exception e) {
        if (Objects.nonNull(e)) {
            onException(e);
            return;
        }

        isRunningWrapper.set(false);
        instructionsLabel.setVisible(true);
    }

    private void onException(Exception e) {
        // Leaves boot mode only when the agent reports BM_ACTIVATED, so failures that happen
        // before the unlock send no exit request.
        if (isInCommunicationState(CommunicationAgent.State.BM_ACTIVATED))
            exitDeviceBootModeAsync();
        isRunningWrapper.set(false);
        instructionsLabel.setVisible(false);
        exceptionProperty.set(e);
    }

    /**
     * Prefixes "(?) " to the shown text while the entity is irrelevant, so a value "1.2" reads
     * "(?) 1.2".
     */
    private ObservableValue<String> createIrrelevantMaskBinding(VariableEntity entity) {
        return Bindings
                .when(entity.isIrrelevantProperty())
                .then("(?) ")
                .otherwise("");
    }

    /**
     * An empty entity shows the localized undefined label rather than a blank.
     */
    private ObservableValue<String> createValueBinding(VariableEntity entity) {
        return Bindings
                .when(entity.isEmptyBinding())
                .then(getString("gui.label.undefined"))
                .otherwise(entity.valueProperty());
    }

    /**
     * Yields the formatted message of whichever exception the entity holds, or "" when it holds
     * none.
     */
    private ObservableValue<String> createErrorBinding(VariableEntity entity) {
        return Observables.convert(entity.createAnyExceptionBinding(),
                this::formatSelectedGenericException, "");
    }


    /**
     * A builder in which each optional entity is set by a chained call that rejects null. Entities
     * never set stay null and cause their rows or fields to be removed in initialize.
     */
    public static class Factory extends AbstractFactory {

        @Inject
        CommunicationAgent communicationAgent;
        private VariableEntity hardwareRevisionEntity;
        private VariableEntity firmwareRevisionEntity;
        private VariableEntity firmwarePasswordEntity;

        public Factory hardwareRevisionEntity(VariableEntity entity) {
            this.hardwareRevisionEntity = Objects.requireNonNull(entity);
            return this;
        }

        public Factory firmwareRevisionEntity(VariableEntity entity) {
            this.firmwareRevisionEntity = Objects.requireNonNull(entity);
            return this;
        }

        public Factory firmwarePasswordEntity(VariableEntity entity) {
            this.firmwarePasswordEntity = Objects.requireNonNull(entity);
            return this;
        }

        /**
         * The pane is an anonymous subclass, so each instance gets its own ISDU exception lookup
         * function.
         */
        public FirmwareUpdateProfilePane createInstance(VariableEntity hardwareIdKeyEntity,
                                                        Function<? super IsduException, Pair<String, Optional<String>>> lookupIsduException) {
            return new FirmwareUpdateProfilePane(this, hardwareIdKeyEntity) {
                @Override
                public Pair<String, Optional<String>> lookupIsduException(IsduException e) {
                    return lookupIsduException.apply(e);
                }
            };
        }
    }


    /**
     * Works in one direction only: keys are rendered for display, and parsing text back throws.
     */
    private static class HardwareKeyConverter extends StringConverter<FirmwareEntity.HardwareKey> {

        @Override
        public String toString(FirmwareEntity.HardwareKey key) {
            if (Objects.isNull(key))
                return "";

            // Missing parts become "-", so a key with a name but no id reads "Name (Id: -)".
            return String.format("%s (Id: %s)",
                    key.getProductName().orElse("-"),
                    key.getProductId().orElse("-"));
        }

        @Override
        public FirmwareEntity.HardwareKey fromString(String s) {
            throw new UnsupportedOperationException();
        }
    }
}
