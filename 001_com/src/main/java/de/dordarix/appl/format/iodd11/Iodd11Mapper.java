/*
 * Turns a parsed IODD device description (an IODevice tree) into a DeviceEntity. apply reads
 * identity, document info, features and the physical layer, then builds process data entities,
 * variable entities, variants, error and event tables, and finally the menu trees that point at
 * entities already added. The steps run in a fixed order because later ones look entities up by id
 * on the DeviceEntity being built, so process data and variables must exist before the direct page
 * defaults and the menus. Datatypes are resolved by getDatatype and turned into converters by
 * getValueConverter, which every entity builder calls. Text, resources and warnings come from the
 * abstract methods a subclass supplies, and some parsed objects (access lock refs, connection
 * wires) are changed in place while mapping.
 */
package de.dordarix.appl.format.iodd11;

import com.zalradex.schema.iodd11.AbstractVariableT;
import com.zalradex.schema.iodd11.AccessRightsT;
import com.zalradex.schema.iodd11.ArrayT;
import com.zalradex.schema.iodd11.BooleanT;
import com.zalradex.schema.iodd11.CableConnectionT;
import com.zalradex.schema.iodd11.CharacterEncodingT;
import com.zalradex.schema.iodd11.ConditionT;
import com.zalradex.schema.iodd11.ConnectionT;
import com.zalradex.schema.iodd11.DatatypeRefT;
import com.zalradex.schema.iodd11.DatatypeT;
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
import com.zalradex.schema.iodd11.IntegerT;
import com.zalradex.schema.iodd11.IntegerValueRangeT;
import com.zalradex.schema.iodd11.IntegerValueT;
import com.zalradex.schema.iodd11.M124ConnectionT;
import com.zalradex.schema.iodd11.M125ConnectionT;
import com.zalradex.schema.iodd11.M5ConnectionT;
import com.zalradex.schema.iodd11.M8ConnectionT;
import com.zalradex.schema.iodd11.MenuSetT;
import com.zalradex.schema.iodd11.MenuT;
import com.zalradex.schema.iodd11.ObjectT;
import com.zalradex.schema.iodd11.OctetStringT;
import com.zalradex.schema.iodd11.OtherConnectionT;
import com.zalradex.schema.iodd11.ProcessDataInfoT;
import com.zalradex.schema.iodd11.ProcessDataItemT;
import com.zalradex.schema.iodd11.ProcessDataRecordItemInfoT;
import com.zalradex.schema.iodd11.ProcessDataRefCollectionT;
import com.zalradex.schema.iodd11.ProcessDataT;
import com.zalradex.schema.iodd11.ProductRefT;
import com.zalradex.schema.iodd11.RecordItemInfoT;
import com.zalradex.schema.iodd11.RecordT;
import com.zalradex.schema.iodd11.SimpleDatatypeT;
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
import com.zalradex.schema.iodd11.WireColorT;
import com.zalradex.schema.iodd11.WireT;

import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.domain.DeviceEntity.Condition;
import de.dordarix.appl.domain.ProcessDataEntity;
import de.dordarix.appl.domain.VariableEntity;
import de.dordarix.appl.domain.VariantEntity;
import de.dordarix.appl.domain.VariantEntity.Connection;
import de.dordarix.appl.domain.VariantEntity.Wire;
import de.dordarix.appl.domain.VendorEntity;
import de.dordarix.appl.domain.converter.NumericConverter;
import de.dordarix.appl.domain.datatype.BooleanDatatype;
import de.dordarix.appl.domain.datatype.Datatype;
import de.dordarix.appl.domain.datatype.FloatDatatype;
import de.dordarix.appl.domain.datatype.IntegerDatatype;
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
import java.nio.file.Paths;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javafx.util.Pair;

/**
 * This class is a mapper class, that takes the parsed IODD file
 * and maps the data to a device entity.
 */
abstract class Iodd11Mapper implements Function<IODevice, DeviceEntity>, ResourcesMixin {

    // Maps IODD access rights to entity representation
    private static final Map<AccessRightsT, VariableEntity.AccessRights> ACCESS_RIGHTS_CONV = new HashMap<>();
    // Maps IODD encodings to entity representation
    private static final Map<CharacterEncodingT, StringDatatype.Encoding> ENCODING_CONV = new HashMap<>();

    // Default cable wire 1 for M5, M8 and M12 connections
    private static final WireT CONNECTION_WIRE1 = new WireT() {{
        // Each default wire is an anonymous WireT subclass whose instance initializer sets
        // function and color. The same four instances serve every mapping call, and combineWiresT
        // hands them out unchanged when a connection lacks that wire.
        setFunction("L+");
        setColor(WireColorT.BN);
    }};
    // Default cable wire 2 for M5, M8 and M12 connections
    private static final WireT CONNECTION_WIRE2 = new WireT() {{
        // Wire 2 sets only a color, so its function stays unset unless the connection's own wire
        // supplies one.
        setColor(WireColorT.WH);
    }};
    // Default cable wire 3 for M5, M8 and M12 connections
    private static final WireT CONNECTION_WIRE3 = new WireT() {{
        setFunction("L-");
        setColor(WireColorT.BU);
    }};
    // Default cable wire 4 for M5, M8 and M12 connections
    private static final WireT CONNECTION_WIRE4 = new WireT() {{
        setFunction("C/Q");
        setColor(WireColorT.BK);
    }};

    static {
        // Only these three access rights are mapped; HashMap.get returns null for any other key,
        // and that null is passed on to the entity builders.
        ACCESS_RIGHTS_CONV.put(AccessRightsT.RO, VariableEntity.AccessRights.RO);
        ACCESS_RIGHTS_CONV.put(AccessRightsT.WO, VariableEntity.AccessRights.WO);
        ACCESS_RIGHTS_CONV.put(AccessRightsT.RW, VariableEntity.AccessRights.RW);

        // Only US-ASCII and UTF-8 are mapped; any other encoding yields null from
        // ENCODING_CONV.get when the string converter is built.
        ENCODING_CONV.put(CharacterEncodingT.US_ASCII, StringDatatype.Encoding.ASCII);
        ENCODING_CONV.put(CharacterEncodingT.UTF_8, StringDatatype.Encoding.UTF8);
    }

    // Gets the standard definitions of the parsed IODD file
    public abstract IODDStandardDefinitionsT getStandardDefinitions();

    // Gets the standard unit definitions of the parsed IODD file
    public abstract IODDStandardUnitDefinitionsT getStandardUnitDefinitions();

    // Performs text lookup and gets the corresponding text definition
    public abstract String getTextDefinition(TextRefT textRef);

    // Gets the resource definition for a given text identifier
    public abstract String getResourcesDefinition(String textId);

    // Gets the resource string for a given resource identifier
    public abstract Optional<String> getResourcesString(String id);

    // Adds a new warning to the warnings output list
    public abstract void addWarning(String message);

