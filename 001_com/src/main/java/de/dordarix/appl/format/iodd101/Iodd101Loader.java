/*
 * Reads an IODD 1.0.1 device description, optionally checked against the bundled schema, and turns
 * it into a DeviceEntity through the inner mapper. getEntitySupplier parses the file at once and
 * looks up texts for the configured language, either in a separate language file or in the
 * device's own text collection. It merges them with the bundled standard and unit definitions into
 * one map from text id to value. The standard documents sit in static Lazy holders shared by every
 * instance. The returned supplier only runs the mapping, so parse and schema errors surface when
 * the supplier is requested, not when it is called.
 */
package de.dordarix.appl.format.iodd101;

import com.zalradex.schema.iodd101.ExternalTextDocumentT;
import com.zalradex.schema.iodd101.IODDStandardDefinitionsT;
import com.zalradex.schema.iodd101.IODDStandardUnitDefinitionsT;
import com.zalradex.schema.iodd101.IODevice;
import com.zalradex.schema.iodd101.LanguageT;
import com.zalradex.schema.iodd101.TextDefinitionT;
import com.zalradex.schema.iodd101.TextRefT;

import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.format.EntityLoader;
import de.dordarix.appl.format.jaxb.JaxbProvider;
import de.dordarix.appl.format.mixin.ResourcesMixin;
import de.dordarix.appl.format.util.IoddChecker;
import de.dordarix.appl.format.util.Lazy;
import de.dordarix.comm.zalradex.Version;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The type Iodd 1.0.1 loader.
 */
public class Iodd101Loader implements EntityLoader<DeviceEntity> {

    private static final Path SCHEMA_PATH = new ResourcesMixin() {}.getPath("Schemas/IODD1.0.1.xsd");
    private static final Path STD_DEFINITIONS_PATH = new ResourcesMixin() {}
            .getPath("StandardDefinitions/IODD-StandardDefinitions1.0.1.xml");
    private static final Path STD_DEFINITIONS_DE_PATH = new ResourcesMixin() {}
            .getPath("StandardDefinitions/IODD-StandardDefinitions1.0.1-de.xml");
    private static final Path STD_UNITS_DEFINITIONS_PATH = new ResourcesMixin() {}
            .getPath("StandardDefinitions/IODD-StandardUnitDefinitions1.0.1.xml");
    private static final JaxbProvider JAXB_PROVIDER = new JaxbProvider("com.zalradex.schema.iodd101");

    private static final Lazy<IODDStandardDefinitionsT> STD_DEFINITIONS =
            Lazy.create(() -> JAXB_PROVIDER.unmarshal(STD_DEFINITIONS_PATH, IODDStandardDefinitionsT.class));
    /**
     * Gets exactly two entries in the static block below: English comes from the primary language
     * of the standard definitions, and German from a separate text document.
     */
    private static final Map<IoddChecker.Language, Lazy<List<TextDefinitionT>>> STD_DEFINITIONS_EXT = new HashMap<>();
    private static final Lazy<IODDStandardUnitDefinitionsT> STD_UNITS_DEFINITIONS =
            Lazy.create(() -> JAXB_PROVIDER.unmarshal(STD_UNITS_DEFINITIONS_PATH, IODDStandardUnitDefinitionsT.class));
    private static final Lazy<List<TextDefinitionT>> STD_UNITS_DEFINITIONS_EXT =
            Lazy.create(() -> STD_UNITS_DEFINITIONS.get().getExternalTextCollection().getPrimaryLanguage().getText());

    static {
        STD_DEFINITIONS_EXT.put(IoddChecker.Language.EN, Lazy.create(() -> STD_DEFINITIONS
                .get().getExternalTextCollection().getPrimaryLanguage().getText()));

        STD_DEFINITIONS_EXT.put(IoddChecker.Language.DE, Lazy.create(() -> JAXB_PROVIDER
                .unmarshal(STD_DEFINITIONS_DE_PATH, ExternalTextDocumentT.class).getLanguage().getText()));
    }

    private final IoddChecker.Language language;
    private final ResourceBundle resources;

    public Iodd101Loader(Locale locale, ResourceBundle resources) {
        this.language = IoddChecker.Language.byLocale(locale);
        this.resources = Objects.requireNonNull(resources);
    }

    @Override
    public boolean isSuitable(Path fileOrZipName) {
        return IoddChecker.isSuitable(fileOrZipName, Version.V10);
    }

