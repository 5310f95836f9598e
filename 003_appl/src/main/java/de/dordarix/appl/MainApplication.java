/*
 * Starts the JavaFX application: the constructor builds a Dagger object graph from four modules
 * and injects its own fields. It then assembles the Settings defaults, overlays the stored
 * properties file, applies the proxy and wires two listeners. The launcher then calls init (error
 * log, logging reset, locale, fonts), start (main panel, scene, close guard) and finally stop,
 * which disconnects. A settings timestamp change saves the file; if the chosen language differs
 * from the default locale, init and start rerun to rebuild the UI on the same stage. The inner
 * modules read the settings and objectGraph fields, so they exist only per application instance.
 */
package de.dordarix.appl;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.agent.CommunicationAgent.State;
import de.dordarix.appl.comm.DataChannel;
import de.dordarix.appl.component.MainLayoutPanel;
import de.dordarix.appl.custom.CustomVariant;
import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.domain.DeviceEntity.UserRole;
import de.dordarix.appl.domain.FirmwareEntity;
import de.dordarix.appl.format.EntityLoader;
import de.dordarix.appl.format.EntityLoaderRepository;
import de.dordarix.appl.format.iodd101.Iodd101Loader;
import de.dordarix.appl.format.iodd11.Iodd11Loader;
import de.dordarix.appl.format.iolfw10.Iolfw10Loader;
import de.dordarix.appl.format.mixin.ResourcesMixin;
import de.dordarix.appl.mixin.ExI18nMixin;
import de.dordarix.appl.settings.Settings;
import de.dordarix.appl.settings.Settings.Proxy;
import de.dordarix.appl.settings.prop.PropertiesSettings;
import de.dordarix.appl.util.MultiResourceBundle;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.ftdi.D2XX;
import de.dordarix.comm.io.IoProvider;
import de.dordarix.comm.io.IoProvider.Repository;
import de.dordarix.comm.io.comport.Comport;
import de.dordarix.comm.iq.IqProtocol;
import de.dordarix.comm.iq.IqProtocolImpl;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.LogManager;
import java.util.stream.Stream;

import javafx.application.Application;
import javafx.application.HostServices;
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

import static de.dordarix.appl.comm.DataChannel.State.OPERATED;
import static de.dordarix.appl.domain.util.Exceptions.flushToStream;
import static de.dordarix.appl.domain.util.Exceptions.uncheck;
import static de.dordarix.appl.mixin.WindowMixin.preserveWindowSize;
import static java.lang.System.clearProperty;
import static java.lang.System.setProperty;
import static java.util.Collections.singletonList;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static java.util.Objects.requireNonNull;
import static javafx.application.Platform.runLater;

public class MainApplication extends Application implements Settings.Mixin, CommunicationAgent.Mixin, ExI18nMixin, ResourcesMixin {

	/**
	 * Order matters: the first entry, English, is the fallback when the system language is not
	 * supported. The same array is handed to the settings loader and exposed as "i18n.supported".
	 */
	private static final Locale[] SUPPORTED_LOCALES = Stream.of("en", "de").map(Locale::of).toArray(Locale[]::new);

	public static void main(String[] args) {
		launch(args);
	}

	/**
	 * These injected fields are filled by objectGraph.inject(this) in the constructor, so they are
	 * usable before init and start run.
	 */
	@Inject
	ResourceBundle resources;

	@Inject @Named("path.settings")
	Path settingsPath;

    @Inject @Named("path.errors")
    Path errorsPath;

	@Inject @Named("custom.variant")
	CustomVariant variant;

	@Inject
	CommunicationAgent communicationAgent;

	/**
	 * start calls get() on each run, so a rebuild after a language change asks the graph for the
	 * panel again.
	 */
	@Inject
	Provider<MainLayoutPanel> mainLayoutPanelProvider;

	private final Settings settings;

	private final ObjectGraph objectGraph;

	/**
	 * Kept so a language change can call start again on the same stage.
	 */
	private Stage primaryStage;

