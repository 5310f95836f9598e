/*
 * Loads IODD device description files of specification version 1.0.1 into a DeviceEntity using
 * JAXB. Standard definitions, unit definitions and their texts are shared static lazy values,
 * parsed on first use by any instance. getEntitySupplier parses the device file at once, picks
 * texts for the configured language and merges every text source into one id-to-text map. It then
 * returns a supplier that runs DeviceEntityMapper over the parsed device. The mapper answers text
 * lookups from that map and the resource bundle, and reports missing ids through the warning
 * consumer.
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

/** The loader for an IODD file (specification version 1.0.1). */
public class Iodd101Loader implements EntityLoader<DeviceEntity> {

    /**
     * Resource paths are resolved through an anonymous ResourcesMixin because there is no instance
     * in a static initializer.
     */
    private static final Path SCHEMA_PATH = new ResourcesMixin() {}.getPath("Schemas/IODD1.0.1.xsd");
    private static final Path STD_DEFINITIONS_PATH = new ResourcesMixin() {}.getPath("StandardDefinitions/IODD-StandardDefinitions1.0.1.xml");
    private static final Path STD_DEFINITIONS_DE_PATH = new ResourcesMixin() {}.getPath("StandardDefinitions/IODD-StandardDefinitions1.0.1-de.xml");
    private static final Path STD_UNITS_DEFINITIONS_PATH = new ResourcesMixin() {}.getPath("StandardDefinitions/IODD-StandardUnitDefinitions1.0.1.xml");

    private static final JaxbProvider JAXB_PROVIDER = new JaxbProvider("com.zalradex.schema.iodd101");
    /**
     * Lazy defers XML parsing until the first get(), after which every loader reuses the parsed
     * result.
     */
    private static final Lazy<IODDStandardDefinitionsT> STD_DEFINITIONS = Lazy.create(
            () -> JAXB_PROVIDER.unmarshal(STD_DEFINITIONS_PATH, IODDStandardDefinitionsT.class)
    );
    private static final Map<IoddChecker.Language, Lazy<List<TextDefinitionT>>> STD_DEFINITIONS_EXT = new HashMap<>();
    static {
        // English reuses the primary texts of the already-loaded standard definitions; German
        // parses a separate external text document.
        STD_DEFINITIONS_EXT.put(IoddChecker.Language.EN,
                Lazy.create(() -> STD_DEFINITIONS.get().getExternalTextCollection().getPrimaryLanguage().getText())
        );
        STD_DEFINITIONS_EXT.put(IoddChecker.Language.DE,
                Lazy.create(() -> JAXB_PROVIDER.unmarshal(STD_DEFINITIONS_DE_PATH, ExternalTextDocumentT.class).getLanguage().getText())
        );
    }
    private static final Lazy<IODDStandardUnitDefinitionsT> STD_UNITS_DEFINITIONS = Lazy.create(
            () -> JAXB_PROVIDER.unmarshal(STD_UNITS_DEFINITIONS_PATH, IODDStandardUnitDefinitionsT.class)
    );
    private static final Lazy<List<TextDefinitionT>> STD_UNITS_DEFINITIONS_EXT = Lazy.create(
            () -> STD_UNITS_DEFINITIONS.get().getExternalTextCollection().getPrimaryLanguage().getText()
    );

    private final IoddChecker.Language language;
    private final ResourceBundle resources;

    public Iodd101Loader(Locale locale, ResourceBundle resourceBundle) {
        // The loader's language comes from the locale; a null resource bundle fails here, not
        // later during mapping.
        this.language = IoddChecker.Language.byLocale(locale);
        this.resources = Objects.requireNonNull(resourceBundle);
    }

    @Override
    public boolean isSuitable(Path file) {
        // Only files that IoddChecker accepts for Version.V10 are claimed by this loader.
        return IoddChecker.isSuitable(file, Version.V10);
    }