    /**
     * Builds the whole entity in one pass: identity and features first, then process data, the
     * access lock adjustment, standard variables, the direct parameter overlay, the direct page
     * defaults, device variables, variants, warnings, errors, events and menus. The order matters
     * because the direct page defaults read process data lengths and the menus resolve process
     * data and variables by id, throwing when an id is missing.
     */
    @Override
    public DeviceEntity apply(IODevice ioDevice) {
        var documentInfo = ioDevice.getDocumentInfo();
        // The communication profile is cast to the vendor-specific profile type; a profile of any
        // other type makes this cast throw ClassCastException.
        var commNetworkProfile = (ZalraDexCommNetworkProfileT) ioDevice.getCommNetworkProfile();
        var profileBody = ioDevice.getProfileBody();
        var deviceIdentity = profileBody.getDeviceIdentity();
        var deviceFunction = profileBody.getDeviceFunction();
        // A missing datatype collection becomes an empty list so the lookups below can stream over
        // it without null checks. The standard and device lists are kept apart: process data and
        // device variables see only the device list, while standard variables get both.
        var stdDatatypeTs = Objects.nonNull(getStandardDefinitions().getDatatypeCollection()) ?
                getStandardDefinitions().getDatatypeCollection().getDatatype() : Collections.<DatatypeT>emptyList();
        var datatypeTs = Objects.nonNull(deviceFunction.getDatatypeCollection()) ?
                deviceFunction.getDatatypeCollection().getDatatype() : Collections.<DatatypeT>emptyList();
        var processDataTs = deviceFunction.getProcessDataCollection().getProcessData();
        var userInterfaceT = deviceFunction.getUserInterface();
        var physicalLayerT = commNetworkProfile.getTransportLayers().getPhysicalLayer();

        // The release date goes through its Instant into the JVM's default time zone before being
        // cut to a LocalDate, so the resulting day depends on the zone of the machine running the
        // mapping.
        var documentInfoEntity = new DeviceEntity.DocumentInfo(
                documentInfo.getVersion(),
                documentInfo.getReleaseDate().getTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                documentInfo.getCopyright());

        var vendorEntity = buildVendorEntity(deviceIdentity);

        // SIO support comes from the physical layer, block parameter and data storage support from
        // the device features.
        var featuresEntity = new DeviceEntity.Features(
                physicalLayerT.isSioSupported(),
                deviceFunction.getFeatures().isBlockParameter(),
                deviceFunction.getFeatures().isDataStorage());

        // The device id is narrowed from long to int by a cast and each additional id by
        // Long.intValue, so each keeps only its low 32 bits.
        var deviceEntity = new DeviceEntity.Builder(
                      (int) deviceIdentity.getDeviceId(),
                      Version.V11,
                      documentInfoEntity,
                      vendorEntity,
                      featuresEntity)
                .family(getTextDefinition(deviceIdentity.getDeviceFamily()))
                .name(getTextDefinition(deviceIdentity.getDeviceName()))
                .additionalIds(deviceIdentity.getAdditionalDeviceIds().stream()
                        .map(Long::intValue)
                        .toList())
                .baudrate(Baudrate.valueOf(physicalLayerT.getBitrate()))
                .minCycleTime(physicalLayerT.getMinCycleTime())
                .build();

        // Profile values that Profile.forValue does not recognise are skipped without a warning.
        for (var profile : deviceFunction.getFeatures().getProfileCharacteristic()) {
            Profile.forValue(profile).ifPresent(deviceEntity::addProfile);
        }

        // Insert the available process data
        for (var processDataT : processDataTs) {
            // A ProcessData element may hold an input, an output or both; each present side
            // becomes its own entity, so N conditional process data sets yield up to 2N entities.
            // They are added before variables and menus, which look them up by id.
            if (Objects.nonNull(processDataT.getProcessDataIn()))
                deviceEntity.addProcessDataEntity(buildProcessDataEntity(processDataT.getProcessDataIn(), ProcessDataEntity.Type.IN, datatypeTs));
            if (Objects.nonNull(processDataT.getProcessDataOut()))
                deviceEntity.addProcessDataEntity(buildProcessDataEntity(processDataT.getProcessDataOut(), ProcessDataEntity.Type.OUT, datatypeTs));
        }

        // Adapt the access lock record items to the supported access locks
        var supportedAccessLocksT = deviceFunction.getFeatures().getSupportedAccessLocks();
        // Only the first V_DeviceAccessLocks reference is used. Its record item refs are the
        // parsed object's own list, so the changes below alter what buildVariableEntities sees
        // when the standard variables are built further down.
        var deviceAccessLocksT = deviceFunction.getVariableCollection().getStdVariableRef().stream()
                .filter(item -> item.getId().equals("V_DeviceAccessLocks")).findFirst();

        if (Objects.nonNull(supportedAccessLocksT) && deviceAccessLocksT.isPresent()) {
            var recordItemsT = deviceAccessLocksT.get().getStdRecordItemRef();
            // Array slot i stands for record subindex i+1: parameter is 1, data storage 2, local
            // parameterization 3, local user interface 4.
            var accessLocks = new boolean[] {
                    supportedAccessLocksT.isParameter(),
                    supportedAccessLocksT.isDataStorage(),
                    supportedAccessLocksT.isLocalParameterization(),
                    supportedAccessLocksT.isLocalUserInterface()
            };

            // For each of the four locks: supported and referenced keeps the ref and sets default
            // "false" if it has none; supported but unreferenced appends a new ref with that
            // subindex and default "false"; unsupported removes an existing ref. E.g. only
            // parameter and data storage supported, with refs for subindex 1 and 3: ref 1 is kept,
            // ref 2 is added, ref 3 is removed and 4 stays absent.
            IntStream.range(0, 4)
                    .mapToObj(i -> new Pair<>(i + 1, accessLocks[i]))
                    .forEach(pair -> {
                        // findFirst ends this lookup stream before the list is changed, so the add
                        // and remove below never run inside a stream over the same list.
                        var recordItemT = recordItemsT.stream()
                                .filter(i -> i.getSubindex() == pair.getKey()).findFirst();
                        if (pair.getValue() && recordItemT.isPresent()) {
                            if (Objects.isNull(recordItemT.get().getDefaultValue())) {
                                recordItemT.get().setDefaultValue("false");
                            }
                        } else if (pair.getValue()) {
                            // The appended ref is an anonymous StdRecordItemRefT subclass whose
                            // initializer sets the subindex and the "false" default.
                            recordItemsT.add(new StdRecordItemRefT() {{
                                setSubindex(pair.getKey().shortValue());
                                setDefaultValue("false");
                            }});
                        } else {
                            recordItemT.ifPresent(recordItemsT::remove);
                        }
                    });
        }

        // One standard variable reference can expand to several entities (one per process data
        // side for V_ProcessDataInput and V_ProcessDataOutput). The datatype list holds standard
        // datatypes followed by device ones; as lookups take the first id match, a standard
        // datatype wins over a device datatype with the same id.
        for (var variableRefT : deviceFunction.getVariableCollection().getStdVariableRef()) {
            buildVariableEntities(variableRefT,
                            getStandardDefinitions().getVariableCollection().getVariable(),
                            processDataTs,
                            new ArrayList<>(stdDatatypeTs) {{addAll(datatypeTs);}})
                    .forEach(deviceEntity::addVariableEntity);
        }

        // Insert all variable entities
        if (Objects.nonNull(deviceFunction.getVariableCollection().getDirectParameterOverlay())) {
            // The direct parameter overlay is stored under ISDU index 1, resolved against device
            // datatypes only and given no default value.
            deviceEntity.addVariableEntity(buildVariableEntity(1,
                    deviceFunction.getVariableCollection().getDirectParameterOverlay(), datatypeTs, null));
        }
        // Fills unset fields of direct parameter page 1 from the description: subitem 3 from the
        // minimum cycle time, 4 from the M-sequence capability, 6 and 7 from the input and output
        // process data lengths, 8 and 9 from the vendor id, 10 to 12 from the device id. It must
        // run after process data and standard variables were added, since it reads both from
        // deviceEntity.
        var directPageEntity = deviceEntity.getAnyVariableEntity(IsduIndex.DIRECT_PAGE_1.getValue());
        if (directPageEntity.isPresent()) {
            // The filter keeps a subitem only while no value exists yet, so a default already set
            // from the description is never overwritten.
            directPageEntity.get().getSubitem(3).filter(ValueSlot.Mixin::isValueNotExist).ifPresent(
                    item -> item.setIrrelevantBytes(
                            CycleTimeNumericConverter.fromUSeconds(physicalLayerT.getMinCycleTime())));
            // The M-sequence capability is narrowed to a single byte by the cast.
            directPageEntity.get().getSubitem(4).filter(ValueSlot.Mixin::isValueNotExist).ifPresent(
                    item -> item.setIrrelevantBytes(
                            (byte) physicalLayerT.getMSequenceCapability()));
            directPageEntity.get().getSubitem(6).filter(ValueSlot.Mixin::isValueNotExist).ifPresent(
                    item -> item.setIrrelevantBytes(
                            ProcessDataFormatter.fromBitsLength(deviceEntity.getProcessDataLength(ProcessDataEntity.Type.IN))));
            directPageEntity.get().getSubitem(7).filter(ValueSlot.Mixin::isValueNotExist).ifPresent(
                    item -> item.setIrrelevantBytes(
                            ProcessDataFormatter.fromBitsLength(deviceEntity.getProcessDataLength(ProcessDataEntity.Type.OUT))));
            // Subitem 8 alone decides whether both vendor id bytes are written; the 16-bit
            // unsigned conversion yields the two bytes stored in subitems 8 and 9.
            if (directPageEntity.get().getSubitem(8).get().isValueNotExist()) {
                var bytes = Exceptions.uncheck(() -> new UIntegerDatatype(2 * Byte.SIZE)
                        .reconvert(BigDecimal.valueOf(deviceEntity.getVendorEntity().getId())));
                directPageEntity.get().getSubitem(8).get().setIrrelevantBytes(bytes[0]);
                directPageEntity.get().getSubitem(9).get().setIrrelevantBytes(bytes[1]);
            }
            // Subitem 10 likewise guards the device id: the id is converted as a 24-bit unsigned
            // number and elements 1, 2 and 3 of the result go to subitems 10, 11 and 12.
            if (directPageEntity.get().getSubitem(10).get().isValueNotExist()) {
                var bytes = Exceptions.uncheck(() -> new UIntegerDatatype(3 * Byte.SIZE)
                        .reconvert(BigDecimal.valueOf(deviceEntity.getId())));
                directPageEntity.get().getSubitem(10).get().setIrrelevantBytes(bytes[1]);
                directPageEntity.get().getSubitem(11).get().setIrrelevantBytes(bytes[2]);
                directPageEntity.get().getSubitem(12).get().setIrrelevantBytes(bytes[3]);
            }
        }
        // Device-specific variables come after the standard ones, each at its own ISDU index with
        // its own default value.
        deviceFunction.getVariableCollection().getVariable().forEach(variableT ->
                deviceEntity.addVariableEntity(buildVariableEntity(
                        variableT.getIndex(), variableT, datatypeTs, variableT.getDefaultValue())));

        // Insert all device variants
        for (var deviceVariantT : deviceIdentity.getDeviceVariantCollection().getDeviceVariant()) {
            // Every variant receives the full list of physical-layer connections;
            // buildVariantEntity picks the first one whose product refs name the variant's product
            // id.
            deviceEntity.addVariantEntity(buildVariantEntity(deviceVariantT,
                    physicalLayerT.getConnection()));
        }

        // These checks only add warnings, never abort: several variants without a product id
        // variable, or a blob transfer, firmware update or diagnosis profile claimed without the
        // variable it needs.
        if (!deviceEntity.hasSingleVariantEntity() && deviceEntity.getAnyVariableEntity(
                IsduIndex.PRODUCT_ID.getValue()).isEmpty()) {
            addWarning("i18n|iodd11.std.variants");
        }
        if (deviceEntity.isSupportBlobTransferProfile() && deviceEntity.getAnyVariableEntity(
                IsduIndex.BLOB_ID.getValue()).isEmpty()) {
            addWarning("i18n|iodd11.profile.blob");
        }
        if (deviceEntity.isSupportFirmwareUpdateProfile() && deviceEntity.getAnyVariableEntity(
                IsduIndex.FWUPD_HWID_KEY.getValue()).isEmpty()) {
            addWarning("i18n|iodd11.profile.firmware");
        }
        if (deviceEntity.isSupportProfile(Profile.DIAGNOSIS_FUNCTION_CLASS) && (
                deviceEntity.getAnyVariableEntity(
                        IsduIndex.DEVICE_STATUS.getValue()).isEmpty() ||
                deviceEntity.getAnyVariableEntity(
                        IsduIndex.DETAILED_STATUS.getValue()).isEmpty())) {
            addWarning("i18n|iodd11.profile.diagnosis");
        }

        // Insert the errors defined in the resources
        for (int i = 0; getResourcesString("iodd11.error.code.%d".formatted(i)).isPresent(); i++) {
            deviceEntity.addIsduError(Integer.parseInt(getResourcesString("iodd11.error.code.%d".formatted(i)).get()),
                    getResourcesDefinition("iodd11.error.name.%d".formatted(i)),
                    getResourcesDefinition("iodd11.error.desc.%d".formatted(i)));
        }

        // Insert the standard error types (from the standard definitions)
        getStandardDefinitions().getErrorTypeCollection().getErrorType().forEach(errorType -> {
            // A standard error type without a code uses 128 as high byte, the additional code is
            // the low byte. E.g. no code and additional code 0x11 gives pack(128, 0x11) = 0x8011 =
            // 32785. The description stays null when absent.
            deviceEntity.addIsduError(pack(Objects.nonNull(errorType.getCode()) ? errorType.getCode().shortValue() : (short) 128,
                            errorType.getAdditionalCode()),
                            getTextDefinition(errorType.getName()),
                            Objects.nonNull(errorType.getDescription()) ? getTextDefinition(errorType.getDescription()) : null);
        });

        // Insert the device specific error types (from the device IODD definitions)
        if (Objects.nonNull(deviceFunction.getErrorTypeCollection())) {
            deviceFunction.getErrorTypeCollection().getErrorType().forEach(errorType -> {
                // Device error types are added after the standard ones and use 129 as high byte
                // when they carry no code.
                deviceEntity.addIsduError(pack(Objects.nonNull(errorType.getCode()) ? errorType.getCode().shortValue() : (short) 129,
                                errorType.getAdditionalCode()),
                        getTextDefinition(errorType.getName()),
                        Objects.nonNull(errorType.getDescription()) ? getTextDefinition(errorType.getDescription()) : null);
            });
        }

        // Insert the standard events (from the standard definitions)
        getStandardDefinitions().getEventCollection().getEvent().forEach(event -> {
            // Event names are always looked up; the description is looked up only when present and
            // is otherwise passed as null.
            deviceEntity.addEvent(event.getCode(),
                    getTextDefinition(event.getName()),
                    Objects.nonNull(event.getDescription()) ? getTextDefinition(event.getDescription()) : null);
        });

        // Insert the device specific events (from the device IODD definitions)
        if (Objects.nonNull(deviceFunction.getEventCollection())) {
            deviceFunction.getEventCollection().getEvent().forEach(event -> {
                // Device events follow the standard events, added the same way.
                deviceEntity.addEvent(event.getCode(),
                        getTextDefinition(event.getName()),
                        Objects.nonNull(event.getDescription()) ? getTextDefinition(event.getDescription()) : null);
            });
        }

        // Insert the process data menu structure
        deviceEntity.setProcessDataMenu(buildProcessDataMenu(deviceEntity, processDataTs, userInterfaceT.getProcessDataRefCollection()));

        // Insert user role specific menu structure
        Stream.of(
                new Pair<>(userInterfaceT.getObserverRoleMenuSet(), DeviceEntity.UserRole.OBSERVER),
                new Pair<>(userInterfaceT.getMaintenanceRoleMenuSet(), DeviceEntity.UserRole.MAINTENANCE),
                new Pair<>(userInterfaceT.getSpecialistRoleMenuSet(), DeviceEntity.UserRole.SPECIALIST))
                .forEach(roleMenuPair -> deviceEntity.addUserRoleMenu(roleMenuPair.getValue(), buildUserRoleMenu(deviceEntity,
                        roleMenuPair.getValue(), processDataTs, userInterfaceT.getMenuCollection().getMenu(), roleMenuPair.getKey())));

        return deviceEntity;
    }

