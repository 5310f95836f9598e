/*
 * Loads an IODD 1.1 device description with JAXB and turns it into a DeviceEntity through the
 * inner DeviceEntityMapper. The bundled standard definitions, their German texts and the unit
 * definitions are static, deferred through Lazy, and shared by every loader instance.
 * getEntitySupplier parses the device file at once, with optional validation against the bundled
 * schema. It then picks an external language, merges all text definitions into one id-to-text map,
 * and returns a supplier that runs the mapping only when called. A missing language or an unknown
 * text id is reported to the warnings consumer as an "i18n|key|argument" string.
 */
package de.dordarix.appl.format.iodd11;

import com.zalradex.schema.iodd11.ExternalTextDocumentT;
import com.zalradex.schema.iodd11.IODDStandardDefinitionsT;
import com.zalradex.schema.iodd11.IODDStandardUnitDefinitionsT;
import com.zalradex.schema.iodd11.IODevice;
import com.zalradex.schema.iodd11.LanguageT;
import com.zalradex.schema.iodd11.TextDefinitionT;
import com.zalradex.schema.iodd11.TextRefT;

import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.format.EntityLoader;
import de.dordarix.appl.format.jaxb.JaxbProvider;
import de.dordarix.appl.format.mixin.ResourcesMixin;
import de.dordarix.appl.format.util.IoddChecker;
import de.dordarix.appl.format.util.Lazy;
import de.dordarix.comm.zalradex.Version;

import jakarta.xml.bind.JAXBElement;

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

public class Iodd11Loader implements EntityLoader<DeviceEntity> {
    /**
     * Bundled schema path, used only when getEntitySupplier is asked to validate.
     */
    private static final Path SCHEMA_PATH = new ResourcesMixin() {
    }.getPath("Schemas/IODD1.1.xsd");
    private static final Path STD_DEFINITIONS_PATH = new ResourcesMixin() {
    }.getPath("StandardDefinitions/IODD-StandardDefinitions1.1.xml");
    private static final Path STD_DEFINITIONS_DE_PATH = new ResourcesMixin() {
    }.getPath("StandardDefinitions/IODD-StandardDefinitions1.1-de.xml");
    private static final Path STD_UNITS_DEFINITIONS_PATH = new ResourcesMixin() {
    }.getPath("StandardDefinitions/IODD-StandardUnitDefinitions1.1.xml");
    private static final JaxbProvider JAXB_PROVIDER = new JaxbProvider("com.zalradex.schema.iodd11");
    /**
     * Parsed from the bundled resource only when first requested. It feeds both the English
     * standard texts and the mapper's getStandardDefinitions.
     */
    private static final Lazy<IODDStandardDefinitionsT> STD_DEFINITIONS =
            Lazy.create(() -> JAXB_PROVIDER.unmarshal(STD_DEFINITIONS_PATH, IODDStandardDefinitionsT.class));
    /**
     * Standard texts keyed by language. getEntitySupplier looks up the loader's own language here,
     * so that language needs an entry; only EN and DE are put.
     */
    private static final Map<IoddChecker.Language, Lazy<List<JAXBElement<TextDefinitionT>>>> STD_DEFINITIONS_EXT;
    private static final Lazy<IODDStandardUnitDefinitionsT> STD_UNITS_DEFINITIONS;
    private static final Lazy<List<JAXBElement<TextDefinitionT>>> STD_UNITS_DEFINITIONS_EXT;

    static {
        STD_DEFINITIONS_EXT = new HashMap<>();
        // EN reuses the primary language of the main standard definitions file, while DE is read
        // from its own external text document.
        STD_DEFINITIONS_EXT.put(IoddChecker.Language.EN, Lazy.create(() -> STD_DEFINITIONS.get()
                .getExternalTextCollection().getPrimaryLanguage().getTextOrTextRedefine()));
        STD_DEFINITIONS_EXT.put(IoddChecker.Language.DE, Lazy.create(() -> JAXB_PROVIDER.unmarshal(STD_DEFINITIONS_DE_PATH, ExternalTextDocumentT.class)
                .getLanguage().getTextOrTextRedefine()));
        STD_UNITS_DEFINITIONS = Lazy.create(() -> JAXB_PROVIDER.unmarshal(STD_UNITS_DEFINITIONS_PATH, IODDStandardUnitDefinitionsT.class));
        STD_UNITS_DEFINITIONS_EXT = Lazy.create(() -> STD_UNITS_DEFINITIONS.get()
                .getExternalTextCollection().getPrimaryLanguage().getTextOrTextRedefine());
    }

    private final IoddChecker.Language language;
    private final ResourceBundle resources;

    /**
     * The locale is mapped to an IoddChecker.Language here. Only resources is null-checked.
     */
    public Iodd11Loader(Locale locale, ResourceBundle resources) {
        language = IoddChecker.Language.byLocale(locale);
        this.resources = Objects.requireNonNull(resources);
    }

    @Override
    public boolean isSuitable(Path path) {
        return IoddChecker.isSuitable(path, Version.V11);
    }

