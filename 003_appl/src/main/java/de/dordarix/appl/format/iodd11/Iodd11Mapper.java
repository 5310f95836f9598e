/*
 * Turns a parsed IODD 1.1 `IODevice` document into a `DeviceEntity` domain model, with `apply` as
 * the single entry point. Subclasses supply the standard datatype, variable, unit, error and event
 * definitions, the text and resource lookups, the root path for images, and a sink for warnings.
 * `apply` first builds the device identity and the process data entities, then the variable
 * entities, then the variants, the ISDU errors and the events, and builds the menus last because
 * every menu step looks up entities already added to the device. The only shared state is the
 * static conversion tables and the wire templates. Some schema objects of the input document are
 * edited in place along the way: the access-lock record items and the connector wires. Failures
 * surface as `IllegalStateException` or `RuntimeException` whose messages, like the warnings,
 * follow the pattern `i18n|key|arg|...`.
 */
package de.dordarix.appl.format.iodd11;

import com.zalradex.schema.iodd11.AbstractValueT;
import com.zalradex.schema.iodd11.AbstractVariableT;
import com.zalradex.schema.iodd11.AccessRightsT;
import com.zalradex.schema.iodd11.ArrayT;
import com.zalradex.schema.iodd11.BooleanT;
import com.zalradex.schema.iodd11.BooleanValueT;
import com.zalradex.schema.iodd11.ButtonT;
import com.zalradex.schema.iodd11.CableConnectionT;
import com.zalradex.schema.iodd11.CharacterEncodingT;
import com.zalradex.schema.iodd11.ComplexDatatypeT;
import com.zalradex.schema.iodd11.ConditionT;
import com.zalradex.schema.iodd11.ConnectionT;
import com.zalradex.schema.iodd11.DatatypeRefT;
import com.zalradex.schema.iodd11.DatatypeT;
import com.zalradex.schema.iodd11.DeviceFunctionT;
import com.zalradex.schema.iodd11.DeviceIdentityT;
import com.zalradex.schema.iodd11.DeviceVariantT;
import com.zalradex.schema.iodd11.Float32T;
import com.zalradex.schema.iodd11.Float32ValueRangeT;
import com.zalradex.schema.iodd11.Float32ValueT;
import com.zalradex.schema.iodd11.IODDStandardDefinitionsT;
import com.zalradex.schema.iodd11.IODDStandardUnitDefinitionsT;
import com.zalradex.schema.iodd11.IODDStandardVariableT;
import com.zalradex.schema.iodd11.IODevice;
import com.zalradex.schema.iodd11.ZalraDexCommNetworkProfileT;
import com.zalradex.schema.iodd11.ZalraDexPhysicalLayerT;
import com.zalradex.schema.iodd11.IntegerT;
import com.zalradex.schema.iodd11.IntegerValueRangeT;
import com.zalradex.schema.iodd11.IntegerValueT;
import com.zalradex.schema.iodd11.M124ConnectionT;
import com.zalradex.schema.iodd11.M125ConnectionT;
import com.zalradex.schema.iodd11.M5ConnectionT;
import com.zalradex.schema.iodd11.M8ConnectionT;
import com.zalradex.schema.iodd11.MenuSetT;
import com.zalradex.schema.iodd11.MenuT;
import com.zalradex.schema.iodd11.OctetStringT;
import com.zalradex.schema.iodd11.OtherConnectionT;
import com.zalradex.schema.iodd11.ProcessDataInfoT;
import com.zalradex.schema.iodd11.ProcessDataItemT;
import com.zalradex.schema.iodd11.ProcessDataRecordItemInfoT;
import com.zalradex.schema.iodd11.ProcessDataRefCollectionT;
import com.zalradex.schema.iodd11.ProcessDataRefT;
import com.zalradex.schema.iodd11.ProcessDataT;
import com.zalradex.schema.iodd11.ProductRefT;
import com.zalradex.schema.iodd11.RecordItemInfoT;
import com.zalradex.schema.iodd11.RecordItemT;
import com.zalradex.schema.iodd11.RecordT;
import com.zalradex.schema.iodd11.StdDataItemRefT;
import com.zalradex.schema.iodd11.StdRecordItemRefT;
import com.zalradex.schema.iodd11.StdSingleValueRefT;
import com.zalradex.schema.iodd11.StdVariableRefT;
import com.zalradex.schema.iodd11.StringT;
import com.zalradex.schema.iodd11.TextRefT;
import com.zalradex.schema.iodd11.TimeSpanT;
import com.zalradex.schema.iodd11.TimeT;
import com.zalradex.schema.iodd11.UIDataItemRefT;
import com.zalradex.schema.iodd11.UIMenuRefSimpleT;
import com.zalradex.schema.iodd11.UIMenuRefT;
import com.zalradex.schema.iodd11.UIRecordItemRefT;
import com.zalradex.schema.iodd11.UIntegerT;
import com.zalradex.schema.iodd11.UIntegerValueRangeT;
import com.zalradex.schema.iodd11.UIntegerValueT;
import com.zalradex.schema.iodd11.UnitCollectionT;
import com.zalradex.schema.iodd11.UserInterfaceT;
import com.zalradex.schema.iodd11.VariableT;
import com.zalradex.schema.iodd11.WireColorT;
import com.zalradex.schema.iodd11.WireT;

import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.domain.ProcessDataEntity;
import de.dordarix.appl.domain.VariableEntity;
import de.dordarix.appl.domain.VariantEntity;
import de.dordarix.appl.domain.VendorEntity;
import de.dordarix.appl.domain.converter.NumericConverter;
import de.dordarix.appl.domain.datatype.BooleanDatatype;
import de.dordarix.appl.domain.datatype.Datatype;
import de.dordarix.appl.domain.datatype.FloatDatatype;
import de.dordarix.appl.domain.datatype.IntegerDatatype;
import de.dordarix.appl.domain.datatype.NumericDatatype;
import de.dordarix.appl.domain.datatype.StringDatatype;
import de.dordarix.appl.domain.datatype.UIntegerDatatype;
import de.dordarix.appl.domain.format.NumericFormatter;
import de.dordarix.appl.domain.menu.MenuContainer;
import de.dordarix.appl.domain.menu.MenuLeaf;
import de.dordarix.appl.domain.menu.MenuNode;
import de.dordarix.appl.domain.reference.ButtonVariableEntityReference;
import de.dordarix.appl.domain.reference.PhysicalUnits;
import de.dordarix.appl.domain.reference.ProcessDataEntityReference;
import de.dordarix.appl.domain.reference.VariableEntityReference;
import de.dordarix.appl.domain.util.Exceptions;
import de.dordarix.appl.domain.value.ValueConverter;
import de.dordarix.appl.domain.value.ValueSlot;
import de.dordarix.appl.format.iodd11.std.CycleTimeNumericConverter;
import de.dordarix.appl.format.iodd11.std.DiagnosisEventDatatype;
import de.dordarix.appl.format.iodd11.std.DiagnosisEventFormatter;
import de.dordarix.appl.format.iodd11.std.MSequenceCapabilityFormatter;
import de.dordarix.appl.format.iodd11.std.OffsetTimeNumericConverter;
import de.dordarix.appl.format.iodd11.std.ProcessDataFormatter;
import de.dordarix.appl.format.iodd11.std.RevisionIdFormatter;
import de.dordarix.appl.format.mixin.ResourcesMixin;
import de.dordarix.comm.zalradex.Baudrate;
import de.dordarix.comm.zalradex.IsduIndex;
import de.dordarix.comm.zalradex.Profile;
import de.dordarix.comm.zalradex.Version;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javafx.util.Pair;

/**
 * Subclasses implement the abstract lookups below; `ResourcesMixin` provides `getPath`, which
 * `buildVariantEntity` uses to resolve the built-in connector pictures. The mapper holds no
 * per-document fields, so everything it learns while mapping lives in the `DeviceEntity` being
 * built or in the input document itself.
 */
abstract class Iodd11Mapper implements Function<IODevice, DeviceEntity>, ResourcesMixin {

    /**
     * Maps schema access rights to domain access rights. A key outside these three entries yields
     * `null` from `get`, and that `null` is passed on unchanged to the variable builders and
     * references that call this table.
     */
    private static final Map<AccessRightsT, VariableEntity.AccessRights> ACCESS_RIGHTS_CONV = new HashMap<>();

    static {
        ACCESS_RIGHTS_CONV.put(AccessRightsT.RO, VariableEntity.AccessRights.RO);
        ACCESS_RIGHTS_CONV.put(AccessRightsT.WO, VariableEntity.AccessRights.WO);
        ACCESS_RIGHTS_CONV.put(AccessRightsT.RW, VariableEntity.AccessRights.RW);
    }

    /**
     * Holds only the ASCII and UTF-8 encodings. Any other `CharacterEncodingT` looks up to `null`,
     * which `getValueConverter` hands to the `StringDatatype` constructor as is.
     */
    private static final Map<CharacterEncodingT, StringDatatype.Encoding> ENCODING_CONV;

    static {
        ENCODING_CONV = new HashMap<>();
        ENCODING_CONV.put(CharacterEncodingT.US_ASCII, StringDatatype.Encoding.ASCII);
        ENCODING_CONV.put(CharacterEncodingT.UTF_8, StringDatatype.Encoding.UTF8);
    }

    /**
     * These four templates give the default function and colour of wires 1 to 4 of M5, M8 and both
     * M12 connectors. The second template sets only a colour, so a default wire 2 has no function.
     * `combineWiresT` returns a template itself when a connector lists no wire in that position,
     * so those connections share the very same `WireT` instance.
     */
    private static final WireT CONNECTION_WIRE1 = new WireT() {{
        setFunction("L+");
        setColor(WireColorT.BN);
    }};
    private static final WireT CONNECTION_WIRE2 = new WireT() {{
        setColor(WireColorT.WH);
    }};
    private static final WireT CONNECTION_WIRE3 = new WireT() {{
        setFunction("L-");
        setColor(WireColorT.BU);
    }};
    private static final WireT CONNECTION_WIRE4 = new WireT() {{
        setFunction("C/Q");
        setColor(WireColorT.BK);
    }};

    /**
     * Base directory against which vendor logos, device symbols and icons, and connection symbols
     * named in the document are resolved.
     */
    public abstract Path getRootPath();

    /**
     * Supplies the standard datatypes, standard variables, error types and events. `apply` merges
     * all of them into every device next to the device's own definitions.
     */
    public abstract IODDStandardDefinitionsT getStandardDefinitions();

    /**
     * Consulted only by `buildPhysicalUnits`, which finds a unit by its numeric code.
     */
    public abstract IODDStandardUnitDefinitionsT getStandardUnitDefinitions();

    /**
     * Resolves a text reference to display text. It is called for every name and description in
     * the document, and only where the reference was checked for null if the schema makes the
     * element optional.
     */
    public abstract String getTextDefinition(TextRefT reference);

    /**
     * Returns resource text for a key directly. Callers use it where the key is expected to exist;
     * the `Optional` variant below is used where absence has to be detected.
     */
    public abstract String getResourcesDefinition(String textId);

    /**
     * Used to probe keys that may be missing: it ends the ISDU error loop, selects system command
     * descriptions, and provides fallback words such as `none` and `undefined`.
     */
    public abstract Optional<String> getResourcesString(String textId);

    /**
     * Records a non-fatal problem and lets mapping go on. Messages start with `i18n|`, then a
     * resource key, then optional `|`-separated arguments, the same format the exceptions thrown
     * here use.
     */
    public abstract void addWarning(String message);

