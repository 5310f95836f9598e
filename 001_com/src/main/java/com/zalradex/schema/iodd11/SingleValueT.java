/*
 * Abstract JAXB base for the SingleValueT schema type, adding no fields to AbstractValueT.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Definition of a single value.
 * 
 * <p>Java class for SingleValueT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SingleValueT")
@XmlSeeAlso({
    // Listing these subclasses makes JAXB bind them along with this class, so a SingleValueT
    // element can unmarshal into any of them.
    BooleanValueT.class,
    IntegerValueT.class,
    UIntegerValueT.class,
    Float32ValueT.class,
    StdDataItemRefT.SingleValue.class
})
public abstract class SingleValueT
    extends AbstractValueT
{


}
