/*
 * Converts a parsed IODD101 device description (IODevice) into a DeviceEntity that holds process
 * data, variables, variants, ISDU errors, events and menu trees. apply does this in one pass whose
 * order matters. It first builds the process data entities, then the standard, direct-parameter
 * and device-specific variables. It fills empty direct-page-1 fields from physical-layer, vendor
 * and device data, and builds the menus last because they look those entities up by id. A subclass
 * supplies texts, standard definitions, resources and warnings through the abstract methods;
 * broken references throw IllegalStateException with an "i18n|" key message, while softer problems
 * go to addWarning and mapping goes on.
 */
package de.dordarix.appl.format.iodd101;

import com.zalradex.schema.iodd101.AbstractValueT;
import com.zalradex.schema.iodd101.AbstractVariableT;
import com.zalradex.schema.iodd101.AccessRightsT;
import com.zalradex.schema.iodd101.ArrayT;
import com.zalradex.schema.iodd101.BooleanT;
import com.zalradex.schema.iodd101.BooleanValueT;
import com.zalradex.schema.iodd101.CharacterEncodingT;
import com.zalradex.schema.iodd101.ConditionT;
import com.zalradex.schema.iodd101.DatatypeRefT;
import com.zalradex.schema.iodd101.DatatypeT;
import com.zalradex.schema.iodd101.DeviceFunctionT;
import com.zalradex.schema.iodd101.DeviceIdentityT;
import com.zalradex.schema.iodd101.DeviceVariantT;
import com.zalradex.schema.iodd101.Float32T;
import com.zalradex.schema.iodd101.Float32ValueRangeT;
import com.zalradex.schema.iodd101.Float32ValueT;
import com.zalradex.schema.iodd101.IODDStandardDefinitionsT;
import com.zalradex.schema.iodd101.IODDStandardUnitDefinitionsT;
import com.zalradex.schema.iodd101.IODDStandardVariableT;
import com.zalradex.schema.iodd101.IODevice;
import com.zalradex.schema.iodd101.ZalraDexCommNetworkProfileT;
import com.zalradex.schema.iodd101.ZalraDexInterfaceT;
import com.zalradex.schema.iodd101.IntegerT;
import com.zalradex.schema.iodd101.IntegerValueRangeT;
import com.zalradex.schema.iodd101.IntegerValueT;
import com.zalradex.schema.iodd101.MenuSetT;
import com.zalradex.schema.iodd101.MenuT;
import com.zalradex.schema.iodd101.ObjectT;
import com.zalradex.schema.iodd101.OctetStringT;
import com.zalradex.schema.iodd101.ProcessDataItemT;
import com.zalradex.schema.iodd101.ProcessDataT;
import com.zalradex.schema.iodd101.RecordItemInfoT;
import com.zalradex.schema.iodd101.RecordItemT;
import com.zalradex.schema.iodd101.RecordT;
import com.zalradex.schema.iodd101.SimpleDatatypeT;
import com.zalradex.schema.iodd101.StdDataItemRefT;
import com.zalradex.schema.iodd101.StdSingleValueRefT;
import com.zalradex.schema.iodd101.StdVariableRefT;
import com.zalradex.schema.iodd101.StringT;
import com.zalradex.schema.iodd101.TextRefT;
import com.zalradex.schema.iodd101.TimeSpanT;
import com.zalradex.schema.iodd101.TimeT;
import com.zalradex.schema.iodd101.UIDataItemRefT;
import com.zalradex.schema.iodd101.UIMenuRefSimpleT;
import com.zalradex.schema.iodd101.UIMenuRefT;
import com.zalradex.schema.iodd101.UIRecordItemRefT;
import com.zalradex.schema.iodd101.UIntegerT;
import com.zalradex.schema.iodd101.UIntegerValueRangeT;
import com.zalradex.schema.iodd101.UIntegerValueT;
import com.zalradex.schema.iodd101.UnitCollectionT;
import com.zalradex.schema.iodd101.UserInterfaceT;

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
import de.dordarix.appl.format.iodd101.std.CycleTimeNumericConverter;
import de.dordarix.appl.format.iodd101.std.FrameCapabilityFormatter;
import de.dordarix.appl.format.iodd101.std.OffsetTimeNumericConverter;
import de.dordarix.appl.format.iodd101.std.ProcessDataFormatter;
import de.dordarix.appl.format.iodd101.std.RevisionIdFormatter;
import de.dordarix.comm.zalradex.Baudrate;
import de.dordarix.comm.zalradex.IsduIndex;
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
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javafx.util.Pair;

/**
 * Mapper from IODD101 entity model to domain entity.
 */
abstract class Iodd101Mapper implements Function<IODevice, DeviceEntity> {

    // static

    private static final Map<AccessRightsT, VariableEntity.AccessRights> ACCESS_RIGHTS_CONV = new HashMap<>();
    /**
     * Only US-ASCII and UTF-8 are mapped here, so any other CharacterEncodingT gives null from
     * get, and getValueConverter hands that null straight to the StringDatatype constructor.
     */
    private static final Map<CharacterEncodingT, StringDatatype.Encoding> ENCODING_CONV;

    static {
        // The three schema access rights map one to one; any other AccessRightsT value gives null
        // on lookup, and that null reaches the VariableEntity builders unchanged.
        ACCESS_RIGHTS_CONV.put(AccessRightsT.RO, VariableEntity.AccessRights.RO);
        ACCESS_RIGHTS_CONV.put(AccessRightsT.WO, VariableEntity.AccessRights.WO);
        ACCESS_RIGHTS_CONV.put(AccessRightsT.RW, VariableEntity.AccessRights.RW);
        ENCODING_CONV = new HashMap<>();
        ENCODING_CONV.put(CharacterEncodingT.US_ASCII, StringDatatype.Encoding.ASCII);
        ENCODING_CONV.put(CharacterEncodingT.UTF_8, StringDatatype.Encoding.UTF8);
    }

    // abstract

    /**
     * Gets IO-Link standard definitions.
     *
     * @return IO-Link standard definitions
     */
    public abstract IODDStandardDefinitionsT getStandardDefinitions();

    /**
     * Gets IO-Link standard unit definitions.
     *
     * @return IO-Link standard unit definitions
     */
    public abstract IODDStandardUnitDefinitionsT getStandardUnitDefinitions();

    /**
     * Gets text definition.
     *
     * @param textRef reference to text definition
     * @return text definition
     */
    public abstract String getTextDefinition(TextRefT textRef);

    /**
     * Gets resources text definition.
     *
     * @param resourceId resources id
     * @return resources text definition
     */
    public abstract String getResourcesDefinition(String resourceId);

    /**
     * Gets resources string.
     *
     * @param resourceId resources id
     * @return resources string
     */
    public abstract Optional<String> getResourcesString(String resourceId);

    /**
     * Adds warning.
     *
     * @param message message
     */
    public abstract void addWarning(String message);

    // override

