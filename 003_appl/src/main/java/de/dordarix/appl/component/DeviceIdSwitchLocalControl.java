package de.dordarix.appl.component;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.util.Activable;

import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;

import javax.inject.Inject;

/**
 * The control to run the connected device under one of its compatible device IDs: the master is configured with the
 * chosen identity and the device reconnects. Hidden until the device ID switch button of the identity shows it.
 */
public class DeviceIdSwitchLocalControl extends AbstractComponent implements Activable, CommunicationAgent.Mixin {

    @Inject
    CommunicationAgent communicationAgent;

    @FXML
    ComboBox<Integer> deviceIdComboBox;

    @FXML
    Button switchButton;

    private final int vendorId;

    private final List<Integer> additionalIds;

    private final BooleanProperty isActiveProperty = new SimpleBooleanProperty();

    private DeviceIdSwitchLocalControl(final Factory factory, final int vendorId, final Collection<Integer> additionalIds) {
        super(factory);
        this.communicationAgent = factory.communicationAgent;
        this.vendorId = vendorId;
        this.additionalIds = List.copyOf(additionalIds);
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
        parent.managedProperty().bind(parent.visibleProperty());

        deviceIdComboBox.getItems().setAll(additionalIds);
        deviceIdComboBox.getSelectionModel().selectFirst();

        switchButton.disableProperty().bind(isActiveProperty.not().or(deviceIdComboBox.valueProperty().isNull()));
    }

    @FXML
    void onSwitch(final ActionEvent event) {
        switchDeviceIdAsync(vendorId, deviceIdComboBox.getValue());
        parent.setVisible(false);
    }

    @FXML
    void onCancel(final ActionEvent event) {
        parent.setVisible(false);
    }

    /**
     * The {@link DeviceIdSwitchLocalControl} factory.
     */
    public static class Factory extends AbstractComponent.AbstractFactory {

        @Inject
        CommunicationAgent communicationAgent;

        /**
         * @param vendorId the vendor ID of the device
         * @param additionalIds the compatible device IDs the device can be run with
         * @return a new {@link DeviceIdSwitchLocalControl}
         */
        public DeviceIdSwitchLocalControl createInstance(final int vendorId, final Collection<Integer> additionalIds) {
            return new DeviceIdSwitchLocalControl(this, vendorId, additionalIds);
        }
    }
}
