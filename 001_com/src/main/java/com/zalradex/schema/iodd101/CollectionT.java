/*
 * Acts as an empty common base type for the collection elements, carrying no data of its own.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CollectionT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CollectionT")
@XmlSeeAlso({
    // Listing subclasses here makes a JAXB context built from this base also know each subtype, so
    // they can be bound.
    ExternalTextCollectionT.class,
    DatatypeCollectionT.class,
    VariableCollectionT.class,
    EventCollectionT.class,
    MenuCollectionT.class,
    DeviceVariantCollectionT.class,
    ProcessDataCollectionT.class,
    IODDStandardVariableCollectionT.class,
    IODDStandardEventCollectionT.class,
    UnitCollectionT.class
})
public class CollectionT {
}
