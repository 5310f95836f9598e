/*
 * Turns a parsed device description tree (IODevice) into a DeviceEntity that holds identity,
 * vendor, process data, variables, variants, ISDU error texts, events and per-role menus. apply
 * runs the steps in a fixed order: process data entities first, then standard, direct-parameter
 * and device variables, then fallback values for direct parameter page 1, and menus last, because
 * menu and condition building look entities up by id on the DeviceEntity being filled. Each
 * datatype, given inline or as a reference into the device's datatype collection, becomes a
 * ValueConverter. Subclasses supply the root path for images, the standard definitions, text and
 * resource lookup, and a warning sink. Tolerable problems go to addWarning; the rest throw
 * IllegalStateException with an "i18n|key|args" message.
 */
package de.dordarix.appl.format.iodd101;

import com.zalradex.schema.iodd101.AbstractValueT;
import com.zalradex.schema.iodd101.AbstractVariableT;
import com.zalradex.schema.iodd101.AccessRightsT;
import com.zalradex.schema.iodd101.ArrayT;
import com.zalradex.schema.iodd101.BooleanT;
import com.zalradex.schema.iodd101.BooleanValueT;
import com.zalradex.schema.iodd101.CharacterEncodingT;
import com.zalradex.schema.iodd101.ComplexDatatypeT;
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
 * Abstract mapping function whose abstract accessors give it its whole context; a subclass
 * instance is expected to be applied to one IODevice, and every private builder reads from the
 * same accessors.
 */
abstract class Iodd101Mapper implements Function<IODevice, DeviceEntity>
{
  /**
   * Converts schema access rights to entity access rights for variables, record items and menu
   * restrictions; HashMap.get returns null for any key not put here.
   */
  private static final Map<AccessRightsT, VariableEntity.AccessRights> ACCESS_RIGHTS_CONV = new HashMap<>();
  /**
   * Only US_ASCII and UTF_8 are mapped, so any other schema encoding reaches StringDatatype as
   * null.
   */
  private static final Map<CharacterEncodingT, StringDatatype.Encoding> ENCODING_CONV;

  /**
   * Fills both lookup maps once at class load; the code below only reads them.
   */
  static
  {
    ACCESS_RIGHTS_CONV.put(AccessRightsT.RO, VariableEntity.AccessRights.RO);
    ACCESS_RIGHTS_CONV.put(AccessRightsT.WO, VariableEntity.AccessRights.WO);
    ACCESS_RIGHTS_CONV.put(AccessRightsT.RW, VariableEntity.AccessRights.RW);

    ENCODING_CONV = new HashMap<>();
    ENCODING_CONV.put(CharacterEncodingT.US_ASCII, StringDatatype.Encoding.ASCII);
    ENCODING_CONV.put(CharacterEncodingT.UTF_8, StringDatatype.Encoding.UTF8);
  }


  /**
   * Base directory that vendor logo, device symbol and device icon file names are resolved
   * against.
   */
  public abstract Path getRootPath();


  /**
   * Standard definitions whose variable collection is searched by id for each StdVariableRef in
   * apply.
   */
  public abstract IODDStandardDefinitionsT getStandardDefinitions();


  /**
   * Standard unit table that buildPhysicalUnits searches by numeric unit code.
   */
  public abstract IODDStandardUnitDefinitionsT getStandardUnitDefinitions();


  /**
   * Resolves a text reference to display text; used for names, descriptions, value labels and menu
   * titles.
   */
  public abstract String getTextDefinition(TextRefT text);


  /**
   * Resource lookup used for fixed menu titles and for the name and description of each ISDU
   * error.
   */
  public abstract String getResourcesDefinition(String key);


  /**
   * Optional resource lookup; the error-code loop in apply stops at the first key this reports as
   * absent.
   */
  public abstract Optional<String> getResourcesString(String key);


  /**
   * Sink for problems the mapping can continue past; messages use the "i18n|key|args" form.
   */
  public abstract void addWarning(String message);


