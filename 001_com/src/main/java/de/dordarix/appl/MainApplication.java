/*
 * Starts the JavaFX application and wires it through a Dagger 1 object graph that the constructor
 * builds from four modules. The constructor injects the instance's own fields, then assembles
 * Settings from defaults, the settings file and variant overrides. JavaFX then calls the
 * constructor, init (error log, locale, fonts), start (main panel, stage, close guard) and stop
 * (disconnect) in that order. A settings timestamp change saves the file and reruns init and start
 * when the language differs. A proxy change rewrites the JVM proxy properties and the default
 * Authenticator.
 */
package de.dordarix.appl;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.comm.DataChannel;
import de.dordarix.appl.component.MainLayoutPanel;
import de.dordarix.appl.custom.CustomVariant;
import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.domain.FirmwareEntity;
import de.dordarix.appl.domain.util.Exceptions;
import de.dordarix.appl.format.EntityLoader;
import de.dordarix.appl.format.EntityLoaderRepository;
import de.dordarix.appl.format.iodd101.Iodd101Loader;
import de.dordarix.appl.format.iodd11.Iodd11Loader;
import de.dordarix.appl.format.iolfw10.Iolfw10Loader;
import de.dordarix.appl.format.mixin.ResourcesMixin;
import de.dordarix.appl.mixin.ExI18nMixin;
import de.dordarix.appl.mixin.WindowMixin;
import de.dordarix.appl.settings.Settings;
import de.dordarix.appl.settings.prop.PropertiesSettings;
import de.dordarix.appl.util.MultiResourceBundle;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.ftdi.D2XX;
import de.dordarix.comm.io.IoProvider;
import de.dordarix.comm.io.comport.Comport;
import de.dordarix.comm.iq.IqProtocol;
import de.dordarix.comm.iq.IqProtocolImpl;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.Authenticator;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.LogManager;
import java.util.stream.Stream;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.text.Font;
import javafx.stage.Stage;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The main class of the application.
 */
