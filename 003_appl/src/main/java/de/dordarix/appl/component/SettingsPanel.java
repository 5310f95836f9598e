/*
 * Edits the application settings in a JavaFX panel. initialize copies the current values from the
 * settings getters into the controls, and each FXML action handler writes one control back through
 * a setter on getSettings(). The IODD directory list is the only control that also follows the
 * settings: a listener rebuilds it whenever the settings property changes. Adding and removing
 * directories therefore goes through the settings and never edits the list view directly.
 * customize can hide the update check box for one variant.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.custom.CustomVariant;
import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.settings.Settings;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;
import javafx.util.StringConverter;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The panel to edit the settings. Every change goes through the setters of {@link Settings}, which update its timestamp.
 */
public class SettingsPanel extends AbstractComponent {

    @Inject
    @Named("i18n.supported")
    Locale[] supportedLocales;

    @FXML
    ComboBox<Locale> localeComboBox;

    @FXML
    CheckBox ioddFinderCheckBox;

    @FXML
    CheckBox checkUpdatesCheckBox;

    @FXML
    TextField proxyHostField;

    @FXML
    TextField proxyPortField;

    @FXML
    TextField proxyUserField;

    @FXML
    PasswordField proxyPasswordField;

    @FXML
    CheckBox rememberPasswordCheckBox;

    @FXML
    ListView<Path> ioddDirectoriesView;

    @FXML
    Button removeDirectoryButton;

    /**
     * The user data of each user role check box is the name of its {@link DeviceEntity.UserRole}.
     */
    @FXML
    CheckBox observerCheckBox;

    @FXML
    CheckBox maintenanceCheckBox;

    @FXML
    CheckBox specialistCheckBox;

    @Override
    protected void initialize(final ResourceBundle bundle) {
        // Only toString is implemented. Each language is shown in its own language, e.g. a German
        // locale as "Deutsch", and a null value shows as an empty string.
        localeComboBox.setConverter(new StringConverter<>() {
            @Override
            public String toString(final Locale locale) {
                return Objects.isNull(locale) ? "" : locale.getDisplayLanguage(locale);
            }

            @Override
            public Locale fromString(final String string) {
                throw new UnsupportedOperationException();
            }
        });
        localeComboBox.getItems().setAll(supportedLocales);
        // The locale is matched by language only. Settings of de_DE with supported locales [en,
        // de] select de. If no supported locale shares the language, the value is null and the
        // combo box shows nothing.
        localeComboBox.setValue(Arrays.stream(supportedLocales)
                .filter(locale -> locale.getLanguage().equals(getSettingsLocale().getLanguage()))
                .findFirst().orElse(null));

        ioddFinderCheckBox.setSelected(isSettingsUseIoddFinder());
        checkUpdatesCheckBox.setSelected(isSettingsCheckUpdates());

        // Without a stored proxy the proxy fields keep their current text.
        getSettingsProxy().ifPresent(proxy -> {
            proxyHostField.setText(proxy.getHost());
            proxyPortField.setText(proxy.getPort());
            proxyUserField.setText(proxy.getUsername().orElse(""));
            proxyPasswordField.setText(proxy.getPassword().orElse(""));
        });
        rememberPasswordCheckBox.setSelected(isSettingsRememberProxyPassword());

        ioddDirectoriesView.getItems().setAll(getSettingsIoddDirectories());
        // This keeps the view in step with the settings, so onAddDirectory and onRemoveDirectory
        // only have to change the settings.
        settingsIoddDirectoriesProperty().addListener(weakSet(change ->
                ioddDirectoriesView.getItems().setAll(getSettingsIoddDirectories())));
        // Removing is possible only while an entry is selected, so onRemoveDirectory normally
        // receives a non-null path.
        removeDirectoryButton.disableProperty().bind(ioddDirectoriesView.getSelectionModel().selectedItemProperty().isNull());

        // Each box needs its user data set to an exact UserRole constant name, or getUserRole
        // throws.
        for (final CheckBox box : List.of(observerCheckBox, maintenanceCheckBox, specialistCheckBox)) {
            box.setSelected(isSettingsUserRoleSelected(getUserRole(box)));
        }
    }

    @Override
    protected void customize(final CustomVariant customVariant) {
        // the update check is always off for this variant
        if (Objects.equals(customVariant, CustomVariant.CDSUTOOL)) {
            checkUpdatesCheckBox.setVisible(false);
            // Making the box unmanaged as well leaves no empty gap for it in the layout.
            checkUpdatesCheckBox.setManaged(false);
        }
    }

    @FXML
    void onLocale(final ActionEvent event) {
        final Locale locale = localeComboBox.getValue();

        // A null selection or an unchanged language writes nothing, so the settings setter and its
        // timestamp are not touched needlessly.
        if (Objects.isNull(locale) || locale.getLanguage().equals(getSettingsLocale().getLanguage())) {
            return;
        }

        getSettings().setLocale(locale);
    }

    @FXML
    void onIoddFinder(final ActionEvent event) {
        getSettings().setUseIoddFinderUpdates(ioddFinderCheckBox.isSelected());
    }

    @FXML
    void onCheckUpdates(final ActionEvent event) {
        getSettings().setCheckUpdates(checkUpdatesCheckBox.isSelected());
    }

    /**
     * Applies the proxy: none without a host, credentials only with a user.
     */
    @FXML
    void onProxy(final ActionEvent event) {
        // A blank host clears the whole proxy, whatever the port and credential fields hold.
        if (proxyHostField.getText().isBlank()) {
            getSettings().clearProxy();
            return;
        }

        // Host and port are stripped, so " host " and "8080 " become "host" and "8080". User and
        // password are taken as typed.
        final Settings.Proxy proxy = new Settings.Proxy(proxyHostField.getText().strip(), proxyPortField.getText().strip());

        // The test is isEmpty, not isBlank, so a user name made only of spaces still adds
        // credentials.
        getSettings().setProxy(proxyUserField.getText().isEmpty()
                ? proxy
                : proxy.withCredential(proxyUserField.getText(), proxyPasswordField.getText()));
    }

    @FXML
    void onRememberPassword(final ActionEvent event) {
        getSettings().setRememberProxyPassword(rememberPasswordCheckBox.isSelected());
    }

    @FXML
    void onAddDirectory(final ActionEvent event) {
        final DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle(getString("gui.settings.directory.title"));

        // showDialog returns null when the dialog is cancelled, which the check below skips.
        final File directory = chooser.showDialog(parent.getScene().getWindow());

        if (Objects.nonNull(directory)) {
            getSettings().addIoddDirectory(directory.toPath());
        }
    }

    @FXML
    void onRemoveDirectory(final ActionEvent event) {
        getSettings().removeIoddDirectory(ioddDirectoriesView.getSelectionModel().getSelectedItem());
    }

    @FXML
    void onUserRole(final ActionEvent event) {
        final CheckBox box = (CheckBox) event.getSource();
        // The cast requires that this handler be wired only to the user role check boxes.
        getSettings().setSelectedUserRole(getUserRole(box), box.isSelected());
    }

    private DeviceEntity.UserRole getUserRole(final CheckBox box) {
        // Enum.valueOf throws IllegalArgumentException for a name that is not a constant, and
        // NullPointerException when the box has no user data.
        return DeviceEntity.UserRole.valueOf((String) box.getUserData());
    }
}