  /**
   * Builds the device in dependency order: later steps read what earlier ones added, e.g. page 1
   * fallbacks read process data lengths, and menus find process data and variables by id.
   */
  @Override
  public DeviceEntity apply(IODevice ioDevice)
  {
    DeviceIdentityT deviceIdentity = ioDevice.getProfileBody().getDeviceIdentity();
    DeviceFunctionT deviceFunction = ioDevice.getProfileBody().getDeviceFunction();
    // The datatype collection is optional, so an empty list is used when it is missing; any
    // DatatypeRef lookup in getDatatype then throws.
    List<DatatypeT> datatypes = Objects.nonNull(deviceFunction.getDatatypeCollection()) ?
        deviceFunction.getDatatypeCollection().getDatatype() : Collections.emptyList();
    // The process data collection, variable collection and user interface are read without null
    // checks, so the description must contain them.
    List<ProcessDataT> processData = deviceFunction.getProcessDataCollection().getProcessData();
    UserInterfaceT userInterface = deviceFunction.getUserInterface();

    // The cast requires the comm network profile to be this concrete subtype; any other subtype
    // raises ClassCastException here.
    ZalraDexInterfaceT physicalLayer =
        ((ZalraDexCommNetworkProfileT) ioDevice.getCommNetworkProfile()).getTransportLayers().getPhysicalLayer();

    // The release date becomes a LocalDate in the JVM's default time zone, so the day stored
    // depends on that zone.
    DeviceEntity.DocumentInfo documentInfo = new DeviceEntity.DocumentInfo(
        ioDevice.getDocumentInfo().getVersion(),
        ioDevice.getDocumentInfo().getReleaseDate().getTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
        ioDevice.getDocumentInfo().getCopyright());

    VendorEntity vendorEntity = buildVendorEntity(deviceIdentity);

    // SIO support comes from the physical layer; the other two feature flags are false for every
    // device mapped here.
    DeviceEntity.Features deviceFeatures = new DeviceEntity.Features(
        physicalLayer.isSioSupported(),
        false,
        false);

    // The device id is narrowed to int and the version is the fixed V10 constant; the device name
    // is taken from the first device variant only, so at least one variant must be present or
    // getFirst throws.
    DeviceEntity deviceEntity = new DeviceEntity.Builder(
        (int) deviceIdentity.getDeviceId(), Version.V10, documentInfo, vendorEntity, deviceFeatures)
            .family(getTextDefinition(deviceIdentity.getDeviceFamily()))
            .name(getTextDefinition(deviceIdentity.getDeviceVariantCollection().getDeviceVariant().getFirst().getProductName()))
            .baudrate(Baudrate.valueOf(physicalLayer.getBaudrate()))
            .minCycleTime(physicalLayer.getMinCycleTime())
            .build();

    // A ProcessDataT may carry an IN side, an OUT side or both; each present side becomes its own
    // ProcessDataEntity, added before any variable or menu is built.
    for (ProcessDataT processDataItem : processData)
    {
      if (Objects.nonNull(processDataItem.getProcessDataIn()))
      {
        deviceEntity.addProcessDataEntity(
            buildProcessDataEntity(processDataItem.getProcessDataIn(), ProcessDataEntity.Type.IN, datatypes));
      }

      if (Objects.nonNull(processDataItem.getProcessDataOut()))
      {
        deviceEntity.addProcessDataEntity(
            buildProcessDataEntity(processDataItem.getProcessDataOut(), ProcessDataEntity.Type.OUT, datatypes));
      }
    }

    // Each standard variable reference is resolved against the standard definitions;
    // V_ProcessDataIn and V_ProcessDataOut expand into one variable per process data item that has
    // that side.
    for (StdVariableRefT stdVariableRef : deviceFunction.getVariableCollection().getStdVariableRef())
    {
      buildVariableEntities(stdVariableRef, getStandardDefinitions().getVariableCollection().getVariable(),
          processData, datatypes).forEach(deviceEntity::addVariableEntity);
    }

    // The direct parameter reference is optional and is built with index 1, not an index read from
    // the reference; it is added before the page 1 fallbacks below look for it.
    if (Objects.nonNull(deviceFunction.getVariableCollection().getStdDirectParameterRef()))
    {
      deviceEntity.addVariableEntity(
          buildVariableEntity(1, deviceFunction.getVariableCollection().getStdDirectParameterRef(), datatypes));
    }

    // Fill direct parameter page 1 values that have no value of their own from the device description
    Optional<VariableEntity> directParameterPage1Entity =
        deviceEntity.getAnyVariableEntity(IsduIndex.DIRECT_PAGE_1.getValue());
    // Runs only when a variable exists at the page 1 index; subitems 3, 6 and 7 are filled through
    // Optional filters, while 8 and 10 are read with get(), so those subitems must exist.
    if (directParameterPage1Entity.isPresent())
    {
      // Subitem 3 gets the physical layer's minimum cycle time, encoded by
      // CycleTimeNumericConverter.fromUSeconds, only when the description gave it no value.
      directParameterPage1Entity.get().getSubitem(3)
          .filter(ValueSlot.Mixin::isValueNotExist)
          .ifPresent(subitem -> subitem.setIrrelevantBytes(CycleTimeNumericConverter.fromUSeconds(physicalLayer.getMinCycleTime())));

      // Subitems 6 and 7 get the summed IN and OUT process data bit lengths, which is why process
      // data entities are added to the device earlier in apply.
      directParameterPage1Entity.get().getSubitem(6)
          .filter(ValueSlot.Mixin::isValueNotExist)
          .ifPresent(subitem -> subitem.setIrrelevantBytes(
              ProcessDataFormatter.fromBitsLength(
                  deviceEntity.getProcessDataLength(ProcessDataEntity.Type.IN))));

      directParameterPage1Entity.get().getSubitem(7)
          .filter(ValueSlot.Mixin::isValueNotExist)
          .ifPresent(subitem -> subitem.setIrrelevantBytes(
              ProcessDataFormatter.fromBitsLength(
                  deviceEntity.getProcessDataLength(ProcessDataEntity.Type.OUT))));

      // The vendor id is encoded as a 16-bit unsigned value and split over two subitems: element 0
      // goes to subitem 8, element 1 to subitem 9; only subitem 8 is tested for an existing value.
      if (directParameterPage1Entity.get().getSubitem(8).get().isValueNotExist())
      {
        byte[] bytes = Exceptions.uncheck(() -> new UIntegerDatatype(16).reconvert(
            BigDecimal.valueOf(deviceEntity.getVendorEntity().getId())));

        directParameterPage1Entity.get().getSubitem(8).get().setIrrelevantBytes(bytes[0]);
        directParameterPage1Entity.get().getSubitem(9).get().setIrrelevantBytes(bytes[1]);
      }

      if (directParameterPage1Entity.get().getSubitem(10).get().isValueNotExist())
      {
        // The device id is encoded as a 24-bit unsigned value, and elements 1, 2 and 3 of the
        // returned array are written to subitems 10, 11 and 12; only subitem 10 is tested, and 11
        // and 12 are written along with it.
        byte[] bytes = Exceptions.uncheck(() -> new UIntegerDatatype(24).reconvert(
            BigDecimal.valueOf(deviceEntity.getId())));

        directParameterPage1Entity.get().getSubitem(10).get().setIrrelevantBytes(bytes[1]);
        directParameterPage1Entity.get().getSubitem(11).get().setIrrelevantBytes(bytes[2]);
        directParameterPage1Entity.get().getSubitem(12).get().setIrrelevantBytes(bytes[3]);
      }
    }

    // Device-specific variables are added after the standard ones, each at the index given in the
    // description.
    deviceFunction.getVariableCollection().getVariable()
        .forEach(variable -> deviceEntity.addVariableEntity(
            buildVariableEntity(variable.getIndex(), variable, datatypes)));

    // Every device variant becomes a VariantEntity on the device.
    deviceIdentity.getDeviceVariantCollection().getDeviceVariant().stream().map(this::buildVariantEntity)
        .forEach(deviceEntity::addVariantEntity);
    // When the variants are not a single one and no variable exists at the product id index, a
    // warning is recorded; mapping continues.
    if (!deviceEntity.hasSingleVariantEntity() && deviceEntity.getAnyVariableEntity(IsduIndex.PRODUCT_ID.getValue()).isEmpty())
    {
      addWarning("i18n|iodd101.std.variants");
    }

    // Loads ISDU error entries from resources keyed iodd101.error.code.0, .1 and so on, stopping
    // at the first missing index; e.g. with .0 and .1 present and .2 absent, two errors are added.
    // Each code is parsed as a decimal int, so a non-numeric value throws NumberFormatException.
    for (int i = 0; getResourcesString(String.format("iodd101.error.code.%d", i)).isPresent(); i++)
    {
      deviceEntity.addIsduError(
          Integer.parseInt(getResourcesString(String.format("iodd101.error.code.%d", i)).get()),
          getResourcesDefinition(String.format("iodd101.error.name.%d", i)),
          getResourcesDefinition(String.format("iodd101.error.desc.%d", i)));
    }

    // The event collection is optional; an event without a description is added with a null
    // description.
    if (Objects.nonNull(deviceFunction.getEventCollection()))
    {
      deviceFunction.getEventCollection().getEvent().forEach(event -> deviceEntity.addEvent(
          event.getCode(), getTextDefinition(event.getName()),
          Objects.nonNull(event.getDescription()) ? getTextDefinition(event.getDescription()) : null));
    }

    // Built only after every process data entity exists, since the process data menu fetches
    // entities by id with get().
    deviceEntity.setProcessDataMenu(buildProcessDataMenu(deviceEntity, processData));

    // One menu per role, built from that role's menu set against the shared menu collection, in
    // the order observer, maintenance, specialist.
    Stream.of(
        new Pair<>(userInterface.getObserverRoleMenuSet(), DeviceEntity.UserRole.OBSERVER),
        new Pair<>(userInterface.getMaintenanceRoleMenuSet(), DeviceEntity.UserRole.MAINTENANCE),
        new Pair<>(userInterface.getSpecialistRoleMenuSet(), DeviceEntity.UserRole.SPECIALIST))
        .forEach(pair -> deviceEntity.addUserRoleMenu(pair.getValue(),
            buildUserRoleMenu(deviceEntity, pair.getValue(), processData, userInterface.getMenuCollection().getMenu(),
                pair.getKey())));

    return deviceEntity;
  }


  /**
   * Copies vendor id and name directly and resolves the vendor text and URL through
   * getTextDefinition; a logo is set only when one is declared, as a path under the root path.
   */
  private VendorEntity buildVendorEntity(DeviceIdentityT deviceIdentity)
  {
    VendorEntity.Builder vendorEntityBuilder = new VendorEntity.Builder(deviceIdentity.getVendorId())
        .name(deviceIdentity.getVendorName())
        .description(getTextDefinition(deviceIdentity.getVendorText()))
        .url(getTextDefinition(deviceIdentity.getVendorUrl()));
    if (Objects.nonNull(deviceIdentity.getVendorLogo()))
    {
      vendorEntityBuilder.logoPath(getRootPath().resolve(deviceIdentity.getVendorLogo().getName()));
    }

    return vendorEntityBuilder.build();
  }


  /**
   * Top-level process data menu: one child container per ProcessDataT, in collection order, under
   * a title taken from resources.
   */
  private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildProcessDataMenu(
      DeviceEntity deviceEntity, Collection<ProcessDataT> processData)
  {
     MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> container =
         new MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference>().addChildren(processData.stream()
        .map(processDataItem -> buildMenu(deviceEntity, processDataItem)).iterator());

     container.setTitle(getResourcesDefinition("iodd101.menuset.processdata"));

     return container;
  }