    /**
     * The order of the steps below matters. Process data entities must exist before the direct
     * page 1 fix-up reads their lengths. Variables must exist before menu conditions look them up.
     * Events must be added before menus so the diagnosis formatter can find their names. The
     * access-lock edit must come before the standard variables are built from those record items.
     */
    @Override
    public DeviceEntity apply(IODevice document) {
        DeviceIdentityT deviceIdentity = document.getProfileBody().getDeviceIdentity();
        DeviceFunctionT func = document.getProfileBody().getDeviceFunction();
        // Standard datatypes become an empty collection when the standard definitions carry no
        // datatype collection. This keeps the concatenation in the standard-variable loop free of
        // null checks.
        final Collection<DatatypeT> baseDatatypes = Objects.nonNull(getStandardDefinitions().getDatatypeCollection()) ? getStandardDefinitions()
                .getDatatypeCollection()
                .getDatatype() : Collections.emptyList();
        // The device's own datatypes. They alone serve the process data, the direct parameter
        // overlay and the device-specific variables, while standard variable references search the
        // standard ones first.
        final Collection<DatatypeT> datatypes = Objects.nonNull(func.getDatatypeCollection()) ? func.getDatatypeCollection().getDatatype() : Collections.emptyList();
        // Requires a process data collection. A document without one fails here with a
        // `NullPointerException` because `getProcessData` is called on the result directly.
        final Collection<ProcessDataT> processData = func.getProcessDataCollection().getProcessData();
        final UserInterfaceT ui = func.getUserInterface();
        // The cast requires the communication profile to be the `ZalraDex` subtype; any other
        // profile type raises `ClassCastException`. The physical layer supplies SIO support,
        // bitrate, minimum cycle time, M-sequence capability and the connections.
        final ZalraDexPhysicalLayerT pl = ((ZalraDexCommNetworkProfileT) document.getCommNetworkProfile()).getTransportLayers()
                .getPhysicalLayer();
        // The release date is turned into an instant and then into a local date in the JVM's
        // default zone. The same document can therefore show a different calendar day on machines
        // set to different zones.
        DeviceEntity.DocumentInfo documentInfo = new DeviceEntity.DocumentInfo(document.getDocumentInfo().getVersion(),
                document.getDocumentInfo().getReleaseDate().getTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                document.getDocumentInfo().getCopyright());
        VendorEntity vendorEntity = buildVendorEntity(deviceIdentity);
        // SIO support comes from the physical layer, while block parameter and data storage
        // support come from the device function features.
        DeviceEntity.Features features = new DeviceEntity.Features(pl.isSioSupported(),
                func.getFeatures().isBlockParameter(),
                func.getFeatures().isDataStorage());
        // The 64-bit device id and additional ids are narrowed with an `int` cast, keeping the low
        // 32 bits. `Baudrate.valueOf` must accept the bitrate text given by the physical layer.
        DeviceEntity deviceEntity = new DeviceEntity.Builder((int) deviceIdentity.getDeviceId(),
                Version.V11,
                documentInfo,
                vendorEntity,
                features)
                .family(getTextDefinition(deviceIdentity.getDeviceFamily()))
                .name(getTextDefinition(deviceIdentity.getDeviceName()))
                .additionalIds(deviceIdentity.getAdditionalDeviceIds().stream().map(l -> (int) l.longValue()).toList())
                .baudrate(Baudrate.valueOf(pl.getBitrate()))
                .minCycleTime(pl.getMinCycleTime())
                .build();
        // Only profile characteristics that `Profile.forValue` recognises are added; unknown
        // numbers are dropped without a warning.
        for (Integer profileCharacteristic : func.getFeatures().getProfileCharacteristic()) {
            Profile.forValue(profileCharacteristic).ifPresent(deviceEntity::addProfile);
        }

        // Each process data set may declare an input, an output or both. Each present side becomes
        // its own entity, with input added before output for the same set.
        for (ProcessDataT process : processData) {
            if (Objects.nonNull(process.getProcessDataIn()))
                deviceEntity.addProcessDataEntity(buildProcessDataEntity(process.getProcessDataIn(),
                        ProcessDataEntity.Type.IN,
                        datatypes));
            if (Objects.nonNull(process.getProcessDataOut()))
                deviceEntity.addProcessDataEntity(buildProcessDataEntity(process.getProcessDataOut(),
                        ProcessDataEntity.Type.OUT,
                        datatypes));
        }

        // Update missing or superfluous access lock fields according to SupportedAccessLocksT.
        if (Objects.nonNull(func.getFeatures().getSupportedAccessLocks()) &&
                func.getVariableCollection()
                        .getStdVariableRef()
                        .stream()
                        .anyMatch(s -> s.getId()
                                .equals("V_DeviceAccessLocks"))) {
            // Pairs each access-lock subindex, 1 to 4, with whether the features declare that lock
            // as supported.
            final List<Pair<Integer, Boolean>> locks = new ArrayList<>();
            locks.add(new Pair<>(1, func.getFeatures().getSupportedAccessLocks().isParameter()));
            locks.add(new Pair<>(2, func.getFeatures().getSupportedAccessLocks().isDataStorage()));
            locks.add(new Pair<>(3, func.getFeatures().getSupportedAccessLocks().isLocalParameterization()));
            locks.add(new Pair<>(4, func.getFeatures().getSupportedAccessLocks().isLocalUserInterface()));
            // `get()` cannot fail here because the enclosing condition has already confirmed, with
            // `anyMatch`, that a `V_DeviceAccessLocks` reference exists.
            final List<StdRecordItemRefT> items = func.getVariableCollection()
                    .getStdVariableRef()
                    .stream()
                    .filter(s -> s.getId()
                            .equals("V_DeviceAccessLocks"))
                    .findFirst()
                    .get()
                    .getStdRecordItemRef();
            // Three outcomes per lock. A supported lock that is already listed gets a `false`
            // default if it has none. A supported lock that is missing is appended with default
            // `false`. An unsupported lock is removed. `buildVariableEntity` later skips
            // access-lock record items that have no matching `StdRecordItemRef`, so this list
            // decides which lock subitems appear.
            for (Pair<Integer, Boolean> lock : locks) {
                final Optional<StdRecordItemRefT> lockItem = items.stream()
                        .filter(i -> i.getSubindex() == lock.getKey())
                        .findFirst();
                if (lock.getValue() && lockItem.isPresent()) {
                    if (Objects.isNull(lockItem.get()
                            .getDefaultValue()))
                        lockItem.get()
                                .setDefaultValue("false");
                } else if (lock.getValue()) {
                    // A new reference item carries only a subindex and a default, so range and
                    // value restrictions come from the standard record item datatype.
                    items.add(new StdRecordItemRefT() {
                        {
                            setSubindex(lock.getKey().shortValue());
                            setDefaultValue("false");
                        }
                    });
                } else {
                    // Removing an unsupported lock that was never listed does nothing, because the
                    // `Optional` is empty.
                    lockItem.ifPresent(items::remove);
                }
            }
        }

        // Each standard variable reference can produce several entities, because the process data
        // input and output references expand to one entity per process data set.
        for (StdVariableRefT ref : func.getVariableCollection().getStdVariableRef()) {
            // Standard datatypes come before device datatypes. `getDatatype` takes the first match
            // by id, so when both define the same id, the standard definition wins for standard
            // variables.
            Collection<DatatypeT> combinedDatatypes = new ArrayList<>(baseDatatypes) {{
                addAll(datatypes);
            }};
            buildVariableEntities(ref,
                    getStandardDefinitions().getVariableCollection().getVariable(),
                    processData,
                    combinedDatatypes)
                    .forEach(deviceEntity::addVariableEntity);
        }
        // The direct parameter overlay, if declared, is placed at the direct page 2 index with the
        // device datatypes and no default value.
        if (Objects.nonNull(func.getVariableCollection().getDirectParameterOverlay()))
            deviceEntity.addVariableEntity(buildVariableEntity(IsduIndex.DIRECT_PAGE_2.getValue(),
                    func.getVariableCollection().getDirectParameterOverlay(),
                    datatypes,
                    null));

        // Update direct parameter page 1 fixed fields with missing values defined in IO-Link devices.
        final Optional<VariableEntity> anyVariableEntity = deviceEntity.getAnyVariableEntity(IsduIndex.DIRECT_PAGE_1.getValue());
        // Page 1 subitems that the document left without a value are filled from data the device
        // description already holds. Filling only those subitems keeps any values the document did
        // give.
        if (anyVariableEntity.isPresent()) {
            // Subitem 3 receives the physical layer's minimum cycle time, encoded by
            // `CycleTimeNumericConverter.fromUSeconds` into its single-byte form.
            anyVariableEntity.get()
                    .getSubitem(3)
                    .filter(ValueSlot.Mixin::isValueNotExist)
                    .ifPresent(variable -> variable.setIrrelevantBytes(CycleTimeNumericConverter.fromUSeconds(pl.getMinCycleTime())));
            // Subitem 4 receives the physical layer's M-sequence capability, narrowed to a byte.
            anyVariableEntity.get()
                    .getSubitem(4)
                    .filter(ValueSlot.Mixin::isValueNotExist)
                    .ifPresent(variable -> variable.setIrrelevantBytes((byte) pl.getMSequenceCapability()));
            // Subitems 6 and 7 receive the encoded input and output process data bit lengths. This
            // is why this block runs after all process data entities were added.
            anyVariableEntity.get()
                    .getSubitem(6)
                    .filter(ValueSlot.Mixin::isValueNotExist)
                    .ifPresent(variable -> variable.setIrrelevantBytes(ProcessDataFormatter.fromBitsLength(deviceEntity.getProcessDataLength(ProcessDataEntity.Type.IN))));
            anyVariableEntity.get()
                    .getSubitem(7)
                    .filter(ValueSlot.Mixin::isValueNotExist)
                    .ifPresent(variable -> variable.setIrrelevantBytes(ProcessDataFormatter.fromBitsLength(deviceEntity.getProcessDataLength(ProcessDataEntity.Type.OUT))));
            // Unlike the subitems above, subitems 8 to 12 are fetched with `Optional.get`, so page
            // 1 must contain them or this throws `NoSuchElementException`. Vendor id bytes are
            // written only when subitem 8 has no value; subitem 9 is then written without its own
            // check.
            if (anyVariableEntity.get()
                    .getSubitem(8)
                    .get()
                    .isValueNotExist()) {
                // The vendor id is encoded as a 16-bit unsigned value, and its two bytes at
                // positions 0 and 1 go to subitems 8 and 9. `Exceptions.uncheck` rethrows a
                // conversion failure as an unchecked exception.
                byte[] vendorId = Exceptions.uncheck(() -> new UIntegerDatatype(16).reconvert(BigDecimal.valueOf(deviceEntity.getVendorEntity().getId())));
                anyVariableEntity.get()
                        .getSubitem(8)
                        .get()
                        .setIrrelevantBytes(vendorId[0]);
                anyVariableEntity.get()
                        .getSubitem(9)
                        .get()
                        .setIrrelevantBytes(vendorId[1]);
            }
            if (anyVariableEntity.get()
                    .getSubitem(10)
                    .get()
                    .isValueNotExist()) {
                // The device id is encoded as a 24-bit unsigned value, and the bytes at positions
                // 1, 2 and 3 of the returned array go to subitems 10, 11 and 12. All three are
                // written when subitem 10 is empty.
                byte[] deviceId = Exceptions.uncheck(() -> new UIntegerDatatype(24).reconvert(BigDecimal.valueOf(deviceEntity.getId())));
                anyVariableEntity.get()
                        .getSubitem(10)
                        .get()
                        .setIrrelevantBytes(deviceId[1]);
                anyVariableEntity.get()
                        .getSubitem(11)
                        .get()
                        .setIrrelevantBytes(deviceId[2]);
                anyVariableEntity.get()
                        .getSubitem(12)
                        .get()
                        .setIrrelevantBytes(deviceId[3]);
            }
        }

        // Device-specific variables use their own index and default value, and only the device
        // datatypes.
        for (var variable : func.getVariableCollection().getVariable()) {
            deviceEntity.addVariableEntity(buildVariableEntity(variable.getIndex(),
                    variable,
                    datatypes,
                    variable.getDefaultValue()));
        }
        // Every variant is built against the full connection list. `buildVariantEntity` picks the
        // first connection that lists the variant's product id.
        for (DeviceVariantT variant : deviceIdentity.getDeviceVariantCollection().getDeviceVariant()) {
            deviceEntity.addVariantEntity(buildVariantEntity(variant, pl.getConnection()));
        }
        // With more than one variant, a product id variable is needed to tell the variants apart
        // on a real device, so its absence only raises a warning.
        if (!deviceEntity.hasSingleVariantEntity() && deviceEntity.getAnyVariableEntity(IsduIndex.PRODUCT_ID.getValue())
                .isEmpty())
            addWarning("i18n|iodd11.std.variants");
        // The next three checks warn, without failing, when a declared profile lacks the variables
        // that this mapper looks for to support it. The diagnosis check needs both the device
        // status and the detailed status variables.
        if (deviceEntity.isSupportBlobTransferProfile() && deviceEntity.getAnyVariableEntity(IsduIndex.BLOB_ID.getValue())
                .isEmpty())
            addWarning("i18n|iodd11.profile.blob");
        if (deviceEntity.isSupportFirmwareUpdateProfile() && deviceEntity.getAnyVariableEntity(IsduIndex.FWUPD_HWID_KEY.getValue())
                .isEmpty())
            addWarning("i18n|iodd11.profile.firmware");
        if (deviceEntity.isSupportProfile(Profile.DIAGNOSIS_FUNCTION_CLASS) && (deviceEntity.getAnyVariableEntity(IsduIndex.DEVICE_STATUS.getValue()).isEmpty() || deviceEntity.getAnyVariableEntity(IsduIndex.DETAILED_STATUS.getValue()).isEmpty()))
            addWarning("i18n|iodd11.profile.diagnosis");

        // Reads the numbered resource keys `iodd11.error.code.0`, `.1` and so on until the first
        // missing code. Each code is parsed as an `int`, and the matching name and description
        // keys must exist.
        for (int i = 0; getResourcesString(String.format("iodd11.error.code.%d", i)).isPresent(); i++) {
            deviceEntity.addIsduError(Integer.parseInt(getResourcesString(String.format("iodd11.error.code.%d", i)).get()),
                    getResourcesDefinition(String.format("iodd11.error.name.%d", i)),
                    getResourcesDefinition(String.format("iodd11.error.desc.%d", i)));
        }
        // A standard error type without a code gets 128 as its high byte, and a device error type
        // below gets 129. `pack` combines that with the additional code into one integer key.
        getStandardDefinitions().getErrorTypeCollection().getErrorType()
                .forEach(error -> deviceEntity.addIsduError(pack(Objects.nonNull(error.getCode()) ? error.getCode()
                                .shortValue() : (short) 128,
                                error.getAdditionalCode()),
                        getTextDefinition(error.getName()),
                        Objects.nonNull(error.getDescription()) ? getTextDefinition(error.getDescription()) : null));
        if (Objects.nonNull(func.getErrorTypeCollection())) {
            func.getErrorTypeCollection().getErrorType()
                    .forEach(error -> deviceEntity.addIsduError(pack(Objects.nonNull(error.getCode()) ? error.getCode()
                                    .shortValue() : (short) 129,
                                    error.getAdditionalCode()),
                            getTextDefinition(error.getName()),
                            Objects.nonNull(error.getDescription()) ? getTextDefinition(error.getDescription()) : null));
        }
        // Standard events come first, then device events, so if `addEvent` keeps the last entry
        // for a code, a device event overrides a standard one.
        getStandardDefinitions().getEventCollection().getEvent()
                .forEach(event -> deviceEntity.addEvent(event.getCode(),
                        getTextDefinition(event.getName()),
                        Objects.nonNull(event.getDescription()) ? getTextDefinition(event.getDescription()) : null));
        if (Objects.nonNull(func.getEventCollection())) {
            func.getEventCollection().getEvent()
                    .forEach(event -> deviceEntity.addEvent(event.getCode(),
                            getTextDefinition(event.getName()),
                            Objects.nonNull(event.getDescription()) ? getTextDefinition(event.getDescription()) : null));
        }

        // The process data menu has one child per process data set, built from the UI's process
        // data reference collection, which may be null.
        deviceEntity.setProcessDataMenu(buildProcessDataMenu(deviceEntity, processData, ui.getProcessDataRefCollection()));
        // Each of the three role menu sets becomes one user-role menu. All three share the same
        // menu collection and process data, but each role's menu set chooses which menus it shows.
        Stream.of(new Pair<>(ui.getObserverRoleMenuSet(), DeviceEntity.UserRole.OBSERVER),
                        new Pair<>(ui.getMaintenanceRoleMenuSet(), DeviceEntity.UserRole.MAINTENANCE),
                        new Pair<>(ui.getSpecialistRoleMenuSet(), DeviceEntity.UserRole.SPECIALIST))
                .forEach(roleMenuSet -> deviceEntity.addUserRoleMenu(roleMenuSet.getValue(),
                        buildUserRoleMenu(deviceEntity,
                                roleMenuSet.getValue(),
                                processData,
                                ui.getMenuCollection().getMenu(),
                                roleMenuSet.getKey())));

        return deviceEntity;
    }