    // Builds a vendor entity by analysing the device identity from the parsed data
    private VendorEntity buildVendorEntity(DeviceIdentityT deviceIdentity) {
        // The vendor name is used as given while description and URL go through text lookup; the
        // logo path is taken from the logo's name only when a logo is present.
        var builder = new VendorEntity.Builder(deviceIdentity.getVendorId())
                .name(deviceIdentity.getVendorName())
                .description(getTextDefinition(deviceIdentity.getVendorText()))
                .url(getTextDefinition(deviceIdentity.getVendorUrl()));

        if (Objects.nonNull(deviceIdentity.getVendorLogo()))
            builder.logoPath(Paths.get(deviceIdentity.getVendorLogo().getName()));

        return builder.build();
    }

    // Gets the process data menu of the given parsed data
    private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildProcessDataMenu(
            DeviceEntity device, Collection<ProcessDataT> processDataTs, ProcessDataRefCollectionT processDataRefCollectionT) {
        // One child per ProcessData element, each a container that may carry that element's
        // condition; the outer container gets the process data menu title.
        var mainMenu = new MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference>()
                .addChildren(processDataTs.stream()
                        .map(processData -> buildMenu(device, processData, processDataRefCollectionT))
                        .iterator());
        mainMenu.setTitle(getResourcesDefinition("iodd11.menuset.processdata"));
        return mainMenu;
    }

    // Gets the user role specific menu for the given parsed data
    private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildUserRoleMenu(
            DeviceEntity device, DeviceEntity.UserRole userRole, Collection<ProcessDataT> processDataTs, Collection<MenuT> menuTs, MenuSetT menuSetT) {
        // The four submenus are tried in the order identification, parameter, observation,
        // diagnosis; any the menu set leaves null is skipped, and each kept one gets its resource
        // title.
        var roleMenu = new MenuContainer<Pair<VariableEntity, String>, VariableEntityReference>()
                .addChildren(Stream.of(
                        new Pair<>(menuSetT.getIdentificationMenu(), getResourcesDefinition("iodd11.menu.identification")),
                                new Pair<>(menuSetT.getParameterMenu(), getResourcesDefinition("iodd11.menu.parameter")),
                                new Pair<>(menuSetT.getObservationMenu(), getResourcesDefinition("iodd11.menu.observation")),
                                new Pair<>(menuSetT.getDiagnosisMenu(), getResourcesDefinition("iodd11.menu.diagnosis")))
                        .filter(item -> Objects.nonNull(item.getKey()))
                        .map(item -> buildMenu(device, processDataTs, menuTs, item.getKey(), item.getValue()))
                        .iterator());
        // The title key is built from the lower-cased role name, e.g. MAINTENANCE gives
        // iodd11.menuset.maintenance.
        roleMenu.setTitle(getResourcesDefinition("iodd11.menuset.".concat(userRole.name().toLowerCase())));
        return roleMenu;
    }

    // Gets the menu (container) for the given parsed data
    private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildMenu(
            DeviceEntity device, Collection<ProcessDataT> processDataTs, Collection<MenuT> menuTs, UIMenuRefSimpleT uiMenuRefSimpleT, String name) {
        // A top-level submenu starts with an empty condition scope and no parent condition; the
        // caller's title then replaces any name the referenced menu set.
        var menuContainer = buildMenu(device, processDataTs, menuTs, uiMenuRefSimpleT, new ArrayList<>(), null);
        menuContainer.setTitle(name);
        return menuContainer;
    }

    // Gets the menu (container) for the given process data items
    private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenu(DeviceEntity device, ProcessDataT processDataT, ProcessDataRefCollectionT processDataRefCollectionT) {
        // The element's own condition, if any, is stored on the container as a Condition built
        // from the condition variable and value.
        var menuCondition = buildConditionalMenu(device, processDataT);
        var inputId = Optional.ofNullable(processDataT.getProcessDataIn()).map(ObjectT::getId);
        var outputId = Optional.ofNullable(processDataT.getProcessDataOut()).map(ObjectT::getId);

        // Without a reference collection both sides are listed without display info, so no
        // gradient, offset, format or unit applies. The get calls expect apply to have added the
        // input and output entities already.
        if (Objects.isNull(processDataRefCollectionT)) {
            inputId.ifPresent(s -> menuCondition.addChild(buildMenuNode(device.findProcessDataEntity(s).get(), null)));
            outputId.ifPresent(s -> menuCondition.addChild(buildMenuNode(device.findProcessDataEntity(s).get(), null)));
            menuCondition.setTitle(getResourcesDefinition("iodd11.menuset.processdata"));
            return menuCondition;
        }

        // Only refs naming this element's input or output id are used; refs for other conditional
        // process data sets are handled by their own call. A ref with ProcessDataInfo becomes a
        // leaf or container, otherwise its record item infos choose the subitems shown.
        for (var processDataRefT : processDataRefCollectionT.getProcessDataRef()) {
            if (!Objects.equals(inputId.orElse(null), processDataRefT.getProcessDataId()) &&
                    !Objects.equals(outputId.orElse(null), processDataRefT.getProcessDataId())) continue;
            var processDataEntity = device.findProcessDataEntity(processDataRefT.getProcessDataId());
            if (processDataEntity.isEmpty()) {
                // A ref naming an id that matches this element but has no entity aborts mapping
                // with an i18n-keyed IllegalStateException.
                throw new IllegalStateException("i18n|iodd11.processdata.unknown|%s".formatted(processDataRefT.getProcessDataId()));
            }
            if (Objects.nonNull(processDataRefT.getProcessDataInfo())) {
                menuCondition.addChild(buildMenuNode(processDataEntity.get(), processDataRefT.getProcessDataInfo()));
            } else {
                menuCondition.addChild(buildMenuContainer(processDataEntity.get(), processDataRefT.getProcessDataRecordItemInfo()));
            }
        }
        menuCondition.setTitle(getResourcesDefinition("iodd11.menuset.processdata"));
        return menuCondition;
    }

    // Gets the menu (container) for the given menu items
    private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildMenu(
            DeviceEntity device, Collection<ProcessDataT> processDataTs, Collection<MenuT> menuTs,
            UIMenuRefSimpleT uiMenuRefSimpleT, Collection<ConditionT> conditions, ConditionT parentCondition) {
        // The referenced menu is found by id; no match throws. conditions is one list shared
        // through the whole recursion: a submenu's condition is added before its entries are
        // visited and removed afterwards, so while an entry is visited the list holds the
        // conditions of all enclosing menu references.
        var menuT = menuTs.stream().filter(item -> item.getId().equals(uiMenuRefSimpleT.getMenuId())).findFirst();
        if (menuT.isEmpty()) {
            throw new IllegalStateException("i18n|iodd11.menu.unknown|%s".formatted(uiMenuRefSimpleT.getMenuId()));
        }
        // Handle the condition menu items of this menu reference
        var menuCondition = buildConditionalMenu(device, parentCondition);

        // Handle the condition scope of this menu reference
        if (Objects.nonNull(parentCondition)) {
            conditions.add(parentCondition);
        }

        // Entries are visited in document order, so the menu children keep the order of the IODD
        // menu.
        for (var uiMenuRefSimpleSubT : menuT.get().getVariableRefOrRecordItemRefOrMenuRef()) {
            // Handle variable and record item references
            if (uiMenuRefSimpleSubT instanceof UIDataItemRefT dataItemT) {
                // For the generic ids V_ProcessDataInput and V_ProcessDataOutput the id is
                // replaced by a concrete process data id. With more than one set, the condition
                // variable of the first set is looked up among the enclosing conditions and the
                // set whose condition equals the found one is taken; with one set no condition is
                // sought, so only an unconditional set matches. E.g. sets conditioned on V_X=0 and
                // V_X=1, with the entry inside a submenu conditioned on V_X=1, resolve to the
                // second set's id.
                var variableId = dataItemT.getVariableId();

                // Consider processing of all possible process data items
                if (dataItemT.getVariableId().equals("V_ProcessDataInput") || dataItemT.getVariableId().equals("V_ProcessDataOutput")) {
                    // Lookup the reference process data condition
                    var conditionT = ((processDataTs.size() > 1) ?
                            Optional.of(processDataTs.iterator().next().getCondition().getVariableId()) : Optional.<String>empty())
                            .flatMap(id -> conditions.stream()
                                    .filter(item -> item.getVariableId().equals(id)).findFirst());

                    // Filter out those process data items, that are not connected with an item menu reference
                    var referencedProcessDataT = processDataTs.stream()
                            .filter(item -> isEquals(item.getCondition(), conditionT.orElse(null))).findFirst();
                    // No matching set, or a set lacking the requested side, only adds a warning
                    // and skips the entry, whereas unknown variables below abort mapping.
                    if (referencedProcessDataT.isEmpty() ||
                            (dataItemT.getVariableId().equals("V_ProcessDataInput") && Objects.isNull(referencedProcessDataT.get().getProcessDataIn())) ||
                            (dataItemT.getVariableId().equals("V_ProcessDataOutput") && Objects.isNull(referencedProcessDataT.get().getProcessDataOut()))) {
                        addWarning("i18n|iodd11.std.processdata|%s".formatted(dataItemT.getVariableId()));
                        continue;
                    }

                    // Insert the referenced process data item
                    variableId = (dataItemT.getVariableId().equals("V_ProcessDataInput")) ?
                            referencedProcessDataT.get().getProcessDataIn().getId() : referencedProcessDataT.get().getProcessDataOut().getId();
                }

                // Lookup runs against entities apply has already added; an unknown id aborts
                // mapping with an i18n-keyed IllegalStateException.
                var variableEntity = device.findVariableEntity(variableId);
                if (variableEntity.isEmpty()) {
                    throw new IllegalStateException("i18n|iodd11.variable.unknown|%s".formatted(variableId));
                }
                // A record item ref must name an existing subitem of the variable, otherwise
                // mapping aborts with the subindex and variable id in the message.
                if (uiMenuRefSimpleSubT instanceof UIRecordItemRefT recordItemT && variableEntity.get().getSubitem(recordItemT.getSubindex()).isEmpty()) {
                    throw new IllegalStateException("i18n|iodd11.variable.subindex|%d|%s"
                            .formatted(recordItemT.getSubindex(), variableId));
                }

                // A record item ref points the menu at that single subitem; a plain variable ref
                // uses the whole variable, which buildMenuNode turns into a container when it has
                // subitems.
                var menuItem = (uiMenuRefSimpleSubT instanceof UIRecordItemRefT recordItemT) ?
                        variableEntity.get().getSubitem(recordItemT.getSubindex()).get() : variableEntity.get();

                // Insert a menu node leaf or container for this menu node
                menuCondition.addChild(buildMenuNode(device, menuItem, dataItemT));
            }
            // Handle menu references within a menu
            if (uiMenuRefSimpleSubT instanceof UIMenuRefT menuRefT) {
                // Recursively call this method again
                menuCondition.addChild(buildMenu(device, processDataTs, menuTs, menuRefT,
                        conditions, menuRefT.getCondition()));
            }
        }

        // Set the menu name for this menu reference
        if (Objects.nonNull(menuT.get().getName())) {
            // The menu's own name is used only when present; for top-level submenus the caller
            // then overwrites it with the fixed resource title.
            menuCondition.setTitle(getTextDefinition(menuT.get().getName()));
        }

        // Remove the condition scope of this menu reference
        if (Objects.nonNull(parentCondition)) {
            // Removing the condition here keeps sibling menus visited later from seeing it in
            // their scope.
            conditions.remove(parentCondition);
        }

        return menuCondition;
    }