  /**
   * Builds up to four submenus for one role; entries that the menu set leaves null are dropped by
   * the filter, so a role with only a parameter menu gets one child.
   */
  private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildUserRoleMenu(
      DeviceEntity deviceEntity, DeviceEntity.UserRole userRole, Collection<ProcessDataT> processData,
      Collection<MenuT> menu, MenuSetT menuSet)
  {
    MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> container =
        new MenuContainer<Pair<VariableEntity, String>, VariableEntityReference>().addChildren(
            Stream.of(
                new Pair<>(menuSet.getIdentificationMenu(), getResourcesDefinition("iodd101.menu.identification")),
                new Pair<>(menuSet.getParameterMenu(), getResourcesDefinition("iodd101.menu.parameter")),
                new Pair<>(menuSet.getObservationMenu(), getResourcesDefinition("iodd101.menu.observation")),
                new Pair<>(menuSet.getDiagnosisMenu(), getResourcesDefinition("iodd101.menu.diagnosis")))
                .filter(pair -> Objects.nonNull(pair.getKey()))
                .map(pair -> buildMenu(deviceEntity, processData, menu, pair.getKey(), pair.getValue()))
                .iterator());

    // The title key is built from the lower-cased role name, e.g. MAINTENANCE reads
    // iodd101.menuset.maintenance.
    container.setTitle(getResourcesDefinition("iodd101.menuset." + userRole.name().toLowerCase()));

    return container;
  }


  /**
   * Starts the recursive build with an empty condition list and no condition of its own.
   */
  private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildMenu(
      DeviceEntity deviceEntity, Collection<ProcessDataT> processData, Collection<MenuT> menu,
      UIMenuRefSimpleT menuRef, String title)
  {
    MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> container =
        buildMenu(deviceEntity, processData, menu, menuRef, new ArrayList<>(), null);
    // Setting the title here replaces any title the recursive build took from the menu's own name,
    // so role submenus always carry the resource title.
    container.setTitle(title);

    return container;
  }


  /**
   * Process data menu for one ProcessDataT: the container carries that item's condition, and its
   * children are the IN node then the OUT node when present.
   */
  private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenu(
      DeviceEntity deviceEntity, ProcessDataT processDataItem)
  {
    MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> container =
        buildConditionalMenu(deviceEntity, processDataItem);

    Optional<String> processDataInVariableId =
        Optional.ofNullable(processDataItem.getProcessDataIn()).map(ObjectT::getId);
    Optional<String> processDataOutVariableId =
        Optional.ofNullable(processDataItem.getProcessDataOut()).map(ObjectT::getId);

    // findProcessDataEntity(...).get() relies on apply having added an entity for every present
    // side with this id.
    processDataInVariableId.ifPresent(id -> container.addChild(
        buildMenuNode(deviceEntity.findProcessDataEntity(id).get())));
    processDataOutVariableId.ifPresent(id -> container.addChild(
        buildMenuNode(deviceEntity.findProcessDataEntity(id).get())));

    container.setTitle(getResourcesDefinition("iodd101.menuset.processdata"));

    return container;
  }


  /**
   * Recursive menu builder: the menu is found by id (first match) or the build fails, and the
   * current condition is pushed onto conds while children are built, so conds always holds the
   * conditions of the submenus enclosing the element being processed.
   */
  private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildMenu(
      DeviceEntity deviceEntity, Collection<ProcessDataT> processData, Collection<MenuT> menu,
      UIMenuRefSimpleT menuRef, Collection<ConditionT> conds, ConditionT cond)
  {
    Optional<MenuT> menuRefItem = menu.stream().filter(menuItem -> menuItem.getId().equals(menuRef.getMenuId()))
        .findFirst();
    if (menuRefItem.isEmpty())
    {
      throw new IllegalStateException(String.format("i18n|iodd101.menu.unknown|%s", menuRef.getMenuId()));
    }

    MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> container =
        buildConditionalMenu(deviceEntity, cond);
    if (Objects.nonNull(cond))
    {
      conds.add(cond);
    }

    // Elements are handled in document order; data item refs and menu refs are tested separately,
    // and any other element type adds nothing.
    for (Object element : menuRefItem.get().getVariableRefOrMenuRefOrRecordItemRef())
    {
      if (element instanceof UIDataItemRefT)
      {
        UIDataItemRefT menuVariableRef = (UIDataItemRefT) element;

        // These two ids name the standard process data variables, which exist as entities only
        // under the process data ids, so they are expanded by buildMenuNodes instead of looked up
        // directly.
        if (menuVariableRef.getVariableId().equals("V_ProcessDataIn") ||
            menuVariableRef.getVariableId().equals("V_ProcessDataOut"))
        {
          buildMenuNodes(deviceEntity, processData, conds, menuVariableRef).forEach(container::addChild);
        }
        else
        {
          container.addChild(buildMenuNode(deviceEntity, menuVariableRef.getVariableId(), menuVariableRef, null));
        }
      }

      if (element instanceof UIMenuRefT)
      {
        UIMenuRefT subMenuRef = (UIMenuRefT) element;
        // A submenu passes its own condition down, which is pushed for its subtree and popped when
        // that subtree is finished.
        container.addChild(buildMenu(
            deviceEntity, processData, menu, subMenuRef, conds, subMenuRef.getCondition()));
      }
    }

    // A menu without a name keeps no title here; the five-argument wrapper may set one afterwards.
    if (Objects.nonNull(menuRefItem.get().getName()))
    {
      container.setTitle(getTextDefinition(menuRefItem.get().getName()));
    }

    // Pops this menu's condition so sibling menus do not see it in conds.
    if (Objects.nonNull(cond))
    {
      conds.remove(cond);
    }
    
    return container;
  }


  /**
   * Chooses which process data items a V_ProcessDataIn/Out menu entry shows: if an enclosing menu
   * is conditioned on the same variable as the process data conditions, only the item with that
   * exact condition is shown; otherwise every item with the requested side is shown, each node
   * carrying its item's condition.
   */
  private List<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>> buildMenuNodes(
      DeviceEntity deviceEntity, Collection<ProcessDataT> processData,
      Collection<ConditionT> conds, UIDataItemRefT menuVariableRef)
  {
    // Selects the IN or OUT side getter; the caller passes only the two process data ids, so every
    // other id is treated as OUT.
    Function<ProcessDataT, ProcessDataItemT> function =
        menuVariableRef.getVariableId().equals("V_ProcessDataIn") ? ProcessDataT::getProcessDataIn :
            ProcessDataT::getProcessDataOut;

    // Finds the first enclosing condition that tests the same variable and subindex as any process
    // data condition, whatever the values.
    Optional<ConditionT> cond = conds.stream().
        filter(c -> processData.stream()
            .map(ProcessDataT::getCondition)
            .filter(Objects::nonNull)
            .anyMatch(procCond -> isSameVariable(procCond, c)))
        .findFirst();

    if (cond.isPresent())
    {
      // A second pass requires an exact match including the value; e.g. an enclosing value of 2
      // against process data conditions with values 0 and 1 finds nothing, records a warning and
      // returns no nodes.
      Optional<ProcessDataItemT> processDataItem = processData.stream()
          .filter(candidate -> isEquals(candidate.getCondition(), cond.get()))
          .findFirst()
          .map(function);

      if (processDataItem.isEmpty())
      {
        addWarning(String.format("i18n|iodd101.std.processdata|%s", menuVariableRef.getVariableId()));
        return List.of();
      }

      // No condition is attached here because the enclosing menu already carries it.
      return List.of(buildMenuNode(deviceEntity, processDataItem.get().getId(), menuVariableRef, null));
    }
    else
    {
      List<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>> menuNodes = new ArrayList<>();
      for (ProcessDataT processDataItem : processData)
      {
        ProcessDataItemT processDataItemValue = function.apply(processDataItem);
        if (Objects.isNull(processDataItemValue))
        {
          continue;
        }

        // Record item refs skip items whose entity lacks the referenced subindex, where
        // buildMenuNode by id would throw.
        if (hasRecordItem(deviceEntity, processDataItemValue.getId(), menuVariableRef))
        {
          menuNodes.add(buildMenuNode(deviceEntity, processDataItemValue.getId(),
              menuVariableRef, buildCondition(deviceEntity, processDataItem.getCondition())));
        }
      }

      return menuNodes;
    }
  }


  /**
   * True for plain data item refs; for record item refs, true when the subindex exists, and also
   * when the variable id is unknown, leaving that case to buildMenuNode, which throws.
   */
  private boolean hasRecordItem(DeviceEntity deviceEntity, String variableId, UIDataItemRefT menuVariableRef)
  {
    if (menuVariableRef instanceof UIRecordItemRefT)
    {
      UIRecordItemRefT menuRecordItemRef = (UIRecordItemRefT) menuVariableRef;
      return deviceEntity.findVariableEntity(variableId)
          .map(variable -> variable.getSubitem(menuRecordItemRef.getSubindex()).isPresent())
          .orElse(true);
    }
    else
    {
      return true;
    }
  }