    /**
     * The vendor name is taken as plain text, while the description and URL go through text
     * lookup. The logo path is set only when the document names a logo, resolved against the root
     * path.
     */
    private VendorEntity buildVendorEntity(DeviceIdentityT deviceIdentity) {
        VendorEntity.Builder builder = new VendorEntity.Builder(deviceIdentity.getVendorId()).name(deviceIdentity.getVendorName())
                .description(getTextDefinition(deviceIdentity.getVendorText()))
                .url(getTextDefinition(deviceIdentity.getVendorUrl()));
        if (Objects.nonNull(deviceIdentity.getVendorLogo()))
            builder.logoPath(getRootPath().resolve(deviceIdentity.getVendorLogo()
                    .getName()));

        return builder.build();
    }

    /**
     * The process data root container has no condition; conditions sit on the per-set children
     * created by `buildMenu`.
     */
    private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildProcessDataMenu(DeviceEntity deviceEntity,
                                                                                                         Collection<ProcessDataT> processData,
                                                                                                         ProcessDataRefCollectionT processDataRefCollection) {
        final MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> menu = new MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference>().addChildren(
                processData.stream()
                        .map(process -> buildMenu(deviceEntity, process, processDataRefCollection))
                        .iterator());
        // The title comes from resources rather than the document. Each child below gets the same
        // resource title.
        menu.setTitle(getResourcesDefinition("iodd11.menuset.processdata"));

        return menu;
    }

    /**
     * Role menu slots left empty in the menu set are skipped, so a role may end up with fewer than
     * four sub-menus.
     */
    private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildUserRoleMenu(DeviceEntity            deviceEntity,
                                                                                                   DeviceEntity.UserRole   userRole,
                                                                                                   Collection<ProcessDataT> processData,
                                                                                                   Collection<MenuT>        menu,
                                                                                                   MenuSetT                 menuSet) {
        MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> menuUserRole = new MenuContainer<Pair<VariableEntity, String>, VariableEntityReference>().addChildren(
                Stream.of(new Pair<>(menuSet.getIdentificationMenu(), getResourcesDefinition("iodd11.menu.identification")),
                                new Pair<>(menuSet.getParameterMenu(), getResourcesDefinition("iodd11.menu.parameter")),
                                new Pair<>(menuSet.getObservationMenu(), getResourcesDefinition("iodd11.menu.observation")),
                                new Pair<>(menuSet.getDiagnosisMenu(), getResourcesDefinition("iodd11.menu.diagnosis")))
                        .filter(roleMenu -> Objects.nonNull(roleMenu.getKey()))
                        .map(roleMenu -> buildMenu(deviceEntity, processData, menu, roleMenu.getKey(), roleMenu.getValue()))
                        .iterator());
        // The title key is built from the lowercased role name, so `OBSERVER` reads
        // `iodd11.menuset.observer`.
        menuUserRole.setTitle(getResourcesDefinition("iodd11.menuset.".concat(userRole.name()
                .toLowerCase())));

        return menuUserRole;
    }

    /**
     * Starts the recursive menu build with an empty condition stack and no condition of its own,
     * then replaces any title from the document with the given resource title.
     */
    private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildMenu(DeviceEntity           deviceEntity,
                                                                                           Collection<ProcessDataT> processData,
                                                                                           Collection<MenuT>        menu,
                                                                                           UIMenuRefSimpleT         menuRef,
                                                                                           String                   menuTitle) {
        MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> menuSub = buildMenu(deviceEntity, processData, menu, menuRef, new ArrayList<>(), null);
        menuSub.setTitle(menuTitle);
        return menuSub;
    }

    /**
     * A process data set becomes a container that carries the set's condition. With no UI
     * reference collection it lists the plain input and output entities. Otherwise it lists only
     * the references whose id matches this set's input or output, in the order of the reference
     * collection.
     */
    private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenu(DeviceEntity                          deviceEntity,
                                                                                              ProcessDataT                         processData,
                                                                                              ProcessDataRefCollectionT            processDataRefCollection) {
        MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> menu = buildConditionalMenu(deviceEntity, processData);
        Optional<String> dataInId = Optional.ofNullable(processData.getProcessDataIn())
                .map(ProcessDataItemT::getId);
        Optional<String> dataOutId = Optional.ofNullable(processData.getProcessDataOut())
                .map(ProcessDataItemT::getId);

        // Without a reference collection, no display info is applied. The entity looked up by id
        // is taken with `get()`, since `apply` built an entity for every present side.
        if (Objects.isNull(processDataRefCollection)) {
            dataInId.ifPresent(id -> menu.addChild(buildMenuNode(deviceEntity.findProcessDataEntity(id)
                    .get(), null)));
            dataOutId.ifPresent(id -> menu.addChild(buildMenuNode(deviceEntity.findProcessDataEntity(id)
                    .get(), null)));
        } else {
            // Each reference is checked against both ids of this set. A reference for another set
            // is ignored here and picked up when that set is processed.
            for (ProcessDataRefT processRef : processDataRefCollection.getProcessDataRef()) {
                if (Objects.equals(dataInId.orElse(null), processRef.getProcessDataId()) || Objects.equals(
                        dataOutId.orElse(null),
                        processRef.getProcessDataId())) {
                    Optional<ProcessDataEntity> entity = deviceEntity.findProcessDataEntity(processRef.getProcessDataId());
                    // A reference matched by id can still miss an entity, so that case fails with
                    // the process data id in the message.
                    if (entity.isEmpty())
                        throw new IllegalStateException(String.format("i18n|iodd11.processdata.unknown|%s", processRef.getProcessDataId()));
                    // A reference gives either display info for the whole item or per-record-item
                    // info. Whole-item info goes through `buildMenuNode`, which splits into a
                    // container for composite entities. Record item info always produces a
                    // container of listed subitems.
                    if (Objects.nonNull(processRef.getProcessDataInfo())) {
                        menu.addChild(buildMenuNode(entity.get(), processRef.getProcessDataInfo()));
                    } else {
                        menu.addChild(buildMenuContainer(entity.get(), processRef.getProcessDataRecordItemInfo()));
                    }
                }
            }
        }
        menu.setTitle(getResourcesDefinition("iodd11.menuset.processdata"));

        return menu;
    }

