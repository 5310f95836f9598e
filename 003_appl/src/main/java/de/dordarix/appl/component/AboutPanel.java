package de.dordarix.appl.component;

import de.dordarix.appl.domain.util.Exceptions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The panel with the product information: name, version, the IODD archive homepage and the notice file.
 */
public class AboutPanel extends AbstractComponent {

    @Inject
    @Named("app.version")
    String version;

    /**
     * The notice file; it may be absent.
     */
    @Inject
    @Named("app.notice")
    Path noticePath;

    /**
     * The homepage of the IODD archive.
     */
    @Inject
    @Named("app.ioddfinder")
    String ioddFinderUrl;

    @FXML
    Label versionLabel;

    @FXML
    Hyperlink ioddFinderHyperlink;

    @FXML
    TextArea noticeArea;

    @Override
    protected void initialize(final ResourceBundle bundle) {
        versionLabel.setText(version);
        ioddFinderHyperlink.setText(ioddFinderUrl);

        final Optional<String> notice = Exceptions.ignore(() -> Files.readString(noticePath));
        noticeArea.setText(notice.orElse(""));
        noticeArea.setVisible(notice.isPresent());
        noticeArea.managedProperty().bind(noticeArea.visibleProperty());
    }

    @FXML
    void onIoddFinder(final ActionEvent event) {
        hostServices.showDocument(ioddFinderUrl);
    }
}
