/*
 * Transfers a BLOB in either direction, chosen by the sign of the selected ID. A positive ID reads
 * a user-chosen file and passes its bytes to writeBlobAsync. A negative ID calls readBlobAsync and
 * saves the result to a chosen file; zero enables neither button. isRunningProperty gates the
 * controls: onStart sets it, and onResponse or onReadResponse clears it and records the exception
 * or shows the success label. Deactivation also clears it.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.domain.datatype.NumericDatatype;
import de.dordarix.appl.domain.util.Exceptions;
import de.dordarix.appl.mixin.IsduLookupMixin;
import de.dordarix.appl.util.Activable;
import de.dordarix.appl.util.Observables;
import de.dordarix.comm.zalradex.IsduException;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.stage.FileChooser;
import javafx.util.Pair;
import javafx.util.StringConverter;

import javax.inject.Inject;

/**
 * The profile component to transfer a binary large object (BLOB) to or from a connected device: a positive BLOB ID
 * writes a file to the device, a negative one reads the BLOB from the device and saves it to a file.
 */
public abstract class BlobTransferProfilePane extends AbstractComponent implements Activable, CommunicationAgent.Mixin, IsduLookupMixin {

    @Inject
    CommunicationAgent communicationAgent;

    @FXML
    ComboBox<BigDecimal> blobIdComboBox;

    @FXML
    Button writeButton;

    @FXML
    Button readButton;

    @FXML
    Button cancelButton;

    @FXML
    ProgressBar progressBar;

    @FXML
    Label errorLabel;

    @FXML
    Label successLabel;

    /**
     * The datatype of the BLOB_ID parameter; its single values are the BLOBs of the device.
     */
    private final NumericDatatype blobIdDatatype;

    private final BooleanProperty isActiveProperty = new SimpleBooleanProperty();

    private final BooleanProperty isRunningProperty = new SimpleBooleanProperty();

    /**
     * The last failure; cleared on each start and on success. The error label's text and tooltip
     * are derived from it.
     */
    private final ObjectProperty<Exception> exceptionProperty = new SimpleObjectProperty<>();

    /**
     * The file the BLOB being read is saved to.
     */
    private Path readPath;

    private BlobTransferProfilePane(final Factory factory, final NumericDatatype blobIdDatatype) {
        super(factory);
        this.communicationAgent = factory.communicationAgent;
        this.blobIdDatatype = Objects.requireNonNull(blobIdDatatype);
    }

    @Override
    public CommunicationAgent getCommunicationAgent() {
        return communicationAgent;
    }

    @Override
    public BooleanProperty isActiveProperty() {
        return isActiveProperty;
    }