    @Override
    public Supplier<DeviceEntity> getEntitySupplier(Path fileOrZipName, boolean validate, Consumer<String> warning) {
        final IODevice device = !validate
                ? JAXB_PROVIDER.unmarshal(fileOrZipName, IODevice.class)
                : JAXB_PROVIDER.unmarshal(fileOrZipName, SCHEMA_PATH, IODevice.class);

        Path extLanguagePath = IoddChecker.getExtLanguagePath(fileOrZipName, language);
        Optional<LanguageT> extLanguage = Optional.empty();

        // A language file at the path IoddChecker derives takes precedence over languages embedded
        // in the device file. For the default language no extra texts are looked up, and only the
        // primary texts are used.
        if (!language.isDefault() && Files.exists(extLanguagePath)) {

            extLanguage = Optional.of(
                !validate
                    ? JAXB_PROVIDER.unmarshal(extLanguagePath, ExternalTextDocumentT.class).getLanguage()
                    : JAXB_PROVIDER.unmarshal(extLanguagePath, SCHEMA_PATH, ExternalTextDocumentT.class).getLanguage());

        } else if(!language.isDefault()) {

            // Matches the lang attribute against the language code by exact string equality and
            // takes the first match.
            extLanguage = device.getExternalTextCollection().getLanguage().stream()
                    .filter(elem -> Objects.equals(elem.getLang(), language.getLanguage()))
                    .findFirst();

        }

        // Missing extra texts only raise a warning, and loading continues with the primary texts.
        if (!language.isDefault() && extLanguage.isEmpty()) {
            warning.accept(String.format("i18n|iodd101.lang|%s", language.getLanguage()));
        }

        // Copied into an ArrayList so extra texts can be inserted at the front without altering
        // the list held by the parsed device.
        var definitions = new ArrayList<>(device.getExternalTextCollection().getPrimaryLanguage().getText());

        // Inserting at index 0 puts the language texts ahead of the primary ones, so they win the
        // merge below.
        extLanguage.ifPresent(lang -> definitions.addAll(0, lang.getText()));

        // Sources merge in this order: device texts, then the language's standard definitions,
        // then the unit definitions. On a duplicate id the earlier value is kept unless it is
        // blank after trimming; for example, a German "" followed by a primary "Pressure" yields
        // "Pressure".
        var definitionsMap = Stream.of(
                definitions,
                STD_DEFINITIONS_EXT.get(language).get(),
                STD_UNITS_DEFINITIONS_EXT.get()
        )
                .flatMap(Collection::stream)
                .collect(Collectors.toMap(TextDefinitionT::getId, TextDefinitionT::getValue, (s1, s2) -> s1.trim().isEmpty() ? s2 : s1));

        // Each call builds a fresh mapper over the same parsed device. Ids missing from the map
        // give null, which the mapper turns into an empty Optional.
        return () -> new DeviceEntityMapper(definitionsMap::get, warning).apply(device);
    }

    /**
     * Inner class so it can read the outer ResourceBundle. It supplies the text, resource and
     * standard-definition lookups it overrides from Iodd101Mapper, and forwards warnings to the
     * consumer passed to getEntitySupplier.
     */
    private class DeviceEntityMapper extends Iodd101Mapper {

        private final Function<String, Optional<String>> definitions;
        private final Consumer<String> warnings;

        DeviceEntityMapper(Function<String, String> definitions, Consumer<String> warnings) {
            this.definitions = definitions.andThen(Optional::ofNullable);
            this.warnings = Objects.requireNonNull(warnings);
        }

        @Override
        public IODDStandardDefinitionsT getStandardDefinitions() {
            return STD_DEFINITIONS.get();
        }

        @Override
        public IODDStandardUnitDefinitionsT getStandardUnitDefinitions() {
            return STD_UNITS_DEFINITIONS.get();
        }

        @Override
        public String getTextDefinition(TextRefT name) {
            var definition = definitions.apply(name.getTextId());
            if (definition.isEmpty()) {
                // An unknown id is reported and replaced by a placeholder: id T_Name with no
                // iodd101.undefined resource gives "undefined ('T_Name')".
                addWarning(String.format("i18n|iodd101.text|%s", name.getTextId()));
            }
            final String def = definition.orElse(String.format(
                    "%s ('%s')", getResourcesString("iodd101.undefined").orElse("undefined"), name.getTextId()));
            return def;
        }

        @Override
        public String getResourcesDefinition(String string) {
            var definition = getResourcesString(string);
            if (definition.isEmpty()) {
                // Uses the same placeholder scheme as getTextDefinition, keyed by the resource
                // name instead of a text id.
                addWarning(String.format("i18n|iodd101.text|%s", string));
            }
            return definition.orElse(String.format(
                    "%s ('%s')", getResourcesString("iodd101.undefined").orElse("undefined"), string));
        }

        @Override
        public Optional<String> getResourcesString(String name) {
            // Checking containsKey first avoids the MissingResourceException that
            // ResourceBundle.getString throws for unknown keys.
            if (!resources.containsKey(name)) {
                return Optional.empty();
            }
            return Optional.of(resources.getString(name));
        }

        @Override
        public void addWarning(String warning) {
            warnings.accept(warning);
        }

    }

}