    // Gets the condition menu (container) for the given variable condition item
    private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildConditionalMenu(DeviceEntity device, ProcessDataT processDataT) {
        // Handle no condition menu node
        if (Objects.isNull(processDataT.getCondition())) return new MenuContainer<>();

        // The condition must name an existing variable and, when a subindex is given, an existing
        // subitem of it; otherwise an IllegalStateException with an i18n key is thrown.
        var conditionT = processDataT.getCondition();
        var variableEntity = device.findVariableEntity(conditionT.getVariableId());
        if (variableEntity.isEmpty()) {
            throw new IllegalStateException("i18n|iodd11.cond.unknown|%s".formatted(conditionT.getVariableId()));
        }
        if (Objects.nonNull(conditionT.getSubindex()) &&
                variableEntity.get().getSubitem(conditionT.getSubindex().shortValue()).isEmpty()) {
            throw new IllegalStateException("i18n|iodd11.cond.subindex|%d|%s"
                    .formatted(conditionT.getSubindex(), conditionT.getVariableId()));
        }

        var variableEntitySub = (Objects.nonNull(conditionT.getSubindex())) ?
                variableEntity.get().getSubitem(conditionT.getSubindex().shortValue()).get() : variableEntity.get();
        // The short condition value is passed through the target's converter, text to bytes and
        // back, so the stored condition text has the form that converter produces for the
        // variable's values.
        var valueConverter = variableEntitySub.getValueSlot().getConverter();
        var value = Exceptions.uncheck(() -> valueConverter.toString(valueConverter.toBytes(
                Short.toString(conditionT.getValue()))));

        return new MenuContainer<>(new Condition(variableEntitySub, value));
    }

    // Gets the condition menu (container) for the given variable condition item
    private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildConditionalMenu(
            DeviceEntity device, ConditionT conditionT) {
        // Handle no condition menu node
        if (Objects.isNull(conditionT)) return new MenuContainer<>();

        // Resolves the condition target and value the same way as the process data variant: the
        // named variable, or its subitem when a subindex is given, then the converter round trip.
        // A null condition gives a plain container.
        var variableEntity = device.findVariableEntity(conditionT.getVariableId()).get();
        if (Objects.nonNull(conditionT.getSubindex())) {
            variableEntity = variableEntity.getSubitem(conditionT.getSubindex().shortValue()).get();
        }

        var valueConverter = variableEntity.getValueSlot().getConverter();
        var value = Exceptions.uncheck(() -> valueConverter.toString(valueConverter.toBytes(
                Short.toString(conditionT.getValue()))));

        return new MenuContainer<>(new Condition(variableEntity, value));
    }

    // Gets a menu node element (leaf or container) for the given process data item reference
    private MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenuNode(
            ProcessDataEntity processDataEntity, ProcessDataInfoT processDataInfoT) {
        // An entity with subitems (array or record) becomes a container of leaves that all share
        // the same display info. Any RuntimeException is wrapped in one whose i18n message names
        // the entity, keeping the original as cause.
        try {
            if (processDataEntity.hasSubitems()) {
                return buildMenuContainer(processDataEntity, processDataInfoT);
            } else {
                return buildMenuLeaf(processDataEntity, processDataInfoT);
            }
        } catch (RuntimeException e) {
            throw new RuntimeException("i18n|iodd11.processdata.info|%s".formatted(processDataEntity.getId()), e);
        }
    }

    // Gets a menu node element (leaf or container) for the given variable item reference
    private MenuNode<Pair<VariableEntity, String>, VariableEntityReference> buildMenuNode(
            DeviceEntity device, VariableEntity entity, UIDataItemRefT uiDataItemRefT) {
        // Same leaf-or-container choice for variables; failures are rewrapped with an i18n message
        // naming the variable id.
        try {
            if (entity.hasSubitems()) {
                return buildMenuContainer(device, entity, uiDataItemRefT);
            } else {
                return buildMenuLeaf(device, entity, uiDataItemRefT);
            }
        } catch (RuntimeException e) {
            throw new RuntimeException("i18n|iodd11.variable.info|%s".formatted(entity.getId()), e);
        }
    }

    // Gets a new menu container for the given record item information
    private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenuContainer(
            ProcessDataEntity processDataEntity, Collection<ProcessDataRecordItemInfoT> processDataRecordItemInfoTs) {
        // Lists only the subitems named by the record item infos, in their order, each with its
        // own info; subitems without an info are left out and an unknown subindex throws.
        var menuNodeContainer = new MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference>();

        for (var processDataRecordItemInfoT : processDataRecordItemInfoTs) {
            var subitemEntity = processDataEntity.getSubitem(processDataRecordItemInfoT.getSubindex());
            if (subitemEntity.isEmpty()) {
                throw new IllegalStateException("i18n|iodd11.processdata.subindex|%d|%s".formatted(
                        processDataRecordItemInfoT.getSubindex(), processDataEntity.getId()));
            }
            menuNodeContainer.addChild(buildMenuLeaf(subitemEntity.get(), processDataRecordItemInfoT));
        }
        processDataEntity.getName().ifPresent(menuNodeContainer::setTitle);
        return menuNodeContainer;
    }

    // Gets a new menu container for the given process data information
    private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenuContainer(
            ProcessDataEntity processDataEntity, ProcessDataInfoT processDataInfoT) {
        // Uses every subitem in the entity's iteration order and applies the one shared info to
        // each leaf.
        var menuNodeContainer = new MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference>()
                .addChildren(StreamSupport.stream(processDataEntity.spliterator(), false)
                        .map(entity -> buildMenuLeaf(entity, processDataInfoT))
                        .iterator());
        processDataEntity.getName().ifPresent(menuNodeContainer::setTitle);
        return menuNodeContainer;
    }

    // Gets a new menu container for the given variable information
    private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildMenuContainer(
            DeviceEntity device, VariableEntity variableEntity, UIDataItemRefT uiDataItemRefT) {
        // Every subitem becomes a leaf built from the same menu ref, so its button, access
        // restriction, scaling and unit apply to all of them.
        var menuNodeContainer = new MenuContainer<Pair<VariableEntity, String>, VariableEntityReference>()
                .addChildren(StreamSupport.stream(variableEntity.spliterator(), false)
                        .map(entity -> buildMenuLeaf(device, entity, uiDataItemRefT))
                        .iterator());
        variableEntity.getName().ifPresent(menuNodeContainer::setTitle);
        return menuNodeContainer;
    }

    // Gets a new menu leaf for the given process data entity reference item
    private MenuLeaf<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenuLeaf(
            ProcessDataEntity processDataEntity, ProcessDataInfoT processDataInfoT) {
        // Scaling and format are applied only when display info is present and the datatype is
        // numeric. Without gradient and offset the identity converter is used, so a display format
        // alone still changes the formatting; when no format is given a null formatter is passed.
        var converter = processDataEntity.getConverter();
        if (Objects.nonNull(processDataInfoT) && processDataEntity.hasNumericDatatype()) {
            var numericConverter = getNumericConverter(processDataInfoT)
                    .orElse(NumericConverter.identity());
            var numericFormatter = getNumericFormatter(processDataInfoT).orElse(null);
            converter = converter.with(numericConverter, numericFormatter);
        }
        var builder = new ProcessDataEntityReference.Builder(processDataEntity, converter);
        // A unit is attached only when display info exists and names a unit code.
        if (Objects.nonNull(processDataInfoT) && Objects.nonNull(processDataInfoT.getUnitCode())) {
            builder.physicalUnits(buildPhysicalUnits(processDataInfoT.getUnitCode()));
        }
        var menuLeaf = new MenuLeaf<Pair<VariableEntity, String>, ProcessDataEntityReference>(builder.build());
        processDataEntity.getName().ifPresent(menuLeaf::setTitle);
        return menuLeaf;
    }

    // Gets a new menu leaf for the given variable entity reference item
    private MenuLeaf<Pair<VariableEntity, String>, VariableEntityReference> buildMenuLeaf(
            DeviceEntity device, VariableEntity variableEntity, UIDataItemRefT uiDataItemRefT) {
        // A ref with a button yields a button reference that carries an action value; any other
        // ref yields a display reference.
        var menuLeaf = new MenuLeaf<Pair<VariableEntity, String>, VariableEntityReference>(
                Objects.nonNull(uiDataItemRefT.getButton()) ?
                        buildButtonVariableEntityReference(variableEntity, uiDataItemRefT) :
                        buildDisplayVariableEntityReference(device, variableEntity, uiDataItemRefT));
        variableEntity.getName().ifPresent(menuLeaf::setTitle);
        return menuLeaf;
    }