    /** {@inheritDoc} */
    @Override
    public DeviceEntity apply(IODevice input) {
        DeviceIdentityT deviceIdentity = input.getProfileBody().getDeviceIdentity();
        DeviceFunctionT deviceFunction = input.getProfileBody().getDeviceFunction();
        // The datatype collection is optional. Without it the empty list is used, so any later
        // datatype reference by id makes getDatatype throw "iodd101.datatype.unknown".
        var datatypes = Objects.nonNull(deviceFunction.getDatatypeCollection()) ? deviceFunction.getDatatypeCollection().getDatatype() : Collections.<DatatypeT>emptyList();
        // This one process data list feeds the process data entities, the expansion of the
        // V_ProcessDataIn/Out standard variables and every menu built below.
        var processData = deviceFunction.getProcessDataCollection().getProcessData();
        UserInterfaceT userInterface = deviceFunction.getUserInterface();
        // The cast requires the comm network profile to be a ZalraDexCommNetworkProfileT; any
        // other profile type ends in a ClassCastException before anything is built.
        ZalraDexInterfaceT physicalLayer = ((ZalraDexCommNetworkProfileT)input.getCommNetworkProfile()).getTransportLayers().getPhysicalLayer();

        // The release instant is moved into the JVM's default time zone before the date is taken.
        // A time late in the day can therefore become the next calendar day on a host east of the
        // document's zone.
        final DeviceEntity.DocumentInfo documentInfo = new DeviceEntity.DocumentInfo(input.getDocumentInfo().getVersion(), input.getDocumentInfo().getReleaseDate().getTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), input.getDocumentInfo().getCopyright());
        final VendorEntity vendorEntity = buildVendorEntity(deviceIdentity);
        // Only the SIO flag comes from the document; the other two feature flags are always false
        // for this format.
        final DeviceEntity.Features features = new DeviceEntity.Features(physicalLayer.isSioSupported(), false, false);
        // The device name comes from the first device variant only, and getFirst throws
        // NoSuchElementException when the variant list is empty. The device id is narrowed to int
        // with a plain cast.
        final DeviceEntity output = new DeviceEntity.Builder((int)deviceIdentity.getDeviceId(), Version.V10, documentInfo, vendorEntity, features).family(getTextDefinition(deviceIdentity.getDeviceFamily()))
                .name(getTextDefinition(deviceIdentity.getDeviceVariantCollection().getDeviceVariant().getFirst().getProductName())).baudrate(Baudrate.valueOf(physicalLayer.getBaudrate()))
                .minCycleTime(physicalLayer.getMinCycleTime())
                .build();

        // Process data entities must be registered before direct page 1 is patched and before
        // menus are built. Both later steps read process data lengths or look these entities up by
        // id.
        for (ProcessDataT processDataItem : processData) {
            // A ProcessDataT can yield an IN entity, an OUT entity, both or neither. Each
            // direction is resolved against the same device datatype list.
            if (Objects.nonNull(processDataItem.getProcessDataIn()))
                output.addProcessDataEntity(buildProcessDataEntity(processDataItem.getProcessDataIn(), ProcessDataEntity.Type.IN, datatypes));
            if (Objects.nonNull(processDataItem.getProcessDataOut()))
                output.addProcessDataEntity(buildProcessDataEntity(processDataItem.getProcessDataOut(), ProcessDataEntity.Type.OUT, datatypes));
        }

        // Each standard variable reference is resolved against the standard definitions. A
        // V_ProcessDataIn or V_ProcessDataOut reference can expand to one entity per process data
        // item, so a collection comes back.
        for (StdVariableRefT stdVariableRef : deviceFunction.getVariableCollection().getStdVariableRef()) {
            Collection<VariableEntity> variableEntities = buildVariableEntities(stdVariableRef, getStandardDefinitions().getVariableCollection().getVariable(), processData, datatypes);
            variableEntities.forEach(output::addVariableEntity);
        }

        // The direct parameter reference is optional. When present it is built with ISDU index 1,
        // passed in here rather than read from the reference.
        if (Objects.nonNull(deviceFunction.getVariableCollection().getStdDirectParameterRef()))
            output.addVariableEntity(buildVariableEntity(1, deviceFunction.getVariableCollection().getStdDirectParameterRef(), datatypes));

        // Direct page 1 subitems that the document leaves without a value are filled from other
        // sources below; subitems that already hold a value stay as they are.
        Optional<VariableEntity> directPage1EntityOp = output.getAnyVariableEntity(IsduIndex.DIRECT_PAGE_1.getValue());
        if (directPage1EntityOp.isPresent()) {
            // Subitem 3 gets the physical layer's minimum cycle time, read as microseconds and
            // encoded by CycleTimeNumericConverter. Subitems 6 and 7 get the encoded total bit
            // lengths of the IN and OUT process data entities added above.
            directPage1EntityOp.get().getSubitem(3).filter(ValueSlot.Mixin::isValueNotExist).ifPresent(s -> s.setIrrelevantBytes(CycleTimeNumericConverter.fromUSeconds(physicalLayer.getMinCycleTime())));
            directPage1EntityOp.get().getSubitem(6).filter(ValueSlot.Mixin::isValueNotExist).ifPresent(s -> s.setIrrelevantBytes(ProcessDataFormatter.fromBitsLength(output.getProcessDataLength(ProcessDataEntity.Type.IN))));
            directPage1EntityOp.get().getSubitem(7).filter(ValueSlot.Mixin::isValueNotExist).ifPresent(s -> s.setIrrelevantBytes(ProcessDataFormatter.fromBitsLength(output.getProcessDataLength(ProcessDataEntity.Type.OUT))));
            // Only subitem 8 is checked, but 9 is written as well, and the unguarded get calls
            // require subitems 8 to 12 to exist whenever direct page 1 exists. The vendor id is
            // turned into 16-bit unsigned bytes; the first byte goes to subitem 8 and the second
            // to subitem 9.
            if (directPage1EntityOp.get().getSubitem(8).get().isValueNotExist()) {
                byte[] u16bytes = Exceptions.uncheck(() -> new UIntegerDatatype(16).reconvert(BigDecimal.valueOf(output.getVendorEntity().getId())));
                directPage1EntityOp.get().getSubitem(8).get().setIrrelevantBytes(u16bytes[0]);
                directPage1EntityOp.get().getSubitem(9).get().setIrrelevantBytes(u16bytes[1]);
            }
            // For the 24-bit device id the code reads array positions 1 to 3, so reconvert for 24
            // bits must return at least four bytes. Position 0 is not used, and positions 1, 2 and
            // 3 go to subitems 10, 11 and 12.
            if (directPage1EntityOp.get().getSubitem(10).get().isValueNotExist()) {
                byte[] u24bytes = Exceptions.uncheck(() -> new UIntegerDatatype(24).reconvert(BigDecimal.valueOf(output.getId())));
                directPage1EntityOp.get().getSubitem(10).get().setIrrelevantBytes(u24bytes[1]);
                directPage1EntityOp.get().getSubitem(11).get().setIrrelevantBytes(u24bytes[2]);
                directPage1EntityOp.get().getSubitem(12).get().setIrrelevantBytes(u24bytes[3]);
            }
        }

        // Device-specific variables keep the index given in the document. They are added after the
        // direct page 1 patch, so that patch only sees the standard and direct-parameter
        // variables.
        deviceFunction.getVariableCollection().getVariable().forEach(x -> output.addVariableEntity(buildVariableEntity(x.getIndex(), x, datatypes)));

        // variants
        deviceIdentity.getDeviceVariantCollection().getDeviceVariant().stream().map(this::buildVariantEntity).forEach(output::addVariantEntity);
        // The warning fires when the device does not hold a single variant and no variable at the
        // PRODUCT_ID index exists to tell variants apart.
        if (!output.hasSingleVariantEntity() && output.getAnyVariableEntity(IsduIndex.PRODUCT_ID.getValue()).isEmpty())
            addWarning("i18n|iodd101.std.variants");

        // ISDU errors come from numbered resource keys read from 0 upward, and the loop stops at
        // the first missing code key. For example, keys iodd101.error.code.0 and .1 with no .2 add
        // exactly two errors, and a later .3 is never read. Each code string must parse as an int,
        // or parseInt throws.
        int code = 0;
        while (getResourcesString(String.format("iodd101.error.code.%d", code)).isPresent()) {
            output.addIsduError(Integer.parseInt(getResourcesString(String.format("iodd101.error.code.%d", code)).get()), getResourcesDefinition(String.format("iodd101.error.name.%d", code)), getResourcesDefinition(String.format("iodd101.error.desc.%d", code)));
            code++;
        }