    @Override
    public Supplier<DeviceEntity> getEntitySupplier(Path path, boolean validate, Consumer<String> warnings) {
        // The device file is parsed now rather than inside the supplier, so parse and schema
        // errors are thrown to the caller of this method.
        IODevice iodd = !validate ? JAXB_PROVIDER.unmarshal(path, IODevice.class) :
                JAXB_PROVIDER.unmarshal(path, SCHEMA_PATH, IODevice.class);
        Path ext = IoddChecker.getExtLanguagePath(path, language);
        Optional<LanguageT> extLanguage = Optional.empty();

        // load language
        if (!language.isDefault() && Files.exists(ext)) {
            // For a non-default language, an existing file at the external language path takes
            // precedence over texts embedded in the device file. It is validated against the same
            // schema when requested.
            extLanguage = Optional.of(!validate ? JAXB_PROVIDER.unmarshal(ext, ExternalTextDocumentT.class).getLanguage() :
                    JAXB_PROVIDER.unmarshal(ext, SCHEMA_PATH, ExternalTextDocumentT.class).getLanguage());
        } else if (!language.isDefault()) {
            // Otherwise the first embedded language whose lang equals the language code is used;
            // none found leaves extLanguage empty.
            extLanguage = iodd.getExternalTextCollection().getLanguage().stream()
                    .filter(l -> Objects.equals(l.getLang(), language.getLanguage())).findFirst();
        }

        // check language
        if (!language.isDefault() && extLanguage.isEmpty()) {
            // Only a non-default language can warn; the default language never looks for external
            // texts.
            warnings.accept(String.format("i18n|iodd11.lang|%s", language.getLanguage()));
        }

        // fill definitions
        List<JAXBElement<TextDefinitionT>> definitions =
                new ArrayList<>(iodd.getExternalTextCollection().getPrimaryLanguage().getTextOrTextRedefine());
        // Translated texts go in front of the primary ones because the merge below keeps the
        // earlier value. For example, with id T1 as "Sensor" in the translation and "Sensor EN" in
        // the primary texts, "Sensor" wins; a blank translation falls back to "Sensor EN".
        extLanguage.ifPresent(l -> definitions.addAll(0, l.getTextOrTextRedefine()));
        // Sources are merged in order: device texts (translation first), then the standard texts
        // for the language, then the unit texts. On a duplicate id the first value is kept unless
        // it is blank after trimming, so device texts override standard ones.
        Map<String, String> definitionsMap = Stream.<List<JAXBElement<TextDefinitionT>>>of(
                        definitions, STD_DEFINITIONS_EXT.get(language).get(), STD_UNITS_DEFINITIONS_EXT.get())
                .flatMap(Collection::stream).map(JAXBElement::getValue)
                .collect(Collectors.toMap(TextDefinitionT::getId, TextDefinitionT::getValue, (v1, v2) -> !v1.trim().isEmpty() ? v1 : v2));

        // Each call of the supplier builds a fresh mapper over the already parsed iodd and map. A
        // path without a parent fails the mapper's null check only at that point.
        return () -> new DeviceEntityMapper(path.getParent(), definitionsMap::get, warnings).apply(iodd);
    }

    /**
     * Adapts the loader's texts, standard definitions, resource bundle and warnings consumer to
     * the hooks Iodd11Mapper calls while mapping.
     */
    private class DeviceEntityMapper extends Iodd11Mapper {
        private final Path root;
        private final Function<String, Optional<String>> definitions;
        private final Consumer<String> warnings;

        DeviceEntityMapper(Path root, Function<String, String> definitions, Consumer<String> warnings) {
            this.root = Objects.requireNonNull(root);
            // Turns a missing map entry (null) into an empty Optional.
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
        public String getTextDefinition(TextRefT id) {
            Optional<String> oValue = definitions.apply(id.getTextId());
            if (oValue.isEmpty()) {
                addWarning(String.format("i18n|iodd11.text|%s", id.getTextId()));
            }
            // An unknown id yields a placeholder instead of failing. For example, a missing id
            // TI_X with no iodd11.undefined resource gives "undefined ('TI_X')".
            return oValue.orElse(String.format("%s ('%s')", getResourcesString("iodd11.undefined").orElse("undefined"), id.getTextId()));
        }

        @Override
        public String getResourcesDefinition(String id) {
            // Same warning and placeholder scheme as text ids, but looked up in the resource
            // bundle.
            Optional<String> oValue = getResourcesString(id);
            if (oValue.isEmpty()) {
                addWarning(String.format("i18n|iodd11.text|%s", id));
            }
            return oValue.orElse(String.format("%s ('%s')", getResourcesString("iodd11.undefined").orElse("undefined"), id));
        }

        @Override
        public Optional<String> getResourcesString(String id) {
            // containsKey is checked first because ResourceBundle.getString throws
            // MissingResourceException for an absent key.
            if (!Iodd11Loader.this.resources.containsKey(id)) {
                return Optional.empty();
            } else {
                return Optional.of(Iodd11Loader.this.resources.getString(id));
            }
        }

        @Override
        public void addWarning(String warning) {
            warnings.accept(warning);
        }
    }
}
