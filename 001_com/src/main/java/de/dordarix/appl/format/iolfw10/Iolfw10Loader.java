/*
 * Loads firmware descriptions in the IOLFW 1.0 XML format into FirmwareEntity objects. isSuitable
 * hands the format check to IolfwChecker. getEntitySupplier unmarshals the file at once, against
 * the bundled XSD when validation is requested, and returns a supplier that maps the parsed tree
 * only when called. The inner mapper feeds the Iolfw10Mapper hooks from the loader's locale and
 * resource bundle and from the file's parent directory.
 */
package de.dordarix.appl.format.iolfw10;

import com.zalradex.schema.iolfw10.ZalraDexFWData;

import de.dordarix.appl.domain.FirmwareEntity;
import de.dordarix.appl.format.EntityLoader;
import de.dordarix.appl.format.jaxb.JaxbProvider;
import de.dordarix.appl.format.mixin.ResourcesMixin;
import de.dordarix.appl.format.util.IolfwChecker;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Supplier;

@SuppressWarnings({"java:S6206", "java:S1602"})
public class Iolfw10Loader implements EntityLoader<FirmwareEntity> {

    // Resolved once when the class loads; when running from a jar, this is a path inside the jar's
    // zip file system.
    private static final Path SCHEMA_PATH = new ResourcesMixin() {}.getPath("Schemas/IOLFW1.0.xsd");

    private static final JaxbProvider JAXB_PROVIDER
        = new JaxbProvider("com.zalradex.schema.iolfw10");

    private final Locale locale;
    private final ResourceBundle resources;

    public Iolfw10Loader(Locale locale, ResourceBundle resources) {
        this.locale = Objects.requireNonNull(locale);
        this.resources = Objects.requireNonNull(resources);
    }

    @Override
    public boolean isSuitable(Path filename) {
        return IolfwChecker.isSuitable(filename, "1.0");
    }

    @Override
    public Supplier<FirmwareEntity> getEntitySupplier(
        Path filename, boolean validate, Consumer<String> warnings
    ) {
        // Parsing and validation errors surface here as RuntimeException from JaxbProvider, before
        // any supplier exists.
        final ZalraDexFWData data = (!validate) ? Iolfw10Loader.JAXB_PROVIDER.unmarshal(filename, ZalraDexFWData.class)
            : Iolfw10Loader.JAXB_PROVIDER.unmarshal(filename, SCHEMA_PATH, ZalraDexFWData.class);
        // Each call of the supplier builds a fresh mapper and entity from the same parsed data. A
        // filename with no parent makes the mapper constructor throw NullPointerException at that
        // point.
        return () -> new FirmwareEntityMapper(filename.getParent(), warnings).apply(data);
    }

    private class FirmwareEntityMapper extends Iolfw10Mapper {

        private final Path root;
        private final Consumer<String> warnings;

        FirmwareEntityMapper(Path root, Consumer<String> warnings) {
            this.root = Objects.requireNonNull(root);
            this.warnings = Objects.requireNonNull(warnings);
        }

        @Override
        public Locale getLocale() {
            return locale;
        }

        @Override
        public Path getRootPath() {
            return root;
        }

        @Override
        public String getResourcesString(String key, String defaultValue) {
            // Checking the key first avoids the MissingResourceException that getString throws for
            // unknown keys.
            if (!resources.containsKey(key)) {
                return defaultValue;
            }
            return resources.getString(key);
        }

        @Override
        public void addWarning(String warning) {
            warnings.accept(warning);
        }

    }
}