        // The event collection is optional. An event without a description is added with a null
        // description, while its name is always looked up.
        if (Objects.nonNull(deviceFunction.getEventCollection())) {
            deviceFunction.getEventCollection().getEvent().forEach(x -> output.addEvent(x.getCode(), getTextDefinition(x.getName()), Objects.nonNull(x.getDescription()) ? getTextDefinition(x.getDescription()) : null));
        }

        // Menus are built last because condition variables, process data entities and menu entries
        // are all looked up in the finished entity.
        output.setProcessDataMenu(buildProcessDataMenu(output, processData));

        // The observer, maintenance and specialist menu sets are each built the same way. Each is
        // stored under its role, and the role also selects the container title.
        Stream.of(new Pair<>(userInterface.getObserverRoleMenuSet(), DeviceEntity.UserRole.OBSERVER), new Pair<>(userInterface.getMaintenanceRoleMenuSet(), DeviceEntity.UserRole.MAINTENANCE), new Pair<>(userInterface.getSpecialistRoleMenuSet(), DeviceEntity.UserRole.SPECIALIST))
                .forEach(p -> output.addUserRoleMenu(p.getValue(), buildUserRoleMenu(output, p.getValue(), processData, userInterface.getMenuCollection().getMenu(), p.getKey())));

        return output;
    }

    /**
     * Vendor id, name, description text and URL text are always set. The logo is optional, and
     * when present its name is turned into a file system path.
     */
    private VendorEntity buildVendorEntity(DeviceIdentityT deviceIdentity) {
        VendorEntity.Builder builder = new VendorEntity.Builder(deviceIdentity.getVendorId()).name(deviceIdentity.getVendorName())
                .description(getTextDefinition(deviceIdentity.getVendorText())).url(getTextDefinition(deviceIdentity.getVendorUrl()));
        if (Objects.nonNull(deviceIdentity.getVendorLogo()))
            builder.logoPath(Paths.get(deviceIdentity.getVendorLogo().getName()));
        return builder.build();
    }

    /**
     * Each ProcessDataT becomes one child, and that child is conditional when the item carries a
     * condition. All children share the process data menu title.
     */
    private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildProcessDataMenu(DeviceEntity entity, Collection<ProcessDataT> processData) {
        MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> output = new MenuContainer<>();
        output.addChildren(processData.stream().map(item -> buildMenu(entity, item)).iterator());
        output.setTitle(getResourcesDefinition("iodd101.menuset.processdata"));
        return output;
    }

    /**
     * The four standard menus are taken in fixed order: identification, parameter, observation,
     * diagnosis. Menus the set leaves null are dropped. The container title key is built from the
     * lowercased role name, so SPECIALIST reads "iodd101.menuset.specialist".
     */
    private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildUserRoleMenu(DeviceEntity entity, DeviceEntity.UserRole role, Collection<ProcessDataT> processData, Collection<MenuT> menus, MenuSetT menuSet) {
        MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> output = new MenuContainer<>();
        var menus2 = Stream.of(new Pair<>(menuSet.getIdentificationMenu(), getResourcesDefinition("iodd101.menu.identification")),
                               new Pair<>(menuSet.getParameterMenu(), getResourcesDefinition("iodd101.menu.parameter")),
                               new Pair<>(menuSet.getObservationMenu(), getResourcesDefinition("iodd101.menu.observation")),
                               new Pair<>(menuSet.getDiagnosisMenu(), getResourcesDefinition("iodd101.menu.diagnosis")))
                .filter(p -> Objects.nonNull(p.getKey())).map(p -> buildMenu(entity, processData, menus, p.getKey(), p.getValue())).iterator();
        output.addChildren(menus2);
        output.setTitle(getResourcesDefinition("iodd101.menuset.".concat(role.name().toLowerCase())));
        return output;
    }

    /**
     * This starts the recursive build with an empty condition list and no condition of its own.
     * The caller's text then replaces any title the recursion took from the menu's name.
     */
    private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildMenu(DeviceEntity entity, Collection<ProcessDataT> processData, Collection<MenuT> menus, UIMenuRefSimpleT menuRef, String text) {
        MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> output = buildMenu(entity, processData, menus, menuRef, new ArrayList<>(), null);
        output.setTitle(text);
        return output;
    }

    /**
     * The unconditional get calls rely on apply having registered a process data entity for each
     * IN and OUT id before the menus are built.
     */
    private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenu(DeviceEntity entity, ProcessDataT processData) {
        MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> output = buildConditionalMenu(entity, processData);
        Optional<String> processDataInVar = Optional.ofNullable(processData.getProcessDataIn()).map(ObjectT::getId);
        Optional<String> processDataOutVar = Optional.ofNullable(processData.getProcessDataOut()).map(ObjectT::getId);

        processDataInVar.ifPresent(v -> output.addChild(buildMenuNode(entity.findProcessDataEntity(v).get())));
        processDataOutVar.ifPresent(v -> output.addChild(buildMenuNode(entity.findProcessDataEntity(v).get())));
        output.setTitle(getResourcesDefinition("iodd101.menuset.processdata"));

        return output;
    }

    /**
     * conditions works as a stack of the conditions of all enclosing submenus. It is pushed before
     * the entries are walked and popped after, so nested placeholders can see which branch they
     * sit in.
     */
    private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildMenu(DeviceEntity entity, Collection<ProcessDataT> processData, Collection<MenuT> menus, UIMenuRefSimpleT menuRef, Collection<ConditionT> conditions, ConditionT conditionT) {
        // The menu is looked up by id in the device's menu collection, and the first match wins.
        // An id with no match throws "iodd101.menu.unknown".
        Optional<MenuT> menuOpt = menus.stream().filter(m -> m.getId().equals(menuRef.getMenuId())).findFirst();
        if (menuOpt.isEmpty())
            throw new IllegalStateException(String.format("i18n|iodd101.menu.unknown|%s", menuRef.getMenuId()));
        MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> output = buildConditionalMenu(entity, conditionT);
        // The condition is pushed only when this submenu has one. The matching remove at the end
        // keeps the shared list balanced for sibling menus.
        if (Objects.nonNull(conditionT))
            conditions.add(conditionT);

        for (Object menu : menuOpt.get().getVariableRefOrMenuRefOrRecordItemRef()) {
            if (menu instanceof UIDataItemRefT dataItemRef) {
                String varId = dataItemRef.getVariableId();

                // V_ProcessDataIn and V_ProcessDataOut are placeholders. They are replaced by the
                // id of the matching process data variable before the lookup below.
                if (dataItemRef.getVariableId().equals("V_ProcessDataIn") || dataItemRef.getVariableId().equals("V_ProcessDataOut")) {
                    // With more than one process data item, the first item's condition variable
                    // decides the branch, so that first item must carry a condition. The innermost
                    // enclosing condition on the same variable is then used. With a single item no
                    // condition is taken, and the item whose own condition is null matches.
                    Optional<String> condId = processData.size() > 1 ? Optional.of(processData.iterator().next().getCondition().getVariableId()) : Optional.empty();
                    Optional<ConditionT> conditionTOp = condId.flatMap(c -> conditions.stream().filter(x -> x.getVariableId().equals(c)).findFirst());

                    // The item is chosen by full condition equality. For example, items
                    // conditioned on V_X = 0 and V_X = 1, shown inside a submenu conditioned on
                    // V_X = 1, select the second item.
                    Optional<ProcessDataT> procDataOp = processData.stream().filter(p -> isEquals(p.getCondition(), conditionTOp.orElse(null))).findFirst();
                    // If no item matches, or the chosen item lacks the requested direction, the
                    // entry is skipped with a warning instead of failing the whole menu.
                    if (procDataOp.isEmpty() || (dataItemRef.getVariableId().equals("V_ProcessDataIn") && Objects.isNull(procDataOp.get().getProcessDataIn())) || (dataItemRef.getVariableId().equals("V_ProcessDataOut") && Objects.isNull(procDataOp.get().getProcessDataOut()))) {
                        addWarning(String.format("i18n|iodd101.std.processdata|%s", dataItemRef.getVariableId()));
                        continue;
                    }
                    ObjectT object = dataItemRef.getVariableId().equals("V_ProcessDataIn") ? procDataOp.get().getProcessDataIn() : procDataOp.get().getProcessDataOut();
                    varId = object.getId();
                }

                // varId is either the id from the menu entry or the substituted process data id;
                // an unknown id throws "iodd101.variable.unknown".
                Optional<VariableEntity> variableOp = entity.findVariableEntity(varId);
                if (variableOp.isEmpty())
                    throw new IllegalStateException(String.format("i18n|iodd101.variable.unknown|%s", varId));
                // When the entry is a record item reference, its subindex must exist on the
                // variable, otherwise "iodd101.variable.subindex" is thrown. A valid one makes the
                // node point at that subitem instead of the whole variable.
                if (menu instanceof UIRecordItemRefT recordItemRef && variableOp.get().getSubitem(recordItemRef.getSubindex()).isEmpty())
                    throw new IllegalStateException(String.format("i18n|iodd101.variable.subindex|%d|%s", recordItemRef.getSubindex(), varId));

                output.addChild(buildMenuNode(entity, menu instanceof UIRecordItemRefT itemRef ? variableOp.get().getSubitem(itemRef.getSubindex()).get() : variableOp.get(), dataItemRef));
            }
            // Submenu references recurse with their own condition while sharing the same condition
            // list, so conditions nest to any depth.
            if (menu instanceof UIMenuRefT subMenuRef)
                output.addChild(buildMenu(entity, processData, menus, subMenuRef, conditions, subMenuRef.getCondition()));
        }
        // Without a menu name the container keeps no title here. At the top level the title given
        // by the caller is set afterwards anyway.
        if (Objects.nonNull(menuOpt.get().getName()))
            output.setTitle(getTextDefinition(menuOpt.get().getName()));

        // remove drops the first element equal to this condition, which is the one pushed at the
        // start of this call.
        if (Objects.nonNull(conditionT))
            conditions.remove(conditionT);

        return output;
    }

    /**
     * A process data item without a condition gets a plain container. Otherwise the condition
     * variable and its optional subindex are checked, and a missing one throws an i18n message.
     */
    private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildConditionalMenu(DeviceEntity entity, ProcessDataT processDataT) {
        if (Objects.isNull(processDataT.getCondition()))
            return new MenuContainer<>();
        ConditionT condition = processDataT.getCondition();
        Optional<VariableEntity> variableOp = entity.findVariableEntity(condition.getVariableId());
        if (variableOp.isEmpty())
            throw new IllegalStateException(String.format("i18n|iodd101.cond.unknown|%s", condition.getVariableId()));
        if (Objects.nonNull(condition.getSubindex()) && variableOp.get().getSubitem(condition.getSubindex()).isEmpty())
            throw new IllegalStateException(String.format("i18n|iodd101.cond.subindex|%d|%s", condition.getSubindex(), condition.getVariableId()));
        VariableEntity var = Objects.nonNull(condition.getSubindex()) ? variableOp.get().getSubitem(condition.getSubindex()).get() : variableOp.get();
        final ValueConverter converter = var.getValueSlot().getConverter();
        // The condition value is taken as a number, turned into bytes by the variable's converter
        // and then back into text. The stored condition therefore matches the form the converter
        // shows for a live value.
        String source = Exceptions.uncheck(() -> converter.toString(converter.toBytes(Short.toString(condition.getValue()))));
        return new MenuContainer<>(new DeviceEntity.Condition(var, source));
    }

    /**
     * This variant does no validation. An unknown variable id or subindex fails with
     * NoSuchElementException from get instead of an i18n message.
     */
    private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildConditionalMenu(DeviceEntity entity, ConditionT condition) {
        if (Objects.isNull(condition))
            return new MenuContainer<>();
        VariableEntity conditionVar = entity.findVariableEntity(condition.getVariableId()).get();
        if (Objects.nonNull(condition.getSubindex()))
            conditionVar = conditionVar.getSubitem(condition.getSubindex()).get();
        final ValueConverter converter = conditionVar.getValueSlot().getConverter();
        String source = Exceptions.uncheck(() -> converter.toString(converter.toBytes(Short.toString(condition.getValue()))));
        return new MenuContainer<>(new DeviceEntity.Condition(conditionVar, source));
    }

    /**
     * Any runtime failure while building the node is rethrown with the process data id in an i18n
     * message, and the original error is kept as its cause.
     */
    private MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenuNode(ProcessDataEntity processDataEntity) {
        try {
            return processDataEntity.hasSubitems() ? buildMenuContainer(processDataEntity) : buildMenuLeaf(processDataEntity);
        } catch (RuntimeException e) {
            throw new RuntimeException(String.format("i18n|iodd101.processdata.info|%s", processDataEntity.getId()), e);
        }
    }

    /**
     * Any runtime failure is rethrown with the variable id in an i18n message, and the original
     * error is kept as its cause. A variable with subitems becomes a container, otherwise a leaf.
     */
    private MenuNode<Pair<VariableEntity, String>, VariableEntityReference> buildMenuNode(DeviceEntity entity, VariableEntity variableEntity, UIDataItemRefT dataItemRef) {
        try {
            return variableEntity.hasSubitems() ? buildMenuContainer(entity, variableEntity, dataItemRef) : buildMenuLeaf(entity, variableEntity, dataItemRef);
        } catch (RuntimeException e) {
            throw new RuntimeException(String.format("i18n|iodd101.variable.info|%s", variableEntity.getId()), e);
        }
    }

    private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenuContainer(ProcessDataEntity processDataEntity) {
        MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> container = new MenuContainer<>();
        // Iterating the entity yields its subitems, and each one becomes a leaf. Nesting stops at
        // one level because leaves are built without checking for further subitems.
        var children = StreamSupport.stream(processDataEntity.spliterator(), false).map(this::buildMenuLeaf).iterator();
        processDataEntity.getName().ifPresent(container::setTitle);
        return container.addChildren(children);
    }

    private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildMenuContainer(DeviceEntity entity, VariableEntity variableEntity, UIDataItemRefT dataItemRef) {
        MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> container = new MenuContainer<>();
        // Every subitem shares the parent's data item reference, so button value, gradient,
        // offset, format and unit settings apply to each leaf alike.
        var children = StreamSupport.stream(variableEntity.spliterator(), false).map(x -> buildMenuLeaf(entity, x, dataItemRef)).iterator();
        variableEntity.getName().ifPresent(container::setTitle);
        return container.addChildren(children);
    }

    private MenuLeaf<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenuLeaf(ProcessDataEntity processDataEntity) {
        // The reference uses the entity's own converter unchanged; process data leaves get no unit
        // or display format.
        ProcessDataEntityReference ref = new ProcessDataEntityReference.Builder(processDataEntity, processDataEntity.getConverter()).build();
        MenuLeaf<Pair<VariableEntity, String>, ProcessDataEntityReference> output = new MenuLeaf<>(ref);
        processDataEntity.getName().ifPresent(output::setTitle);
        return output;
    }

    private MenuLeaf<Pair<VariableEntity, String>, VariableEntityReference> buildMenuLeaf(DeviceEntity entity, VariableEntity variableEntity, UIDataItemRefT dataItemRef) {
        // A data item with a button value becomes a button reference. All others get a display
        // reference, which may carry special formatting.
        VariableEntityReference ref = Objects.nonNull(dataItemRef.getButtonValue()) ? buildButtonVariableEntityReference(variableEntity, dataItemRef) : buildDisplayVariableEntityReference(entity, variableEntity, dataItemRef);
        MenuLeaf<Pair<VariableEntity, String>, VariableEntityReference> output = new MenuLeaf<>(ref);
        variableEntity.getName().ifPresent(output::setTitle);
        return output;
    }

    private VariableEntityReference buildButtonVariableEntityReference(VariableEntity variableEntity, UIDataItemRefT dataItemRef) {
        // The button value is sent through the variable's converter, text to bytes and back to
        // text. Any conversion failure is rethrown unchecked and reaches the wrapper in
        // buildMenuNode.
        return new ButtonVariableEntityReference.Builder(variableEntity, Exceptions.uncheck(() -> variableEntity.getConverter().toString(variableEntity.getConverter().toBytes(dataItemRef.getButtonValue())))).build();
    }

    /**
     * Certain ISDU index and subindex pairs get fixed formatters. Arrow cases never fall through,
     * so index 0 with another subindex, or index 2 with a subindex other than 12, leaves the
     * switch and takes the generic path below.
     */
    private VariableEntityReference buildDisplayVariableEntityReference(DeviceEntity entity, VariableEntity variableEntity, UIDataItemRefT dataItemRef) {
        switch (variableEntity.getIsduIndex()) {
            case 0 -> {
                switch (variableEntity.getIsduSubindex()) {
                    // Subindices 2 and 3 show cycle times through CycleTimeNumericConverter with
                    // three decimals and unit code 0x0420, whatever the data item itself
                    // specifies.
                    case 2, 3 -> {
                        return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                                variableEntity.getConverter().with(new CycleTimeNumericConverter(), NumericFormatter.getDecimalFormatter(3)))
                                .physicalUnits(buildPhysicalUnits(0x0420)).build();
                    }
                    case 4 -> {
                        // The frame capability formatter receives the byte counts of all IN and
                        // OUT process data. This is why the process data entities must be complete
                        // before menus are built.
                        return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                                variableEntity.getConverter().with(new FrameCapabilityFormatter(Datatype.toBytesNumber(entity.getProcessDataLength(ProcessDataEntity.Type.IN)), Datatype.toBytesNumber(entity.getProcessDataLength(ProcessDataEntity.Type.OUT)))))
                                .physicalUnits(buildPhysicalUnits(0x0420)).build();
                    }
                    case 5 -> {
                        return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                                variableEntity.getConverter().with(new RevisionIdFormatter())).build();
                    }
                    case 6 -> {
                        return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                                variableEntity.getConverter().with(new ProcessDataFormatter(ProcessDataFormatter.Type.IN))).build();
                    }
                    case 7 -> {
                        return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                                variableEntity.getConverter().with(new ProcessDataFormatter(ProcessDataFormatter.Type.OUT))).build();
                    }
                }
            }
            case 2 -> {
                if (variableEntity.getIsduSubindex() == 12) {
                    return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                            variableEntity.getConverter().with(new OffsetTimeNumericConverter(), NumericFormatter.getDecimalFormatter(3)))
                            .physicalUnits(buildPhysicalUnits(0x0420)).build();
                }
            }
            // Index 33 gets a reference built from the entity alone. Access restriction, gradient,
            // offset, display format and unit of the data item are ignored.
            case 33 -> {
                return new VariableEntityReference.Builder(variableEntity).build();
            }
        }

        // A menu-level access restriction replaces the variable's own access rights for this
        // reference only; the variable entity keeps its rights.
        VariableEntity.AccessRights accessRights = Objects.nonNull(dataItemRef.getAccessRightRestriction()) ? ACCESS_RIGHTS_CONV.get(dataItemRef.getAccessRightRestriction()) : variableEntity.getAccessRights();
        // Numeric variables get a linear conversion and a display formatter. Identity is used when
        // no gradient or offset is given, and null when the display format yields none.
        // Non-numeric variables keep their converter untouched.
        ValueConverter converter = variableEntity.hasNumericDatatype() ? variableEntity.getConverter().with(getNumericConverter(dataItemRef).orElse(NumericConverter.identity()), getNumericFormatter(dataItemRef).orElse(null)) : variableEntity.getConverter();
        VariableEntityReference.Builder builder = new VariableEntityReference.Builder(variableEntity, accessRights, converter);
        // The unit code is resolved against the standard unit definitions. An unknown code still
        // yields a PhysicalUnits, with a warning.
        if (Objects.nonNull(dataItemRef.getUnitCode()))
            builder.physicalUnits(buildPhysicalUnits(dataItemRef.getUnitCode().intValue()));
        return builder.build();
    }

    private ProcessDataEntity buildProcessDataEntity(ProcessDataItemT processDataT, ProcessDataEntity.Type type, Collection<DatatypeT> datatypes) {
        // An inline datatype takes precedence over a datatype reference, and the top-level
        // converter covers the whole item.
        DatatypeT datatype = getDatatype(processDataT.getDatatype(), datatypes, processDataT.getDatatypeRef());
        ProcessDataEntity.Builder output = new ProcessDataEntity.Builder(processDataT.getId(), type, getValueConverter(datatype, datatypes));
        if (datatype instanceof ArrayT arrayT) {
            ValueConverter innerConverter = getValueConverter(arrayT.getSimpleDatatype(), datatypes, arrayT.getDatatypeRef());
            // Array elements are numbered from 1, and element i sits at bit offset (count − i) ×
            // element bits. With 4 elements of 8 bits, element 1 starts at bit 24 and element 4 at
            // bit 0.
            for (int i = 1; i <= arrayT.getCount(); i++) {
                String id = String.format("%s/%d", processDataT.getId(), i);
                int bitOffset = ((int)arrayT.getCount() - i) * innerConverter.getBitLength();
                ProcessDataEntity.Builder innerBuilder = new ProcessDataEntity.Builder(id, type, i, bitOffset, innerConverter).name(String.format("%s - [%d]", getTextDefinition(processDataT.getName()), i));
                output.subitem(innerBuilder);
            }
        }
        // Record items keep their declared subindex and bit offset; the ids take the form
        // "<id>/<subindex>".
        if (datatype instanceof RecordT recordT) {
            for (RecordItemT item : recordT.getRecordItem()) {
                String id = String.format("%s/%d", processDataT.getId(), item.getSubindex());
                ValueConverter innerConverter = getValueConverter(item.getSimpleDatatype(), datatypes, item.getDatatypeRef());
                ProcessDataEntity.Builder innerBuilder = new ProcessDataEntity.Builder(id, type, item.getSubindex(), item.getBitOffset(), innerConverter).name(String.format("%s - [%s]", getTextDefinition(processDataT.getName()), getTextDefinition(item.getName())));
                output.subitem(innerBuilder);
            }
        }
        output.name(getTextDefinition(processDataT.getName()));

        return output.build();
    }

    private Collection<VariableEntity> buildVariableEntities(StdVariableRefT stdVariableRefT, Collection<IODDStandardVariableT> stdVariables, Collection<ProcessDataT> processData, Collection<DatatypeT> datatypes) {
        // The referenced standard variable must exist in the standard definitions, otherwise
        // "iodd101.std.unknown" is thrown.
        Optional<IODDStandardVariableT> stdVariableOp = stdVariables.stream().filter(v -> Objects.equals(v.getId(), stdVariableRefT.getId())).findFirst();
        if (stdVariableOp.isEmpty())
            throw new IllegalStateException(String.format("i18n|iodd101.std.unknown|%s", stdVariableRefT.getId()));
        // The copy is mutated below for each process data item. Working on a copy keeps the shared
        // standard definitions intact for later references and later devices.
        final IODDStandardVariableT stdVariable = takeCopy(stdVariableOp.get());
        Collection<VariableEntity> output = new ArrayList<>();
        switch (stdVariable.getId()) {
            // One copy is reused across the process data items. Id and datatype are overwritten
            // before each build, which is sound only because buildVariableEntity reads them during
            // the call and keeps none of them.
            case "V_ProcessDataIn" -> {
                processData.stream().filter(p -> Objects.nonNull(p.getProcessDataIn()))
                        .forEach(p -> {
                            stdVariable.setId(p.getProcessDataIn().getId());
                            stdVariable.setDatatype(p.getProcessDataIn().getDatatype());
                            stdVariable.setDatatypeRef(p.getProcessDataIn().getDatatypeRef());
                            // Every generated entity uses the standard variable's index and the
                            // same default value and reference restrictions. Only id and datatype
                            // differ between process data items.
                            output.add(buildVariableEntity(stdVariable.getIndex(), stdVariable, datatypes, stdVariableRefT.getDefaultValue(), stdVariableRefT));
                        });
            }
            case "V_ProcessDataOut" -> {
                processData.stream().filter(p -> Objects.nonNull(p.getProcessDataOut()))
                        .forEach(p -> {
                            stdVariable.setId(p.getProcessDataOut().getId());
                            stdVariable.setDatatype(p.getProcessDataOut().getDatatype());
                            stdVariable.setDatatypeRef(p.getProcessDataOut().getDatatypeRef());
                            output.add(buildVariableEntity(stdVariable.getIndex(), stdVariable, datatypes, stdVariableRefT.getDefaultValue(), stdVariableRefT));
                        });
            }
            default -> {
                output.add(buildVariableEntity(stdVariable.getIndex(), stdVariable, datatypes, stdVariableRefT.getDefaultValue(), stdVariableRefT));
            }
        }

        return output;
    }

    private VariableEntity buildVariableEntity(int index, AbstractVariableT variableT, Collection<DatatypeT> datatypes) {
        // Device variables have no standard reference, so their own default value is used and
        // neither a length restriction nor a standard value list applies.
        return buildVariableEntity(index, variableT, datatypes, variableT.getDefaultValue(), null);
    }

    private VariableEntity buildVariableEntity(int index, AbstractVariableT variableT, Collection<DatatypeT> datatypes, String defaultValue, StdVariableRefT stdVariableRefT) {
        DatatypeT datatype = getDatatype(variableT.getDatatype(), datatypes, variableT.getDatatypeRef());
        // The fixed length restriction exists only on standard references. It can shorten arrays,
        // strings and octet strings, but never lengthen them.
        Short fixedLengthRestriction = Objects.isNull(stdVariableRefT) ? null : stdVariableRefT.getFixedLengthRestriction();

        // The top-level converter is built with isNumeric false, while subitem converters below
        // use true; within the converter builder this flag only affects booleans.
        VariableEntity.Builder output = new VariableEntity.Builder(variableT.getId(), index, ACCESS_RIGHTS_CONV.get(variableT.getAccessRights()), variableT.isDynamic(), false, false, getValueConverter(datatype, false, datatypes, stdVariableRefT, fixedLengthRestriction));
        if (datatype instanceof ArrayT arrayT) {
            ValueConverter innerConverter = getValueConverter(arrayT.getSimpleDatatype(), datatypes, arrayT.getDatatypeRef());
            // The restriction can shorten the array. Bit offsets are then computed from the
            // shortened count, so with 10 elements restricted to 4, element 1 sits at 3 × element
            // bits.
            int count = getFixedLength((int)arrayT.getCount(), datatype, fixedLengthRestriction);
            for (int i = 1; i <= count; i++) {
                String id = String.format("%s/%d", variableT.getId(), i);
                int bitOffset = (count - i) * innerConverter.getBitLength();
                VariableEntity.Builder innerBuilder = new VariableEntity.Builder(id, index, i, bitOffset, ACCESS_RIGHTS_CONV.get(variableT.getAccessRights()), variableT.isDynamic(), false, false, innerConverter).name(String.format("%s - [%d]", getTextDefinition(variableT.getName()), i));
                output.subitem(innerBuilder);
            }
        }
        if (datatype instanceof RecordT recordT) {
            for (RecordItemT item : recordT.getRecordItem()) {
                // A record item's own access restriction replaces the variable's access rights for
                // that subitem only.
                VariableEntity.AccessRights accessRights = ACCESS_RIGHTS_CONV.get(Objects.nonNull(item.getAccessRightRestriction()) ? item.getAccessRightRestriction() : variableT.getAccessRights());
                // A standard record item reference with the same subindex, when present, supplies
                // the value list for that item in place of the datatype's own.
                Optional<? extends StdDataItemRefT> stdDataItemRefOp = Objects.isNull(stdVariableRefT) ? Optional.empty() : stdVariableRefT.getStdRecordItemRef().stream().filter(x -> x.getSubindex() == item.getSubindex()).findFirst();
                ValueConverter innerConverter = getValueConverter(getDatatype(item.getSimpleDatatype(), datatypes, item.getDatatypeRef()), true, datatypes, stdDataItemRefOp.orElse(null), null);
                // At index 0, reserved items are skipped and get no subitem. Their converter is
                // still built just before, so a broken datatype on a reserved item fails too.
                if (index == 0 && Objects.equals(item.getName().getTextId(), "STD_TI_Reserved"))
                    continue;
                String id = String.format("%s/%d", variableT.getId(), item.getSubindex());
                VariableEntity.Builder innerBuilder = new VariableEntity.Builder(id, index, item.getSubindex(), item.getBitOffset(), accessRights, variableT.isDynamic(), false, false, innerConverter);
                innerBuilder.name(String.format("%s - %s", getTextDefinition(variableT.getName()), getTextDefinition(item.getName())));
                output.subitem(innerBuilder);
            }
        }
        output.name(getTextDefinition(variableT.getName()));
        if (Objects.nonNull(variableT.getDescription()))
            output.description(getTextDefinition(variableT.getDescription()));
        VariableEntity entity = output.build();

        // Default values from record item info are applied after build and only to subitems that
        // exist. Reserved items skipped above are passed over.
        if (datatype instanceof RecordT recordT) {
            for (RecordItemT item : recordT.getRecordItem()) {
                if (entity.getSubitem(item.getSubindex()).isEmpty())
                    continue;
                Optional<RecordItemInfoT> recordItemInfoOp = variableT.getRecordItemInfo().stream().filter(x -> item.getSubindex() == x.getSubindex()).findFirst();
                if (recordItemInfoOp.isPresent() && Objects.nonNull(recordItemInfoOp.get().getDefaultValue()))
                    entity.getSubitem(item.getSubindex()).get().setDefaultValue(recordItemInfoOp.get().getDefaultValue());
            }
        }
        // A default value for the whole variable is set on every subitem after the per-item
        // defaults, so it replaces them. A variable without subitems gets it directly.
        if (Objects.nonNull(defaultValue) && entity.hasSubitems())
            entity.forEach(s -> s.setDefaultValue(defaultValue));
        else if (Objects.nonNull(defaultValue))
            entity.setDefaultValue(defaultValue);
        return entity;
    }

    private VariantEntity buildVariantEntity(DeviceVariantT deviceVariantT) {
        // Product id, name text and description text are required. Symbol and icon are optional
        // file names turned into paths.
        VariantEntity.Builder builder = new VariantEntity.Builder(deviceVariantT.getProductId()).name(getTextDefinition(deviceVariantT.getProductName())).description(getTextDefinition(deviceVariantT.getProductText()));
        if (Objects.nonNull(deviceVariantT.getDeviceSymbol()))
            builder.symbolPath(Paths.get(deviceVariantT.getDeviceSymbol()));
        if (Objects.nonNull(deviceVariantT.getDeviceIcon()))
            builder.logoPath(Paths.get(deviceVariantT.getDeviceIcon()));
        return builder.build();
    }

    private PhysicalUnits buildPhysicalUnits(int code) {
        // The unit is found by code in the standard unit definitions, and the first match wins.
        Optional<UnitCollectionT.Unit> unitOp = getStandardUnitDefinitions().getUnitCollection().getUnit().stream().filter(u -> u.getCode().intValue() == code).findFirst();
        if (unitOp.isEmpty()) {
            addWarning(String.format("i18n|iodd101.unit|%d", code));
            // An unknown code produces a warning and a unit whose abbreviation is the
            // "iodd101.undefined" resource, or the literal "undefined" when that resource is
            // absent.
            return new PhysicalUnits.Builder(code, getResourcesString("iodd101.undefined").orElse("undefined")).build();
        }
        PhysicalUnits.Builder builder = new PhysicalUnits.Builder(code, unitOp.get().getAbbr());
        // An anonymous TextRefT carrying only the unit's text id lets the usual text lookup
        // resolve the unit description.
        builder.description(getTextDefinition(new TextRefT(){{setTextId(unitOp.get().getTextId());}}));
        return builder.build();
    }

    private ValueConverter getValueConverter(DatatypeT datatype, Collection<DatatypeT> datatypes) {
        // Top-level form: the datatype is taken as given, with isNumeric false and no standard
        // reference or length restriction.
        return getValueConverter(datatype, false, datatypes, null, null);
    }

    private ValueConverter getValueConverter(DatatypeT datatype, Collection<DatatypeT> datatypes, DatatypeRefT datatypeRefT) {
        // Element form: the datatype is resolved inline or by reference and built with isNumeric
        // true, as used for array elements and record items.
        return getValueConverter(getDatatype(datatype, datatypes, datatypeRefT), true, datatypes, null, null);
    }

    private ValueConverter getValueConverter(DatatypeT datatype, boolean isNumeric, Collection<DatatypeT> datatypes, StdDataItemRefT stdDataItemRef, Short fixedLengthRestriction) {
        // isNumeric is used only by this boolean branch. A boolean without declared single values
        // gets both FALSE and TRUE with empty names, so either state can be shown.
        if (datatype instanceof BooleanT booleanT) {
            NumericDatatype output = new BooleanDatatype(isNumeric);
            for (BooleanValueT singleValue : booleanT.getSingleValue())
                output.addValuesMask(singleValue.isValue() ? BooleanDatatype.TRUE : BooleanDatatype.FALSE, Objects.isNull(singleValue.getName()) ? "" : getTextDefinition(singleValue.getName()));
            if (booleanT.getSingleValue().isEmpty()) {
                output.addValuesMask(BooleanDatatype.FALSE, "");
                output.addValuesMask(BooleanDatatype.TRUE, "");
            }
            return ValueConverter.from(output);
        }
        if (datatype instanceof UIntegerT uIntegerT) {
            NumericDatatype output = new UIntegerDatatype(uIntegerT.getBitLength());
            // Values come from the standard data item reference when it lists any, otherwise from
            // the datatype. An empty list on the reference falls back to the datatype's values.
            for (Object singleOrValueRange : Objects.nonNull(stdDataItemRef) && !stdDataItemRef.getStdSingleValueRefOrStdValueRangeRefOrSingleValue().isEmpty() ? stdDataItemRef.getStdSingleValueRefOrStdValueRangeRefOrSingleValue() : uIntegerT.getSingleValueOrValueRange()) {
                if (singleOrValueRange instanceof StdSingleValueRefT stdSingleValueRef) {
                    // A standard single value reference is resolved by comparing its text with
                    // each UIntegerValueT value turned into a string, so "5" matches a value of 5.
                    // When nothing matches, "iodd101.std.value" is thrown.
                    Optional<?> abstractSingleValueOp = uIntegerT.getSingleValueOrValueRange().stream().filter(s -> s instanceof UIntegerValueT candidate && Objects.equals(stdSingleValueRef.getValue(), candidate.getValue().toString())).findFirst();
                    if (abstractSingleValueOp.isEmpty())
                        throw new IllegalStateException(String.format("i18n|iodd101.std.value|%s", stdSingleValueRef.getValue()));
                    singleOrValueRange = abstractSingleValueOp.get();
                }

                // Single values add one mask, and value ranges add a lower and upper bound, each
                // with its name text or an empty name when unnamed.
                if (singleOrValueRange instanceof StdDataItemRefT.SingleValue singleValue)
                    output.addValuesMask(new BigDecimal(singleValue.getValue()), Objects.isNull(singleValue.getName()) ? "" : getTextDefinition(singleValue.getName()));
                else if (singleOrValueRange instanceof UIntegerValueT uIntegerValue)
                    output.addValuesMask(new BigDecimal(uIntegerValue.getValue()), Objects.isNull(uIntegerValue.getName()) ? "" : getTextDefinition(uIntegerValue.getName()));
                else if (singleOrValueRange instanceof StdDataItemRefT.ValueRange valueRange)
                    output.addValuesMask(new BigDecimal(valueRange.getLowerValue()), new BigDecimal(valueRange.getUpperValue()), Objects.isNull(valueRange.getName()) ? "" : getTextDefinition(valueRange.getName()));
                else if (singleOrValueRange instanceof UIntegerValueRangeT uIntegerValueRange)
                    output.addValuesMask(new BigDecimal(uIntegerValueRange.getLowerValue()), new BigDecimal(uIntegerValueRange.getUpperValue()), Objects.isNull(uIntegerValueRange.getName()) ? "" : getTextDefinition(uIntegerValueRange.getName()));
            }
            return ValueConverter.from(output);
        }
        if (datatype instanceof IntegerT integerT) {
            NumericDatatype output = new IntegerDatatype(integerT.getBitLength());
            // Integer masks come only from the datatype's own values and ranges; standard
            // references play no part here.
            for (AbstractValueT singleOrValueRange : integerT.getSingleValueOrValueRange()) {
                if (singleOrValueRange instanceof IntegerValueT integerValue)
                    output.addValuesMask(BigDecimal.valueOf(integerValue.getValue()), Objects.isNull(singleOrValueRange.getName()) ? "" : getTextDefinition(singleOrValueRange.getName()));
                else if (singleOrValueRange instanceof IntegerValueRangeT integerValueRange)
                    output.addValuesMask(BigDecimal.valueOf(integerValueRange.getLowerValue()), BigDecimal.valueOf(integerValueRange.getUpperValue()), Objects.isNull(singleOrValueRange.getName()) ? "" : getTextDefinition(singleOrValueRange.getName()));
            }
            return ValueConverter.from(output);
        }
        if (datatype instanceof Float32T float32T) {
            NumericDatatype output = new FloatDatatype();
            for (AbstractValueT singleOrValueRange : float32T.getSingleValueOrValueRange()) {
                if (singleOrValueRange instanceof Float32ValueT float32Value)
                    output.addValuesMask(FloatDatatype.valueOf(float32Value.getValue()), Objects.isNull(singleOrValueRange.getName()) ? "" : getTextDefinition(singleOrValueRange.getName()));
                else if (singleOrValueRange instanceof Float32ValueRangeT float32ValueRange)
                    output.addValuesMask(FloatDatatype.valueOf(float32ValueRange.getLowerValue()), FloatDatatype.valueOf(float32ValueRange.getUpperValue()), Objects.isNull(singleOrValueRange.getName()) ? "" : getTextDefinition(singleOrValueRange.getName()));
            }
            // A float without declared values gets NaN, both infinities and the full range from
            // MIN_VALUE to MAX_VALUE, all unnamed.
            if (float32T.getSingleValueOrValueRange().isEmpty()) {
                output.addValuesMask(FloatDatatype.NAN, "");
                output.addValuesMask(FloatDatatype.NEGATIVE_INF, "");
                output.addValuesMask(FloatDatatype.POSITIVE_INF, "");
                output.addValuesMask(FloatDatatype.MIN_VALUE, FloatDatatype.MAX_VALUE, "");
            }
            return ValueConverter.from(output);
        }
        if (datatype instanceof StringT stringT) {
            // The string length is the declared fixed length, possibly shortened by the standard
            // restriction; the encoding is mapped through ENCODING_CONV.
            return ValueConverter.from(new StringDatatype(getFixedLength(stringT.getFixedLength(), datatype, fixedLengthRestriction), ENCODING_CONV.get(stringT.getEncoding())));
        }
        if (datatype instanceof OctetStringT octetStringT) {
            // An octet string becomes a plain octet converter of the possibly shortened fixed
            // length.
            return ValueConverter.getDefaultOctetsConverter(getFixedLength(octetStringT.getFixedLength(), datatype, fixedLengthRestriction));
        }
        if (datatype instanceof TimeT) {
            return ValueConverter.getDefaultTimeConverter();
        }
        if (datatype instanceof TimeSpanT) {
            return ValueConverter.getDefaultTimeSpanConverter();
        }
        if (datatype instanceof ArrayT arrayT) {
            // The element datatype must resolve to a simple datatype, or the cast throws
            // ClassCastException. Its converter only supplies the element bit length.
            DatatypeT innerDatatype = getDatatype(arrayT.getSimpleDatatype(), datatypes, arrayT.getDatatypeRef());
            ValueConverter innerConverter = getValueConverter((SimpleDatatypeT)innerDatatype, true, datatypes, null, null);
            // The array is handled as raw octets. Its size is the possibly shortened count times
            // the element bits, given to Datatype.toBytesNumber; for example, 3 elements of 16
            // bits pass 48 bits.
            return ValueConverter.getDefaultOctetsConverter(Datatype.toBytesNumber(getFixedLength((int)arrayT.getCount(), datatype, fixedLengthRestriction) * innerConverter.getBitLength()));
        }
        if (datatype instanceof RecordT recordT) {
            // A record is handled as raw octets sized from its total bit length; record items get
            // their own converters elsewhere.
            return ValueConverter.getDefaultOctetsConverter(Datatype.toBytesNumber(recordT.getBitLength()));
        }
        // Any other datatype kind is rejected, with its id in the message.
        throw new IllegalStateException(String.format("i18n|iodd101.datatype.instance|%s", datatype.getId()));
    }

    // internal

    private int getFixedLength(int length, DatatypeT datatype, Short shortLength) {
        // Without a restriction the declared length stands. A larger restriction is warned about
        // and ignored, so length 32 with 40 stays 32, while length 32 with 16 gives 16.
        if (Objects.isNull(shortLength))
            return length;
        if (shortLength > length) {
            addWarning(String.format("i18n|iodd101.std.length|%d|%d|%s", length, shortLength, datatype.getId()));
            return length;
        }
        return shortLength;
    }

    /**
     * A fresh object with the same field values is built. The record item info list is new, but
     * its elements are the same objects as in the source.
     */
    private IODDStandardVariableT takeCopy(IODDStandardVariableT stdVar) {
        IODDStandardVariableT output = new IODDStandardVariableT();
        output.setId(stdVar.getId());
        output.setDatatype(stdVar.getDatatype());
        output.setDatatypeRef(stdVar.getDatatypeRef());
        output.getRecordItemInfo().addAll(stdVar.getRecordItemInfo());
        output.setName(stdVar.getName());
        output.setDescription(stdVar.getDescription());
        output.setAccessRights(stdVar.getAccessRights());
        output.setDynamic(stdVar.isDynamic());
        output.setIndex(stdVar.getIndex());
        output.setMandatory(stdVar.isMandatory());
        return output;
    }

    private DatatypeT getDatatype(DatatypeT datatype, Collection<DatatypeT> datatypes, DatatypeRefT datatypeRefT) {
        // An inline datatype wins over a reference. Otherwise the id is searched in the device
        // datatypes, and an unknown id throws "iodd101.datatype.unknown".
        if (Objects.nonNull(datatype))
            return datatype;
        Optional<DatatypeT> datatypeOp = datatypes.stream().filter(d -> d.getId().equals(datatypeRefT.getDatatypeId())).findFirst();
        if (datatypeOp.isEmpty())
            throw new IllegalStateException(String.format("i18n|iodd101.datatype.unknown|%s", datatypeRefT.getDatatypeId()));
        return datatypeOp.get();
    }

    private Optional<NumericConverter> getNumericConverter(UIDataItemRefT dataItemRefT) {
        return getNumericConverter(dataItemRefT.getGradient(), dataItemRefT.getOffset(), dataItemRefT.getDisplayFormat());
    }

    private Optional<NumericConverter> getNumericConverter(BigDecimal gradient, BigDecimal offset, String displayFormat) {
        // Without gradient and offset no conversion is made. When only one is given, the other
        // defaults, so gradient 0.1 alone becomes linear(0.1, 0).
        if (Objects.isNull(gradient) && Objects.isNull(offset))
            return Optional.empty();
        // Gradient or offset with a display format not starting with "Dec" produces a warning, but
        // the conversion is still applied. "Hex" warns here; "Dec.2" passes here but is then
        // reported as unknown by getNumericFormatter.
        if (Objects.nonNull(displayFormat) && !displayFormat.startsWith("Dec"))
            addWarning(String.format("i18n|iodd101.display.decimal|%s", displayFormat));
        return Optional.of(NumericConverter.linear(Objects.isNull(gradient) ? BigDecimal.ONE : gradient, Objects.isNull(offset) ? BigDecimal.ZERO : offset));
    }

    private Optional<NumericFormatter> getNumericFormatter(UIDataItemRefT dataItemRefT) {
        return getNumericFormatter(dataItemRefT.getDisplayFormat());
    }

    private Optional<NumericFormatter> getNumericFormatter(String displayFormat) {
        // Null and the formats Button, Event, MinCycleTime and MasterCycleTime yield no formatter,
        // so the converter's default display is kept.
        if (Objects.isNull(displayFormat) || displayFormat.equals("Button") || displayFormat.equals("Event") || displayFormat.equals("MinCycleTime") || displayFormat.equals("MasterCycleTime"))
            return Optional.empty();
        if (displayFormat.equals("Bin"))
            return Optional.of(NumericFormatter.getBinaryFormatter());
        if (displayFormat.equals("Hex"))
            return Optional.of(NumericFormatter.getHexadecimalFormatter());
        if (displayFormat.equals("Dec"))
            return Optional.of(NumericFormatter.getDecimalFormatter());
        // Any other format yields a warning and no formatter; only the exact strings Bin, Hex and
        // Dec are recognised.
        addWarning(String.format("i18n|iodd101.display.unknown|%s", displayFormat));
        return Optional.empty();
    }

    private boolean isEquals(ConditionT c0, ConditionT c1) {
        // Two null conditions count as equal, so an item with no condition matches when no
        // enclosing condition applies. Otherwise both must be present and agree on variable id,
        // subindex and value.
        if (Objects.isNull(c0) && Objects.isNull(c1))
            return true;
        return Objects.nonNull(c0) && Objects.nonNull(c1) && c0.getVariableId().equals(c1.getVariableId()) && Objects.equals(c0.getSubindex(), c1.getSubindex()) && c0.getValue() == c1.getValue();
    }

}