    @Override
    public Supplier<DeviceEntity> getEntitySupplier(Path file, boolean schemaActive, Consumer<String> warningConsumer) {

        // root path
        Path rootPath = file.getParent();

        // device node
        IODevice iodDevice =
                ! schemaActive ? JAXB_PROVIDER.unmarshal(file, IODevice.class)
                               : JAXB_PROVIDER.unmarshal(file, SCHEMA_PATH, IODevice.class);

        // external language document for optional language
        Optional<LanguageT> languageT;

        // check external language file
        Path extLangageFile = IoddChecker.getExtLanguagePath(file, language);
        // For a non-default language, a separate language file next to the device file is
        // preferred; otherwise the device's own language block with the matching code is used. The
        // default language adds no extra texts.
        if (!language.isDefault() && Files.exists(extLangageFile)) {
            languageT = Optional.of(!schemaActive ? JAXB_PROVIDER.unmarshal(extLangageFile, ExternalTextDocumentT.class).getLanguage()
                                                  : JAXB_PROVIDER.unmarshal(extLangageFile, SCHEMA_PATH, ExternalTextDocumentT.class).getLanguage());
        } else if (!language.isDefault()) {

            // check single text definition
            languageT = iodDevice.getExternalTextCollection().getLanguage().stream()
                    .filter(lang -> Objects.equals(lang.getLang(), language.getLanguage()))
                    .findFirst();
        } else {
            languageT = Optional.empty();
        }

        // check language
        if (!language.isDefault() && languageT.isEmpty()) {
            // A missing translation only raises a warning; loading continues with the primary
            // texts.
            warningConsumer.accept(String.format("i18n|iodd101.lang|%s", language.getLanguage())); // i18n
        }

        // text definition mapper
        List<TextDefinitionT> items = new ArrayList<>(iodDevice.getExternalTextCollection().getPrimaryLanguage().getText()); // default: specific device, ...
        // Language texts are inserted at the front so that they come first and win the merge
        // below.
        languageT.ifPresent(t -> items.addAll(0, t.getText())); // with optional high prio entries ...
        // Sources are merged in order: language texts, then device primary texts, then standard
        // texts for the language, then unit texts. A duplicate id keeps the earlier value unless
        // it is blank. For example, language "" then primary "Temp" gives "Temp", and "Temp" then
        // a standard "T" stays "Temp".
        Map<String, String> textDefinitions = Stream.of(items, STD_DEFINITIONS_EXT.get(language).get(), STD_UNITS_DEFINITIONS_EXT.get())
                .flatMap(Collection::stream)
                .collect(Collectors.toMap(TextDefinitionT::getId, TextDefinitionT::getValue,
                        (v1, v2) -> ! v1.trim().isEmpty() ? v1 : v2)); // ... with empty values in the standard list

        // after that everything could be loaded ;-)
        return () -> new DeviceEntityMapper(rootPath, textDefinitions::get, warningConsumer).apply(iodDevice);
    }

    /**
     * It is an inner class, so the mapper reads the enclosing loader's resource bundle.
     */
    private class DeviceEntityMapper extends Iodd101Mapper {

        private final Path root;
        private final Function<String, Optional<String>> definitions;
        private final Consumer<String> warnings;

        DeviceEntityMapper(Path root, Function<String, String> definitions, Consumer<String> warnings) {

            this.root = Objects.requireNonNull(root);
            // The map lookup is wrapped so that an unknown id becomes an empty Optional instead of
            // null.
            this.definitions = definitions.andThen(Optional::ofNullable);
            this.warnings = Objects.requireNonNull(warnings);
        }

        @Override
        public Path getRootPath() {
            return root;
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
        public String getTextDefinition(TextRefT textRef) {

            Optional<String> result = definitions.apply(textRef.getTextId());

            // warning and default, if needed
            if (result.isEmpty()) {
                // For a missing id, a warning is sent and a placeholder is returned. For example,
                // id T_1 with no iodd101.undefined key in the bundle yields "undefined ('T_1')".
                // Looking up that placeholder label raises no warning of its own.
                addWarning(String.format("i18n|iodd101.text|%s", textRef.getTextId())); // i18n first
            }

            return result.orElse(String.format("%s ('%s')", getResourcesString("iodd101.undefined").orElse("undefined"), textRef.getTextId())); // i18n second
        }

        @Override
        public String getResourcesDefinition(String resourceId) {

            Optional<String> result = getResourcesString(resourceId);

            // warning and default, if needed
            if (result.isEmpty()) {
                addWarning(String.format("i18n|iodd101.text|%s", resourceId)); // i18n first
            }

            // Missing bundle keys follow the same warning-and-placeholder pattern as missing text
            // ids.
            return result.orElse(String.format("%s ('%s')", getResourcesString("iodd101.undefined").orElse("undefined"), resourceId)); // i18n second
        }

        @Override
        public Optional<String> getResourcesString(String resourceId) {
            // containsKey is checked first because ResourceBundle.getString throws
            // MissingResourceException for unknown keys.
            return resources.containsKey(resourceId) ? Optional.of(resources.getString(resourceId))
                                                     : Optional.empty();
        }

        @Override
        public void addWarning(String warning) {
            warnings.accept(warning);
        }
    }
}