    // Gets a new button variable entity reference for the given variable entity
    private VariableEntityReference buildButtonVariableEntityReference(VariableEntity variableEntity, UIDataItemRefT uiDataItemRefT) {
        // The button value is normalized through the variable's converter, text to bytes and back,
        // so the stored action value has the converter's output form.
        var buttonT = Objects.requireNonNull(uiDataItemRefT.getButton());
        var actionControlValue = Exceptions.uncheck(() -> variableEntity.getConverter()
                .toString(variableEntity.getConverter().toBytes(
                        buttonT.getButtonValue())));
        var builder = new ButtonVariableEntityReference.Builder(variableEntity, actionControlValue);
        // The description comes from the button's own text first; else, for a variable at ISDU
        // index 2, from the resource keyed by the raw button value, e.g. iodd11.syscmd.130 for
        // value 130, when that key exists; otherwise none is set.
        if (Objects.nonNull(buttonT.getDescription())) {
            builder.actionDescription(getTextDefinition(buttonT.getDescription()));
        } else if (Objects.equals(2, variableEntity.getIsduIndex())
                && getResourcesString("iodd11.syscmd.%s".formatted(buttonT.getButtonValue())).isPresent()) {
            builder.actionDescription(getResourcesDefinition("iodd11.syscmd.%s".formatted(buttonT.getButtonValue())));
        }
        if (Objects.nonNull(buttonT.getActionStartedMessage())) {
            // The action-started text is stored as the builder's completeMessage.
            builder.completeMessage(getTextDefinition(buttonT.getActionStartedMessage()));
        }
        return builder.build();
    }

