/*
 * Turns a parsed IOLFW 1.0 document into a FirmwareEntity, leaving locale, root directory,
 * localized strings and warning output to a subclass. apply copies document info, vendor and
 * revision into a builder and picks localized texts. It resolves the binary and extra resource
 * files against the root directory, then adds hardware keys and resources to the built entity.
 */
package de.dordarix.appl.format.iolfw10;

import com.zalradex.schema.iolfw10.DescriptionT;
import com.zalradex.schema.iolfw10.ZalraDexFWData;
import com.zalradex.schema.iolfw10.MetaInfoT;

import de.dordarix.appl.domain.FirmwareEntity;
import de.dordarix.appl.domain.VendorEntity;
import de.dordarix.appl.format.mixin.ResourcesMixin;

import java.nio.file.Path;
import java.time.ZoneId;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;

import javafx.util.Pair;

/**
 * Base class to map an {@link ZalraDexFWData} to a {@link FirmwareEntity}
 *
 */
@SuppressWarnings("java:S1602")
abstract class Iolfw10Mapper implements Function<ZalraDexFWData, FirmwareEntity>, ResourcesMixin {

    /**
     * Fallback language for when no text matches the requested locale's language.
     */
    private final static Locale DEFAULT_LOCALE = Locale.of("en");

    public abstract Locale getLocale();

    public abstract Path getRootPath();

    public abstract String getResourcesString(String key, String defaultValue);

    public abstract void addWarning(String warning);

    @Override
    public FirmwareEntity apply(ZalraDexFWData data) {
        // The release date is read as an instant and converted to a date in the JVM's default time
        // zone, so near midnight the day depends on that zone.
        final var documentInfo = new FirmwareEntity.DocumentInfo(
            data.getDocumentInfo().getVersion(),
            data.getDocumentInfo().getReleaseDate().getTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
            data.getDocumentInfo().getCopyright()
        );
        final var vendorEntity = buildVendorEntity(data.getMetaInfo());
        var builder = new FirmwareEntity.Builder(
            documentInfo,
            vendorEntity,
            data.getMetaInfo().getFwRevision()
        );
        if (data.getMetaInfo().isFwPasswordRequired()) {
            builder.passwordRequired();
        }
        if (Objects.nonNull(data.getMetaInfo().getFWDescriptionCollection())) {
            final var collection = data.getMetaInfo().getFWDescriptionCollection();
            // Texts are matched by language only, so a de_AT locale picks the first entry with
            // lang "de". Without one, the first "en" entry is used, and with neither no
            // description is set.
            var description = collection.getFWDescription().stream()
                .filter(item -> getLocale().getLanguage().equals(item.getLang())).findFirst();
            if (description.isEmpty()) {
                description = collection.getFWDescription().stream()
                    .filter(item -> DEFAULT_LOCALE.getLanguage().equals(item.getLang())).findFirst();
            }
            description.map(DescriptionT::getDescription).ifPresent(builder::description);
        }
        if (Objects.nonNull(data.getMetaInfo().getInfoMessageCollection())) {
            final var collection = data.getMetaInfo().getInfoMessageCollection();
            var message = collection.getInfoMessage().stream()
                .filter(item -> getLocale().getLanguage().equals(item.getLang())).findFirst();
            if (message.isEmpty()) {
                message = collection.getInfoMessage().stream()
                        .filter(item -> DEFAULT_LOCALE.getLanguage().equals(item.getLang()))
                        .findFirst();
            }
            // The info message reaches the builder as instructions, chosen with the same language
            // fallback as the description.
            message.map(DescriptionT::getDescription).ifPresent(builder::instructions);
        }
        builder.activationRetryCounter(data.getMetaInfo().getFwActivationRetryCount());
        builder.binaryPath(resolveInRoot(data.getBlob().getFileName()));
        // Hardware keys and additional resources are added after build, on the entity itself.
        final var firmware = builder.build();
        for (var key : data.getMetaInfo().getHardwareIdKeyCollection().getHardwareIdKey()) {
            firmware.addHardwareKey(new FirmwareEntity.HardwareKey(
                key.getIdPattern(),
                new Pair<String, String>(
                    (Objects.nonNull(key.getProductId())) ? key.getProductId() : "-",
                    (Objects.nonNull(key.getProductName()))
                        ? key.getProductName()
                        : getResourcesString("iolfw10.undefined", "undefined")
                )
            ));
        }
        if (Objects.nonNull(data.getMetaInfo().getAdditionalResourceCollection())) {
            for (var resource : data.getMetaInfo().getAdditionalResourceCollection().getResource()) {
                firmware.addResource(resource.getId(), resolveInRoot(resource.getFileName()));
            }
        }
        return firmware;
    }

    /**
     * Resolves fileName against the root and rejects any result that normalizes outside it. With
     * root fw, "bin/a.bin" gives fw/bin/a.bin, while "../a.bin" normalizes to a sibling of fw and
     * throws IllegalArgumentException.
     */
    private Path resolveInRoot(String fileName) {
        final var root = getRootPath();
        final var path = root.resolve(fileName);
        final var base = root.toAbsolutePath().normalize();
        if (!path.toAbsolutePath().normalize().startsWith(base)) {
            throw new IllegalArgumentException(String.format("File %s is outside of %s", fileName, root));
        }
        return path;
    }

    private VendorEntity buildVendorEntity(MetaInfoT metaInfo) {
        // The vendor name is set only when the document has one.
        final var builder = new VendorEntity.Builder(metaInfo.getVendorId());
        if (Objects.nonNull(metaInfo.getVendorName())) {
            builder.name(metaInfo.getVendorName());
        }
        return builder.build();
    }

}