    @Override
    protected void initialize(final ResourceBundle bundle) {
        // Zero is skipped because an ID of zero disables both buttons.
        blobIdDatatype.getValuesMaskContainer().forEach(mask -> {
            if (mask.isSingle() && mask.getFrontier().signum() != 0) {
                blobIdComboBox.getItems().add(mask.getFrontier());
            }
        });
        blobIdComboBox.setConverter(new StringConverter<>() {
            @Override
            public String toString(final BigDecimal blobId) {
                // A null value shows as empty text; a formatting failure is rethrown unchecked.
                return Objects.isNull(blobId) ? "" : Exceptions.uncheck(() -> blobIdDatatype.getMaskFormatter().convert(blobId));
            }

            @Override
            public BigDecimal fromString(final String text) {
                // Unparseable text becomes null, which getBlobId treats as zero, disabling both
                // buttons.
                return Exceptions.ignore(() -> blobIdDatatype.getMaskFormatter().reconvert(text), null);
            }
        });
        // Typing is allowed only when value ranges permit IDs that are not in the list.
        blobIdComboBox.setEditable(blobIdDatatype.hasValuesRanges());
        blobIdComboBox.setPromptText(i18n(blobIdDatatype.getPromptText()));
        // With no items this leaves the value null, i.e. ID zero.
        blobIdComboBox.getSelectionModel().selectFirst();
        blobIdComboBox.disableProperty().bind(isRunningProperty);

        final var isIdle = isActiveProperty.and(isRunningProperty.not());
        // Write needs active, not running and an ID above zero; e.g. 5 enables write and -3
        // enables read.
        writeButton.disableProperty().bind(isIdle.not().or(Bindings.createBooleanBinding(() -> getBlobId() <= 0, blobIdComboBox.valueProperty())));
        readButton.disableProperty().bind(isIdle.not().or(Bindings.createBooleanBinding(() -> getBlobId() >= 0, blobIdComboBox.valueProperty())));
        cancelButton.disableProperty().bind(isRunningProperty.not());

        // Progress comes from the data channel, not from this pane.
        progressBar.progressProperty().bind(dataChannelBlobReadWriteProgressProperty());
        progressBar.visibleProperty().bind(isRunningProperty);

        // Empty text when there is no exception, so the label is visible only after a failure.
        errorLabel.textProperty().bind(Observables.convert(exceptionProperty, this::formatGenericException, ""));
        errorLabel.tooltipProperty().bind(createTooltipBinding(Observables.convert(exceptionProperty, this::describeGenericException, "")));
        errorLabel.visibleProperty().bind(errorLabel.textProperty().isNotEmpty());

        successLabel.setVisible(false);

        // a transfer ends without feedback when the device is gone
        isActiveProperty.addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                isRunningProperty.set(false);
            }
        });
    }

    @FXML
    void onWrite(final ActionEvent event) throws IOException {
        final FileChooser chooser = new FileChooser();
        chooser.setTitle(getString("gui.blob.open.title"));

        // The dialog is owned by the window of this pane's parent node.
        final File file = chooser.showOpenDialog(parent.getScene().getWindow());

        // A cancelled dialog returns null and starts nothing.
        if (Objects.isNull(file)) {
            return;
        }

        // The file is read before onStart, so an IOException leaves the running state unchanged
        // and propagates out of the handler.
        final byte[] bytes = Files.readAllBytes(file.toPath());
        onStart();
        writeBlobAsync(getBlobId(), bytes, this::onResponse);
    }

    @FXML
    void onRead(final ActionEvent event) {
        final FileChooser chooser = new FileChooser();
        chooser.setTitle(getString("gui.blob.save.title"));

        final File file = chooser.showSaveDialog(parent.getScene().getWindow());

        if (Objects.isNull(file)) {
            return;
        }

        readPath = file.toPath();
        onStart();
        readBlobAsync(getBlobId(), this::onReadResponse);
    }

    @FXML
    void onCancel(final ActionEvent event) {
        // The running flag is cleared directly; the pane does not wait for a response.
        cancelBlobTransfer();
        isRunningProperty.set(false);
    }

    private int getBlobId() {
        // intValue drops any fraction, so a typed 0.5 gives ID 0 and disables both buttons.
        return Objects.isNull(blobIdComboBox.getValue()) ? 0 : blobIdComboBox.getValue().intValue();
    }

    private void onStart() {
        isRunningProperty.set(true);
        exceptionProperty.set(null);
        successLabel.setVisible(false);
    }

    /**
     * Saves the read BLOB, which the data channel holds after the last read segment.
     *
     * @param exception the exception that stopped the transfer, or {@code null} on success
     */
    private void onReadResponse(final Exception exception) {
        if (Objects.nonNull(exception)) {
            onResponse(exception);
            return;
        }

        try {
            // A write failure is reported like a transfer failure through onResponse.
            Files.write(readPath, dataChannelBlobReadBytesProperty().get().getValue());
            onResponse(null);
        } catch (IOException e) {
            onResponse(e);
        }
    }

    /**
     * @param exception the exception that stopped the transfer, or {@code null} on success
     */
    private void onResponse(final Exception exception) {
        isRunningProperty.set(false);
        exceptionProperty.set(exception);
        // The success label shows only for a null exception.
        successLabel.setVisible(Objects.isNull(exception));
    }

    /**
     * The {@link BlobTransferProfilePane} factory.
     */
    public static class Factory extends AbstractComponent.AbstractFactory {

        @Inject
        CommunicationAgent communicationAgent;

        /**
         * @param blobIdDatatype the datatype of the BLOB_ID parameter
         * @param lookupIsduException the ISDU lookup function
         * @return a new {@link BlobTransferProfilePane}
         */
        public BlobTransferProfilePane createInstance(final NumericDatatype blobIdDatatype,
                final Function<? super IsduException, Pair<String, Optional<String>>> lookupIsduException) {
            // An anonymous subclass supplies the abstract lookup from the given function.
            return new BlobTransferProfilePane(this, blobIdDatatype) {
                @Override
                public Pair<String, Optional<String>> lookupIsduException(final IsduException exception) {
                    return lookupIsduException.apply(exception);
                }
            };
        }
    }
}
