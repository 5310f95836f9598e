package com.zalradex.schema.iodd11;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.zalradex.schema.iodd11 package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _ExternalTextDocument_QNAME = new QName("http://www.io-link.com/IODD/2010/10", "ExternalTextDocument");
    private final static QName _IODDStandardDefinitions_QNAME = new QName("http://www.io-link.com/IODD/2010/10", "IODDStandardDefinitions");
    private final static QName _IODDStandardUnitDefinitions_QNAME = new QName("http://www.io-link.com/IODD/2010/10", "IODDStandardUnitDefinitions");
    /**
     * The local name is "Text", not the Java-style name of the field. It pairs with the LanguageT
     * scope on createLanguageTText below.
     */
    private final static QName _LanguageTText_QNAME = new QName("http://www.io-link.com/IODD/2010/10", "Text");
    /**
     * Text and TextRedefine both carry a TextDefinitionT, so this QName alone decides which
     * element is written. Swapping the two constants would turn every Text into a TextRedefine.
     */
    private final static QName _LanguageTTextRedefine_QNAME = new QName("http://www.io-link.com/IODD/2010/10", "TextRedefine");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.zalradex.schema.iodd11
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link UnitCollectionT }
     * 
     */
    public UnitCollectionT createUnitCollectionT() {
        // Each factory method returns a fresh, empty instance and keeps no reference to it, so the
        // caller owns the result. Required properties are not filled in, so the object is not yet
        // valid against the schema.
        return new UnitCollectionT();
    }

    /**
     * Create an instance of {@link DeviceIdentityT }
     * 
     */
    public DeviceIdentityT createDeviceIdentityT() {
        return new DeviceIdentityT();
    }

    /**
     * Create an instance of {@link VariableCollectionT }
     * 
     */
    public VariableCollectionT createVariableCollectionT() {
        return new VariableCollectionT();
    }

    /**
     * Create an instance of {@link StampT }
     * 
     */
    public StampT createStampT() {
        return new StampT();
    }

    /**
     * Create an instance of {@link ProfileHeaderT }
     * 
     */
    public ProfileHeaderT createProfileHeaderT() {
        return new ProfileHeaderT();
    }

    /**
     * Create an instance of {@link ExternalTextDocumentT }
     * 
     */
    public ExternalTextDocumentT createExternalTextDocumentT() {
        return new ExternalTextDocumentT();
    }

    /**
     * Create an instance of {@link IODevice }
     * 
     */
    public IODevice createIODevice() {
        return new IODevice();
    }

    /**
     * Create an instance of {@link DocumentInfoT }
     * 
     */
    public DocumentInfoT createDocumentInfoT() {
        return new DocumentInfoT();
    }

    /**
     * Create an instance of {@link ProfileBodyT }
     * 
     */
    public ProfileBodyT createProfileBodyT() {
        return new ProfileBodyT();
    }

    /**
     * Create an instance of {@link ExternalTextCollectionT }
     * 
     */
    public ExternalTextCollectionT createExternalTextCollectionT() {
        return new ExternalTextCollectionT();
    }

    /**
     * Create an instance of {@link IODDStandardDefinitionsT }
     * 
     */
    public IODDStandardDefinitionsT createIODDStandardDefinitionsT() {
        return new IODDStandardDefinitionsT();
    }

    /**
     * Create an instance of {@link IODDStandardUnitDefinitionsT }
     * 
     */
    public IODDStandardUnitDefinitionsT createIODDStandardUnitDefinitionsT() {
        return new IODDStandardUnitDefinitionsT();
    }

    /**
     * Create an instance of {@link TextDefinitionT }
     * 
     */
    public TextDefinitionT createTextDefinitionT() {
        return new TextDefinitionT();
    }

    /**
     * Create an instance of {@link TextRefT }
     * 
     */
    public TextRefT createTextRefT() {
        return new TextRefT();
    }

    /**
     * Create an instance of {@link CollectionT }
     * 
     */
    public CollectionT createCollectionT() {
        return new CollectionT();
    }

    /**
     * Create an instance of {@link ConditionT }
     * 
     */
    public ConditionT createConditionT() {
        return new ConditionT();
    }

    /**
     * Create an instance of {@link ObjectT }
     * 
     */
    public ObjectT createObjectT() {
        return new ObjectT();
    }

    /**
     * Create an instance of {@link LanguageT }
     * 
     */
    public LanguageT createLanguageT() {
        return new LanguageT();
    }

    /**
     * Create an instance of {@link PrimaryLanguageT }
     * 
     */
    public PrimaryLanguageT createPrimaryLanguageT() {
        // The created object has only the properties it inherits from LanguageT. Choosing this
        // class over LanguageT changes the XML type it is bound to, not its content.
        return new PrimaryLanguageT();
    }

    /**
     * Create an instance of {@link DatatypeCollectionT }
     * 
     */
    public DatatypeCollectionT createDatatypeCollectionT() {
        return new DatatypeCollectionT();
    }

    /**
     * Create an instance of {@link DatatypeRefT }
     * 
     */
    public DatatypeRefT createDatatypeRefT() {
        return new DatatypeRefT();
    }

    /**
     * Create an instance of {@link ArrayT }
     * 
     */
    public ArrayT createArrayT() {
        return new ArrayT();
    }

    /**
     * Create an instance of {@link RecordT }
     * 
     */
    public RecordT createRecordT() {
        return new RecordT();
    }

    /**
     * Create an instance of {@link RecordItemT }
     * 
     */
    public RecordItemT createRecordItemT() {
        return new RecordItemT();
    }

    /**
     * Create an instance of {@link IntegerT }
     * 
     */
    public IntegerT createIntegerT() {
        return new IntegerT();
    }

    /**
     * Create an instance of {@link UIntegerT }
     * 
     */
    public UIntegerT createUIntegerT() {
        return new UIntegerT();
    }

    /**
     * Create an instance of {@link Float32T }
     * 
     */
    public Float32T createFloat32T() {
        return new Float32T();
    }

    /**
     * Create an instance of {@link BooleanT }
     * 
     */
    public BooleanT createBooleanT() {
        return new BooleanT();
    }

    /**
     * Create an instance of {@link OctetStringT }
     * 
     */
    public OctetStringT createOctetStringT() {
        // fixedLength is a primitive short, so the new instance holds 0 until it is set. A missing
        // attribute and an explicit 0 look the same.
        return new OctetStringT();
    }

    /**
     * Create an instance of {@link StringT }
     * 
     */
    public StringT createStringT() {
        return new StringT();
    }

    /**
     * Create an instance of {@link TimeT }
     * 
     */
    public TimeT createTimeT() {
        return new TimeT();
    }

    /**
     * Create an instance of {@link TimeSpanT }
     * 
     */
    public TimeSpanT createTimeSpanT() {
        return new TimeSpanT();
    }

    /**
     * Create an instance of {@link BooleanValueT }
     * 
     */
    public BooleanValueT createBooleanValueT() {
        return new BooleanValueT();
    }

    /**
     * Create an instance of {@link IntegerValueT }
     * 
     */
    public IntegerValueT createIntegerValueT() {
        return new IntegerValueT();
    }

    /**
     * Create an instance of {@link IntegerValueRangeT }
     * 
     */
    public IntegerValueRangeT createIntegerValueRangeT() {
        return new IntegerValueRangeT();
    }

    /**
     * Create an instance of {@link UIntegerValueT }
     * 
     */
    public UIntegerValueT createUIntegerValueT() {
        return new UIntegerValueT();
    }

    /**
     * Create an instance of {@link UIntegerValueRangeT }
     * 
     */
    public UIntegerValueRangeT createUIntegerValueRangeT() {
        return new UIntegerValueRangeT();
    }

    /**
     * Create an instance of {@link Float32ValueT }
     * 
     */
    public Float32ValueT createFloat32ValueT() {
        return new Float32ValueT();
    }

    /**
     * Create an instance of {@link Float32ValueRangeT }
     * 
     */
    public Float32ValueRangeT createFloat32ValueRangeT() {
        return new Float32ValueRangeT();
    }

    /**
     * Create an instance of {@link ProcessDataInUnionT }
     * 
     */
    public ProcessDataInUnionT createProcessDataInUnionT() {
        // This type and ProcessDataOutUnionT declare no fields of their own. Their only difference
        // is the XML type name they bind to, so pick the one that matches the element being built.
        return new ProcessDataInUnionT();
    }

    /**
     * Create an instance of {@link ProcessDataOutUnionT }
     * 
     */
    public ProcessDataOutUnionT createProcessDataOutUnionT() {
        return new ProcessDataOutUnionT();
    }

    /**
     * Create an instance of {@link StdVariableRefT }
     * 
     */
    public StdVariableRefT createStdVariableRefT() {
        return new StdVariableRefT();
    }

    /**
     * Create an instance of {@link StdRecordItemRefT }
     * 
     */
    public StdRecordItemRefT createStdRecordItemRefT() {
        return new StdRecordItemRefT();
    }

    /**
     * Create an instance of {@link StdSingleValueRefT }
     * 
     */
    public StdSingleValueRefT createStdSingleValueRefT() {
        return new StdSingleValueRefT();
    }

    /**
     * Create an instance of {@link DataItemT }
     * 
     */
    public DataItemT createDataItemT() {
        return new DataItemT();
    }

    /**
     * Create an instance of {@link RecordItemInfoT }
     * 
     */
    public RecordItemInfoT createRecordItemInfoT() {
        return new RecordItemInfoT();
    }

    /**
     * Create an instance of {@link VariableT }
     * 
     */
    public VariableT createVariableT() {
        return new VariableT();
    }

    /**
     * Create an instance of {@link AbstractVariableT }
     * 
     */
    public AbstractVariableT createAbstractVariableT() {
        return new AbstractVariableT();
    }

    /**
     * Create an instance of {@link EventCollectionT }
     * 
     */
    public EventCollectionT createEventCollectionT() {
        return new EventCollectionT();
    }

    /**
     * Create an instance of {@link StdEventRefT }
     * 
     */
    public StdEventRefT createStdEventRefT() {
        return new StdEventRefT();
    }

    /**
     * Create an instance of {@link EventDescT }
     * 
     */
    public EventDescT createEventDescT() {
        return new EventDescT();
    }

    /**
     * Create an instance of {@link ErrorTypeCollectionT }
     * 
     */
    public ErrorTypeCollectionT createErrorTypeCollectionT() {
        return new ErrorTypeCollectionT();
    }

    /**
     * Create an instance of {@link StdErrorTypeRefT }
     * 
     */
    public StdErrorTypeRefT createStdErrorTypeRefT() {
        return new StdErrorTypeRefT();
    }

    /**
     * Create an instance of {@link ErrorType129T }
     * 
     */
    public ErrorType129T createErrorType129T() {
        return new ErrorType129T();
    }

    /**
     * Create an instance of {@link ErrorTypeT }
     * 
     */
    public ErrorTypeT createErrorTypeT() {
        return new ErrorTypeT();
    }

    /**
     * Create an instance of {@link ButtonT }
     * 
     */
    public ButtonT createButtonT() {
        return new ButtonT();
    }

    /**
     * Create an instance of {@link UIVariableRefT }
     * 
     */
    public UIVariableRefT createUIVariableRefT() {
        return new UIVariableRefT();
    }

    /**
     * Create an instance of {@link UIRecordItemRefT }
     * 
     */
    public UIRecordItemRefT createUIRecordItemRefT() {
        return new UIRecordItemRefT();
    }

    /**
     * Create an instance of {@link UIMenuRefSimpleT }
     * 
     */
    public UIMenuRefSimpleT createUIMenuRefSimpleT() {
        return new UIMenuRefSimpleT();
    }

    /**
     * Create an instance of {@link UIMenuRefT }
     * 
     */
    public UIMenuRefT createUIMenuRefT() {
        return new UIMenuRefT();
    }

    /**
     * Create an instance of {@link UserInterfaceT }
     * 
     */
    public UserInterfaceT createUserInterfaceT() {
        return new UserInterfaceT();
    }

    /**
     * Create an instance of {@link MenuSetT }
     * 
     */
    public MenuSetT createMenuSetT() {
        return new MenuSetT();
    }

    /**
     * Create an instance of {@link MenuT }
     * 
     */
    public MenuT createMenuT() {
        return new MenuT();
    }

    /**
     * Create an instance of {@link MenuCollectionT }
     * 
     */
    public MenuCollectionT createMenuCollectionT() {
        return new MenuCollectionT();
    }

    /**
     * Create an instance of {@link ProcessDataRefCollectionT }
     * 
     */
    public ProcessDataRefCollectionT createProcessDataRefCollectionT() {
        // The ProcessDataRef list is created on the first getter call, not here. An instance
        // marshalled straight after creation has no ProcessDataRef children, even though the
        // schema requires at least one.
        return new ProcessDataRefCollectionT();
    }

    /**
     * Create an instance of {@link ProcessDataRefT }
     * 
     */
    public ProcessDataRefT createProcessDataRefT() {
        // processDataId is a required attribute but starts null. Both the info element and the
        // record item list start out absent.
        return new ProcessDataRefT();
    }

    /**
     * Create an instance of {@link ProcessDataInfoT }
     * 
     */
    public ProcessDataInfoT createProcessDataInfoT() {
        // All four attributes start null. A null attribute is left out when marshalling, so an
        // untouched instance produces an empty element.
        return new ProcessDataInfoT();
    }

    /**
     * Create an instance of {@link ProcessDataRecordItemInfoT }
     * 
     */
    public ProcessDataRecordItemInfoT createProcessDataRecordItemInfoT() {
        // subindex is a primitive short and starts at 0. The four attributes inherited from
        // ProcessDataInfoT start null.
        return new ProcessDataRecordItemInfoT();
    }

    /**
     * Create an instance of {@link ZalraDexCommNetworkProfileT }
     * 
     */
    public ZalraDexCommNetworkProfileT createZalraDexCommNetworkProfileT() {
        return new ZalraDexCommNetworkProfileT();
    }

    /**
     * Create an instance of {@link ZalraDexTransportLayersT }
     * 
     */
    public ZalraDexTransportLayersT createZalraDexTransportLayersT() {
        return new ZalraDexTransportLayersT();
    }

    /**
     * Create an instance of {@link ZalraDexPhysicalLayerT }
     * 
     */
    public ZalraDexPhysicalLayerT createZalraDexPhysicalLayerT() {
        return new ZalraDexPhysicalLayerT();
    }

    /**
     * Create an instance of {@link ProductRefT }
     * 
     */
    public ProductRefT createProductRefT() {
        return new ProductRefT();
    }

    /**
     * Create an instance of {@link M5ConnectionT }
     * 
     */
    public M5ConnectionT createM5ConnectionT() {
        return new M5ConnectionT();
    }

    /**
     * Create an instance of {@link M8ConnectionT }
     * 
     */
    public M8ConnectionT createM8ConnectionT() {
        return new M8ConnectionT();
    }

    /**
     * Create an instance of {@link M124ConnectionT }
     * 
     */
    public M124ConnectionT createM124ConnectionT() {
        return new M124ConnectionT();
    }

    /**
     * Create an instance of {@link M125ConnectionT }
     * 
     */
    public M125ConnectionT createM125ConnectionT() {
        return new M125ConnectionT();
    }

    /**
     * Create an instance of {@link OtherConnectionT }
     * 
     */
    public OtherConnectionT createOtherConnectionT() {
        // No fields are added beyond those of ConnectionT. The class exists only so the object
        // binds to its own XML type name.
        return new OtherConnectionT();
    }

    /**
     * Create an instance of {@link CableConnectionT }
     * 
     */
    public CableConnectionT createCableConnectionT() {
        return new CableConnectionT();
    }

    /**
     * Create an instance of {@link WireT }
     * 
     */
    public WireT createWireT() {
        return new WireT();
    }

    /**
     * Create an instance of {@link Wire1T }
     * 
     */
    public Wire1T createWire1T() {
        return new Wire1T();
    }

    /**
     * Create an instance of {@link Wire3T }
     * 
     */
    public Wire3T createWire3T() {
        return new Wire3T();
    }

    /**
     * Create an instance of {@link Wire4T }
     * 
     */
    public Wire4T createWire4T() {
        return new Wire4T();
    }

    /**
     * Create an instance of {@link WireAnyT }
     * 
     */
    public WireAnyT createWireAnyT() {
        return new WireAnyT();
    }

    /**
     * Create an instance of {@link ZalraDexTestT }
     * 
     */
    public ZalraDexTestT createZalraDexTestT() {
        return new ZalraDexTestT();
    }

    /**
     * Create an instance of {@link ZalraDexTestConfigT }
     * 
     */
    public ZalraDexTestConfigT createZalraDexTestConfigT() {
        return new ZalraDexTestConfigT();
    }

    /**
     * Create an instance of {@link ZalraDexTestConfig7T }
     * 
     */
    public ZalraDexTestConfig7T createZalraDexTestConfig7T() {
        return new ZalraDexTestConfig7T();
    }

    /**
     * Create an instance of {@link ZalraDexTestEventT }
     * 
     */
    public ZalraDexTestEventT createZalraDexTestEventT() {
        return new ZalraDexTestEventT();
    }

    /**
     * Create an instance of {@link ZalraDexWirelessCommNetworkProfileT }
     * 
     */
    public ZalraDexWirelessCommNetworkProfileT createZalraDexWirelessCommNetworkProfileT() {
        return new ZalraDexWirelessCommNetworkProfileT();
    }

    /**
     * Create an instance of {@link ZalraDexWirelessTransportLayersT }
     * 
     */
    public ZalraDexWirelessTransportLayersT createZalraDexWirelessTransportLayersT() {
        return new ZalraDexWirelessTransportLayersT();
    }

    /**
     * Create an instance of {@link ZalraDexWirelessPhysicalLayerT }
     * 
     */
    public ZalraDexWirelessPhysicalLayerT createZalraDexWirelessPhysicalLayerT() {
        return new ZalraDexWirelessPhysicalLayerT();
    }

    /**
     * Create an instance of {@link DeviceVariantT }
     * 
     */
    public DeviceVariantT createDeviceVariantT() {
        return new DeviceVariantT();
    }

    /**
     * Create an instance of {@link DeviceVariantCollectionT }
     * 
     */
    public DeviceVariantCollectionT createDeviceVariantCollectionT() {
        return new DeviceVariantCollectionT();
    }

    /**
     * Create an instance of {@link DeviceFunctionT }
     * 
     */
    public DeviceFunctionT createDeviceFunctionT() {
        return new DeviceFunctionT();
    }

    /**
     * Create an instance of {@link FeaturesT }
     * 
     */
    public FeaturesT createFeaturesT() {
        return new FeaturesT();
    }

    /**
     * Create an instance of {@link SupportedAccessLocksT }
     * 
     */
    public SupportedAccessLocksT createSupportedAccessLocksT() {
        return new SupportedAccessLocksT();
    }

    /**
     * Create an instance of {@link ProcessDataT }
     * 
     */
    public ProcessDataT createProcessDataT() {
        return new ProcessDataT();
    }

    /**
     * Create an instance of {@link ProcessDataCollectionT }
     * 
     */
    public ProcessDataCollectionT createProcessDataCollectionT() {
        // Like the other collections, the ProcessData list is created only on the first getter
        // call. Until then the required content is absent.
        return new ProcessDataCollectionT();
    }

    /**
     * Create an instance of {@link ProcessDataItemT }
     * 
     */
    public ProcessDataItemT createProcessDataItemT() {
        // The Name element starts null and bitLength starts at 0. Neither is checked, so both must
        // be set before the object is valid against the schema.
        return new ProcessDataItemT();
    }

    /**
     * Create an instance of {@link IODDStandardVariableCollectionT }
     * 
     */
    public IODDStandardVariableCollectionT createIODDStandardVariableCollectionT() {
        return new IODDStandardVariableCollectionT();
    }

    /**
     * Create an instance of {@link IODDStandardErrorTypeCollectionT }
     * 
     */
    public IODDStandardErrorTypeCollectionT createIODDStandardErrorTypeCollectionT() {
        return new IODDStandardErrorTypeCollectionT();
    }

    /**
     * Create an instance of {@link ErrorType128T }
     * 
     */
    public ErrorType128T createErrorType128T() {
        return new ErrorType128T();
    }

    /**
     * Create an instance of {@link IODDStandardEventCollectionT }
     * 
     */
    public IODDStandardEventCollectionT createIODDStandardEventCollectionT() {
        return new IODDStandardEventCollectionT();
    }

    /**
     * Create an instance of {@link IODDStandardVariableT }
     * 
     */
    public IODDStandardVariableT createIODDStandardVariableT() {
        return new IODDStandardVariableT();
    }

    /**
     * Create an instance of {@link UnitCollectionT.Unit }
     * 
     */
    public UnitCollectionT.Unit createUnitCollectionTUnit() {
        // Nested types get factory methods named after both the outer and inner class. This keeps
        // them apart from any top-level type with the same simple name. They are created without
        // an instance of the outer class.
        return new UnitCollectionT.Unit();
    }

    /**
     * Create an instance of {@link DeviceIdentityT.VendorLogo }
     * 
     */
    public DeviceIdentityT.VendorLogo createDeviceIdentityTVendorLogo() {
        return new DeviceIdentityT.VendorLogo();
    }

    /**
     * Create an instance of {@link StdDataItemRefT.SingleValue }
     * 
     */
    public StdDataItemRefT.SingleValue createStdDataItemRefTSingleValue() {
        // The nested SingleValue and ValueRange have their own factory methods here, separate from
        // any factory for StdDataItemRefT itself.
        return new StdDataItemRefT.SingleValue();
    }

    /**
     * Create an instance of {@link StdDataItemRefT.ValueRange }
     * 
     */
    public StdDataItemRefT.ValueRange createStdDataItemRefTValueRange() {
        return new StdDataItemRefT.ValueRange();
    }

    /**
     * Create an instance of {@link VariableCollectionT.Variable }
     * 
     */
    public VariableCollectionT.Variable createVariableCollectionTVariable() {
        return new VariableCollectionT.Variable();
    }

    /**
     * Create an instance of {@link StampT.Checker }
     * 
     */
    public StampT.Checker createStampTChecker() {
        return new StampT.Checker();
    }

    /**
     * Create an instance of {@link ProfileHeaderT.ISO15745Reference }
     * 
     */
    public ProfileHeaderT.ISO15745Reference createProfileHeaderTISO15745Reference() {
        // The nested reference type is created on its own. The caller must still attach it to a
        // ProfileHeaderT for it to appear in output.
        return new ProfileHeaderT.ISO15745Reference();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExternalTextDocumentT }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.io-link.com/IODD/2010/10", name = "ExternalTextDocument")
    public JAXBElement<ExternalTextDocumentT> createExternalTextDocument(ExternalTextDocumentT value) {
        // The scope argument is null, so this declares a global element. It can be the root of a
        // document, unlike the LanguageT-scoped elements below. The declared type tells JAXB which
        // class to bind the content to when reading.
        return new JAXBElement<ExternalTextDocumentT>(_ExternalTextDocument_QNAME, ExternalTextDocumentT.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link IODDStandardDefinitionsT }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.io-link.com/IODD/2010/10", name = "IODDStandardDefinitions")
    public JAXBElement<IODDStandardDefinitionsT> createIODDStandardDefinitions(IODDStandardDefinitionsT value) {
        // This is a global element like ExternalTextDocument. The QName constant and the
        // annotation must name the same element, or reading and writing will disagree.
        return new JAXBElement<IODDStandardDefinitionsT>(_IODDStandardDefinitions_QNAME, IODDStandardDefinitionsT.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link IODDStandardUnitDefinitionsT }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.io-link.com/IODD/2010/10", name = "IODDStandardUnitDefinitions")
    public JAXBElement<IODDStandardUnitDefinitionsT> createIODDStandardUnitDefinitions(IODDStandardUnitDefinitionsT value) {
        // This is a global element as well. The declared type must stay
        // IODDStandardUnitDefinitionsT to match the value parameter.
        return new JAXBElement<IODDStandardUnitDefinitionsT>(_IODDStandardUnitDefinitions_QNAME, IODDStandardUnitDefinitionsT.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TextDefinitionT }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.io-link.com/IODD/2010/10", name = "Text", scope = LanguageT.class)
    public JAXBElement<TextDefinitionT> createLanguageTText(TextDefinitionT value) {
        // The scope LanguageT.class limits this declaration to Text elements found directly inside
        // a LanguageT (or a subclass such as PrimaryLanguageT). A Text element elsewhere does not
        // bind through this method.
        return new JAXBElement<TextDefinitionT>(_LanguageTText_QNAME, TextDefinitionT.class, LanguageT.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TextDefinitionT }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.io-link.com/IODD/2010/10", name = "TextRedefine", scope = LanguageT.class)
    public JAXBElement<TextDefinitionT> createLanguageTTextRedefine(TextDefinitionT value) {
        // This has the same scope and value type as createLanguageTText. Only the QName differs,
        // and it is the sole thing that tells the two apart when marshalling.
        return new JAXBElement<TextDefinitionT>(_LanguageTTextRedefine_QNAME, TextDefinitionT.class, LanguageT.class, value);
    }

}