    /**
     * `conditions` works as a stack of the conditions of the enclosing menu references. It is
     * pushed on entry and popped on exit, so `buildMenuNodes` can see which conditions surround a
     * process data reference at any depth.
     */
    private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildMenu(DeviceEntity           deviceEntity,
                                                                                           Collection<ProcessDataT> processData,
                                                                                           Collection<MenuT>        menu,
                                                                                           UIMenuRefSimpleT         menuRef,
                                                                                           Collection<ConditionT>   conditions,
                                                                                           ConditionT               condition) {
        // The referenced menu is found by id in the whole menu collection; an unknown id fails at
        // once.
        final Optional<MenuT> menuT = menu.stream()
                .filter(m -> m.getId()
                        .equals(menuRef.getMenuId()))
                .findFirst();
        if (menuT.isEmpty())
            throw new IllegalStateException(String.format("i18n|iodd11.menu.unknown|%s", menuRef.getMenuId()));
        // The container carries this reference's own condition, which `buildCondition` resolves to
        // an entity and value; at the top level there is none.
        MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> menuRefs = buildConditionalMenu(deviceEntity, condition);
        if (Objects.nonNull(condition))
            conditions.add(condition);
        // Only data item references and menu references produce children; other entry types in the
        // mixed list are passed over.
        for (Object m : menuT.get()
                .getVariableRefOrRecordItemRefOrMenuRef()) {
            // The standard process data input and output variables do not exist as variable
            // entities of those names. `buildVariableEntities` creates them under each process
            // data item's id, so they are resolved through `buildMenuNodes`.
            if (m instanceof UIDataItemRefT dataItem) {
                if (dataItem.getVariableId()
                        .equals("V_ProcessDataInput") || dataItem.getVariableId()
                        .equals("V_ProcessDataOutput")) {
                    buildMenuNodes(deviceEntity, processData, conditions, dataItem).forEach(menuRefs::addChild);
                } else {
                    menuRefs.addChild(buildMenuNode(deviceEntity, dataItem.getVariableId(), dataItem, null));
                }
            }
            // Nested menu references recurse with the same condition stack. Each nested condition
            // is pushed below this one and popped again before this loop goes on.
            if (m instanceof UIMenuRefT menuRefT) {
                menuRefs.addChild(buildMenu(deviceEntity, processData, menu, menuRefT, conditions, menuRefT.getCondition()));
            }
        }
        // The document's menu name, if present, sets the title. For top-level menus it is later
        // replaced by the caller's resource title.
        if (Objects.nonNull(menuT.get()
                .getName())) {
            menuRefs.setTitle(getTextDefinition(menuT.get()
                    .getName()));
        }
        // `remove` drops the first element equal to the condition, which restores the stack this
        // call received.
        if (Objects.nonNull(condition))
            conditions.remove(condition);

        return menuRefs;
    }

    /**
     * If an enclosing condition tests the same variable and subindex as some process data
     * condition, only the set whose condition also has the same value is shown. For example,
     * enclosing `V_X=1` with sets conditioned on `V_X=0` and `V_X=1` yields only the second set's
     * item. Otherwise every set with that side contributes a node carrying its own condition.
     */
    private List<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>> buildMenuNodes(DeviceEntity           deviceEntity,
                                                                                                 Collection<ProcessDataT> processData,
                                                                                                 Collection<ConditionT>   conditions,
                                                                                                 UIDataItemRefT           dataRef) {
        // Picks the input or output side of each set from the variable id; any id other than the
        // input one counts as output.
        Function<ProcessDataT, ProcessDataItemT> mapProcess = dataRef.getVariableId()
                .equals("V_ProcessDataInput") ? ProcessDataT::getProcessDataIn : ProcessDataT::getProcessDataOut;
        // `sample` is the first enclosing condition whose variable and subindex also appear among
        // the sets' conditions, regardless of value.
        Optional<ConditionT> sample = conditions.stream()
                .filter(condition -> processData.stream()
                        .map(ProcessDataT::getCondition)
                        .filter(Objects::nonNull)
                        .anyMatch(cond -> isSameVariable(cond, condition)))
                .findFirst();
        if (sample.isPresent()) {
            Optional<ProcessDataItemT> item = processData.stream()
                    .filter(process -> isEquals(process.getCondition(), sample.get()))
                    .findFirst()
                    .map(mapProcess);
            // A selected set that lacks this side, or no set with an exactly equal condition,
            // yields a warning and no nodes instead of an exception.
            if (item.isEmpty()) {
                addWarning(String.format("i18n|iodd11.std.processdata|%s", dataRef.getVariableId()));
                return List.of();
            }
            return List.of(buildMenuNode(deviceEntity, item.get()
                    .getId(), dataRef, null));
        }

        // Without a matching enclosing condition, sets lacking this side are skipped. Record item
        // references are also skipped when the variable has no such subindex, so a subindex
        // present in only some sets does not fail.
        List<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>> items = new ArrayList<>();
        for (ProcessDataT process : processData) {
            final ProcessDataItemT item = mapProcess.apply(process);
            if (Objects.isNull(item)) {
                continue;
            }
            if (hasRecordItem(deviceEntity, item.getId(), dataRef)) {
                items.add(buildMenuNode(deviceEntity, item.getId(), dataRef, buildCondition(deviceEntity, process.getCondition())));
            }
        }
        return items;
    }

    /**
     * Returns `false` only for a record item reference whose variable exists but lacks the
     * subindex. A missing variable returns `true`, so `buildMenuNode` then raises the
     * unknown-variable error.
     */
    private boolean hasRecordItem(DeviceEntity deviceEntity,
                                  String       variableId,
                                  UIDataItemRefT dataRef) {
        return dataRef instanceof UIRecordItemRefT record ?
                deviceEntity.findVariableEntity(variableId)
                        .map(v -> v.getSubitem(record.getSubindex())
                                .isPresent())
                        .orElse(true) : true;
    }

    /**
     * Wraps the set's condition, or `null`, in an empty container; the caller adds the children.
     */
    private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildConditionalMenu(DeviceEntity deviceEntity, ProcessDataT processData) {
        return new MenuContainer<>(buildCondition(deviceEntity, processData.getCondition()));
    }

    private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildConditionalMenu(DeviceEntity deviceEntity, ConditionT condition) {
        return new MenuContainer<>(buildCondition(deviceEntity, condition));
    }

    /**
     * Resolves a condition to the variable entity it tests and the expected value as text. It
     * throws when the variable or the requested subindex does not exist, and returns `null` for no
     * condition.
     */
    private DeviceEntity.Condition buildCondition(DeviceEntity deviceEntity, ConditionT condition) {
        if (Objects.isNull(condition))
            return null;
        Optional<VariableEntity> variable = deviceEntity.findVariableEntity(condition.getVariableId());
        if (variable.isEmpty())
            throw new IllegalStateException(String.format("i18n|iodd11.cond.unknown|%s", condition.getVariableId()));
        if (Objects.nonNull(condition.getSubindex()) && variable.get()
                .getSubitem(condition.getSubindex()
                        .shortValue())
                .isEmpty())
            throw new IllegalStateException(String.format("i18n|iodd11.cond.subindex|%d|%s", condition.getSubindex(), condition.getVariableId()));
        // With a subindex the condition tests that record item's entity, otherwise the whole
        // variable.
        VariableEntity entity = Objects.nonNull(condition.getSubindex()) ? variable.get()
                .getSubitem(condition.getSubindex()
                        .shortValue())
                .get() : variable.get();
        ValueConverter converter = entity.getValueSlot()
                .getConverter();
        // The condition's numeric value goes through the entity's converter, from text to bytes
        // and back, so the stored string has the same form as the values the converter shows for
        // that entity.
        final String value = Exceptions.uncheck(() -> converter.toString(converter.toBytes(Short.toString(condition.getValue()))));

        return new DeviceEntity.Condition(entity, value);
    }

    /**
     * Composite process data without per-item info becomes a container whose leaves all share the
     * given info. Any runtime failure is wrapped with the entity id, and the cause is kept.
     */
    private MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenuNode(ProcessDataEntity entity, ProcessDataInfoT processDataInfo) {
        try {
            return
                    entity.hasSubitems() ? buildMenuContainer(entity, processDataInfo) : buildMenuLeaf(entity, processDataInfo);
        } catch (RuntimeException ex) {
            throw new RuntimeException(String.format("i18n|iodd11.processdata.info|%s", entity.getId()), ex);
        }
    }

    /**
     * Resolves the variable and, for record item references, the subitem, and fails with an i18n
     * message when either is missing. Otherwise a record item reference always displays just that
     * subitem.
     */
    private MenuNode<Pair<VariableEntity, String>, VariableEntityReference> buildMenuNode(DeviceEntity entity,
                                                                                          String variableId,
                                                                                          UIDataItemRefT ref,
                                                                                          DeviceEntity.Condition cond) {
        Optional<VariableEntity> variable = entity.findVariableEntity(variableId);
        if (variable.isEmpty())
            throw new IllegalStateException(String.format("i18n|iodd11.variable.unknown|%s", variableId));
        // The pattern variable bound here is scoped to this condition, so the same test is
        // repeated below to pick the entity.
        if (ref instanceof UIRecordItemRefT record && variable.get()
                .getSubitem(record.getSubindex())
                .isEmpty())
            throw new IllegalStateException(String.format("i18n|iodd11.variable.subindex|%d|%s", record.getSubindex(), variableId));
        return buildMenuNode(entity,
                ref instanceof UIRecordItemRefT record ? variable.get()
                        .getSubitem(record.getSubindex())
                        .get() : variable.get(),
                ref,
                cond);
    }

    /**
     * A composite entity becomes a container; anything else becomes a leaf. Errors are wrapped
     * with the variable id so the message names the variable whose menu entry failed.
     */
    private MenuNode<Pair<VariableEntity, String>, VariableEntityReference> buildMenuNode(DeviceEntity              entity,
                                                                                          VariableEntity varEntity,
                                                                                          UIDataItemRefT dataRef,
                                                                                          DeviceEntity.Condition cond) {
        try {
            if (varEntity.hasSubitems()) {
                return buildMenuContainer(entity, varEntity, dataRef, cond);
            }
            final MenuLeaf<Pair<VariableEntity, String>, VariableEntityReference> subleaf =
                    buildMenuLeaf(entity, varEntity, dataRef, cond);

            // A leaf for a record item whose parent and itself are both named is titled `Parent -
            // Item`. Otherwise it keeps the plain title set by `buildMenuLeaf`.
            varEntity.getParent()
                    .flatMap(VariableEntity::getName)
                    .ifPresent(name -> varEntity.getName()
                            .ifPresent(sub -> subleaf.setTitle(String.format("%s - %s", name, sub))));

            return subleaf;
        } catch (RuntimeException ex) {
            // Wrapping keeps the original exception as the cause, so the chain shows both the
            // variable id and the failure.
            throw new RuntimeException(String.format("i18n|iodd11.variable.info|%s",
                    varEntity.getId()),
                    ex);
        }
    }

    /**
     * Lists only the subindices that appear in the record item info, in that order, each with its
     * own scaling and unit. An unknown subindex fails with the subindex and entity id.
     */
    private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenuContainer(ProcessDataEntity entity, Collection<ProcessDataRecordItemInfoT> recordsInfo) {
        MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> menu = new MenuContainer<>();

        for (ProcessDataRecordItemInfoT recordInfo : recordsInfo) {
            Optional<ProcessDataEntity> sub = entity.getSubitem(recordInfo.getSubindex());
            if (sub.isEmpty())
                throw new IllegalStateException(String.format("i18n|iodd11.processdata.subindex|%d|%s", recordInfo.getSubindex(), entity.getId()));
            MenuLeaf<Pair<VariableEntity, String>, ProcessDataEntityReference> subleaf = buildMenuLeaf(sub.get(), recordInfo);

            menu.addChild(subleaf);
        }
        entity.getName()
                .ifPresent(menu::setTitle);

        return menu;
    }

    /**
     * Every subitem is listed in iteration order, and all of them share one display info, which
     * may be null.
     */
    private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenuContainer(ProcessDataEntity entity, ProcessDataInfoT processDataInfo) {
        MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> menu =
                new MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference>().addChildren(StreamSupport.stream(
                                entity.spliterator(), false)
                        .map(sub -> buildMenuLeaf(sub, processDataInfo))
                        .iterator());

        entity.getName()
                .ifPresent(menu::setTitle);

        return menu;
    }