@SuppressWarnings({"BoundedWildcard"})
public class MainApplication extends Application implements Settings.Mixin, CommunicationAgent.Mixin, //
        ExI18nMixin , ResourcesMixin {

    // Order matters: the first entry is the fallback default locale in the constructor. Locale.of
    // needs Java 19 or later.
    private static final Locale[] SUPPORTED_LOCALES = Stream.of("en", "de").map(Locale::of).toArray(Locale[]::new);

    @Inject ResourceBundle                    resources;
    @Inject @Named("path.settings") Path      settingsPath;
    @Inject @Named("path.errors") Path        errorsPath;
    @Inject @Named("custom.variant") CustomVariant variant;
    @Inject CommunicationAgent                communicationAgent;
    @Inject Provider<MainLayoutPanel>         mainLayoutPanelProvider;
    // Assigned only after the graph has injected this instance. provideSettings returns this
    // field, so the graph yields null for Settings until the constructor has set it.
    private final Settings                    settings;
    private final ObjectGraph                 objectGraph;

    private Stage                             primaryStage;

    /**
     * The main method of the application.
     *
     * @param args
     *            command line arguments
     */
    public static void main(String[] args) {
        // launch creates this class through its public no-argument constructor. It then calls
        // init, calls start on the JavaFX application thread, and calls stop when the application
        // exits.
        launch(args);
    }

    /**
     * Instantiates a new main application.
     */
    public MainApplication() {
        // check if default locale is supported otherwise set default locale to first supported locale
        if (Stream.of(SUPPORTED_LOCALES).noneMatch(locale -> locale.getLanguage().equals(Locale.getDefault().getLanguage()))) {
            // Only the language is compared. A default of de_AT matches "de" and is kept, while
            // fr_FR matches nothing and the default becomes "en".
            Locale.setDefault(SUPPORTED_LOCALES[0]);
        }

        // inject resources and commodities
        objectGraph = ObjectGraph.create(new ResourcesModule(), new FormatModule(), new CommModule(), new MainModule());
        // Fills the @Inject fields. variant and settingsPath are read below, so this must come
        // before the settings setup.
        objectGraph.inject(this);

        // settings
        settings = new Settings().addSelectedUserRoles(DeviceEntity.UserRole.SPECIALIST, false);
        settings.setUseIoddFinderUpdates(true, false); // default true
        // Defaults are set before the file is loaded so that stored values replace them. The
        // CDSUTOOL variant gets no update-check default here.
        if (!Objects.equals(variant, CustomVariant.CDSUTOOL)) {
            settings.setCheckUpdates(true, false); // default true
        }
        // load settings and override entry values
        PropertiesSettings.loadFromFile(settingsPath, SUPPORTED_LOCALES, settings);
        // Applied after loading, so for the CDSUTOOL variant a stored true is always switched off.
        if (Objects.equals(variant, CustomVariant.CDSUTOOL)) {
            settings.setCheckUpdates(false, false); // force false
        }

        // listen to property changes
        onSettingsProxyChanged(settings.proxyProperty(), settings.getProxy().orElse(null), settings.getProxy().orElse(null));
        // The proxy handler has just run once with the loaded proxy as both old and new value, so
        // the JVM properties match the file before any listener exists. The listeners are added
        // after loading, so loading itself fires neither.
        settings.timestampProperty().addListener((observable, oldValue, newValue)
                -> onSettingsTimestampChanged(observable, oldValue, newValue));
        settings.proxyProperty().addListener((observable, oldValue, newValue)
                -> onSettingsProxyChanged(observable, oldValue, newValue));
    }


    @Override
    public ResourceBundle getResources() {
        return resources;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Override
    public CommunicationAgent getCommunicationAgent() {
        return communicationAgent;
    }


    /**
     * Initializes the application before UI is built.
     *
     * @see javafx.application.Application#init()
     */
    @Override
    public void init() {
        /* reroute System.err stream to error log (if app not in debug mode) */
        if (Objects.isNull(System.getProperty("debug"))) {
            try {
                // Appends to the error log with autoflush on. init also reruns on a language
                // change, which repeats this redirect.
                System.setErr(new PrintStream(new BufferedOutputStream(new FileOutputStream(errorsPath.toFile(), true)), true));
            } catch (FileNotFoundException e) {
                // setErr was never reached, so the trace goes to the original error stream, for
                // example when the log's folder does not exist.
                Exceptions.flushToStream(System.err, e);
            }
        }

        /* remove all logging handlers */
        LogManager.getLogManager().reset();

        // Locale.setDefault() must be set before loading resources (otherwise not up-to-date language)
        Locale.setDefault(settings.getLocale());

        // get fonts
        Font.loadFont(this.getClass().getResourceAsStream("/fonts/fontawesome-webfont.ttf"), 12);

        // load custom variant fonts
        if (Objects.equals(variant, CustomVariant.CDSUTOOL)) {
            // loadFont requires a size argument. Loading registers the font families so that later
            // styling can use them.
            Font.loadFont(this.getClass().getResourceAsStream("/fonts/Festo-Bold.ttf"), 12);
            Font.loadFont(this.getClass().getResourceAsStream("/fonts/Festo-Regular.ttf"), 12);
        }
    }

    /**
     * Starts the application.
     *
     * @see Application#start(Stage)
     * @param primaryStage
     *            the primary stage
     */
    @Override
    public void start(Stage primaryStage) {
        // load main part
        MainLayoutPanel panel = mainLayoutPanelProvider.get();

        // assign exception handler
        Thread.setDefaultUncaughtExceptionHandler(panel);

        // build the stage
        this.primaryStage = primaryStage;
        // Each start, a relaunch included, installs a new Scene on the same stage, built around
        // the root that panel.load() returns.
        primaryStage.setScene(new Scene(WindowMixin.preserveWindowSize(primaryStage, panel.load())));
        // requireNonNull turns a missing icon resource into an immediate NullPointerException
        // instead of a failure inside Image.
        primaryStage.getIcons().setAll(new Image(Objects.requireNonNull(this.getClass().getResourceAsStream("/images/icon.png"))));
        primaryStage.setTitle(getResources().getString("gui.about.name"));

        // on close window request: consume event if operation is running
        primaryStage.setOnCloseRequest(event -> {
            // Closing is vetoed only while firmware is activating or uploading. Every other
            // communication state lets the window close.
            if (Objects.equals(getCommunicationState(), CommunicationAgent.State.BM_FIRMWARE_ACTIVATING)
                    || Objects.equals(getCommunicationState(), CommunicationAgent.State.BM_FIRMWARE_UPLOADING)) {
                event.consume(); // prevent closing the window
            }
        });

        // show the stage
        primaryStage.show();
    }

    /**
     * Stops the application.
     *
     * @see javafx.application.Application#stop()
     */
    @Override
    public void stop() {
        // Runs once the JavaFX runtime shuts down, for example after the last window closes or
        // Platform.exit is called.
        disconnectImmediately();
    }


    // Called on every settings timestamp change. The file write is queued with runLater, so it
    // runs later on the JavaFX thread, after this listener returns.
    private void onSettingsTimestampChanged(ObservableValue<? extends Instant> observable, Instant oldValue, Instant newValue) {
        // persist settings; relaunch only if the language has changed
        Platform.runLater(() -> PropertiesSettings.writeToFile(settingsPath, settings));
        // Only languages are compared. If the default is "de" and the settings say "de", this
        // returns after saving. If the settings say "en", it falls through and relaunches in
        // English, because init sets the default locale from the settings.
        if (Locale.getDefault().getLanguage().equals(settings.getLocale().getLanguage())) {
            return;
        }

        // relaunch here to load new language and app name header
        init();
        // Reuses the stage that start stored, so this relies on start having run once before any
        // settings change.
        start(primaryStage);

        // restart connection
        if (Objects.equals(getDataChannelState(), DataChannel.State.OPERATED)) {
            // Only an OPERATED data channel is reconnected; any other state is left as it is.
            reconnectDeviceAsync();
        }
    }

    private void onSettingsProxyChanged(ObservableValue<? extends Settings.Proxy> observable,
            Settings.Proxy oldProxy, Settings.Proxy newProxy) {
        // All eight properties and the default Authenticator are cleared first. Switching from an
        // authenticated proxy to a plain one, or to none, therefore leaves no old credentials
        // behind.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.proxyUser");
        System.clearProperty("http.proxyPassword");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("https.proxyUser");
        System.clearProperty("https.proxyPassword");
        Authenticator.setDefault(null);

        if (Objects.isNull(newProxy)) {
            // A null proxy means direct connections, and everything has already been cleared.
            return;
        }

        System.setProperty("http.proxyHost", newProxy.getHost());
        // The same host and port serve both http and https. setProperty takes strings, so getPort
        // supplies the port as a string.
        System.setProperty("http.proxyPort", newProxy.getPort());
        System.setProperty("https.proxyHost", newProxy.getHost());
        System.setProperty("https.proxyPort", newProxy.getPort());

        // Credentials are set only for password-authenticated proxies, both as system properties
        // and as the default Authenticator.
        if (newProxy.isPasswordAuthentication()) {
            System.setProperty("http.proxyUser", newProxy.getUsername().get());
            System.setProperty("https.proxyUser", newProxy.getUsername().get());
            System.setProperty("http.proxyPassword", newProxy.getPassword().get());
            System.setProperty("https.proxyPassword", newProxy.getPassword().get());
            Authenticator.setDefault(newProxy.getPasswordAuthentication().get());
        }
    }


    // modules >>

    @SuppressWarnings({"FinalClass", "UtilityClass"})
    @Module(library = true)
    static class ResourcesModule {

        // One shared bundle for the whole graph, built from three base names: messages, custom
        // messages and URLs.
        @Provides
        @Singleton
        MultiResourceBundle provideMultiResourceBundle() {
            return new MultiResourceBundle("de/dordarix/appl/i18n/messages", // default
                    "de/dordarix/appl/i18n/custom_messages", // customizations
                    "de/dordarix/appl/i18n/urls");
        }

        // Not singleton: each request resolves the bundle for the default locale at that moment.
        // Objects provided after a language switch therefore get the new language.
        @Provides
        ResourceBundle provideResourceBundle(MultiResourceBundle bundle) {
            return bundle.getBundle(Locale.getDefault());
        }
    }

    // An inner, non-static class, so its providers can read the enclosing instance's settings.
    // Each loader gets the settings locale current at provision time.
    @SuppressWarnings({"FinalClass", "InstanceVariableMayNotBeInitialized", "InstanceVariableNamingConvention", //
            "InstanceVariableUninitializedUse"})
    @Module(library = true, includes = {ResourcesModule.class})
    class FormatModule {

        @Provides
        @Named("iodd101")
        EntityLoader<DeviceEntity> provideIodd101Loader(ResourceBundle bundle) {
            return new Iodd101Loader(settings.getLocale(), bundle);
        }

        @Provides
        @Named("iodd11")
        EntityLoader<DeviceEntity> provideIodd11Loader(ResourceBundle bundle) {
            return new Iodd11Loader(settings.getLocale(), bundle);
        }

        @Provides
        @Named("iolfw10")
        EntityLoader<FirmwareEntity> provideIolfw10Loader(ResourceBundle bundle) {
            return new Iolfw10Loader(settings.getLocale(), bundle);
        }

        @Provides
        EntityLoaderRepository<DeviceEntity> provideIoddLoaderRepository(
                @Named("iodd101") EntityLoader<DeviceEntity> iodd101Loader,
                @Named("iodd11") EntityLoader<DeviceEntity> iodd11Loader) {
            // The iodd11 loader is listed before the iodd101 loader, and the repository receives
            // them in that order.
            return new EntityLoaderRepository<>(Arrays.asList(iodd11Loader, iodd101Loader));
        }

        @Provides
        EntityLoaderRepository<FirmwareEntity> provideIolfwLoaderRepository(@Named("iolfw10") EntityLoader<FirmwareEntity> loader) {
            // The firmware repository holds exactly one loader.
            return new EntityLoaderRepository<>(Collections.singletonList(loader));
        }
    }

    @Module(library = true)
    static class CommModule {

        @Provides
        @Singleton
        DataChannel provideDataChannel() {
            return new DataChannel();
        }

        @Provides
        @Singleton
        IoProvider.Repository provideIoRepository() {
            // The method reference is passed as a function, so D2XX is asked for port numbers only
            // when the repository calls it.
            return new Comport.Repository(D2XX::getComPortNumbers);
        }

        @Provides
        @Singleton
        IqProtocol provideCommunication(IoProvider.Repository repository) {
            return new IqProtocolImpl(repository);
        }

        @Provides
        @Singleton
        MasterCommunication provideMasterCommunication(IqProtocol communication) {
            // All four CommModule providers are singletons, so every user shares one
            // MasterCommunication over one protocol and one repository.
            return new MasterCommunication(communication);
        }
    }

    // The root module: it declares MainApplication as the injection entry point and includes the
    // other three. It is an inner class so its providers can reach getHostServices, the object
    // graph and the settings.
    @SuppressWarnings({"ClassOnlyUsedInOnePackage", "InstanceVariableMayNotBeInitialized", //
            "InstanceVariableUninitializedUse", "FinalClass"})
    @Module(injects = MainApplication.class, includes = {ResourcesModule.class, FormatModule.class, CommModule.class})
    class MainModule {
        // Loaded once when the module is created, which happens during ObjectGraph.create in the
        // constructor. A missing config/app bundle makes construction fail with
        // MissingResourceException.
        private final ResourceBundle configBundle = ResourceBundle.getBundle("config/app");

        @Provides
        HostServices provideHostServices() {
            return MainApplication.this.getHostServices();
        }

        // Each request gets a new loader with no location, the current bundle and a controller
        // factory that asks the object graph for each controller class. FXML controllers therefore
        // receive their injected dependencies.
        @Provides
        FXMLLoader provideFXMLLoader(ResourceBundle bundle) {
            // use JavaFX builder factory
            JavaFXBuilderFactory factory = new JavaFXBuilderFactory();
            // use Dagger objectGraph to inject controller dependencies
            return new FXMLLoader(null, bundle, factory, objectGraph::get);
        }

        @Provides
        @Named("i18n.supported")
        Locale[] provideSupportedLocales() {
            return SUPPORTED_LOCALES;
        }

        @Provides
        @Named("path.settings")
        Path provideSettingsPath() {
            // Resolves to a hidden folder under the user's home, named after app.name. For an
            // app.name of demo this gives <home>/.demo/settings.properties.
            return Paths.get(System.getProperty("user.home"), "." + configBundle.getString("app.name"), "settings.properties");
        }

        @Provides
        @Named("path.errors")
        Path provideErrorsPath() {
            // Uses the same folder as the settings file, with the file name errors.log.
            return Paths.get(System.getProperty("user.home"), "." + configBundle.getString("app.name"), "errors.log");
        }

        // A -Dcustom value takes precedence over app.name, and either is upper-cased before
        // Enum.valueOf. So -Dcustom=cdsutool yields CDSUTOOL, and a name with no matching constant
        // throws IllegalArgumentException.
        @Provides
        @Named("custom.variant")
        CustomVariant provideCustomizations() {
            // check if user has customized application else use default value from configBundle
            return (Objects.nonNull(System.getProperty("custom")))
                    ? Enum.valueOf(CustomVariant.class, System.getProperty("custom").toUpperCase())
                    : Enum.valueOf(CustomVariant.class, configBundle.getString("app.name").toUpperCase());
        }

        @Provides
        @Named("app.version")
        String provideCurrentVersion() {
            return configBundle.getString("app.version");
        }

        @Provides
        @Named("app.notice")
        Path provideNotice(ResourceBundle bundle) {
            // Resolved against the working directory, not the home folder.
            return Paths.get(System.getProperty("user.dir"), configBundle.getString("app.notice"));
        }

        @Provides
        @Named("app.update.path")
        Path provideFirmwareUpdatePath() {
            // Without an app.update key the path is the working directory itself, because an empty
            // second element adds nothing.
            return Paths.get(System.getProperty("user.dir"),
                    configBundle.containsKey("app.update") ? configBundle.getString("app.update") : "");
        }

        @Provides
        @Named("app.update.cmd")
        String provideFirmwareUpdateCommand() {
            // A missing key yields an empty string rather than an exception, and the version
            // provider below does the same.
            return configBundle.containsKey("app.update.cmd") ? configBundle.getString("app.update.cmd") : "";
        }

        @Provides
        @Named("app.update.ver")
        String provideFirmwareUpdateVersion() {
            return configBundle.containsKey("app.update.ver") ? configBundle.getString("app.update.ver") : "";
        }

        @Provides
        @Named("app.check")
        URL provideCheckVersionUrl() {
            // A malformed value fails here: URI.create throws IllegalArgumentException, and the
            // checked exception from toURL goes through Exceptions.uncheck, so the provider needs
            // no throws clause.
            return Exceptions.uncheck(() -> URI.create(configBundle.getString("app.check")).toURL());
        }

        @Provides
        @Named("app.ioddarchive")
        String provideIoddArchiveUrlFormat() {
            return configBundle.getString("app.ioddarchive");
        }

        @Provides
        @Named("app.ioddfinder")
        String provideIoddFinderHomepage() {
            return configBundle.getString("app.ioddfinder");
        }

        @Provides
        @Named("app.key")
        String provideIoddArchiveAccessKey() {
            return configBundle.getString("app.key");
        }

        @Provides
        @Named("app.limit")
        int provideIoddOpenLimit() {
            // A value that is not an integer throws NumberFormatException when the limit is first
            // provided.
            return Integer.parseInt(configBundle.getString("app.limit"));
        }

        @Provides
        @Singleton
        Settings provideSettings() {
            // Gives the graph the instance built in the constructor, not a new one.
            return settings;
        }

        @Provides
        @Singleton
        CommunicationAgent provideCommunicationAgent(CommunicationAgent.Factory factory) {
            // Singleton: the factory is called once, and every injection point, this class's field
            // included, shares the same agent.
            return factory.createInstance();
        }
    }

    // << modules
}