  /**
   * Container whose condition comes from the process data item, or null when the item has none.
   */
  private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildConditionalMenu(
      DeviceEntity deviceEntity, ProcessDataT processDataItem)
  {
    return new MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference>(
        buildCondition(deviceEntity, processDataItem.getCondition()));
  }


  /**
   * Container whose condition is built from a menu reference condition, or null when cond is null.
   */
  private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildConditionalMenu(
      DeviceEntity deviceEntity, ConditionT cond)
  {
    return new MenuContainer<Pair<VariableEntity, String>, VariableEntityReference>(
        buildCondition(deviceEntity, cond));
  }


  /**
   * Turns a schema condition into one bound to the entity or subitem it tests; returns null for no
   * condition and throws when the variable or its subindex does not exist.
   */
  private DeviceEntity.Condition buildCondition(DeviceEntity deviceEntity, ConditionT cond)
  {
    if (Objects.isNull(cond))
    {
      return null;
    }

    Optional<VariableEntity> variableEntity = deviceEntity.findVariableEntity(cond.getVariableId());
    if (variableEntity.isEmpty())
    {
      throw new IllegalStateException(String.format("i18n|iodd101.cond.unknown|%s", cond.getVariableId()));
    }

    if (Objects.nonNull(cond.getSubindex()) && variableEntity.get().getSubitem(cond.getSubindex().shortValue()).isEmpty())
    {
      throw new IllegalStateException(
          String.format("i18n|iodd101.cond.subindex|%d|%s", cond.getSubindex(), cond.getVariableId()));
    }

    VariableEntity variable = Objects.nonNull(cond.getSubindex()) ?
        variableEntity.get().getSubitem(cond.getSubindex().shortValue()).get() : variableEntity.get();

    // The short condition value is taken to bytes and back to text with the target's own
    // converter, so the stored value is in the same text form the converter produces for that
    // variable.
    ValueConverter converter = variable.getValueSlot().getConverter();
    String value = Exceptions.uncheck(() -> converter.toString(converter.toBytes(Short.toString(cond.getValue()))));

    return new DeviceEntity.Condition(variable, value);
  }


  /**
   * Subitems decide container versus leaf; any RuntimeException is rethrown with the entity id in
   * the message and the original kept as cause.
   */
  private MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenuNode(ProcessDataEntity entity)
  {
    try
    {
      return entity.hasSubitems() ? buildMenuContainer(entity) : buildMenuLeaf(entity);
    }
    catch (RuntimeException ex)
    {
      throw new RuntimeException(
          String.format("i18n|iodd101.processdata.info|%s", entity.getId()), ex);
    }
  }


  /**
   * Resolves a menu entry to an entity, narrowing record item refs to the subitem with their
   * subindex; an unknown id or missing subindex throws.
   */
  private MenuNode<Pair<VariableEntity, String>, VariableEntityReference> buildMenuNode(DeviceEntity deviceEntity,
      String variableId, UIDataItemRefT variableRef, DeviceEntity.Condition cond)
  {
    Optional<VariableEntity> variableEntity = deviceEntity.findVariableEntity(variableId);
    if (variableEntity.isEmpty())
    {
      throw new IllegalStateException(String.format("i18n|iodd101.variable.unknown|%s", variableId));
    }

    if (variableRef instanceof UIRecordItemRefT)
    {
      UIRecordItemRefT recordVariableRef = (UIRecordItemRefT) variableRef;
      if (variableEntity.get().getSubitem(recordVariableRef.getSubindex()).isEmpty())
      {
        throw new IllegalStateException(String.format("i18n|iodd101.variable.subindex|%d|%s",
            recordVariableRef.getSubindex(), variableId));
      }
    }

    return buildMenuNode(deviceEntity, variableRef instanceof UIRecordItemRefT ?
        variableEntity.get().getSubitem(((UIRecordItemRefT) variableRef).getSubindex()).get() :
        variableEntity.get(), variableRef, cond);
  }


  /**
   * Entities with subitems become containers; a leaf for a subitem is retitled "parent - name"
   * when both names exist, e.g. parent "Status" and item "Error" give "Status - Error". Failures
   * are rethrown with the entity id.
   */
  private MenuNode<Pair<VariableEntity, String>, VariableEntityReference> buildMenuNode(DeviceEntity deviceEntity,
      VariableEntity entity, UIDataItemRefT menuVariableRef, DeviceEntity.Condition cond)
  {
    try
    {
      if (entity.hasSubitems())
      {
        return buildMenuContainer(deviceEntity, entity, menuVariableRef, cond);
      }
      else
      {
        MenuLeaf<Pair<VariableEntity, String>, VariableEntityReference> leaf =
            buildMenuLeaf(deviceEntity, entity, menuVariableRef, cond);

        entity.getParent().flatMap(VariableEntity::getName).ifPresent(parentName -> {
          entity.getName().ifPresent(name -> leaf.setTitle(String.format("%s - %s", parentName, name)));
        });

        return leaf;
      }
    }
    catch (RuntimeException ex)
    {
      throw new RuntimeException(
          String.format("i18n|iodd101.variable.info|%s", entity.getId()), ex);
    }
  }


  /**
   * One leaf per subitem, taken from the entity's iteration order, with no conditions attached.
   */
  private MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenuContainer(
      ProcessDataEntity entity)
  {
    MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> container =
        new MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference>()
            .addChildren(StreamSupport.stream(entity.spliterator(), false).map(this::buildMenuLeaf).iterator());

    entity.getName().ifPresent(container::setTitle);

    return container;
  }


  /**
   * The condition sits on the container, while each subitem leaf gets none; every leaf reuses the
   * same menu reference, so its button value, format, scaling and unit apply to each subitem.
   */
  private MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> buildMenuContainer(
      DeviceEntity deviceEntity, VariableEntity entity, UIDataItemRefT menuVariableRef, DeviceEntity.Condition cond)
  {
    MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> container =
        new MenuContainer<Pair<VariableEntity, String>, VariableEntityReference>(cond)
            .addChildren(StreamSupport.stream(entity.spliterator(), false)
                .map(e -> buildMenuLeaf(deviceEntity, e, menuVariableRef, null)).iterator());

    entity.getName().ifPresent(container::setTitle);

    return container;
  }


  /**
   * Leaf bound to the process data entity through its own converter, titled with the entity name
   * when there is one.
   */
  private MenuLeaf<Pair<VariableEntity, String>, ProcessDataEntityReference> buildMenuLeaf(ProcessDataEntity entity)
  {
    MenuLeaf<Pair<VariableEntity, String>, ProcessDataEntityReference> leaf =
        new MenuLeaf<>(new ProcessDataEntityReference.Builder(entity, entity.getConverter()).build());

    entity.getName().ifPresent(leaf::setTitle);

    return leaf;
  }


  /**
   * A button value on the menu reference makes a button reference; otherwise a display reference
   * with formatting, rights and units.
   */
  private MenuLeaf<Pair<VariableEntity, String>, VariableEntityReference> buildMenuLeaf(DeviceEntity deviceEntity,
      VariableEntity entity, UIDataItemRefT menuVariableRef, DeviceEntity.Condition cond)
  {
    MenuLeaf<Pair<VariableEntity, String>, VariableEntityReference> leaf =
        new MenuLeaf<Pair<VariableEntity, String>, VariableEntityReference>(
            Objects.nonNull(menuVariableRef.getButtonValue()) ?
                buildButtonVariableEntityReference(entity, menuVariableRef) :
                buildDisplayVariableEntityReference(deviceEntity, entity, menuVariableRef), cond);

    entity.getName().ifPresent(leaf::setTitle);

    return leaf;
  }