    /**
     * The condition belongs to the container alone; its leaves get none, so the condition is
     * checked once for the whole group.
     */
    private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildMenuContainer(DeviceEntity              entity,
                                                                                                     VariableEntity varEntity,
                                                                                                     UIDataItemRefT dataRef,
                                                                                                     DeviceEntity.Condition cond) {
        MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> menu =
                new MenuContainer<Pair<VariableEntity, String>, VariableEntityReference>(cond).addChildren(StreamSupport.stream(varEntity.spliterator(),
                                false)
                        .map(sub -> buildMenuLeaf(entity, sub, dataRef, null))
                        .iterator());

        varEntity.getName()
                .ifPresent(menu::setTitle);

        return menu;
    }

    /**
     * Scaling and formatting are applied only when info is given and the entity is numeric. A
     * missing gradient and offset become the identity converter, and an unknown format becomes no
     * formatter.
     */
    private MenuLeaf<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenuLeaf(ProcessDataEntity entity, ProcessDataInfoT processDataInfo) {
        ValueConverter converter = Objects.isNull(processDataInfo) || !entity.hasNumericDatatype() ?
                entity.getConverter() :
                entity.getConverter()
                        .with(getNumericConverter(processDataInfo).orElse(NumericConverter.identity()),
                                getNumericFormatter(processDataInfo).orElse(null));

        ProcessDataEntityReference.Builder builder =
                new ProcessDataEntityReference.Builder(entity, converter);
        // A unit is attached only when the info names a unit code. Unknown codes still produce
        // units through `buildPhysicalUnits`, along with a warning.
        if (Objects.nonNull(processDataInfo) && Objects.nonNull(processDataInfo.getUnitCode()))
            builder.physicalUnits(buildPhysicalUnits(processDataInfo.getUnitCode()
                    .intValue()));

        MenuLeaf<Pair<VariableEntity, String>, ProcessDataEntityReference> menu =
                new MenuLeaf<Pair<VariableEntity, String>, ProcessDataEntityReference>(builder.build());

        entity.getName()
                .ifPresent(menu::setTitle);

        return menu;
    }

    /**
     * A reference with a button becomes an action leaf; any other becomes a display leaf. The leaf
     * gets the condition passed in, which is `null` for leaves inside a container.
     */
    private MenuLeaf<Pair<VariableEntity, String>, VariableEntityReference> buildMenuLeaf(DeviceEntity              entity,
                                                                                          VariableEntity varEntity,
                                                                                          UIDataItemRefT dataRef,
                                                                                          DeviceEntity.Condition cond) {
        MenuLeaf<Pair<VariableEntity, String>, VariableEntityReference> menu =
                new MenuLeaf<Pair<VariableEntity, String>, VariableEntityReference>(Objects.nonNull(dataRef.getButton()) ?
                        buildButtonVariableEntityReference(varEntity, dataRef) :
                        buildDisplayVariableEntityReference(entity, varEntity, dataRef), cond);

        varEntity.getName()
                .ifPresent(menu::setTitle);

        return menu;
    }

    /**
     * The button value is normalised through the entity's converter, from text to bytes and back.
     * A value the converter rejects surfaces as an unchecked exception.
     */
    private VariableEntityReference buildButtonVariableEntityReference(VariableEntity entity, UIDataItemRefT dataRef) {
        ButtonT button = Objects.requireNonNull(dataRef.getButton());
        ButtonVariableEntityReference.Builder builder = new ButtonVariableEntityReference.Builder(entity,
                Exceptions.uncheck(() -> entity.getConverter()
                        .toString(entity.getConverter()
                                .toBytes(button.getButtonValue()))));

        // A description from the document wins. For the system command variable, a resource keyed
        // by the button value, such as `iodd11.syscmd.130`, is the fallback. Otherwise the action
        // has no description.
        if (Objects.nonNull(button.getDescription())) {
            builder.actionDescription(getTextDefinition(button.getDescription()));
        } else if (Objects.equals(IsduIndex.SYSTEM_COMMAND.getValue(), entity.getIsduIndex()) &&
                getResourcesString(String.format("iodd11.syscmd.%s", button.getButtonValue())).isPresent()) {
            builder.actionDescription(getResourcesDefinition(String.format("iodd11.syscmd.%s", button.getButtonValue())));
        }
        // The document's action-started message is stored as the completion message.
        if (Objects.nonNull(button.getActionStartedMessage()))
            builder.completeMessage(getTextDefinition(button.getActionStartedMessage()));

        return builder.build();
    }

    /**
     * Some standard indices get fixed converters no matter what the UI reference says about
     * access, units or display format. Index 0 subindices 2 and 3 share one cycle time conversion
     * with one decimal place and unit 1056. The other index 0 subindices fall through to the
     * generic path after the switch.
     */
    private VariableEntityReference buildDisplayVariableEntityReference(DeviceEntity              entity,
                                                                        VariableEntity varEntity,
                                                                        UIDataItemRefT dataRef) {
        switch (varEntity.getIsduIndex()) {
            case 0:
                switch (varEntity.getIsduSubindex()) {
                    case 3: {
                        return new VariableEntityReference.Builder(varEntity,
                                varEntity.getAccessRights(),
                                varEntity.getConverter()
                                        .with(new CycleTimeNumericConverter(),
                                                NumericFormatter.getDecimalFormatter(1))).physicalUnits(buildPhysicalUnits(1056)).build();
                    }
                    case 2: {
                        return new VariableEntityReference.Builder(varEntity,
                                varEntity.getAccessRights(),
                                varEntity.getConverter()
                                        .with(new CycleTimeNumericConverter(),
                                                NumericFormatter.getDecimalFormatter(1))).physicalUnits(buildPhysicalUnits(1056)).build();
                    }
                    // The M-sequence formatter is given the input and output process data lengths
                    // in bytes, computed from the device's bit lengths.
                    case 4: {
                        return new VariableEntityReference.Builder(varEntity,
                                varEntity.getAccessRights(),
                                varEntity.getConverter()
                                        .with(
                                                new MSequenceCapabilityFormatter(Datatype.toBytesNumber(entity.getProcessDataLength(ProcessDataEntity.Type.IN)),
                                                        Datatype.toBytesNumber(entity.getProcessDataLength(ProcessDataEntity.Type.OUT))))).build();
                    }
                    case 5: {
                        return new VariableEntityReference.Builder(varEntity,
                                varEntity.getAccessRights(),
                                varEntity.getConverter()
                                        .with(new RevisionIdFormatter())).build();
                    }
                    case 6: {
                        return new VariableEntityReference.Builder(varEntity,
                                varEntity.getAccessRights(),
                                varEntity.getConverter()
                                        .with(new ProcessDataFormatter(ProcessDataFormatter.Type.IN))).build();
                    }
                    case 7: {
                        return new VariableEntityReference.Builder(varEntity,
                                varEntity.getAccessRights(),
                                varEntity.getConverter()
                                        .with(new ProcessDataFormatter(ProcessDataFormatter.Type.OUT))).build();
                    }
                }
                // Reached for index 0 subindices without a special case; control goes on to the
                // generic path below.
                break;
            // Index 0x0030 gets an offset time conversion with two decimal places and the same
            // unit code 1056. It matches index 48, whose record items `buildVariableEntity` gives
            // the offset time range.
            case 0x0030:
                return new VariableEntityReference.Builder(varEntity,
                        varEntity.getAccessRights(),
                        varEntity.getConverter()
                                .with(new OffsetTimeNumericConverter(),
                                        NumericFormatter.getDecimalFormatter(2))).physicalUnits(buildPhysicalUnits(1056)).build();
            // The diagnosis event converter names a code by looking it up in the device's events
            // at formatting time, and uses the resource text `none`, or the literal `none`, for
            // the empty case.
            case 0x0025:
                return new VariableEntityReference.Builder(varEntity,
                        varEntity.getAccessRights(),
                        ValueConverter.from(new DiagnosisEventDatatype(),
                                DiagnosisEventFormatter.from(getResourcesString("iodd11.none").orElse("none"),
                                        code -> entity.lookupEventMetadata(code).map(Pair::getKey)))).build();
        }
        // An access restriction on the UI reference replaces the variable's own rights for this
        // menu entry only; the variable entity keeps its rights.
        VariableEntity.AccessRights access = Objects.nonNull(dataRef.getAccessRightRestriction()) ?
                ACCESS_RIGHTS_CONV.get(dataRef.getAccessRightRestriction()) : varEntity.getAccessRights();

        // Non-numeric variables keep their converter unchanged. Numeric ones are wrapped with the
        // reference's scaling and display format, falling back to identity and no formatter.
        ValueConverter converter = !varEntity.hasNumericDatatype() ? varEntity.getConverter() : varEntity.getConverter()
                .with(getNumericConverter(dataRef).orElse(NumericConverter.identity()), getNumericFormatter(dataRef)
                        .orElse(null));
        VariableEntityReference.Builder builder = new VariableEntityReference.Builder(varEntity, access, converter);
        if (Objects.nonNull(dataRef.getUnitCode()))
            builder.physicalUnits(buildPhysicalUnits(dataRef.getUnitCode()
                    .intValue()));

        return builder.build();
    }

    /**
     * Arrays and records also get one subitem per element or record item. Array subitems are named
     * `[1]`, `[2]` and so on, while record subitems take their schema names and descriptions.
     */
    private ProcessDataEntity buildProcessDataEntity(ProcessDataItemT itemT,
                                                     ProcessDataEntity.Type dataType,
                                                     Collection<DatatypeT> datatypes) {
        final DatatypeT base = getDatatype(itemT.getDatatype(), datatypes, itemT.getDatatypeRef());
        final ProcessDataEntity.Builder itemBuilder = new ProcessDataEntity.Builder(itemT.getId(),
                dataType,
                getValueConverter(base, datatypes));

        // Array element ids are `id/1` through `id/count`.
        if (base instanceof ArrayT arrayT) {
            final ValueConverter converter = getValueConverter(arrayT.getSimpleDatatype(), datatypes, arrayT.getDatatypeRef());
            for (int i = 1; i <= arrayT.getCount(); i++) {
                final String id = String.format("%s/%d", itemT.getId(), i);
                // Element 1 lies in the highest bits. With four 8-bit elements, element 1 gets
                // offset (4-1)*8 = 24 and element 4 gets offset 0.
                final int bitOffset = (arrayT.getCount() - i) * converter.getBitLength();
                itemBuilder.subitem(new ProcessDataEntity.Builder(id, dataType, i, bitOffset, converter).name(String.format("[%d]", i)));
            }
        }
        // Record subitems keep the subindex and bit offset declared by the record item, not a
        // computed one.
        if (base instanceof RecordT recordT) {
            for (RecordItemT recordItemT : recordT.getRecordItem()) {
                final String id = String.format("%s/%d", itemT.getId(), recordItemT.getSubindex());
                final ValueConverter converter =
                        getValueConverter(recordItemT.getSimpleDatatype(), datatypes, recordItemT.getDatatypeRef());
                final ProcessDataEntity.Builder subitemBuilder =
                        new ProcessDataEntity.Builder(id, dataType, recordItemT.getSubindex(), recordItemT.getBitOffset(), converter);
                subitemBuilder.name(getTextDefinition(recordItemT.getName()));
                if (Objects.nonNull(recordItemT.getDescription()))
                    subitemBuilder.description(getTextDefinition(recordItemT.getDescription()));
                itemBuilder.subitem(subitemBuilder);
            }
        }
        itemBuilder.name(getTextDefinition(itemT.getName()));

        return itemBuilder.build();
    }