	public MainApplication() {
		// This runs before the graph exists so the injected ResourceBundle matches a supported
		// language; for example, a system default of French becomes English.
		if (Stream.of(SUPPORTED_LOCALES).noneMatch(locale -> locale.getLanguage().equals(Locale.getDefault().getLanguage()))) {
			Locale.setDefault(SUPPORTED_LOCALES[0]);
		}



		objectGraph = ObjectGraph.create(
				new ResourcesModule(), new FormatModule(), new CommModule(), new MainModule());

		objectGraph.inject(this);

		// Defaults are set before loading, so any value stored in the file overrides them.
		settings = new Settings()
				.addSelectedUserRoles(UserRole.SPECIALIST, false);

		settings.setUseIoddFinderUpdates(true, false);

		if (!Objects.equals(variant, CustomVariant.CDSUTOOL)) {
			settings.setCheckUpdates(true, false);
		}

		PropertiesSettings.loadFromFile(settingsPath, SUPPORTED_LOCALES, settings);

		// Applied after loading, so a stored value cannot re-enable update checks for this
		// variant.
		if (Objects.equals(variant, CustomVariant.CDSUTOOL)) {
			settings.setCheckUpdates(false, false);
		}

        // The listener below fires only on changes, so the proxy stored at startup is applied once
        // here by hand.
        onSettingsProxyChanged(settings.proxyProperty(), settings.getProxy().orElse(null), settings.getProxy().orElse(null));

        // Both listeners are added after the file is loaded, so loading itself neither writes the
        // file back nor triggers a restart.
        settings.timestampProperty().addListener((observable, oldValue, newValue) ->
				onSettingsTimestampChanged(observable, oldValue, newValue));

		settings.proxyProperty().addListener((observable, oldValue, newValue) ->
				onSettingsProxyChanged(observable, oldValue, newValue));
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
     * Runs once from the launcher and again from onSettingsTimestampChanged. Without the "debug"
     * system property, stderr is appended to the errors log with autoflush. If that file cannot be
     * opened, the exception is printed to the current stderr and startup continues.
     */
    @Override
    public void init() {
        if (Objects.isNull(System.getProperty("debug"))) {
            try {
                System.setErr(new PrintStream(new BufferedOutputStream(new FileOutputStream(
                        errorsPath.toFile(), true)), true));
            } catch (FileNotFoundException e) {
                flushToStream(System.err, e);
            }
        }

        // deactivate logging
        LogManager.getLogManager().reset();

        // The stored locale becomes the default, which the unscoped ResourceBundle provider reads
        // on every later lookup.
        Locale.setDefault(settings.getLocale());

        Font.loadFont(getClass().getResourceAsStream("/fonts/fontawesome-webfont.ttf"), 12d);

        if (Objects.equals(variant, CustomVariant.CDSUTOOL)) {
            Font.loadFont(getClass().getResourceAsStream("/fonts/Festo-Bold.ttf"), 12d);
            Font.loadFont(getClass().getResourceAsStream("/fonts/Festo-Regular.ttf"), 12d);
        }
    }

	/**
	 * The panel becomes the default uncaught-exception handler for all threads. requireNonNull
	 * fails fast if the icon resource is absent from the classpath.
	 */
	@Override
	public void start(Stage primaryStage) {
		MainLayoutPanel panel = mainLayoutPanelProvider.get();

        Thread.setDefaultUncaughtExceptionHandler(panel);

        this.primaryStage = primaryStage;

		primaryStage.setScene(new Scene(preserveWindowSize(primaryStage, panel.load())));

		primaryStage.getIcons().setAll(new Image(
				requireNonNull(getClass().getResourceAsStream("/images/icon.png"))));

		primaryStage.setTitle(getResources().getString("gui.about.name"));

		// Consuming the event cancels the close while the agent is uploading or activating
		// firmware; in any other state the window closes normally.
		primaryStage.setOnCloseRequest(event -> {
			// prevent closing while firmware is uploaded or activated
			if (Objects.equals(getCommunicationState(), State.BM_FIRMWARE_ACTIVATING)
					|| Objects.equals(getCommunicationState(), State.BM_FIRMWARE_UPLOADING)) {
				event.consume();
			}
		});

		primaryStage.setMaximized(true);
		primaryStage.show();
	}

    @Override
    public void stop() {
        disconnectImmediately();
    }

	/**
	 * Each timestamp change queues a write of the settings file on the FX thread. If the languages
	 * already match, nothing else happens. Otherwise init sets the new default and start rebuilds
	 * the scene. For example, default "en" with a chosen "de" rebuilds once, after which both are
	 * "de" and the method returns early. A device connection that was OPERATED is then
	 * re-established.
	 */
	private void onSettingsTimestampChanged(ObservableValue<? extends Instant> observable, Instant oldValue, Instant newValue) {
		runLater(() -> PropertiesSettings.writeToFile(settingsPath, settings));

		if (Locale.getDefault().getLanguage().equals(settings.getLocale().getLanguage())) {
			return;
		}

		init();
		start(primaryStage);

		if (Objects.equals(getDataChannelState(), OPERATED)) {
			reconnectDeviceAsync();
		}
	}

    /**
     * All four properties are cleared first, so a null proxy leaves direct connections. Otherwise
     * the same host and port serve both HTTP and HTTPS.
     */
    private void onSettingsProxyChanged(ObservableValue<? extends Proxy> observable, Proxy oldValue, Proxy newValue) {
        clearProperty("http.proxyHost");
        clearProperty("http.proxyPort");
        
        clearProperty("https.proxyHost");
        clearProperty("https.proxyPort");

        if (isNull(newValue)) {
            return;
        }

        setProperty("http.proxyHost", newValue.host());
        setProperty("http.proxyPort", newValue.port());
        
        setProperty("https.proxyHost", newValue.host());
        setProperty("https.proxyPort", newValue.port());
    }

	/**
	 * library = true lets the module's bindings go unused without a graph validation error.
	 */
	@Module(library = true)
	static class ResourcesModule {

		@Provides @Singleton
		MultiResourceBundle provideMultiResourceBundle() {
			// One shared instance merges the three bundle base names.
			return new MultiResourceBundle(
					"de/dordarix/appl/i18n/messages",
					"de/dordarix/appl/i18n/custom_messages",
					"de/dordarix/appl/i18n/urls"
			);
		}

		/**
		 * Unscoped, so each injection resolves the bundle against whatever the default locale is
		 * at that moment.
		 */
		@Provides
		ResourceBundle provideResourceBundle(MultiResourceBundle bundle) {
			return bundle.getBundle(Locale.getDefault());
		}
	}

	/**
	 * An inner class, so each loader takes the current settings locale at provision time.
	 */
	@Module(library = true, includes = ResourcesModule.class)
	class FormatModule {

		@Provides @Named("iodd101")
		EntityLoader<DeviceEntity> provideIodd101Loader(ResourceBundle resources) {
			return new Iodd101Loader(settings.getLocale(), resources);
		}

		@Provides @Named("iodd11")
		EntityLoader<DeviceEntity> provideIodd11Loader(ResourceBundle resources) {
			return new Iodd11Loader(settings.getLocale(), resources);
		}

		@Provides @Named("iolfw10")
		EntityLoader<FirmwareEntity> provideIolfw10Loader(ResourceBundle resources) {
			return new Iolfw10Loader(settings.getLocale(), resources);
		}

		@Provides
		EntityLoaderRepository<DeviceEntity> provideIoddLoaderRepository(
				@Named("iodd101") EntityLoader<DeviceEntity> iodd101,
				@Named("iodd11") EntityLoader<DeviceEntity> iodd11
		) {
			// The list order is the IODD 1.1 loader first, then 1.0.1.
			return new EntityLoaderRepository<>(List.of(iodd11, iodd101));
		}

		@Provides
		EntityLoaderRepository<FirmwareEntity> provideIolfwLoaderRepository(
				@Named("iolfw10") EntityLoader<FirmwareEntity> iolfw10Loader
		) {
			return new EntityLoaderRepository<>(singletonList(iolfw10Loader));
		}
	}

	/**
	 * The singletons form one shared chain: a port repository built from the D2XX port numbers,
	 * the protocol over it, and the master communication over that.
	 */
	@Module(library = true)
	static class CommModule {

		@Provides @Singleton
		DataChannel provideDataChannel() {
			return new DataChannel();
		}

		@Provides @Singleton
		IoProvider.Repository provideIoRepository() {
			return new Comport.Repository(D2XX::getComPortNumbers);
		}

		@Provides @Singleton
		IqProtocol provideCommunication(Repository repository) {
			return new IqProtocolImpl(repository);
		}

		@Provides @Singleton
		MasterCommunication provideMasterCommunication(IqProtocol protocol) {
			return new MasterCommunication(protocol);
		}
	}

	/**
	 * The root module: it is the only one that declares it injects MainApplication, and it
	 * includes the other three. As an inner class it can hand out host services, the graph and the
	 * settings.
	 */
	@Module(
		includes = {ResourcesModule.class, FormatModule.class, CommModule.class},
		injects = {MainApplication.class})
	class MainModule {

		// getString on this bundle throws MissingResourceException for absent keys; the optional
		// keys below check containsKey first.
		private final ResourceBundle configBundle = ResourceBundle.getBundle("config/app");

		@Provides
		HostServices provideHostServices() {
			return getHostServices();
		}

		@Provides
		FXMLLoader provideFXMLLoader(ResourceBundle resources) {
			JavaFXBuilderFactory builderFactory = new JavaFXBuilderFactory();

			// The location is left null for the caller to set. Controllers are created through
			// objectGraph::get, so they receive injected dependencies.
			return new FXMLLoader(null, resources, builderFactory, objectGraph::get);
		}

		@Provides @Named("i18n.supported")
		Locale[] provideSupportedLocales() {
			return SUPPORTED_LOCALES;
		}

		@Provides @Named("path.settings")
		Path provideSettingsPath() {
			// For app.name "foo" this gives <user.home>/.foo/settings.properties; the errors log
			// below sits in the same folder.
			return Paths.get(System.getProperty("user.home"), "." +
					configBundle.getString("app.name"), "settings.properties");
		}
		
		@Provides @Named("path.errors")
		Path provideErrorsPath() {
			return Paths.get(System.getProperty("user.home"), "." +
					configBundle.getString("app.name"), "errors.log");
		}

		@Provides @Named("custom.variant")
		CustomVariant provideCustomizations() {
            // A "custom" system property wins over app.name; for example, "cdsutool" becomes
            // CDSUTOOL. A name that matches no constant makes valueOf throw
            // IllegalArgumentException.
            return nonNull(System.getProperty("custom")) ? CustomVariant.valueOf(System.getProperty("custom").toUpperCase())
                    : CustomVariant.valueOf(configBundle.getString("app.name").toUpperCase());
		}

		@Provides @Named("app.version")
		String provideCurrentVersion() {
			return configBundle.getString("app.version");
		}

		@Provides @Named("app.notice")
		Path provideNotice(ResourceBundle resources) {
			return Paths.get(System.getProperty("user.dir"), configBundle.getString("app.notice"));
		}

		@Provides @Named("app.update.path")
		Path provideFirmwareUpdatePath() {
			// With no "app.update" key, the empty second part makes the path resolve to user.dir
			// itself.
			return Paths.get(System.getProperty("user.dir"),
					configBundle.containsKey("app.update") ?
							configBundle.getString("app.update") : "");
		}

		@Provides @Named("app.update.cmd")
		String provideFirmwareUpdateCommand() {
			// Falls back to an empty string when the key is absent, as does the version below.
			return configBundle.containsKey("app.update.cmd") ?
				configBundle.getString("app.update.cmd") : "";
		}

		@Provides @Named("app.update.ver")
		String provideFirmwareUpdateVersion() {
			return configBundle.containsKey("app.update.ver") ?
				configBundle.getString("app.update.ver") : "";
		}

		@Provides @Named("app.check")
		URL provideCheckVersionUrl() {
			// URI.create rejects bad syntax with IllegalArgumentException; uncheck wraps the
			// checked exception from toURL.
			return uncheck(() -> URI.create(configBundle.getString("app.check")).toURL());
		}

		@Provides @Named("app.ioddarchive")
		String provideIoddArchiveUrlFormat() {
			return configBundle.getString("app.ioddarchive");
		}

		@Provides @Named("app.ioddfinder")
		URL provideIoddFinderHomepage() {
			return uncheck(() -> URI.create(configBundle.getString("app.ioddfinder")).toURL());
		}

		@Provides @Named("app.key")
		String provideIoddArchiveAccessKey() {
			return configBundle.getString("app.key");
		}

		@Provides @Named("app.limit")
		int provideIoddOpenLimit() {
			// A non-numeric value makes parseInt throw NumberFormatException.
			return Integer.parseInt(configBundle.getString("app.limit"));
		}

		@Provides @Singleton
		Settings provideSettings() {
			// Hands the graph the same instance the constructor built.
			return settings;
		}

		@Provides @Singleton
		CommunicationAgent provideCommunicationAgent(CommunicationAgent.Factory factory) {
			// As a singleton, the factory creates the agent only once per graph.
			return factory.createInstance();
		}
	}
}