  /**
   * The button value is normalised by going through the entity's converter to bytes and back to
   * text, so an invalid value fails here.
   */
  private VariableEntityReference buildButtonVariableEntityReference(
      VariableEntity variableEntity, UIDataItemRefT variableRef)
  {
    return new ButtonVariableEntityReference.Builder(variableEntity,
        Exceptions.uncheck(() -> variableEntity.getConverter().toString(
            variableEntity.getConverter().toBytes(variableRef.getButtonValue())))).build();
  }


  /**
   * Fixed index and subindex pairs get dedicated converters and return early; cases not matched
   * fall through to the generic path driven by the menu reference.
   */
  private VariableEntityReference buildDisplayVariableEntityReference(DeviceEntity deviceEntity,
      VariableEntity variableEntity, UIDataItemRefT menuVariableRef)
  {
    switch (variableEntity.getIsduIndex())
    {
      case 0:
        // Only subindices 2 to 7 are special under index 0; others leave the switch at the break
        // and take the generic path.
        switch (variableEntity.getIsduSubindex())
        {
          case 2:
          case 3:
            // Subindices 2 and 3 show time through CycleTimeNumericConverter with three decimals
            // and unit code 1056.
            return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                variableEntity.getConverter().with(new CycleTimeNumericConverter(), NumericFormatter.getDecimalFormatter(3)))
                .physicalUnits(buildPhysicalUnits(1056))
                .build();

          case 4:
            // The frame capability formatter receives the IN and OUT process data lengths passed
            // through Datatype.toBytesNumber.
            return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                variableEntity.getConverter().with(
                    new FrameCapabilityFormatter(
                        Datatype.toBytesNumber(deviceEntity.getProcessDataLength(ProcessDataEntity.Type.IN)),
                        Datatype.toBytesNumber(deviceEntity.getProcessDataLength(ProcessDataEntity.Type.OUT)))))
                .physicalUnits(buildPhysicalUnits(1056))
                .build();

          case 5:
            return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                variableEntity.getConverter().with(new RevisionIdFormatter()))
                .build();