    /**
     * Fails when the standard definitions lack the referenced id. Otherwise it returns one entity
     * for an ordinary reference, or one entity per present input or output side for the process
     * data references.
     */
    private Collection<VariableEntity> buildVariableEntities(StdVariableRefT ref,
                                                             Collection<IODDStandardVariableT> standardVariables,
                                                             Collection<ProcessDataT> processData,
                                                             Collection<DatatypeT> datatypes) {
        Optional<IODDStandardVariableT> base = standardVariables.stream()
                .filter(v -> Objects.equals(v.getId(), ref.getId()))
                .findFirst();
        if (base.isEmpty())
            throw new IllegalStateException(String.format("i18n|iodd11.std.unknown|%s", ref.getId()));
        // Working on a copy keeps the shared standard definition unchanged while the process data
        // cases overwrite id, name and datatype.
        IODDStandardVariableT standardVariable = takeCopy(base.get());
        List<VariableEntity> result = new ArrayList<>();

        // All entities keep the standard variable's ISDU index. For process data they differ in
        // id, name and datatype, and those fields are read from the reused copy at the moment each
        // entity is built.
        switch (standardVariable.getId()) {
            // An empty process data collection, or no set with an input, yields an empty result
            // and no variable for this reference.
            case "V_ProcessDataInput":
                processData.stream()
                        .filter(data -> Objects.nonNull(data.getProcessDataIn()))
                        .forEach(data -> {
                            standardVariable.setId(data.getProcessDataIn()
                                    .getId());
                            standardVariable.setName(data.getProcessDataIn()
                                    .getName());
                            standardVariable.setDatatype(data.getProcessDataIn()
                                    .getDatatype());
                            standardVariable.setDatatypeRef(data.getProcessDataIn()
                                    .getDatatypeRef());
                            result.add(buildVariableEntity(standardVariable.getIndex(),
                                    standardVariable,
                                    datatypes,
                                    ref.getDefaultValue(),
                                    ref));
                        });
                break;
            case "V_ProcessDataOutput":
                processData.stream()
                        .filter(data -> Objects.nonNull(data.getProcessDataOut()))
                        .forEach(data -> {
                            standardVariable.setId(data.getProcessDataOut()
                                    .getId());
                            standardVariable.setName(data.getProcessDataOut()
                                    .getName());
                            standardVariable.setDatatype(data.getProcessDataOut()
                                    .getDatatype());
                            standardVariable.setDatatypeRef(data.getProcessDataOut()
                                    .getDatatypeRef());
                            result.add(buildVariableEntity(standardVariable.getIndex(),
                                    standardVariable,
                                    datatypes,
                                    ref.getDefaultValue(),
                                    ref));
                        });
                break;
            // An ordinary reference carries its default value and restrictions, such as fixed
            // length and value lists, into the build.
            default:
                result.add(buildVariableEntity(standardVariable.getIndex(),
                        standardVariable,
                        datatypes,
                        ref.getDefaultValue(),
                        ref));
                break;
        }

        return result;
    }

    /**
     * Builds a variable entity without a standard reference, as used for device variables and the
     * direct parameter overlay.
     */
    private VariableEntity buildVariableEntity(int variableIndex,
                                               AbstractVariableT varT,
                                               Collection<DatatypeT> datatypes,
                                               String defaultValue) {
        return buildVariableEntity(variableIndex, varT, datatypes, defaultValue, null);
    }

    /**
     * Builds the variable and its subitems, applying the datatype, the standard reference
     * restrictions and the record item info. The standard indices listed below get extra handling.
     * Defaults are set last, once the entity exists.
     */
    private VariableEntity buildVariableEntity(int variableIndex,
                                               AbstractVariableT varT,
                                               Collection<DatatypeT> datatypes,
                                               String defaultValue,
                                               StdVariableRefT ref) {
        final DatatypeT base = getDatatype(varT.getDatatype(), datatypes, varT.getDatatypeRef());
        // The fixed length restriction applies only through a standard reference. `getFixedLength`
        // uses it to shorten arrays and strings.
        final Short fixedLength = Objects.isNull(ref) ? null : ref.getFixedLengthRestriction();
        // Both flags are set on the variable when either the variable or any of its record item
        // infos sets them. Each subitem below instead uses the variable's flag or its own info's
        // flag.
        final boolean modifiesOtherVariable = varT.isModifiesOtherVariables() || varT.getRecordItemInfo()
                .stream()
                .anyMatch(RecordItemInfoT::isModifiesOtherVariables);
        final boolean excludedDataStorage = varT.isExcludedFromDataStorage() || (Objects.nonNull(ref) && ref.isExcludedFromDataStorage()) || varT.getRecordItemInfo()
                .stream()
                .anyMatch(RecordItemInfoT::isExcludedFromDataStorage);
        // Datatypes that are not complex always count as supporting subindex access.
        final boolean subindexAccess =
                !(base instanceof ComplexDatatypeT cts) || cts.isSubindexAccessSupported();
        // Whole-variable converters are built without a value mask. Element and record item
        // converters below are built with one.
        final VariableEntity.Builder varBuilder = new VariableEntity.Builder(varT.getId(),
                variableIndex,
                ACCESS_RIGHTS_CONV.get(varT.getAccessRights()),
                varT.isDynamic(),
                modifiesOtherVariable,
                excludedDataStorage,
                subindexAccess,
                getValueConverter(base, false, datatypes, ref, fixedLength));

        if (base instanceof ArrayT arrayT) {
            final ValueConverter converter =
                    getValueConverter(arrayT.getSimpleDatatype(), datatypes, arrayT.getDatatypeRef());
            // A fixed length limits how many elements are created, though never above the declared
            // count. For example, count 10 with a restriction of 4 creates elements 1 to 4.
            final int count = getFixedLength(arrayT.getCount(), base, fixedLength);
            for (int i = 1; i <= count; i++) {
                final String id = String.format("%s/%d", varT.getId(), i);
                // Offsets use the limited count, so the last created element always sits at bit 0.
                final int bitOffset = (count - i) * converter.getBitLength();
                varBuilder.subitem(new VariableEntity.Builder(id,
                        variableIndex,
                        i,
                        bitOffset,
                        ACCESS_RIGHTS_CONV.get(varT.getAccessRights()),
                        varT.isDynamic(),
                        modifiesOtherVariable,
                        excludedDataStorage,
                        converter).name(String.format("[%d]", i)));
            }
        }
        // Record items get their access rights from their own restriction, falling back to the
        // variable's. They get their value list and default from the matching standard record item
        // reference, if any.
        if (base instanceof RecordT recordT) {
            for (RecordItemT recordItemT : recordT.getRecordItem()) {
                final Optional<RecordItemInfoT> recordInfoT = varT.getRecordItemInfo()
                        .stream()
                        .filter(info -> recordItemT.getSubindex() == info.getSubindex())
                        .findFirst();
                final VariableEntity.AccessRights recordItemAccess = ACCESS_RIGHTS_CONV.get(
                        Objects.nonNull(recordItemT.getAccessRightRestriction()) ? recordItemT.getAccessRightRestriction() : varT.getAccessRights());
                final Optional<StdRecordItemRefT> recordItemRef = Objects.isNull(ref) ?
                        Optional.empty() :
                        ref.getStdRecordItemRef()
                                .stream()
                                .filter(i -> i.getSubindex() == recordItemT.getSubindex())
                                .findFirst();
                // The converter is made before the skip checks below because the page 1 and index
                // 48 masks are added to it.
                final ValueConverter converter =
                        getValueConverter(getDatatype(recordItemT.getSimpleDatatype(),
                                        datatypes,
                                        recordItemT.getDatatypeRef()),
                                true,
                                datatypes,
                                recordItemRef.orElse(null),
                                null);

                // Reserved page 1 record items get no subitem, and so also no default later.
                if (variableIndex == IsduIndex.DIRECT_PAGE_1.getValue() && Objects.equals(recordItemT.getName()
                                .getTextId(),
                        "STD_TN_Reserved")) {
                    continue;
                }
                // The value masks added here and below assume a numeric converter, since `get()`
                // throws on a non-numeric record item. Subindex 2 accepts only the cycle time
                // range, while subindex 3 also accepts 0.
                if (variableIndex == IsduIndex.DIRECT_PAGE_1.getValue() && recordItemT.getSubindex() == 2) {
                    converter.getNumericDatatype()
                            .get()
                            .addValuesMask(CycleTimeNumericConverter.MIN_VALUE,
                                    CycleTimeNumericConverter.MAX_VALUE,
                                    "");
                }
                if (variableIndex == IsduIndex.DIRECT_PAGE_1.getValue() && recordItemT.getSubindex() == 3) {
                    converter.getNumericDatatype()
                            .get()
                            .addValuesMask(BigDecimal.ZERO, "");
                    converter.getNumericDatatype()
                            .get()
                            .addValuesMask(CycleTimeNumericConverter.MIN_VALUE, CycleTimeNumericConverter.MAX_VALUE, "");
                }
                // Access-lock record items without a reference are left out. Together with the
                // access-lock adjustment in `apply`, this shows only the supported locks.
                if (variableIndex == IsduIndex.DEVICE_ACCESS_LOCKS.getValue() && recordItemRef.isEmpty()) {
                    continue;
                }
                // Every record item of index 48 accepts 0 plus the offset time range, matching the
                // converter chosen for index 0x0030 in the display reference.
                if (variableIndex == 48) {
                    converter.getNumericDatatype()
                            .get()
                            .addValuesMask(BigDecimal.ZERO, "");
                    converter.getNumericDatatype()
                            .get()
                            .addValuesMask(OffsetTimeNumericConverter.MIN_VALUE, OffsetTimeNumericConverter.MAX_VALUE, "");
                }
                // `||` binds after `&&`, so each flag is the variable's flag or the matching
                // info's flag.
                final boolean recordItemModifiesOtherVariable = varT.isModifiesOtherVariables() || recordInfoT.isPresent() && recordInfoT.get()
                        .isModifiesOtherVariables();
                final boolean recordItemExcludedDataStorage = varT.isExcludedFromDataStorage() || recordInfoT.isPresent() && recordInfoT.get()
                        .isExcludedFromDataStorage();
                final String id = String.format("%s/%d", varT.getId(), recordItemT.getSubindex());
                VariableEntity.Builder subvarBuilder =
                        new VariableEntity.Builder(id,
                                variableIndex,
                                recordItemT.getSubindex(),
                                recordItemT.getBitOffset(),
                                recordItemAccess,
                                varT.isDynamic(),
                                recordItemModifiesOtherVariable,
                                recordItemExcludedDataStorage,
                                converter);
                subvarBuilder.name(getTextDefinition(recordItemT.getName()));
                if (Objects.nonNull(recordItemT.getDescription()))
                    subvarBuilder.description(getTextDefinition(recordItemT.getDescription()));
                varBuilder.subitem(subvarBuilder);
            }
        }
        // The name always goes through text lookup, but the description only when present.
        varBuilder.name(getTextDefinition(varT.getName()));
        if (Objects.nonNull(varT.getDescription()))
            varBuilder.description(getTextDefinition(varT.getDescription()));

        VariableEntity entity = varBuilder.build();
        // Defaults are set after `build` because they are applied to built subitems. Record item
        // info defaults win over standard reference defaults, and subitems skipped above are
        // passed over here too.
        if (base instanceof RecordT recordT) {
            for (RecordItemT recordItemT : recordT.getRecordItem()) {
                if (entity.getSubitem(recordItemT.getSubindex()).isEmpty())
                    continue;
                final Optional<RecordItemInfoT> recordInfoT = varT.getRecordItemInfo()
                        .stream()
                        .filter(info -> recordItemT.getSubindex() == info.getSubindex())
                        .findFirst();
                final VariableEntity subentity = entity.getSubitem(recordItemT.getSubindex())
                        .get();

                // When several standard references share a subindex, each sets the default in
                // turn, so the last one stays.
                if (recordInfoT.isPresent() && Objects.nonNull(recordInfoT.get()
                        .getDefaultValue()))
                    subentity.setDefaultValue(recordInfoT.get()
                            .getDefaultValue());
                else if (Objects.nonNull(ref))
                    ref.getStdRecordItemRef()
                            .stream()
                            .filter(i -> i.getSubindex() == recordItemT.getSubindex())
                            .map(StdDataItemRefT::getDefaultValue)
                            .forEach(subentity::setDefaultValue);
            }
        }
        // A whole-variable default runs last and overwrites every subitem's default set above; for
        // a simple variable it sets the entity's own default.
        if (Objects.nonNull(defaultValue) && entity.hasSubitems())
            entity.forEach(item -> item.setDefaultValue(defaultValue));
        else if (Objects.nonNull(defaultValue))
            entity.setDefaultValue(defaultValue);

        return entity;
    }

