/*
 * Registers the package's bound classes with JAXB and builds their instances. Each no-argument
 * create method returns a new object of one class. The three methods that take a value wrap that
 * object in a JAXBElement under a qualified root element name. JAXB reads the @XmlRegistry and
 * @XmlElementDecl annotations to learn these classes and root elements, which lets those element
 * names be marshalled and unmarshalled as whole documents. The factory keeps no state beyond three
 * constant names, so one instance can serve any number of calls in any order.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _ExternalTextDocument_QNAME = new QName("http://www.io-link.com/IODD/2009/11", "ExternalTextDocument");
    private final static QName _IODDStandardDefinitions_QNAME = new QName("http://www.io-link.com/IODD/2009/11", "IODDStandardDefinitions");
    private final static QName _IODDStandardUnitDefinitions_QNAME = new QName("http://www.io-link.com/IODD/2009/11", "IODDStandardUnitDefinitions");

    /**
     * Public and argument-free, so JAXB and callers can create the factory directly.
     */
    public ObjectFactory() {
    }

    /**
     * Each create method of this form calls the class's no-argument constructor and returns the
     * object unfilled. Object fields are null and primitive attributes are zero or false until
     * set, and for the classes shown here with list getters, the lists appear on first get.
     */
    public UnitCollectionT createUnitCollectionT() {
        return new UnitCollectionT();
    }

    public StdVariableRefT createStdVariableRefT() {
        return new StdVariableRefT();
    }

    public DeviceIdentityT createDeviceIdentityT() {
        return new DeviceIdentityT();
    }

    public ZalraDexCommNetworkProfileT createZalraDexCommNetworkProfileT() {
        return new ZalraDexCommNetworkProfileT();
    }

    public StampT createStampT() {
        return new StampT();
    }

    public ProfileHeaderT createProfileHeaderT() {
        return new ProfileHeaderT();
    }

    public ExternalTextDocumentT createExternalTextDocumentT() {
        return new ExternalTextDocumentT();
    }

    public IODevice createIODevice() {
        return new IODevice();
    }

    public DocumentInfoT createDocumentInfoT() {
        return new DocumentInfoT();
    }

    public ProfileBodyT createProfileBodyT() {
        return new ProfileBodyT();
    }

    public ExternalTextCollectionT createExternalTextCollectionT() {
        return new ExternalTextCollectionT();
    }

    public IODDStandardDefinitionsT createIODDStandardDefinitionsT() {
        return new IODDStandardDefinitionsT();
    }

    public IODDStandardUnitDefinitionsT createIODDStandardUnitDefinitionsT() {
        return new IODDStandardUnitDefinitionsT();
    }

    public TextDefinitionT createTextDefinitionT() {
        return new TextDefinitionT();
    }

    public TextRefT createTextRefT() {
        return new TextRefT();
    }

    /**
     * CollectionT is created directly here and is also the base of MenuCollectionT and
     * ProcessDataCollectionT, whose creators appear further down.
     */
    public CollectionT createCollectionT() {
        return new CollectionT();
    }

    public ConditionT createConditionT() {
        return new ConditionT();
    }

    public ObjectT createObjectT() {
        return new ObjectT();
    }

    /**
     * Both LanguageT and PrimaryLanguageT get creators. PrimaryLanguageT adds no fields, so the
     * choice only decides which XML type name the object carries.
     */
    public LanguageT createLanguageT() {
        return new LanguageT();
    }

    public PrimaryLanguageT createPrimaryLanguageT() {
        return new PrimaryLanguageT();
    }

    public DatatypeRefT createDatatypeRefT() {
        return new DatatypeRefT();
    }

    public ArrayT createArrayT() {
        return new ArrayT();
    }

    public RecordT createRecordT() {
        return new RecordT();
    }

    public RecordItemT createRecordItemT() {
        return new RecordItemT();
    }

    /**
     * IntegerT, UIntegerT and Float32T are the three classes NumberT lists for binding. The
     * IntegerValueT and IntegerValueRangeT created below are the two classes IntegerT's value list
     * maps from SingleValue and ValueRange elements.
     */
    public IntegerT createIntegerT() {
        return new IntegerT();
    }

    public UIntegerT createUIntegerT() {
        return new UIntegerT();
    }

    public Float32T createFloat32T() {
        return new Float32T();
    }

    public BooleanT createBooleanT() {
        return new BooleanT();
    }

    public OctetStringT createOctetStringT() {
        return new OctetStringT();
    }

    public StringT createStringT() {
        return new StringT();
    }

    public TimeT createTimeT() {
        return new TimeT();
    }

    public TimeSpanT createTimeSpanT() {
        return new TimeSpanT();
    }

    public BooleanValueT createBooleanValueT() {
        return new BooleanValueT();
    }

    public IntegerValueT createIntegerValueT() {
        return new IntegerValueT();
    }

    public IntegerValueRangeT createIntegerValueRangeT() {
        return new IntegerValueRangeT();
    }

    public UIntegerValueT createUIntegerValueT() {
        return new UIntegerValueT();
    }

    public UIntegerValueRangeT createUIntegerValueRangeT() {
        return new UIntegerValueRangeT();
    }

    public Float32ValueT createFloat32ValueT() {
        return new Float32ValueT();
    }

    public Float32ValueRangeT createFloat32ValueRangeT() {
        return new Float32ValueRangeT();
    }

    /**
     * ProcessDataInUnionT and ProcessDataOutUnionT add nothing to ProcessDataUnionT, so creating
     * one or the other only selects the XML type name written for the object.
     */
    public ProcessDataUnionT createProcessDataUnionT() {
        return new ProcessDataUnionT();
    }

    public ProcessDataInUnionT createProcessDataInUnionT() {
        return new ProcessDataInUnionT();
    }

    public ProcessDataOutUnionT createProcessDataOutUnionT() {
        return new ProcessDataOutUnionT();
    }

    public DataItemT createDataItemT() {
        return new DataItemT();
    }

    public RecordItemInfoT createRecordItemInfoT() {
        return new RecordItemInfoT();
    }

    public VariableT createVariableT() {
        return new VariableT();
    }

    public AbstractVariableT createAbstractVariableT() {
        return new AbstractVariableT();
    }

    /**
     * UIVariableRefT, UIMenuRefT and UIRecordItemRefT are the classes MenuT maps from VariableRef,
     * MenuRef and RecordItemRef elements. UIMenuRefSimpleT is the type of each of MenuSetT's four
     * menu slots.
     */
    public UIVariableRefT createUIVariableRefT() {
        return new UIVariableRefT();
    }

    public UIRecordItemRefT createUIRecordItemRefT() {
        return new UIRecordItemRefT();
    }

    public UIMenuRefSimpleT createUIMenuRefSimpleT() {
        return new UIMenuRefSimpleT();
    }

    public UIMenuRefT createUIMenuRefT() {
        return new UIMenuRefT();
    }

    public UserInterfaceT createUserInterfaceT() {
        return new UserInterfaceT();
    }

    public MenuSetT createMenuSetT() {
        return new MenuSetT();
    }

    public MenuT createMenuT() {
        return new MenuT();
    }

    public MenuCollectionT createMenuCollectionT() {
        return new MenuCollectionT();
    }

    public ZalraDexInterfaceT createZalraDexInterfaceT() {
        return new ZalraDexInterfaceT();
    }

    public EventCollectionT createEventCollectionT() {
        return new EventCollectionT();
    }

    public EventT createEventT() {
        return new EventT();
    }

    public StdEventRefT createStdEventRefT() {
        return new StdEventRefT();
    }

    public DeviceVariantT createDeviceVariantT() {
        return new DeviceVariantT();
    }

    public DeviceVariantCollectionT createDeviceVariantCollectionT() {
        return new DeviceVariantCollectionT();
    }

    public DeviceFunctionT createDeviceFunctionT() {
        return new DeviceFunctionT();
    }

    public DatatypeCollectionT createDatatypeCollectionT() {
        return new DatatypeCollectionT();
    }

    public VariableCollectionT createVariableCollectionT() {
        return new VariableCollectionT();
    }

    public StdRecordItemRefT createStdRecordItemRefT() {
        return new StdRecordItemRefT();
    }

    public StdSingleValueRefT createStdSingleValueRefT() {
        return new StdSingleValueRefT();
    }

    public StdValueRangeRefT createStdValueRangeRefT() {
        return new StdValueRangeRefT();
    }

    public ProcessDataT createProcessDataT() {
        return new ProcessDataT();
    }

    public ProcessDataCollectionT createProcessDataCollectionT() {
        return new ProcessDataCollectionT();
    }

    public ProcessDataItemT createProcessDataItemT() {
        return new ProcessDataItemT();
    }

    public IODDStandardVariableCollectionT createIODDStandardVariableCollectionT() {
        return new IODDStandardVariableCollectionT();
    }

    public IODDStandardEventCollectionT createIODDStandardEventCollectionT() {
        return new IODDStandardEventCollectionT();
    }

    public IODDStandardVariableT createIODDStandardVariableT() {
        return new IODDStandardVariableT();
    }

    /**
     * Creators for nested classes join the outer and inner class names, so UnitCollectionT.Unit is
     * built by createUnitCollectionTUnit and StampT.Checker by createStampTChecker.
     */
    public UnitCollectionT.Unit createUnitCollectionTUnit() {
        return new UnitCollectionT.Unit();
    }

    public StdDataItemRefT.SingleValue createStdDataItemRefTSingleValue() {
        return new StdDataItemRefT.SingleValue();
    }

    public StdDataItemRefT.ValueRange createStdDataItemRefTValueRange() {
        return new StdDataItemRefT.ValueRange();
    }

    public StdVariableRefT.StdRecordItemRef createStdVariableRefTStdRecordItemRef() {
        return new StdVariableRefT.StdRecordItemRef();
    }

    public DeviceIdentityT.VendorLogo createDeviceIdentityTVendorLogo() {
        return new DeviceIdentityT.VendorLogo();
    }

    public ZalraDexCommNetworkProfileT.TransportLayers createZalraDexCommNetworkProfileTTransportLayers() {
        return new ZalraDexCommNetworkProfileT.TransportLayers();
    }

    public StampT.Checker createStampTChecker() {
        return new StampT.Checker();
    }

    public ProfileHeaderT.ISO15745Reference createProfileHeaderTISO15745Reference() {
        return new ProfileHeaderT.ISO15745Reference();
    }

    /**
     * Wraps the value in a JAXBElement named ExternalTextDocument in the package namespace. The
     * null scope argument makes it a global element, so a Marshaller can write the value as a
     * document root with ExternalTextDocumentT as its declared type.
     */
    @XmlElementDecl(namespace = "http://www.io-link.com/IODD/2009/11", name = "ExternalTextDocument")
    public JAXBElement<ExternalTextDocumentT> createExternalTextDocument(ExternalTextDocumentT value) {
        return new JAXBElement<ExternalTextDocumentT>(_ExternalTextDocument_QNAME, ExternalTextDocumentT.class, null, value);
    }

    /**
     * Same wrapping for IODDStandardDefinitions. Unmarshalling such a document yields a
     * JAXBElement whose getValue returns the IODDStandardDefinitionsT.
     */
    @XmlElementDecl(namespace = "http://www.io-link.com/IODD/2009/11", name = "IODDStandardDefinitions")
    public JAXBElement<IODDStandardDefinitionsT> createIODDStandardDefinitions(IODDStandardDefinitionsT value) {
        return new JAXBElement<IODDStandardDefinitionsT>(_IODDStandardDefinitions_QNAME, IODDStandardDefinitionsT.class, null, value);
    }

    /**
     * Same wrapping for IODDStandardUnitDefinitions, pairing its constant name with
     * IODDStandardUnitDefinitionsT as the declared type.
     */
    @XmlElementDecl(namespace = "http://www.io-link.com/IODD/2009/11", name = "IODDStandardUnitDefinitions")
    public JAXBElement<IODDStandardUnitDefinitionsT> createIODDStandardUnitDefinitions(IODDStandardUnitDefinitionsT value) {
        return new JAXBElement<IODDStandardUnitDefinitionsT>(_IODDStandardUnitDefinitions_QNAME, IODDStandardUnitDefinitionsT.class, null, value);
    }

}