          case 6:
            return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                variableEntity.getConverter().with(new ProcessDataFormatter(ProcessDataFormatter.Type.IN)))
                .build();

          case 7:
            return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
                variableEntity.getConverter().with(new ProcessDataFormatter(ProcessDataFormatter.Type.OUT)))
                .build();
        }
        break;

      // Under index 2 only subindex 12 is special; it uses the offset time converter, three
      // decimals and unit code 1056.
      case 2:
        if (variableEntity.getIsduSubindex() == 12)
        {
          return new VariableEntityReference.Builder(variableEntity, variableEntity.getAccessRights(),
              variableEntity.getConverter().with(new OffsetTimeNumericConverter(), NumericFormatter.getDecimalFormatter(3)))
              .physicalUnits(buildPhysicalUnits(1056))
              .build();
        }
        break;

      // Index 33 gets a reference built from the entity alone, so menu restrictions, scaling and
      // units are not applied.
      case 33:
        return new VariableEntityReference.Builder(variableEntity).build();
    }

    // A restriction on the menu reference replaces the variable's own access rights for this entry
    // only.
    VariableEntity.AccessRights accessRights = Objects.nonNull(menuVariableRef.getAccessRightRestriction()) ?
        ACCESS_RIGHTS_CONV.get(menuVariableRef.getAccessRightRestriction()) : variableEntity.getAccessRights();

    // Only numeric datatypes take scaling and formatting; without gradient or offset the identity
    // converter is used, and without a usable display format the formatter is null.
    ValueConverter converter = !variableEntity.hasNumericDatatype() ? variableEntity.getConverter() :
        variableEntity.getConverter().with(
                getNumericConverter(menuVariableRef).orElse(NumericConverter.identity()),
                getNumericFormatter(menuVariableRef).orElse(null));

    VariableEntityReference.Builder builder = new VariableEntityReference.Builder(variableEntity, accessRights, converter);
    // The unit code is optional; when given, its unit is resolved from the standard table, which
    // may record a warning.
    if (Objects.nonNull(menuVariableRef.getUnitCode()))
    {
      builder.physicalUnits(buildPhysicalUnits(menuVariableRef.getUnitCode().intValue()));
    }

    return builder.build();
  }


  /**
   * Builds one process data side with its converter; arrays and records add subitems whose ids are
   * the parent id, a slash and the index or subindex, e.g. "PD_In/2".
   */
  private ProcessDataEntity buildProcessDataEntity(ProcessDataItemT processDataItem,
      ProcessDataEntity.Type type, Collection<DatatypeT> datatypes)
  {
    DatatypeT datatype = getDatatype(processDataItem.getDatatype(), datatypes, processDataItem.getDatatypeRef());
    ProcessDataEntity.Builder processDataEntityBuilder =
        new ProcessDataEntity.Builder(processDataItem.getId(), type, getValueConverter(datatype, datatypes));

    if (datatype instanceof ArrayT)
    {
      ArrayT arrayDatatype = (ArrayT) datatype;

      ValueConverter subitemConverter = getValueConverter(arrayDatatype.getSimpleDatatype(), datatypes,
          arrayDatatype.getDatatypeRef());

      for (int index = 1; index <= arrayDatatype.getCount(); index++)
      {
        String subitemId = String.format("%s/%d", processDataItem.getId(), index);
        // Array items are laid out from the high end: with count 4 and 8-bit items, item 1 sits at
        // bit offset 24 and item 4 at offset 0.
        int bitOffset = ((int) arrayDatatype.getCount() - index) * subitemConverter.getBitLength();

        processDataEntityBuilder.subitem(
            new ProcessDataEntity.Builder(subitemId, type, index, bitOffset, subitemConverter)
                .name(String.format("[%d]", index)));
      }
    }

    if (datatype instanceof RecordT)
    {
      RecordT recordDatatype = (RecordT) datatype;

      // Record items keep their declared subindex and bit offset, and their names are resolved as
      // text.
      for (RecordItemT recordItem : recordDatatype.getRecordItem())
      {
        String subitemId = String.format("%s/%d", processDataItem.getId(), recordItem.getSubindex());

        ValueConverter subitemConverter = getValueConverter(recordItem.getSimpleDatatype(), datatypes, recordItem.getDatatypeRef());

        processDataEntityBuilder.subitem(
            new ProcessDataEntity.Builder(subitemId, type, recordItem.getSubindex(), recordItem.getBitOffset(), subitemConverter)
                .name(getTextDefinition(recordItem.getName())));
      }
    }

    return processDataEntityBuilder
        .name(getTextDefinition(processDataItem.getName()))
        .build();
  }


  /**
   * Resolves one standard variable reference into entities; an unknown id throws, and the process
   * data ids yield one entity per matching process data side.
   */
  private Collection<VariableEntity> buildVariableEntities(StdVariableRefT stdVariableRef,
      Collection<IODDStandardVariableT> stdVariables, Collection<ProcessDataT> processData,
      Collection<DatatypeT> datatypes)
  {
    Optional<IODDStandardVariableT> stdVariableItem = stdVariables.stream()
        .filter(stdVariable -> Objects.equals(stdVariable.getId(), stdVariableRef.getId()))
        .findFirst();
    if (stdVariableItem.isEmpty())
    {
      throw new IllegalStateException(String.format("i18n|iodd101.std.unknown|%s", stdVariableRef.getId()));
    }

    // A copy is mutated so the shared standard definitions stay unchanged across calls; within one
    // call the same copy is overwritten for each process data item, and each build reads it at
    // that point.
    IODDStandardVariableT stdVariable = takeCopy(stdVariableItem.get());
    List<VariableEntity> variableEntities = new ArrayList<>();

    switch (stdVariable.getId())
    {
      // Each IN side renames the copy to the process data id and takes its name and datatype,
      // keeping the standard index, so every such variable shares that index.
      case "V_ProcessDataIn":
        processData.stream().filter(processDataItem -> Objects.nonNull(processDataItem.getProcessDataIn()))
            .forEach(processDataItem -> {
              stdVariable.setId(processDataItem.getProcessDataIn().getId());
              stdVariable.setName(processDataItem.getProcessDataIn().getName());
              stdVariable.setDatatype(processDataItem.getProcessDataIn().getDatatype());
              stdVariable.setDatatypeRef(processDataItem.getProcessDataIn().getDatatypeRef());

              variableEntities.add(
                  buildVariableEntity(stdVariable.getIndex(), stdVariable, datatypes, stdVariableRef.getDefaultValue(), stdVariableRef));
            });
        break;

      case "V_ProcessDataOut":
        processData.stream().filter(processDataItem -> Objects.nonNull(processDataItem.getProcessDataOut()))
            .forEach(processDataItem -> {
              stdVariable.setId(processDataItem.getProcessDataOut().getId());
              stdVariable.setName(processDataItem.getProcessDataOut().getName());
              stdVariable.setDatatype(processDataItem.getProcessDataOut().getDatatype());
              stdVariable.setDatatypeRef(processDataItem.getProcessDataOut().getDatatypeRef());

              variableEntities.add(
                  buildVariableEntity(stdVariable.getIndex(), stdVariable, datatypes, stdVariableRef.getDefaultValue(), stdVariableRef));
            });
        break;

      // Any other standard variable yields exactly one entity at its standard index.
      default:
        variableEntities.add(
            buildVariableEntity(stdVariable.getIndex(), stdVariable, datatypes, stdVariableRef.getDefaultValue(), stdVariableRef));
        break;
    }

    return variableEntities;
  }


  /**
   * Used for device variables and the direct parameter reference: the default comes from the
   * variable itself and there is no standard reference.
   */
  private VariableEntity buildVariableEntity(int index, AbstractVariableT variable, Collection<DatatypeT> datatypes)
  {
    return buildVariableEntity(index, variable, datatypes, variable.getDefaultValue(), null);
  }


  /**
   * Builds a variable and its subitems; fixedLength and per-record-item value lists come only from
   * a standard reference, and subindex access is true for simple types and taken from the flag on
   * complex ones.
   */
  private VariableEntity buildVariableEntity(int index, AbstractVariableT variable, Collection<DatatypeT> datatypes,
      String defaultValue, StdVariableRefT variableRef)
  {
    DatatypeT datatype = getDatatype(variable.getDatatype(), datatypes, variable.getDatatypeRef());

    Short fixedLength = Objects.isNull(variableRef) ? null : variableRef.getFixedLengthRestriction();
    boolean hasSubindexAccess = datatype instanceof ComplexDatatypeT ?
        ((ComplexDatatypeT) datatype).isSubindexAccessSupported() : true;

    VariableEntity.Builder variableEntityBuilder =
        new VariableEntity.Builder(variable.getId(), index, ACCESS_RIGHTS_CONV.get(variable.getAccessRights()),
            variable.isDynamic(), false, false, hasSubindexAccess,
            getValueConverter(datatype, false, datatypes, variableRef, fixedLength));

    if (datatype instanceof ArrayT)
    {
      ArrayT arrayDatatype = (ArrayT) datatype;
      ValueConverter subitemConverter = getValueConverter(arrayDatatype.getSimpleDatatype(), datatypes,
          arrayDatatype.getDatatypeRef());

      // A fixed length can shorten an array but not lengthen it; offsets use the shortened count,
      // e.g. count 10, fixed 3 and 16-bit items give subindex 1 offset 32, 2 offset 16, 3 offset
      // 0.
      int fixedCount = getFixedLength((int) arrayDatatype.getCount(), datatype, fixedLength);
      for (int subindex = 1; subindex <= fixedCount; subindex++)
      {
        String subitemId = String.format("%s/%d", variable.getId(), subindex);
        int bitOffset = (fixedCount - subindex) * subitemConverter.getBitLength();

        variableEntityBuilder.subitem(new VariableEntity.Builder(subitemId, index, subindex, bitOffset, ACCESS_RIGHTS_CONV.get(variable.getAccessRights()),
            variable.isDynamic(), false, false, subitemConverter)
            .name(String.format("[%d]", subindex)));
      }
    }

    if (datatype instanceof RecordT)
    {
      RecordT recordDatatype = (RecordT) datatype;

      for (RecordItemT recordItem : recordDatatype.getRecordItem())
      {
        // A record item's own access restriction replaces the variable's access rights for that
        // item.
        VariableEntity.AccessRights recordItemAccessRights =
            ACCESS_RIGHTS_CONV.get(Objects.nonNull(recordItem.getAccessRightRestriction()) ?
                recordItem.getAccessRightRestriction() : variable.getAccessRights());
        // The standard reference may list values per record item, matched by subindex; they feed
        // that item's converter.
        Optional<? extends StdDataItemRefT> recordItemRef = Objects.isNull(variableRef) ? Optional.empty() :
            variableRef.getStdRecordItemRef().stream()
            .filter(ref -> ref.getSubindex() == recordItem.getSubindex())
            .findFirst();
        ValueConverter subitemConverter = getValueConverter(
            getDatatype(recordItem.getSimpleDatatype(), datatypes, recordItem.getDatatypeRef()),
            true, datatypes, recordItemRef.orElse(null), null);

        // On direct parameter page 1, record items whose name text id is STD_TI_Reserved get no
        // subitem, so those subindices are absent later.
        if (index == IsduIndex.DIRECT_PAGE_1.getValue() && Objects.equals(recordItem.getName().getTextId(), "STD_TI_Reserved"))
        {
          continue;
        }
        else
        {
          String subitemId = String.format("%s/%d", variable.getId(), recordItem.getSubindex());

          VariableEntity.Builder subitemEntityBuilder = new VariableEntity.Builder(subitemId, index, recordItem.getSubindex(),
              recordItem.getBitOffset(),
              recordItemAccessRights, variable.isDynamic(), false, false, subitemConverter);
          subitemEntityBuilder.name(getTextDefinition(recordItem.getName()));

          variableEntityBuilder.subitem(subitemEntityBuilder);
        }
      }
    }

    // The name is always resolved, so the variable must have one; the description is optional.
    variableEntityBuilder.name(getTextDefinition(variable.getName()));
    if (Objects.nonNull(variable.getDescription()))
    {
      variableEntityBuilder.description(getTextDefinition(variable.getDescription()));
    }

    VariableEntity variableEntity = variableEntityBuilder.build();

    // Record item defaults are applied after build, and only for subindices that got a subitem,
    // which skips the reserved page 1 items.
    if (datatype instanceof RecordT)
    {
      RecordT recordDatatype = (RecordT) datatype;

      for (RecordItemT recordItem : recordDatatype.getRecordItem())
      {
        if (variableEntity.getSubitem(recordItem.getSubindex()).isEmpty())
        {
          continue;
        }

        Optional<RecordItemInfoT> recordItemInfo =
            variable.getRecordItemInfo().stream().filter(info -> recordItem.getSubindex() == info.getSubindex()).findFirst();

        if (recordItemInfo.isPresent() && Objects.nonNull(recordItemInfo.get().getDefaultValue()))
        {
          variableEntity.getSubitem(recordItem.getSubindex()).get()
              .setDefaultValue(recordItemInfo.get().getDefaultValue());
        }
      }
    }

    // A default from the variable or reference is given unchanged to every subitem when there are
    // any, replacing record item defaults set above; otherwise it goes to the variable itself.
    if (Objects.nonNull(defaultValue) && variableEntity.hasSubitems())
    {
      variableEntity.forEach(subitem -> subitem.setDefaultValue(defaultValue));
    }
    else if (Objects.nonNull(defaultValue))
    {
      variableEntity.setDefaultValue(defaultValue);
    }

    return variableEntity;
  }


  /**
   * Builds a variant from product id, name and text; symbol and icon are optional paths under the
   * root path, and the icon is stored as the variant logo.
   */
  private VariantEntity buildVariantEntity(DeviceVariantT deviceVariantItem)
  {
    VariantEntity.Builder variantEntityBuilder = new VariantEntity.Builder(deviceVariantItem.getProductId())
        .name(getTextDefinition(deviceVariantItem.getProductName()))
        .description(getTextDefinition(deviceVariantItem.getProductText()));

    if (Objects.nonNull(deviceVariantItem.getDeviceSymbol()))
    {
      variantEntityBuilder.symbolPath(getRootPath().resolve(deviceVariantItem.getDeviceSymbol()));
    }

    if (Objects.nonNull(deviceVariantItem.getDeviceIcon()))
    {
      variantEntityBuilder.logoPath(getRootPath().resolve(deviceVariantItem.getDeviceIcon()));
    }

    return variantEntityBuilder.build();
  }


  /**
   * Finds the first standard unit with this code; when none matches, a warning is recorded and the
   * unit text is the resource "iodd101.undefined" or the literal "undefined".
   */
  private PhysicalUnits buildPhysicalUnits(int code)
  {
    Optional<UnitCollectionT.Unit> stdUnit = getStandardUnitDefinitions().getUnitCollection().getUnit().stream()
        .filter(item -> item.getCode().intValue() == code)
        .findFirst();

    if (stdUnit.isEmpty())
    {
      addWarning(String.format("i18n|iodd101.unit|%d", code));

      return new PhysicalUnits.Builder(code,
          getResourcesString("iodd101.undefined").orElse("undefined"))
              .build();
    }

    PhysicalUnits.Builder builder = new PhysicalUnits.Builder(code, stdUnit.get().getAbbr());
    // An anonymous TextRefT carries the unit's text id so its description is resolved by the same
    // getTextDefinition as every other text.
    builder.description(getTextDefinition(new TextRefT() {
      { setTextId(stdUnit.get().getTextId()); }
    }));

    return builder.build();
  }


  /**
   * Converter for a top-level value: not a subitem, no standard value list, no fixed length.
   */
  private ValueConverter getValueConverter(DatatypeT datatype, Collection<DatatypeT> datatypes)
  {
    return getValueConverter(datatype, false, datatypes, null, null);
  }


  /**
   * Converter for an array item or record item: the datatype is resolved from inline or reference
   * and marked as a subitem.
   */
  private ValueConverter getValueConverter(DatatypeT datatype, Collection<DatatypeT> datatypes, DatatypeRefT datatypeRef)
  {
    return getValueConverter(getDatatype(datatype, datatypes, datatypeRef),
        true, datatypes, null, null);
  }


  /**
   * Dispatches on the concrete datatype class to build a converter, registering named values and
   * ranges as masks; a datatype matching none of the branches throws with its id.
   */
  private ValueConverter getValueConverter(DatatypeT datatype, boolean isSubitem, Collection<DatatypeT> datatypes,
      StdDataItemRefT valuesRef, Short fixedLength)
  {
    if (datatype instanceof BooleanT)
    {
      BooleanT booleanDatatype = (BooleanT) datatype;
      NumericDatatype converter = new BooleanDatatype(isSubitem);
      for (BooleanValueT booleanValue : booleanDatatype.getSingleValue())
      {
        converter.addValuesMask(booleanValue.isValue() ? BooleanDatatype.TRUE : BooleanDatatype.FALSE,
            Objects.isNull(booleanValue.getName()) ? "" : getTextDefinition(booleanValue.getName()));
      }

      // With no single values declared, both FALSE and TRUE are registered with empty labels.
      if (booleanDatatype.getSingleValue().isEmpty())
      {
        converter.addValuesMask(BooleanDatatype.FALSE, "");
        converter.addValuesMask(BooleanDatatype.TRUE, "");
      }

      return ValueConverter.from(converter);
    }


    if (datatype instanceof UIntegerT)
    {
      UIntegerT uintegerDatatype = (UIntegerT) datatype;
      NumericDatatype converter = new UIntegerDatatype(uintegerDatatype.getBitLength());

      // A standard reference's value list, when it has entries, replaces the datatype's own values
      // and ranges for unsigned integers.
      for (Object entry : Objects.nonNull(valuesRef) &&
          !valuesRef.getStdSingleValueRefOrStdValueRangeRefOrSingleValue().isEmpty() ?
              valuesRef.getStdSingleValueRefOrStdValueRangeRefOrSingleValue() :
              uintegerDatatype.getSingleValueOrValueRange())
      {
        if (entry instanceof StdSingleValueRefT)
        {
          StdSingleValueRefT singleValueRef = (StdSingleValueRefT) entry;

          // A standard single value ref is replaced by the datatype value whose text form equals
          // it, e.g. "5" matches 5 but "05" matches nothing and throws.
          Optional<?> matchingValue = uintegerDatatype.getSingleValueOrValueRange().stream()
              .filter(item -> item instanceof UIntegerValueT && Objects.equals(
                  singleValueRef.getValue(), ((UIntegerValueT) item).getValue().toString()))
              .findFirst();
          if (matchingValue.isEmpty())
          {
            throw new IllegalStateException(String.format("i18n|iodd101.std.value|%s", singleValueRef.getValue()));
          }

          entry = matchingValue.get();
        }

        if (entry instanceof StdDataItemRefT.SingleValue)
        {
          StdDataItemRefT.SingleValue singleValue = (StdDataItemRefT.SingleValue) entry;
          converter.addValuesMask(new BigDecimal(singleValue.getValue()),
              Objects.isNull(singleValue.getName()) ? "" : getTextDefinition(singleValue.getName()));
        }
        else if (entry instanceof UIntegerValueT)
        {
          UIntegerValueT uintegerValue = (UIntegerValueT) entry;
          converter.addValuesMask(new BigDecimal(uintegerValue.getValue()),
              Objects.isNull(uintegerValue.getName()) ? "" : getTextDefinition(uintegerValue.getName()));
        }
        else if (entry instanceof StdDataItemRefT.ValueRange)
        {
          StdDataItemRefT.ValueRange valueRange = (StdDataItemRefT.ValueRange) entry;
          converter.addValuesMask(new BigDecimal(valueRange.getLowerValue()), new BigDecimal(valueRange.getUpperValue()),
              Objects.isNull(valueRange.getName()) ? "" : getTextDefinition(valueRange.getName()));
        }
        else if (entry instanceof UIntegerValueRangeT)
        {
          UIntegerValueRangeT valueRange = (UIntegerValueRangeT) entry;
          converter.addValuesMask(new BigDecimal(valueRange.getLowerValue()), new BigDecimal(valueRange.getUpperValue()),
              Objects.isNull(valueRange.getName()) ? "" : getTextDefinition(valueRange.getName()));
        }
      }

      return ValueConverter.from(converter);
    }

    // Signed integers use only the datatype's own values and ranges; standard reference values are
    // not consulted here.
    if (datatype instanceof IntegerT)
    {
      IntegerT integerDatatype = (IntegerT) datatype;
      NumericDatatype converter = new IntegerDatatype(integerDatatype.getBitLength());

      for (AbstractValueT entry : integerDatatype.getSingleValueOrValueRange())
      {
        if (entry instanceof IntegerValueT)
        {
          IntegerValueT integerValue = (IntegerValueT) entry;
          converter.addValuesMask(BigDecimal.valueOf(integerValue.getValue()),
              Objects.isNull(entry.getName()) ? "" : getTextDefinition(entry.getName()));
        }
        else if (entry instanceof IntegerValueRangeT)
        {
          IntegerValueRangeT valueRange = (IntegerValueRangeT) entry;
          converter.addValuesMask(BigDecimal.valueOf(valueRange.getLowerValue()),
              BigDecimal.valueOf(valueRange.getUpperValue()),
              Objects.isNull(entry.getName()) ? "" : getTextDefinition(entry.getName()));
        }
      }

      return ValueConverter.from(converter);
    }

    if (datatype instanceof Float32T)
    {
      Float32T float32Datatype = (Float32T) datatype;
      NumericDatatype converter = new FloatDatatype();

      for (AbstractValueT entry : float32Datatype.getSingleValueOrValueRange())
      {
        if (entry instanceof Float32ValueT)
        {
          Float32ValueT float32Value = (Float32ValueT) entry;
          converter.addValuesMask(FloatDatatype.valueOf(float32Value.getValue()),
              Objects.isNull(entry.getName()) ? "" : getTextDefinition(entry.getName()));
        }
        else if (entry instanceof Float32ValueRangeT)
        {
          Float32ValueRangeT valueRange = (Float32ValueRangeT) entry;
          converter.addValuesMask(FloatDatatype.valueOf(valueRange.getLowerValue()),
              FloatDatatype.valueOf(valueRange.getUpperValue()),
              Objects.isNull(entry.getName()) ? "" : getTextDefinition(entry.getName()));
        }
      }

      // With no values or ranges declared, NaN, both infinities and the full MIN_VALUE to
      // MAX_VALUE range are registered with empty labels.
      if (float32Datatype.getSingleValueOrValueRange().isEmpty())
      {
        converter.addValuesMask(FloatDatatype.NAN, "");
        converter.addValuesMask(FloatDatatype.NEGATIVE_INF, "");
        converter.addValuesMask(FloatDatatype.POSITIVE_INF, "");
        converter.addValuesMask(FloatDatatype.MIN_VALUE, FloatDatatype.MAX_VALUE, "");
      }

      return ValueConverter.from(converter);
    }

    if (datatype instanceof StringT)
    {
      StringT string = (StringT) datatype;
      // The string length may be shortened by the fixed length restriction, and the encoding is
      // looked up in ENCODING_CONV.
      return ValueConverter.from(
          new StringDatatype(getFixedLength(string.getFixedLength(), datatype, fixedLength),
              ENCODING_CONV.get(string.getEncoding())));
    }

    if (datatype instanceof OctetStringT)
    {
      OctetStringT octetString = (OctetStringT) datatype;
      // Octet strings use the default octets converter, sized by the possibly shortened fixed
      // length.
      return ValueConverter.getDefaultOctetsConverter(
          getFixedLength(octetString.getFixedLength(), datatype, fixedLength));
    }

    if (datatype instanceof TimeT)
    {
      return ValueConverter.getDefaultTimeConverter();
    }

    if (datatype instanceof TimeSpanT)
    {
      return ValueConverter.getDefaultTimeSpanConverter();
    }

    if (datatype instanceof ArrayT)
    {
      ArrayT array = (ArrayT) datatype;

      // The item datatype is cast to SimpleDatatypeT, so a reference to a complex datatype raises
      // ClassCastException.
      SimpleDatatypeT itemDatatype = (SimpleDatatypeT) getDatatype(array.getSimpleDatatype(), datatypes,
          array.getDatatypeRef());
      ValueConverter itemConverter = getValueConverter(itemDatatype, true, datatypes, null, null);
      // The array is handled as raw octets sized from the item count times the item bit length,
      // e.g. 4 items of 16 bits give 64 bits before Datatype.toBytesNumber.
      int length = getFixedLength((int) array.getCount(), datatype, fixedLength) * itemConverter.getBitLength();

      return ValueConverter.getDefaultOctetsConverter(Datatype.toBytesNumber(length));
    }

    if (datatype instanceof RecordT)
    {
      RecordT record = (RecordT) datatype;
      // A record is handled as raw octets sized from its declared bit length.
      return ValueConverter.getDefaultOctetsConverter(Datatype.toBytesNumber(record.getBitLength()));
    }

    throw new IllegalStateException(
        String.format("i18n|iodd101.datatype.instance|%s", datatype.getId()));
  }


  /**
   * Applies a fixed length restriction that may only shrink: length 32 with fixed 16 gives 16,
   * while fixed 40 records a warning and keeps 32; no restriction returns length.
   */
  private int getFixedLength(int length, DatatypeT datatype, Short fixed)
  {
    if (Objects.isNull(fixed))
    {
      return length;
    }

    if (fixed > length)
    {
      addWarning(String.format("i18n|iodd101.std.length|%d|%d|%s", length, fixed, datatype.getId()));

      return length;
    }

    return fixed;
  }


  /**
   * Copies the fields a standard variable build reads into a new object with a new record item
   * info list, so later setId and setName calls leave the source untouched; field values
   * themselves are shared, and no default value is copied because callers pass the reference's
   * default.
   */
  private IODDStandardVariableT takeCopy(IODDStandardVariableT source)
  {
    IODDStandardVariableT variable = new IODDStandardVariableT();
    variable.setId(source.getId());
    variable.setDatatype(source.getDatatype());
    variable.setDatatypeRef(source.getDatatypeRef());
    variable.getRecordItemInfo().addAll(source.getRecordItemInfo());
    variable.setName(source.getName());
    variable.setDescription(source.getDescription());
    variable.setAccessRights(source.getAccessRights());
    variable.setDynamic(source.isDynamic());
    variable.setIndex(source.getIndex());
    variable.setMandatory(source.isMandatory());

    return variable;
  }


  /**
   * An inline datatype wins; otherwise the first collection entry with the referenced id is
   * returned, and an unknown id throws. With no inline datatype, datatypeRef must be non-null.
   */
  private DatatypeT getDatatype(DatatypeT datatype, Collection<DatatypeT> datatypes, DatatypeRefT datatypeRef)
  {
    if (Objects.nonNull(datatype))
    {
      return datatype;
    }

    Optional<DatatypeT> type =
        datatypes.stream().filter(item -> item.getId().equals(datatypeRef.getDatatypeId())).findFirst();
    if (type.isEmpty())
    {
      throw new IllegalStateException(String.format("i18n|iodd101.datatype.unknown|%s", datatypeRef.getDatatypeId()));
    }

    return type.get();
  }


  private Optional<NumericConverter> getNumericConverter(UIDataItemRefT dataItemRef)
  {
    return getNumericConverter(dataItemRef.getGradient(), dataItemRef.getOffset(), dataItemRef.getDisplayFormat());
  }


  /**
   * Scaling exists only when gradient or offset is given; the missing one defaults to 1 or 0, e.g.
   * gradient 0.1 with no offset gives linear(0.1, 0). A display format not starting with "Dec"
   * records a warning but scaling still applies.
   */
  private Optional<NumericConverter> getNumericConverter(BigDecimal gradient, BigDecimal offset, String displayFormat)
  {
    if (Objects.isNull(gradient) && Objects.isNull(offset))
    {
      return Optional.empty();
    }

    if (Objects.nonNull(displayFormat) && !displayFormat.startsWith("Dec"))
    {
      addWarning(String.format("i18n|iodd101.display.decimal|%s", displayFormat));
    }

    return Optional.of(
        NumericConverter.linear(
            Objects.isNull(gradient) ? BigDecimal.ONE : gradient,
            Objects.isNull(offset) ? BigDecimal.ZERO : offset));
  }


  private Optional<NumericFormatter> getNumericFormatter(UIDataItemRefT dataItemRef)
  {
    return getNumericFormatter(dataItemRef.getDisplayFormat());
  }


  /**
   * Null, Button, Event, MinCycleTime and MasterCycleTime mean no formatter without a warning;
   * Bin, Hex and Dec select formatters, and anything else, e.g. "Dec.2", records a warning and
   * yields none.
   */
  private Optional<NumericFormatter> getNumericFormatter(String displayFormat)
  {
    if (Objects.isNull(displayFormat) || displayFormat.equals("Button") || displayFormat.equals("Event") ||
        displayFormat.equals("MinCycleTime") || displayFormat.equals("MasterCycleTime"))
    {
      return Optional.empty();
    }

    return switch (displayFormat)
    {
      case "Bin" -> Optional.of(NumericFormatter.getBinaryFormatter());
      case "Hex" -> Optional.of(NumericFormatter.getHexadecimalFormatter());
      case "Dec" -> Optional.of(NumericFormatter.getDecimalFormatter());
      default -> {
        addWarning(String.format("i18n|iodd101.display.unknown|%s", displayFormat));
        yield Optional.empty();
      }
    };
  }


  /**
   * Two missing conditions count as equal; one missing never equals one present; otherwise
   * variable, subindex and value must all match.
   */
  private boolean isEquals(ConditionT left, ConditionT right)
  {
    if (Objects.isNull(left) && Objects.isNull(right))
    {
      return true;
    }

    return Objects.nonNull(left) && Objects.nonNull(right) &&
        isSameVariable(left, right) && left.getValue() == right.getValue();
  }


  /**
   * Compares only what a condition tests, not its value; subindices use Objects.equals, so a
   * missing subindex matches only another missing one.
   */
  private boolean isSameVariable(ConditionT left, ConditionT right)
  {
    return left.getVariableId().equals(right.getVariableId()) &&
        Objects.equals(left.getSubindex(), right.getSubindex());
  }
}