    /**
     * At most one connection is attached: the first one whose product references contain this
     * variant's product id. A variant matched by none has no connection.
     */
    private VariantEntity buildVariantEntity(DeviceVariantT variantT, Collection<ConnectionT> connections) {
        final String productId = variantT.getProductId();
        final VariantEntity.Builder builder =
                new VariantEntity.Builder(productId).name(getTextDefinition(variantT.getName()))
                        .description(getTextDefinition(variantT.getDescription()));
        if (Objects.nonNull(variantT.getDeviceSymbol()))
            builder.symbolPath(getRootPath().resolve(variantT.getDeviceSymbol()));
        if (Objects.nonNull(variantT.getDeviceIcon()))
            builder.logoPath(getRootPath().resolve(variantT.getDeviceIcon()));

        // `break` at the end of this loop stops after the first matching connection, so later
        // connections listing the same product are ignored for this variant.
        for (ConnectionT connection : connections) {
            if (connection.getProductRef()
                    .stream()
                    .map(ProductRefT::getProductId)
                    .noneMatch(productId::equals)) {
                continue;
            }
            final VariantEntity.Connection.Builder connBuilder;
            // Each supported connector type has a resource description and a bundled picture,
            // which the document may replace with its own description and symbol. Any other type
            // fails with an i18n message.
            switch (connection) {
                case M5ConnectionT m5 -> connBuilder = new VariantEntity.Connection.Builder(
                        VariantEntity.Connection.Type.M5).description(getResourcesDefinition("iodd11.connection.type.m5"))
                        .symbolPath(getPath("images/m5.png"));
                case M8ConnectionT m8 -> connBuilder = new VariantEntity.Connection.Builder(
                        VariantEntity.Connection.Type.M8).description(getResourcesDefinition("iodd11.connection.type.m8"))
                        .symbolPath(getPath("images/m8.png"));
                case M124ConnectionT m124 -> connBuilder = new VariantEntity.Connection.Builder(
                        VariantEntity.Connection.Type.M12_4).description(getResourcesDefinition(
                        "iodd11.connection.type.m12_4"))
                        .symbolPath(getPath("images/m12_4.png"));
                case M125ConnectionT m125 -> connBuilder = new VariantEntity.Connection.Builder(
                        VariantEntity.Connection.Type.M12_5).description(getResourcesDefinition(
                        "iodd11.connection.type.m12_5"))
                        .symbolPath(getPath("images/m12_5.png"));
                case OtherConnectionT other -> connBuilder = new VariantEntity.Connection.Builder(
                        VariantEntity.Connection.Type.OTHER).description(getResourcesDefinition(
                        "iodd11.connection.type.other"))
                        .symbolPath(getPath("images/other.png"));
                case CableConnectionT cable -> connBuilder = new VariantEntity.Connection.Builder(
                        VariantEntity.Connection.Type.CABLE).description(getResourcesDefinition(
                        "iodd11.connection.type.cable"))
                        .symbolPath(getPath("images/cable.png"));
                default ->
                        throw new IllegalStateException(String.format("i18n|iodd11.connection.unknown|%s", connection));
            }
            if (Objects.nonNull(connection.getDescription()))
                connBuilder.description(getTextDefinition(connection.getDescription()));
            if (Objects.nonNull(connection.getConnectionSymbol()))
                connBuilder.symbolPath(getRootPath().resolve(connection.getConnectionSymbol()));
            // The connection is built before the wires are added, so wires are attached to the
            // built object through `addWire`.
            VariantEntity.Connection conn = connBuilder.build();

            // Only the M5, M8 and both M12 types get default wires 1 to 4. This edits the
            // document's connection objects in place, so the same connection matched again for
            // another variant already holds the completed wires.
            if (connection instanceof M5ConnectionT || connection instanceof M8ConnectionT || connection instanceof M124ConnectionT || connection instanceof M125ConnectionT) {
                connection.setWire1(combineWiresT(connection.getWire1(), CONNECTION_WIRE1));
                connection.setWire2(combineWiresT(connection.getWire2(), CONNECTION_WIRE2));
                connection.setWire3(combineWiresT(connection.getWire3(), CONNECTION_WIRE3));
                connection.setWire4(combineWiresT(connection.getWire4(), CONNECTION_WIRE4));
            }

            // Wires 1 to 9 are added by their position, and only the positions that are set.
            if (Objects.nonNull(connection.getWire1()))
                conn.addWire(buildVariantEntityWire(1, connection.getWire1()));
            if (Objects.nonNull(connection.getWire2()))
                conn.addWire(buildVariantEntityWire(2, connection.getWire2()));
            if (Objects.nonNull(connection.getWire3()))
                conn.addWire(buildVariantEntityWire(3, connection.getWire3()));
            if (Objects.nonNull(connection.getWire4()))
                conn.addWire(buildVariantEntityWire(4, connection.getWire4()));
            if (Objects.nonNull(connection.getWire5()))
                conn.addWire(buildVariantEntityWire(5, connection.getWire5()));
            if (Objects.nonNull(connection.getWire6()))
                conn.addWire(buildVariantEntityWire(6, connection.getWire6()));
            if (Objects.nonNull(connection.getWire7()))
                conn.addWire(buildVariantEntityWire(7, connection.getWire7()));
            if (Objects.nonNull(connection.getWire8()))
                conn.addWire(buildVariantEntityWire(8, connection.getWire8()));
            if (Objects.nonNull(connection.getWire9()))
                conn.addWire(buildVariantEntityWire(9, connection.getWire9()));
            builder.connection(conn);

            break;
        }

        return builder.build();
    }

    /**
     * Throws when the wire function has no domain equivalent. The colour is mapped by enum
     * constant name, so `VariantEntity.Wire.Color` needs a constant of the same name, or `valueOf`
     * throws `IllegalArgumentException`.
     */
    private VariantEntity.Wire buildVariantEntityWire(int wireIndex, WireT wireT) {
        Optional<VariantEntity.Wire.Function> function = VariantEntity.Wire.findFunction(wireT.getFunction());
        if (function.isEmpty())
            throw new IllegalStateException(String.format("i18n|iodd11.connection.function|%s", wireT.getFunction()));
        VariantEntity.Wire.Color color = VariantEntity.Wire.Color.valueOf(wireT.getColor()
                .name());
        VariantEntity.Wire.Builder wire = new VariantEntity.Wire.Builder(wireIndex, function.get(), color);
        if (Objects.nonNull(wireT.getName()))
            wire.description(getTextDefinition(wireT.getName()));

        return wire.build();
    }

    /**
     * Finds the unit by numeric code in the standard unit definitions. An unknown code still gets
     * a unit, with a placeholder abbreviation, and produces a warning rather than an error.
     */
    private PhysicalUnits buildPhysicalUnits(int unitCode) {
        Optional<UnitCollectionT.Unit> unitT = getStandardUnitDefinitions().getUnitCollection()
                .getUnit()
                .stream()
                .filter(u -> u.getCode()
                        .intValue() == unitCode)
                .findFirst();
        if (unitT.isEmpty()) {
            addWarning(String.format("i18n|iodd11.unit|%d", unitCode));
            return new PhysicalUnits.Builder(unitCode,
                    getResourcesString("iodd11.undefined").orElse("undefined")).build();
        }
        PhysicalUnits.Builder builder = new PhysicalUnits.Builder(unitCode, unitT.get()
                .getAbbr());
        // A unit has only a text id, so a temporary text reference is built to reuse the normal
        // text lookup.
        builder.description(getTextDefinition(new TextRefT() {
            {
                setTextId(unitT.get()
                        .getTextId());
            }
        }));

        return builder.build();
    }

    /**
     * Converter for a whole-item datatype: no mask, no standard reference, no length restriction.
     */
    private ValueConverter getValueConverter(DatatypeT base, Collection<DatatypeT> datatypes) {
        return getValueConverter(base, false, datatypes, null, null);
    }

    /**
     * Resolves an inline datatype or a reference and builds a masked converter. It is used for
     * array elements and process data record items.
     */
    private ValueConverter getValueConverter(DatatypeT basedata, Collection<DatatypeT> datatypes,
            DatatypeRefT datatypeRef) {
        final DatatypeT base = getDatatype(basedata, datatypes, datatypeRef);
        return getValueConverter(base, true, datatypes, null, null);
    }