    // Gets a new variable entity reference for the given variable entity
    private VariableEntityReference buildDisplayVariableEntityReference(DeviceEntity device, VariableEntity variableEntity, UIDataItemRefT uiDataItemRefT) {
        // Fixed ISDU indices get fixed converters and return early, so for them the menu ref's
        // access restriction, scaling, display format and unit are not applied; all other
        // variables fall through to the generic handling below.
        VariableEntity.AccessRights accessRights;
        ValueConverter valueConverter;

        // Check for special variable formatter cases
        switch (variableEntity.getIsduIndex()) {
            case 0: {
                switch (variableEntity.getIsduSubindex()) {
                    case 2:
                    case 3:
                        // Index 0 subitems 2 and 3 use the cycle time converter shown with one
                        // decimal and unit code 1056 from the standard unit definitions.
                        return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                                variableEntity.getConverter().with(
                                        new CycleTimeNumericConverter(),
                                        NumericFormatter.getDecimalFormatter(1)))
                                .physicalUnits(buildPhysicalUnits(1056))
                                .build();
                    case 4:
                        // Subitem 4 uses the M-sequence capability formatter, fed with the input
                        // and output process data sizes converted from bits to bytes by
                        // Datatype.toBytesNumber.
                        return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                                variableEntity.getConverter().with(new MSequenceCapabilityFormatter(
                                        Datatype.toBytesNumber(device.getProcessDataLength(ProcessDataEntity.Type.IN)),
                                        Datatype.toBytesNumber(device.getProcessDataLength(ProcessDataEntity.Type.OUT)))))
                                .build();
                    case 5:
                        return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                                variableEntity.getConverter().with(new RevisionIdFormatter()))
                                .build();
                    case 6:
                        return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                                variableEntity.getConverter().with(
                                        new ProcessDataFormatter(ProcessDataFormatter.Type.IN)))
                                .build();
                    case 7:
                        return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                                variableEntity.getConverter().with(
                                        new ProcessDataFormatter(ProcessDataFormatter.Type.OUT)))
                                .build();
                }
                // Subindices of index 0 not listed above leave the switch and get the generic
                // handling.
                break;
            }
            case 0x25: {  // 37
                // Index 0x25 replaces the datatype entirely with the diagnosis event datatype; its
                // formatter gets the iodd11.none resource text, falling back to "none", and names
                // events through the device's event metadata.
                return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                        ValueConverter.from(
                                new DiagnosisEventDatatype(),
                                DiagnosisEventFormatter.from(
                                        getResourcesString("iodd11.none").orElse("none"),
                                        code -> device.lookupEventMetadata(code).map(Pair::getKey)))).build();
            }
            case 0x30: {  // 48
                // Index 0x30 uses the offset time converter shown with two decimals and the same
                // unit code 1056.
                return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                        variableEntity.getConverter().with(
                                new OffsetTimeNumericConverter(),
                                NumericFormatter.getDecimalFormatter(2)))
                        .physicalUnits(buildPhysicalUnits(1056))
                        .build();
            }
        }

        // A restriction on the menu ref replaces the variable's own access rights; a restriction
        // not present in ACCESS_RIGHTS_CONV yields null.
        accessRights = Objects.nonNull(uiDataItemRefT.getAccessRightRestriction()) ?
                ACCESS_RIGHTS_CONV.get(uiDataItemRefT.getAccessRightRestriction()) : variableEntity.getAccessRights();

        // Non-numeric datatypes keep their converter unchanged; numeric ones get the ref's linear
        // scaling, identity when none is given, and its display format.
        valueConverter = (!variableEntity.hasNumericDatatype()) ? variableEntity.getConverter() :
                        variableEntity.getConverter().with(
                                getNumericConverter(uiDataItemRefT)
                                        .orElse(NumericConverter.identity()),
                                getNumericFormatter(uiDataItemRefT).orElse(null));

        // Build the new variable menu item
        var builder = new VariableEntityReference.Builder(variableEntity, accessRights, valueConverter);
        if (Objects.nonNull(uiDataItemRefT.getUnitCode())) {
            builder.physicalUnits(buildPhysicalUnits(uiDataItemRefT.getUnitCode()));
        }
        return builder.build();
    }

    // Gets a new process data entity for the given process data information
    private ProcessDataEntity buildProcessDataEntity(ProcessDataItemT processDataItemT, ProcessDataEntity.Type type,
                                                     Collection<DatatypeT> datatypeTs) {
        // The top-level converter treats an array or record as a whole; subitems are added
        // separately below.
        var datatypeT = getDatatype(processDataItemT.getDatatype(), datatypeTs, processDataItemT.getDatatypeRef());
        var builder = new ProcessDataEntity.Builder(processDataItemT.getId(), type,
                getValueConverter(datatypeT, datatypeTs));

        // Handle the array data type scenario
        if (datatypeT instanceof ArrayT arrayT) {
            var valueConverter = getValueConverter(arrayT.getSimpleDatatype(), datatypeTs, arrayT.getDatatypeRef());
            // Array elements get ids "<id>/1" to "<id>/n" and bit offsets counted from the end:
            // with count 4 and 8-bit elements, element 1 has offset 24 and element 4 offset 0.
            for (int k = 1; k <= arrayT.getCount(); k++) {
                var id = "%s/%d".formatted(processDataItemT.getId(), k);
                var bitOffset = (arrayT.getCount() - k) * valueConverter.getBitLength();
                builder.subitem(new ProcessDataEntity.Builder(id, type, k, bitOffset, valueConverter)
                        .name("%s - [%d]".formatted(getTextDefinition(processDataItemT.getName()), k)));
            }
        }

        // Handle the record data type scenario
        if (datatypeT instanceof RecordT recordT) {
            // Record subitems take subindex and bit offset straight from the record item, and
            // their names join the process data name and the item name with " - ".
            for (var recordItemT : recordT.getRecordItem()) {
                var id = "%s/%d".formatted(processDataItemT.getId(), recordItemT.getSubindex());
                var valueConverter = getValueConverter(recordItemT.getSimpleDatatype(), datatypeTs, recordItemT.getDatatypeRef());

                var subBuilder = new ProcessDataEntity.Builder(id, type, recordItemT.getSubindex(), recordItemT.getBitOffset(), valueConverter);
                subBuilder.name("%s - %s".formatted(getTextDefinition(processDataItemT.getName()),
                        getTextDefinition(recordItemT.getName())));
                if (Objects.nonNull(recordItemT.getDescription())) {
                    subBuilder.description(getTextDefinition(recordItemT.getDescription()));
                }
                builder.subitem(subBuilder);
            }
        }

        return builder.name(getTextDefinition(processDataItemT.getName()))
                .build();
    }

    // Gets a new variable entity (list) for the given variable information item
    private Collection<VariableEntity> buildVariableEntities(StdVariableRefT stdVariableRefT, Collection<IODDStandardVariableT> stdVariableTs,
                                                             Collection<ProcessDataT> processDataTs, Collection<DatatypeT> datatypeTs) {
        // The standard variable is found by id in the standard definitions; an unknown id throws
        // an i18n-keyed IllegalStateException.
        var stdVariableT = stdVariableTs.stream()
                .filter(item -> Objects.equals(item.getId(), stdVariableRefT.getId()))
                .findFirst();
        if (stdVariableT.isEmpty()) {
            throw new IllegalStateException("i18n|iodd11.std.unknown|%s".formatted(stdVariableRefT.getId()));
        }

        var builderList = new ArrayList<VariableEntity>();
        // Working on a copy keeps the id and datatype changes below out of the shared standard
        // definitions.
        var stdVariableCopyT = takeCopy(stdVariableT.get());

        switch (stdVariableCopyT.getId()) {
            // One entity per process data set with an input: the same copy is rewritten with that
            // input's id and datatype before each build, and buildVariableEntity reads it at once,
            // so each entity gets its own id and type at the standard variable's index.
            case "V_ProcessDataInput" -> {
                processDataTs.stream()
                        .filter(item -> Objects.nonNull(item.getProcessDataIn()))
                        .forEach(item -> {
                            stdVariableCopyT.setId(item.getProcessDataIn().getId());
                            stdVariableCopyT.setDatatype(item.getProcessDataIn().getDatatype());
                            stdVariableCopyT.setDatatypeRef(item.getProcessDataIn().getDatatypeRef());
                            builderList.add(buildVariableEntity(stdVariableCopyT.getIndex(),
                                    stdVariableCopyT, datatypeTs, stdVariableRefT.getDefaultValue(), stdVariableRefT));
                        });
            }
            // Same expansion for every process data set with an output.
            case "V_ProcessDataOutput" -> {
                processDataTs.stream()
                        .filter(item -> Objects.nonNull(item.getProcessDataOut()))
                        .forEach(item -> {
                            stdVariableCopyT.setId(item.getProcessDataOut().getId());
                            stdVariableCopyT.setDatatype(item.getProcessDataOut().getDatatype());
                            stdVariableCopyT.setDatatypeRef(item.getProcessDataOut().getDatatypeRef());
                            builderList.add(buildVariableEntity(stdVariableCopyT.getIndex(),
                                    stdVariableCopyT, datatypeTs, stdVariableRefT.getDefaultValue(), stdVariableRefT));
                        });
            }
            // Any other standard variable yields exactly one entity with the reference's default
            // value.
            default -> {
                builderList.add(buildVariableEntity(stdVariableCopyT.getIndex(),
                        stdVariableCopyT, datatypeTs, stdVariableRefT.getDefaultValue(), stdVariableRefT));
            }
        }
        return builderList;
    }

    // Gets a new variable entity for the given variable information item
    private VariableEntity buildVariableEntity(int isduIndex, AbstractVariableT variableT, Collection<DatatypeT> datatypeTs, String defaultValue) {
        return buildVariableEntity(isduIndex, variableT, datatypeTs, defaultValue, null);
    }

    // Gets a new variable entity for the given variable information item
    private VariableEntity buildVariableEntity(int isduIndex, AbstractVariableT variableT, Collection<DatatypeT> datatypeTs,
                                               String defaultValue, StdVariableRefT stdVariableRefT) {
        // fixedLength comes only from a standard variable reference; device variables pass none.
        var datatypeT = getDatatype(variableT.getDatatype(), datatypeTs, variableT.getDatatypeRef());
        var fixedLength = Objects.isNull(stdVariableRefT) ? null : stdVariableRefT.getFixedLengthRestriction();
        // The variable-level flags are raised when the variable itself or any of its record item
        // infos sets them, and data-storage exclusion may also come from the reference. E.g. one
        // record item info marked modifiesOtherVariables sets the flag on the whole variable and
        // on each array element.
        var adoptedModifiesOtherVariables = variableT.isModifiesOtherVariables() ||
                variableT.getRecordItemInfo().stream().anyMatch(RecordItemInfoT::isModifiesOtherVariables);
        var adoptedExcludedFromDataStorage = variableT.isExcludedFromDataStorage() ||
                (Objects.nonNull(stdVariableRefT) && stdVariableRefT.isExcludedFromDataStorage()) ||
                variableT.getRecordItemInfo().stream().anyMatch(RecordItemInfoT::isExcludedFromDataStorage);
        var builder = new VariableEntity.Builder(variableT.getId(), isduIndex,
                ACCESS_RIGHTS_CONV.get(variableT.getAccessRights()), variableT.isDynamic(),
                adoptedModifiesOtherVariables, adoptedExcludedFromDataStorage,
                getValueConverter(datatypeT, false, datatypeTs,
                        stdVariableRefT, fixedLength));

        // Handle the array data type scenario
        if (datatypeT instanceof ArrayT arrayT) {
            // The element count may be shortened by the reference's fixed-length restriction:
            // count 10 with restriction 4 builds subitems 1 to 4 with bit offsets (4 - k) times
            // the element bit length.
            var valueConverter = getValueConverter(arrayT.getSimpleDatatype(), datatypeTs, arrayT.getDatatypeRef());
            var length = getFixedLength(arrayT.getCount(), datatypeT, fixedLength);

            for (int k = 1; k <= length; k++) {
                var id = "%s/%d".formatted(variableT.getId(), k);
                var bitOffset = (length - k) * valueConverter.getBitLength();
                builder.subitem(new VariableEntity.Builder(id, isduIndex, k, bitOffset,
                                ACCESS_RIGHTS_CONV.get(variableT.getAccessRights()),
                                variableT.isDynamic(),
                                adoptedModifiesOtherVariables,
                                adoptedExcludedFromDataStorage,
                                valueConverter)
                        .name("%s - [%d]".formatted(getTextDefinition(variableT.getName()), k)));
            }
        }

        // Handle the record data type scenario
        if (datatypeT instanceof RecordT recordT) {
            // Each record item's access rights are its own restriction or else the variable's, and
            // its converter is built with the matching standard record item ref so that ref's
            // value list applies.
            for (var recordItemT : recordT.getRecordItem()) {
                var recordItemInfoT = variableT.getRecordItemInfo().stream()
                        .filter(item -> recordItemT.getSubindex() == item.getSubindex()).findFirst();
                var accessRights = ACCESS_RIGHTS_CONV.get(
                        Objects.nonNull(recordItemT.getAccessRightRestriction()) ?
                        recordItemT.getAccessRightRestriction() : variableT.getAccessRights());
                var stdRecordItemRefT = Objects.isNull(stdVariableRefT) ? Optional.<StdRecordItemRefT>empty() :
                        stdVariableRefT.getStdRecordItemRef().stream()
                                .filter(item -> item.getSubindex() == recordItemT.getSubindex()).findFirst();
                // Every call to getValueConverter builds a new numeric datatype, so the value
                // masks added below stay local to this subitem.
                var valueConverter = getValueConverter(getDatatype(recordItemT.getSimpleDatatype(),
                                datatypeTs, recordItemT.getDatatypeRef()),
                                true, datatypeTs, stdRecordItemRefT.orElse(null), null);

                // Apply special workarounds, that solve issues with reserved entries
                if (isduIndex == 0 && Objects.equals(recordItemT.getName().getTextId(), "STD_TN_Reserved")) {
                    // At index 0, record items whose name text id is STD_TN_Reserved are left out,
                    // so no subitem exists for them; the default value loop below skips missing
                    // subitems.
                    continue;
                }
                // Apply an adaption for the cycle time field
                if (isduIndex == 0 && recordItemT.getSubindex() == 2) {
                    // At index 0 subindex 2 the allowed values are widened by the cycle time
                    // converter's MIN_VALUE to MAX_VALUE range, with an empty label.
                    valueConverter.getNumericDatatype().get().addValuesMask(
                            CycleTimeNumericConverter.MIN_VALUE,
                            CycleTimeNumericConverter.MAX_VALUE, "");
                }
                // Apply an adaption for the cycle time field
                if (isduIndex == 0 && recordItemT.getSubindex() == 3) {
                    // Subindex 3 additionally allows zero before the same cycle time range.
                    valueConverter.getNumericDatatype().get().addValuesMask(BigDecimal.ZERO, "");
                    valueConverter.getNumericDatatype().get().addValuesMask(
                            CycleTimeNumericConverter.MIN_VALUE,
                            CycleTimeNumericConverter.MAX_VALUE, "");
                }
                // Skip the items of index 12, that are not referenced by the device
                if (isduIndex == 0x0C && stdRecordItemRefT.isEmpty()) {
                    // At index 0x0C only record items named by the standard variable reference are
                    // kept; device variables at that index therefore get no record subitems.
                    continue;
                }
                // Apply an adaption for the offset time field
                if (isduIndex == 0x30) {
                    // At index 0x30 every record item allows zero and the offset time converter's
                    // range.
                    valueConverter.getNumericDatatype().get().addValuesMask(BigDecimal.ZERO, "");
                    valueConverter.getNumericDatatype().get().addValuesMask(
                            OffsetTimeNumericConverter.MIN_VALUE,
                            OffsetTimeNumericConverter.MAX_VALUE, "");
                }

                // Per-item flags combine the variable's own flag with that item's record item
                // info, not with other items' infos as the variable-level flags do.
                var adoptedItemModifiesOtherVariables = variableT.isModifiesOtherVariables() ||
                        (recordItemInfoT.isPresent() && recordItemInfoT.get().isModifiesOtherVariables());
                var adoptedItemExcludedFromDataStorage = variableT.isExcludedFromDataStorage() ||
                        (recordItemInfoT.isPresent() && recordItemInfoT.get().isExcludedFromDataStorage());
                // Record subitem ids are "<variable id>/<subindex>", with subindex taken from the
                // record item.
                var id = "%s/%d".formatted(variableT.getId(), recordItemT.getSubindex());
                var subBuilder = new VariableEntity.Builder(id, isduIndex,
                        recordItemT.getSubindex(), recordItemT.getBitOffset(), accessRights, variableT.isDynamic(),
                        adoptedItemModifiesOtherVariables, adoptedItemExcludedFromDataStorage,
                        valueConverter).name("%s - %s".formatted(
                        getTextDefinition(variableT.getName()),
                        getTextDefinition(recordItemT.getName())));
                if (Objects.nonNull(recordItemT.getDescription())) {
                    subBuilder.description(getTextDefinition(recordItemT.getDescription()));
                }
                builder.subitem(subBuilder);
            }
        }

        builder.name(getTextDefinition(variableT.getName()));
        if (Objects.nonNull(variableT.getDescription())) {
            builder.description(getTextDefinition(variableT.getDescription()));
        }
        var variableEntity = builder.build();

        // Assign the default values to the subitems of a record
        if (datatypeT instanceof RecordT recordT) {
            // Defaults go in only after build because subitems exist only then. Per item, the
            // variable's record item info default wins; otherwise each standard record item ref
            // with that subindex sets its default in turn, so among duplicates the last wins and a
            // null ref default is passed on as is.
            for (var recordItemT : recordT.getRecordItem()) {
                if (variableEntity.getSubitem(recordItemT.getSubindex()).isEmpty()) continue;
                var recordItemInfoT = variableT.getRecordItemInfo().stream()
                        .filter(item -> recordItemT.getSubindex() == item.getSubindex()).findFirst();
                var variableEntitySub = variableEntity.getSubitem(recordItemT.getSubindex()).get();

                if (recordItemInfoT.isPresent() && Objects.nonNull(recordItemInfoT.get().getDefaultValue())) {
                    variableEntitySub.setDefaultValue(recordItemInfoT.get().getDefaultValue());
                } else if (Objects.nonNull(stdVariableRefT)){
                    stdVariableRefT.getStdRecordItemRef().stream()
                            .filter(item -> item.getSubindex() == recordItemT.getSubindex())
                            .map(StdDataItemRefT::getDefaultValue)
                            .forEach(variableEntitySub::setDefaultValue);
                }
            }
        }

        // A variable-level default then overrides all of the above: with subitems it is set on
        // each of them (e.g. "0" on every element of a 4-element array), otherwise on the variable
        // itself.
        if (Objects.nonNull(defaultValue) && variableEntity.hasSubitems()) {
            variableEntity.forEach(item -> item.setDefaultValue(defaultValue));
        } else if (Objects.nonNull(defaultValue)) {
            variableEntity.setDefaultValue(defaultValue);
        }
        return variableEntity;
    }

    // Gets the variant entity mapping the given variant- and connection information from the parsed data
    private VariantEntity buildVariantEntity(DeviceVariantT deviceVariantT, Collection<ConnectionT> connectionTs) {
        var productId = deviceVariantT.getProductId();
        // Name and description of the variant always go through text lookup; symbol and icon paths
        // are set only when present.
        var builder = new VariantEntity.Builder(productId)
                .name(getTextDefinition(deviceVariantT.getName()))
                .description(getTextDefinition(deviceVariantT.getDescription()));

        if (Objects.nonNull(deviceVariantT.getDeviceSymbol()))
            builder.symbolPath(Paths.get(deviceVariantT.getDeviceSymbol()));
        if (Objects.nonNull(deviceVariantT.getDeviceIcon()))
            builder.logoPath(Paths.get(deviceVariantT.getDeviceIcon()));

        // Only connections whose product refs include this variant's product id count, and the
        // break after the first match gives a variant at most one connection.
        for (var connectionT : connectionTs) {
            if (connectionT.getProductRef().stream()
                    .map(ProductRefT::getProductId)
                    .noneMatch(productId::equals)) continue;

            // Each known connection type gets a resource description and a bundled symbol image;
            // an unknown type throws.
            var connectionBuilder = switch (connectionT) {
                case M5ConnectionT m5T -> new Connection.Builder(Connection.Type.M5)
                        .description(getResourcesDefinition("iodd11.connection.type.m5"))
                        .symbolPath(getPath("images/m5.png"));
                case M8ConnectionT m8T -> new Connection.Builder(Connection.Type.M8)
                        .description(getResourcesDefinition("iodd11.connection.type.m8"))
                        .symbolPath(getPath("images/m8.png"));
                case M124ConnectionT m12_4T -> new Connection.Builder(Connection.Type.M12_4)
                        .description(getResourcesDefinition("iodd11.connection.type.m12_4"))
                        .symbolPath(getPath("images/m12_4.png"));
                case M125ConnectionT m12_5T -> new Connection.Builder(Connection.Type.M12_5)
                        .description(getResourcesDefinition("iodd11.connection.type.m12_5"))
                        .symbolPath(getPath("images/m12_5.png"));
                case OtherConnectionT otherT -> new Connection.Builder(Connection.Type.OTHER)
                        .description(getResourcesDefinition("iodd11.connection.type.other"))
                        .symbolPath(getPath("images/other.png"));
                case CableConnectionT cableT -> new Connection.Builder(Connection.Type.CABLE)
                        .description(getResourcesDefinition("iodd11.connection.type.cable"))
                        .symbolPath(getPath("images/cable.png"));
                default -> throw new IllegalStateException("i18n|iodd11.connection.unknown|%s".formatted(connectionT));
            };
            // A description or symbol given in the IODD replaces the type default.
            if (Objects.nonNull(connectionT.getDescription())) {
                connectionBuilder.description(getTextDefinition(connectionT.getDescription()));
            }
            if (Objects.nonNull(connectionT.getConnectionSymbol())) {
                connectionBuilder.symbolPath(Paths.get(connectionT.getConnectionSymbol()));
            }
            var connection = connectionBuilder.build();

            // Insert the standard (predefined) wire definitions for the default connection types
            if (connectionT instanceof M5ConnectionT || connectionT instanceof M8ConnectionT ||
                    connectionT instanceof M124ConnectionT || connectionT instanceof M125ConnectionT) {
                // The defaults are written back into the parsed connection: a missing wire becomes
                // the shared default WireT instance itself, and a present one has its missing
                // fields filled in place, so a later variant matching this connection sees the
                // filled wires.
                connectionT.setWire1(combineWiresT(connectionT.getWire1(), CONNECTION_WIRE1));
                connectionT.setWire2(combineWiresT(connectionT.getWire2(), CONNECTION_WIRE2));
                connectionT.setWire3(combineWiresT(connectionT.getWire3(), CONNECTION_WIRE3));
                connectionT.setWire4(combineWiresT(connectionT.getWire4(), CONNECTION_WIRE4));
            }

            // Wires 1 to 9 are added when present, each numbered by its position.
            if (Objects.nonNull(connectionT.getWire1())) {
                connection.addWire(buildVariantEntityWire(1, connectionT.getWire1()));
            }
            if (Objects.nonNull(connectionT.getWire2())) {
                connection.addWire(buildVariantEntityWire(2, connectionT.getWire2()));
            }
            if (Objects.nonNull(connectionT.getWire3())) {
                connection.addWire(buildVariantEntityWire(3, connectionT.getWire3()));
            }
            if (Objects.nonNull(connectionT.getWire4())) {
                connection.addWire(buildVariantEntityWire(4, connectionT.getWire4()));
            }
            if (Objects.nonNull(connectionT.getWire5())) {
                connection.addWire(buildVariantEntityWire(5, connectionT.getWire5()));
            }
            if (Objects.nonNull(connectionT.getWire6())) {
                connection.addWire(buildVariantEntityWire(6, connectionT.getWire6()));
            }
            if (Objects.nonNull(connectionT.getWire7())) {
                connection.addWire(buildVariantEntityWire(7, connectionT.getWire7()));
            }
            if (Objects.nonNull(connectionT.getWire8())) {
                connection.addWire(buildVariantEntityWire(8, connectionT.getWire8()));
            }
            if (Objects.nonNull(connectionT.getWire9())) {
                connection.addWire(buildVariantEntityWire(9, connectionT.getWire9()));
            }
            builder.connection(connection);
            break;
        }

        return builder.build();
    }

    // Gets a new connection wire entity for the given cable wire information
    private Wire buildVariantEntityWire(int isduIndex, WireT wireT) {
        // The first argument is the wire's position 1 to 9. An unknown wire function throws; the
        // color maps by enum constant name, and Enum.valueOf throws IllegalArgumentException when
        // Wire.Color has no constant of that name.
        var wireFunction = Wire.findFunction(wireT.getFunction());
        if (wireFunction.isEmpty()) {
            throw new IllegalStateException("i18n|iodd11.connection.function|%s".formatted(wireT.getFunction()));
        }

        var wireColor = Wire.Color.valueOf(wireT.getColor().name());

        var builder = new Wire.Builder(isduIndex, wireFunction.get(), wireColor);

        if (Objects.nonNull(wireT.getName())) {
            builder.description(getTextDefinition(wireT.getName()));
        }
        return builder.build();
    }

    // Gets the physical units of a given unit code
    private PhysicalUnits buildPhysicalUnits(int unitCode) {
        // Units are matched by code in the standard unit definitions; an unknown code adds a
        // warning and yields a unit labelled with the iodd11.undefined resource, or "undefined".
        var unit = getStandardUnitDefinitions().getUnitCollection().getUnit().stream()
                .filter(item -> item.getCode().intValue() == unitCode).findFirst();
        if (unit.isEmpty()) {
            addWarning("i18n|iodd11.unit|%d".formatted(unitCode));
            return new PhysicalUnits.Builder(unitCode,
                    getResourcesString("iodd11.undefined").orElse("undefined")).build();
        }

        var builder = new PhysicalUnits.Builder(unitCode, unit.get().getAbbr());
        // The unit's text id is wrapped in a new TextRefT so the regular text lookup can resolve
        // its description.
        builder.description(getTextDefinition(new TextRefT() {{
            setTextId(unit.get().getTextId());
        }}));
        return builder.build();
    }

    // Gets a new value converter for a given datatype
    private ValueConverter getValueConverter(DatatypeT datatypeT, Collection<DatatypeT> datatypeTs) {
        // Top-level use: not a subitem, no standard reference and no length restriction.
        return getValueConverter(datatypeT, false, datatypeTs, null, null);
    }

    // Gets a new value converter for a given datatype
    private ValueConverter getValueConverter(DatatypeT datatypeT, Collection<DatatypeT> datatypeTs, DatatypeRefT datatypeRefT) {
        // Resolves the inline or referenced datatype first and marks the converter as a subitem's;
        // used for array elements and record items.
        return getValueConverter(getDatatype(datatypeT, datatypeTs, datatypeRefT),
                true, datatypeTs, null, null);
    }

    // Gets a new value converter for a given datatype
    private ValueConverter getValueConverter(DatatypeT datatypeT, boolean isSubitem, Collection<DatatypeT> datatypeTs,
                                             StdDataItemRefT stdDataItemRefT, Short fixedLength) {
        if (datatypeT instanceof BooleanT booleanT) {
            // Booleans get one mask per listed single value, labelled with its name or empty; with
            // none listed, both FALSE and TRUE are allowed with empty labels.
            var builder = new BooleanDatatype(isSubitem);
            for (var valueT : booleanT.getSingleValue()) {
                builder.addValuesMask(
                        valueT.isValue() ? BooleanDatatype.TRUE : BooleanDatatype.FALSE,
                        Objects.isNull(valueT.getName()) ? "" : getTextDefinition(valueT.getName()));
            }
            if (booleanT.getSingleValue().isEmpty()) {
                builder.addValuesMask(BooleanDatatype.FALSE, "");
                builder.addValuesMask(BooleanDatatype.TRUE, "");
            }
            return ValueConverter.from(builder);
        }
        if (datatypeT instanceof UIntegerT uIntegerT) {
            var builder = new UIntegerDatatype(uIntegerT.getBitLength());
            // A standard item ref with its own value list replaces the datatype's list entirely;
            // otherwise the datatype's single values and ranges are used.
            var collection = (Objects.nonNull(stdDataItemRefT) && !stdDataItemRefT.getStdSingleValueRefOrSingleValueOrValueRange().isEmpty()) ?
                    stdDataItemRefT.getStdSingleValueRefOrSingleValueOrValueRange() : uIntegerT.getSingleValueOrValueRange();

            for (var item : collection) {
                // Handle standard single values by referencing it to the specific single value definition
                if (item instanceof StdSingleValueRefT stdSingleValueRefT) {
                    // A standard single value ref is resolved by comparing its string value with
                    // the datatype's single values, e.g. ref "3" matches a UIntegerValueT whose
                    // value prints as 3; no match throws. The resolved item then falls into the
                    // single value branch below.
                    var value = stdSingleValueRefT.getValue();
                    var itemRef = uIntegerT.getSingleValueOrValueRange().stream()
                            .filter(i -> i instanceof UIntegerValueT uIntegerValueT &&
                                    Objects.equals(value, uIntegerValueT.getValue().toString()))
                            .findFirst();

                    if (itemRef.isEmpty()) {
                        throw new IllegalStateException("i18n|iodd11.std.value|%s".formatted(stdSingleValueRefT.getValue()));
                    }
                    item = itemRef.get();
                }

                // Handle standard single value references
                if (item instanceof StdDataItemRefT.SingleValue singleValueT) {
                    // Single values and ranges each become a value mask, labelled with the text of
                    // their name or with an empty string when unnamed.
                    builder.addValuesMask(new BigDecimal(singleValueT.getValue()),
                            Objects.isNull(singleValueT.getName()) ? "" : getTextDefinition(singleValueT.getName()));
                    continue;
                }

                // Handle known single values
                if (item instanceof UIntegerValueT uIntegerValueT) {
                    builder.addValuesMask(new BigDecimal(uIntegerValueT.getValue()),
                            Objects.isNull(uIntegerValueT.getName()) ? "" : getTextDefinition(uIntegerValueT.getName()));
                    continue;
                }

                // Handle standard value range references
                if (item instanceof StdDataItemRefT.ValueRange valueRangeT) {
                    builder.addValuesMask(
                            new BigDecimal(valueRangeT.getLowerValue()),
                            new BigDecimal(valueRangeT.getUpperValue()),
                            Objects.isNull(valueRangeT.getName()) ? "" : getTextDefinition(valueRangeT.getName()));
                    continue;
                }

                // Handle known value ranges
                if (item instanceof UIntegerValueRangeT uIntegerValueRangeT) {
                    builder.addValuesMask(
                            new BigDecimal(uIntegerValueRangeT.getLowerValue()),
                            new BigDecimal(uIntegerValueRangeT.getUpperValue()),
                            Objects.isNull(uIntegerValueRangeT.getName()) ? "" : getTextDefinition(uIntegerValueRangeT.getName()));
                }
            }
            return ValueConverter.from(builder);
        }
        if (datatypeT instanceof IntegerT integerT) {
            // Signed integers take their masks from the datatype alone and, unlike booleans and
            // floats, get no defaults when the list is empty.
            var numericDatatype = new IntegerDatatype(integerT.getBitLength());

            for (var valueT : integerT.getSingleValueOrValueRange()) {
                // Handle known single values
                if (valueT instanceof IntegerValueT integerValueT) {
                    numericDatatype.addValuesMask(BigDecimal.valueOf(integerValueT.getValue()),
                            Objects.isNull(valueT.getName()) ? "" : getTextDefinition(valueT.getName()));
                    continue;
                }

                // Handle known value ranges
                if (valueT instanceof IntegerValueRangeT integerValueRangeT) {
                    numericDatatype.addValuesMask(
                            BigDecimal.valueOf(integerValueRangeT.getLowerValue()),
                            BigDecimal.valueOf(integerValueRangeT.getUpperValue()),
                            Objects.isNull(valueT.getName()) ? "" : getTextDefinition(valueT.getName()));
                }
            }
            return ValueConverter.from(numericDatatype);
        }
        if (datatypeT instanceof Float32T float32T) {
            var numericDatatype = new FloatDatatype();

            for (var valueT : float32T.getSingleValueOrValueRange()) {
                // Handle known single values
                if (valueT instanceof Float32ValueT floatValueT) {
                    numericDatatype.addValuesMask(FloatDatatype.valueOf(floatValueT.getValue()),
                            Objects.isNull(valueT.getName()) ? "" : getTextDefinition(valueT.getName()));
                    continue;
                }

                // Handle known value ranges
                if (valueT instanceof Float32ValueRangeT floatValueRangeT) {
                    numericDatatype.addValuesMask(
                            FloatDatatype.valueOf(floatValueRangeT.getLowerValue()),
                            FloatDatatype.valueOf(floatValueRangeT.getUpperValue()),
                            Objects.isNull(valueT.getName()) ? "" : getTextDefinition(valueT.getName()));
                }
            }
            // An unrestricted float allows NaN, both infinities and the whole MIN_VALUE to
            // MAX_VALUE range.
            if (float32T.getSingleValueOrValueRange().isEmpty()) {
                numericDatatype.addValuesMask(FloatDatatype.NAN, "");
                numericDatatype.addValuesMask(FloatDatatype.NEGATIVE_INF, "");
                numericDatatype.addValuesMask(FloatDatatype.POSITIVE_INF, "");
                numericDatatype.addValuesMask(FloatDatatype.MIN_VALUE,
                        FloatDatatype.MAX_VALUE, "");
            }
            return ValueConverter.from(numericDatatype);
        }
        if (datatypeT instanceof StringT stringT) {
            // The string length is the datatype's fixed length, possibly shortened by the
            // restriction; the encoding comes from ENCODING_CONV.
            return ValueConverter.from(new StringDatatype(getFixedLength(stringT.getFixedLength(), datatypeT, fixedLength),
                    ENCODING_CONV.get(stringT.getEncoding())));
        }
        if (datatypeT instanceof OctetStringT octetStringT) {
            return ValueConverter.getDefaultOctetsConverter(getFixedLength(octetStringT.getFixedLength(), datatypeT, fixedLength));
        }
        if (datatypeT instanceof TimeT) {
            return ValueConverter.getDefaultTimeConverter();
        }
        if (datatypeT instanceof TimeSpanT) {
            return ValueConverter.getDefaultTimeSpanConverter();
        }
        if (datatypeT instanceof ArrayT arrayT) {
            // A whole array is handled as an octet string sized from element count, after
            // restriction, times element bit length; e.g. 4 elements of 16 bits give 64 bits
            // before Datatype.toBytesNumber turns that into a byte count.
            var simpleDatatypeT = (SimpleDatatypeT) getDatatype(arrayT.getSimpleDatatype(), datatypeTs,
                    arrayT.getDatatypeRef());
            var arrayValueConverter = getValueConverter(simpleDatatypeT, true,
                    datatypeTs, null, null);
            return ValueConverter.getDefaultOctetsConverter(Datatype.toBytesNumber(
                    getFixedLength(arrayT.getCount(), datatypeT, fixedLength) * arrayValueConverter.getBitLength()));
        }
        if (datatypeT instanceof RecordT recordT) {
            // A whole record is an octet string sized from the record's declared bit length.
            return ValueConverter.getDefaultOctetsConverter(Datatype.toBytesNumber(recordT.getBitLength()));
        }
        throw new IllegalStateException("i18n|iodd11.datatype.instance|%s".formatted(datatypeT.getId()));
    }

    // Gets the fixed length for a given datatype
    private int getFixedLength(int actual, DatatypeT datatypeT, Short restriction) {
        // Returns the restriction when it fits, else the actual length. E.g. actual 16:
        // restriction null gives 16, 8 gives 8, and 20 adds a warning and gives 16.
        if (Objects.isNull(restriction)) return actual;

        if (restriction > actual) {
            addWarning("i18n|iodd11.std.length|%d|%d|%s"
                    .formatted(actual, restriction, datatypeT.getId()));
            return actual;
        }
        return restriction;
    }

    // Takes a copy of an IODD standard variable
    private IODDStandardVariableT takeCopy(IODDStandardVariableT variableT) {
        // The copy is shallow: the record item info list is new but holds the same item objects,
        // and name, description and datatype objects are shared, so only setters called on the
        // copy itself stay local.
        var copy = new IODDStandardVariableT();

        copy.setId(variableT.getId());
        copy.setDatatype(variableT.getDatatype());
        copy.setDatatypeRef(variableT.getDatatypeRef());
        copy.getRecordItemInfo().addAll(variableT.getRecordItemInfo());
        copy.setName(variableT.getName());
        copy.setDescription(variableT.getDescription());
        copy.setAccessRights(variableT.getAccessRights());
        copy.setDynamic(variableT.isDynamic());
        copy.setModifiesOtherVariables(variableT.isModifiesOtherVariables());
        copy.setExcludedFromDataStorage(variableT.isExcludedFromDataStorage());
        copy.setIndex(variableT.getIndex());
        copy.setMandatory(variableT.isMandatory());
        return copy;
    }

    // Gets the referenced or given datatype
    private DatatypeT getDatatype(DatatypeT datatypeT, Collection<DatatypeT> datatypeTs, DatatypeRefT datatypeRefT) {
        // An inline datatype wins; otherwise the referenced id is looked up, first match taken,
        // and an unknown id throws an i18n-keyed IllegalStateException.
        if (Objects.nonNull(datatypeT)) return datatypeT;

        var datatypeOpt = datatypeTs.stream()
                .filter(item -> item.getId().equals(datatypeRefT.getDatatypeId())).findFirst();
        if (datatypeOpt.isEmpty()) {
            throw new IllegalStateException("i18n|iodd11.datatype.unknown|%s".formatted(datatypeRefT.getDatatypeId()));
        }
        return datatypeOpt.get();
    }

    // Gets an optional numeric converter from the given data information
    private Optional<NumericConverter> getNumericConverter(ProcessDataInfoT processDataInfoT) {
        // With neither gradient nor offset no converter is returned; a missing one defaults, so
        // gradient null and offset 5 gives linear(1, 5), and gradient 0.1 with no offset gives
        // linear(0.1, 0).
        var gradient = processDataInfoT.getGradient();
        var offset = processDataInfoT.getOffset();
        if (Objects.isNull(gradient) && Objects.isNull(offset)) {
            return Optional.empty();
        }

        var displayFormat = processDataInfoT.getDisplayFormat();
        // A scaled value with a display format not starting with "Dec", such as Bin or Hex, only
        // adds a warning; the scaling is still applied.
        if (Objects.nonNull(displayFormat) && !displayFormat.startsWith("Dec")) {
            addWarning("i18n|iodd11.display.decimal|%s"
                    .formatted(displayFormat));
        }

        return Optional.of(NumericConverter.linear(Objects.isNull(gradient) ? BigDecimal.ONE : gradient,
                Objects.isNull(offset) ? BigDecimal.ZERO : offset));
    }

    // Gets an optional numeric formatter from the given data information
    private Optional<NumericFormatter> getNumericFormatter(ProcessDataInfoT processDataInfoT) {
        // No display format gives no formatter and no warning.
        var displayFormat = processDataInfoT.getDisplayFormat();
        if (Objects.isNull(displayFormat)) return Optional.empty();

        if (displayFormat.equals("Bin"))
            return Optional.of(NumericFormatter.getBinaryFormatter());
        if (displayFormat.equals("Hex"))
            return Optional.of(NumericFormatter.getHexadecimalFormatter());
        if (displayFormat.equals("Dec"))
            return Optional.of(NumericFormatter.getDecimalFormatter());
        // Dec.N with exactly one digit N sets N decimals, e.g. Dec.2 gives two; Dec.10 or any
        // other text adds a warning and gives no formatter.
        if (displayFormat.matches("Dec\\.\\d"))
            return Optional.of(NumericFormatter.getDecimalFormatter(Integer.parseInt(
                    displayFormat.substring(displayFormat.length() - 1))));

        addWarning("i18n|iodd11.display.unknown|%s".formatted(displayFormat));
        return Optional.empty();
    }

    // Returns a combined wire entity containing fallback values, if needed
    private WireT combineWiresT(WireT wireT, WireT defaultWireT) {
        // Fills only the missing fields of the given wire from the default and returns that same,
        // now changed, object; a missing wire returns the default instance itself. An empty
        // function string also counts as missing.
        if (Objects.isNull(wireT))
            return defaultWireT;
        if (Objects.isNull(defaultWireT))
            return wireT;

        if (Objects.isNull(wireT.getFunction()) || wireT.getFunction().isEmpty())
            wireT.setFunction(defaultWireT.getFunction());
        if (Objects.isNull(wireT.getColor()))
            wireT.setColor(defaultWireT.getColor());
        if (Objects.isNull(wireT.getName()))
            wireT.setName(defaultWireT.getName());

        return wireT;
    }

    // Checks the data condition references of two data condition items to be equal
    private boolean isEquals(ConditionT conditionT, ConditionT equalsT) {
        // Return true, if both objects are void
        if (Objects.isNull(conditionT) && Objects.isNull(equalsT))
            return true;
        // Return false, if only one object is void
        if (Objects.isNull(conditionT) || Objects.isNull(equalsT))
            return false;
        // Return true if the fields are equal (not null), otherwise false
        return conditionT.getVariableId().equals(equalsT.getVariableId())
                && Objects.equals(conditionT.getSubindex(), equalsT.getSubindex())
                && conditionT.getValue() == equalsT.getValue();
    }

    // Packs two bytes into an integer value
    private int pack(short hb, short lb) {
        // The high byte is shifted up by eight bits and the low byte masked to 0 to 255, e.g.
        // pack(128, 17) = 0x8000 | 0x11 = 32785.
        return hb << Byte.SIZE | (lb & 0xFF);
    }
}
