/*
 * Concrete JAXB base class with no fields. It only serves as the common supertype for the
 * collection types.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour CollectionT complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CollectionT")
@XmlSeeAlso({
    // @XmlSeeAlso pulls these twelve subclasses into any JAXB context built from CollectionT, so
    // collection elements unmarshal into their specific classes.
    ExternalTextCollectionT.class,
    DatatypeCollectionT.class,
    VariableCollectionT.class,
    EventCollectionT.class,
    ErrorTypeCollectionT.class,
    MenuCollectionT.class,
    DeviceVariantCollectionT.class,
    ProcessDataCollectionT.class,
    IODDStandardVariableCollectionT.class,
    IODDStandardErrorTypeCollectionT.class,
    IODDStandardEventCollectionT.class,
    UnitCollectionT.class
})
public class CollectionT {


}