    /**
     * The branches are tested in order, and each returns a converter for one schema datatype.
     * `hasMask` reaches only `BooleanDatatype`. `ref` affects only unsigned integers, and
     * `fixedLength` only strings, octet strings and arrays.
     */
    private ValueConverter getValueConverter(DatatypeT base,
            boolean hasMask,
            Collection<DatatypeT> datatypes,
            StdDataItemRefT ref,
            Short fixedLength) {
        // Single values named `null` get an empty label. Each declared value is added as a single
        // mask entry.
        if (base instanceof BooleanT bool) {
            final NumericDatatype boolDatatype = new BooleanDatatype(hasMask);
            for (BooleanValueT valueT : bool.getSingleValue()) {
                boolDatatype.addValuesMask(valueT.isValue() ? BooleanDatatype.TRUE : BooleanDatatype.FALSE,
                        Objects.isNull(valueT.getName()) ? "" : getTextDefinition(valueT.getName()));
            }
            if (bool.getSingleValue()
                    .isEmpty()) { // no single values defined: both boolean values are valid
                boolDatatype.addValuesMask(BooleanDatatype.FALSE, "");
                boolDatatype.addValuesMask(BooleanDatatype.TRUE, "");
            }

            return ValueConverter.from(boolDatatype);
        }
        // The value list comes from the standard reference when it has entries, otherwise from the
        // datatype itself. This lets a reference narrow or rename the allowed values.
        if (base instanceof UIntegerT uint) {
            final NumericDatatype uintDatatype = new UIntegerDatatype(uint.getBitLength());
            for (Object singleValueRange : Objects.nonNull(ref) && !ref.getStdSingleValueRefOrSingleValueOrValueRange()
                    .isEmpty() ?
                    ref.getStdSingleValueRefOrSingleValueOrValueRange() :
                    uint.getSingleValueOrValueRange()) {
                // A standard single value reference is swapped for the datatype's own value whose
                // number, as text, equals the referenced value. For example, a reference to "3"
                // picks the datatype's value 3 with its name. No match throws.
                if (singleValueRange instanceof StdSingleValueRefT singleValue) {
                    final Optional<?> value = uint.getSingleValueOrValueRange()
                            .stream()
                            .filter(v -> v instanceof UIntegerValueT && Objects.equals(singleValue.getValue(), ((UIntegerValueT) v).getValue()
                                    .toString()))
                            .findFirst();
                    if (value.isEmpty())
                        throw new IllegalStateException(String.format("i18n|iodd11.std.value|%s", singleValue.getValue()));
                    singleValueRange = value.get();
                }
                // `addValuesMask` takes either one value and a label, or a lower value, an upper
                // value and a label, as the two forms of the calls here show.
                if (singleValueRange instanceof StdDataItemRefT.SingleValue singleValue) {
                    uintDatatype.addValuesMask(new BigDecimal(singleValue.getValue()),
                            Objects.isNull(singleValue.getName()) ? "" : getTextDefinition(singleValue.getName()));
                } else if (singleValueRange instanceof UIntegerValueT value) {
                    uintDatatype.addValuesMask(new BigDecimal(value.getValue()),
                            Objects.isNull(value.getName()) ? "" : getTextDefinition(value.getName()));
                } else if (singleValueRange instanceof StdDataItemRefT.ValueRange range) {
                    uintDatatype.addValuesMask(new BigDecimal(range.getLowerValue()),
                            new BigDecimal(range.getUpperValue()),
                            Objects.isNull(range.getName()) ? "" : getTextDefinition(range.getName()));
                } else if (singleValueRange instanceof UIntegerValueRangeT range) {
                    uintDatatype.addValuesMask(new BigDecimal(range.getLowerValue()),
                            new BigDecimal(range.getUpperValue()),
                            Objects.isNull(range.getName()) ? "" : getTextDefinition(range.getName()));
                }
            }

            return ValueConverter.from(uintDatatype);
        }
        // Signed integers use only the datatype's own values; standard references do not narrow
        // them.
        if (base instanceof IntegerT integer) {
            final NumericDatatype intDatatype = new IntegerDatatype(integer.getBitLength());
            for (AbstractValueT singleValueRange : integer.getSingleValueOrValueRange()) {
                if (singleValueRange instanceof IntegerValueT value) {
                    intDatatype.addValuesMask(BigDecimal.valueOf(value.getValue()),
                            Objects.isNull(singleValueRange.getName()) ? "" : getTextDefinition(singleValueRange.getName()));
                } else if (singleValueRange instanceof IntegerValueRangeT range) {
                    intDatatype.addValuesMask(BigDecimal.valueOf(range.getLowerValue()),
                            BigDecimal.valueOf(range.getUpperValue()),
                            Objects.isNull(singleValueRange.getName()) ? "" : getTextDefinition(singleValueRange.getName()));
                }
            }

            return ValueConverter.from(intDatatype);
        }
        // Float values and ranges come from the datatype and are converted with
        // `FloatDatatype.valueOf`.
        if (base instanceof Float32T float32) {
            final NumericDatatype floatDatatype = new FloatDatatype();
            for (AbstractValueT singleValueRange : float32.getSingleValueOrValueRange()) {
                if (singleValueRange instanceof Float32ValueT value) {
                    floatDatatype.addValuesMask(FloatDatatype.valueOf(value.getValue()),
                            Objects.isNull(singleValueRange.getName()) ? "" : getTextDefinition(singleValueRange.getName()));
                } else if (singleValueRange instanceof Float32ValueRangeT range) {
                    floatDatatype.addValuesMask(FloatDatatype.valueOf(range.getLowerValue()),
                            FloatDatatype.valueOf(range.getUpperValue()),
                            Objects.isNull(singleValueRange.getName()) ? "" : getTextDefinition(singleValueRange.getName()));
                }
            }
            if (float32.getSingleValueOrValueRange()
                    .isEmpty()) { // no values defined: special values and the whole range are valid
                floatDatatype.addValuesMask(FloatDatatype.NAN, "");
                floatDatatype.addValuesMask(FloatDatatype.NEGATIVE_INF, "");
                floatDatatype.addValuesMask(FloatDatatype.POSITIVE_INF, "");
                floatDatatype.addValuesMask(FloatDatatype.MIN_VALUE, FloatDatatype.MAX_VALUE, "");
            }

            return ValueConverter.from(floatDatatype);
        }
        // The string length is the declared fixed length, shortened by a reference restriction.
        // The encoding comes from `ENCODING_CONV`.
        if (base instanceof StringT string) {
            return ValueConverter.from(new StringDatatype(getFixedLength(string.getFixedLength(), base, fixedLength),
                    ENCODING_CONV.get(string.getEncoding())));
        }
        if (base instanceof OctetStringT octets) {
            return ValueConverter.getDefaultOctetsConverter(getFixedLength(octets.getFixedLength(), base, fixedLength));
        }
        if (base instanceof TimeT) {
            return ValueConverter.getDefaultTimeConverter();
        }
        if (base instanceof TimeSpanT) {
            return ValueConverter.getDefaultTimeSpanConverter();
        }
        // An array as a whole is an octet string. Its size is the limited element count times the
        // element bit length, converted to bytes. For example, 3 elements of 12 bits pass 36 bits
        // to `Datatype.toBytesNumber`.
        if (base instanceof ArrayT array) {
            final ValueConverter converter =
                    getValueConverter(getDatatype(array.getSimpleDatatype(),
                            datatypes,
                            array.getDatatypeRef()),
                            true,
                            datatypes,
                            null,
                            null);
            return ValueConverter.getDefaultOctetsConverter(Datatype.toBytesNumber(getFixedLength(array.getCount(), base, fixedLength) * converter.getBitLength()));
        }
        // A record as a whole is an octet string sized from its declared bit length; its items are
        // handled as subitems elsewhere.
        if (base instanceof RecordT record) {
            return ValueConverter.getDefaultOctetsConverter(Datatype.toBytesNumber(record.getBitLength()));
        }

        // No branch matched, so the datatype type is not supported here.
        throw new IllegalStateException(String.format("i18n|iodd11.datatype.instance|%s", base.getId()));
    }

    /**
     * Returns the restriction when it does not exceed the declared size, and the declared size
     * otherwise, with a warning. For example, size 32 with restriction 16 gives 16; with
     * restriction 40 it warns and gives 32.
     */
    private int getFixedLength(int datatypeSize, DatatypeT base, Short fixedLength) {
        if (Objects.isNull(fixedLength))
            return datatypeSize;
        if (fixedLength > datatypeSize) {
            addWarning(String.format("i18n|iodd11.std.length|%d|%d|%s", datatypeSize, fixedLength, base.getId()));
            return datatypeSize;
        }

        return fixedLength;
    }

    /**
     * Copies the listed fields into a new object. The record item info list is new, but its
     * elements are the same objects as the source's, so setters on the copy leave the source
     * variable's own fields as they were.
     */
    private IODDStandardVariableT takeCopy(IODDStandardVariableT variable) {
        IODDStandardVariableT copy = new IODDStandardVariableT();
        copy.setId(variable.getId());
        copy.setDatatype(variable.getDatatype());
        copy.setDatatypeRef(variable.getDatatypeRef());
        copy.getRecordItemInfo()
                .addAll(variable.getRecordItemInfo());
        copy.setName(variable.getName());
        copy.setDescription(variable.getDescription());
        copy.setAccessRights(variable.getAccessRights());
        copy.setDynamic(variable.isDynamic());
        copy.setModifiesOtherVariables(variable.isModifiesOtherVariables());
        copy.setExcludedFromDataStorage(variable.isExcludedFromDataStorage());
        copy.setIndex(variable.getIndex());
        copy.setMandatory(variable.isMandatory());

        return copy;
    }

    /**
     * An inline datatype wins over a reference. When the datatype is not inline, `datatypeRef`
     * must be non-null, and the id must exist in `datatypes`, where the first match is taken.
     */
    private DatatypeT getDatatype(DatatypeT base, Collection<DatatypeT> datatypes, DatatypeRefT datatypeRef) {
        if (Objects.nonNull(base))
            return base;
        final Optional<DatatypeT> datatypeT = datatypes.stream().filter(d -> d.getId().equals(datatypeRef.getDatatypeId())).findFirst();
        if (datatypeT.isEmpty())
            throw new IllegalStateException(String.format("i18n|iodd11.datatype.unknown|%s", datatypeRef.getDatatypeId()));

        return datatypeT.get();
    }

    /**
     * Returns no converter when neither gradient nor offset is set. Otherwise a missing gradient
     * counts as 1 and a missing offset as 0, so an offset of 5 alone gives `linear(1, 5)`.
     */
    private Optional<NumericConverter> getNumericConverter(ProcessDataInfoT processDataInfoT) {
        final BigDecimal gradient = processDataInfoT.getGradient();
        final BigDecimal offset = processDataInfoT.getOffset();
        if (Objects.isNull(gradient) && Objects.isNull(offset))
            return Optional.empty();
        final String displayFormat = processDataInfoT.getDisplayFormat();
        // Scaled values combined with a non-decimal display format, such as `Hex`, produce a
        // warning, but the scaling is still applied.
        if (Objects.nonNull(displayFormat) && !displayFormat.startsWith("Dec"))
            addWarning(String.format("i18n|iodd11.display.decimal|%s", displayFormat));

        return Optional.of(NumericConverter.linear(Objects.isNull(gradient) ? BigDecimal.ONE : gradient,
                Objects.isNull(offset) ? BigDecimal.ZERO : offset));
    }

    /**
     * Maps the display format name to a formatter, and returns an empty result when no format is
     * given.
     */
    private Optional<NumericFormatter> getNumericFormatter(ProcessDataInfoT processDataInfoT) {
        final String displayFormat = processDataInfoT.getDisplayFormat();
        if (Objects.isNull(displayFormat)) {
            return Optional.empty();
        }

        switch (displayFormat) {
            case "Bin":
                return Optional.of(NumericFormatter.getBinaryFormatter());
            case "Hex":
                return Optional.of(NumericFormatter.getHexadecimalFormatter());
            case "Dec":
                return Optional.of(NumericFormatter.getDecimalFormatter());
            default:
                // Only one digit is accepted after the dot. `Dec.3` gives three decimal places,
                // while `Dec.12` falls through to the unknown-format warning.
                if (displayFormat.matches("Dec\\.\\d")) {
                    return Optional.of(NumericFormatter.getDecimalFormatter(Integer.parseInt(displayFormat.substring(displayFormat.length() - 1))));
                }
                addWarning(String.format("i18n|iodd11.display.unknown|%s", displayFormat));
                return Optional.empty();
        }
    }

    /**
     * Fills the gaps of a document wire from a template and edits the document wire in place. A
     * missing wire returns the template instance itself, not a copy.
     */
    private WireT combineWiresT(WireT wire, WireT basicWire) {
        if (Objects.isNull(wire)) {
            return basicWire;
        }
        if (Objects.isNull(basicWire)) {
            return wire;
        }

        // An empty function string counts as missing, just like `null`.
        if (Objects.isNull(wire.getFunction()) || wire.getFunction()
                .isEmpty()) {
            wire.setFunction(basicWire.getFunction());
        }
        if (Objects.isNull(wire.getColor())) {
            wire.setColor(basicWire.getColor());
        }
        if (Objects.isNull(wire.getName())) {
            wire.setName(basicWire.getName());
        }
        return wire;
    }

    /**
     * Two absent conditions are equal. Otherwise both must exist and agree in variable, subindex
     * and value.
     */
    private boolean isEquals(ConditionT processCondition, ConditionT dataItemCondition) {
        if (Objects.isNull(processCondition) && Objects.isNull(dataItemCondition))
            return true;
        return Objects.nonNull(processCondition) && Objects.nonNull(dataItemCondition) && isSameVariable(
                processCondition,
                dataItemCondition) && processCondition.getValue() == dataItemCondition.getValue();
    }

    /**
     * The subindex is compared with `Objects.equals`, so two conditions without subindex count as
     * the same variable, but one with a subindex and one without do not.
     */
    private boolean isSameVariable(ConditionT processCondition, ConditionT dataItemCondition) {
        return processCondition.getVariableId()
                .equals(dataItemCondition.getVariableId()) && Objects.equals(processCondition.getSubindex(),
                dataItemCondition.getSubindex());
    }

    /**
     * Places the code in the high byte and the low 8 bits of the additional code below it. For
     * example, code 2 and additional code 3 give 0x0203, which is 515.
     */
    private int pack(short code, short additionalCode) {
        return (code << 8) | (additionalCode & 0xFF);
    }

}
