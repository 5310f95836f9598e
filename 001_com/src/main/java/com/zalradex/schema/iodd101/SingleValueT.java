/*
 * Abstract JAXB base for single-value elements, whose @XmlSeeAlso list lets a context built from
 * it also bind these subclasses.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * SingleValue.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SingleValueT")
@XmlSeeAlso({
    // The nested StdDataItemRefT.SingleValue is listed too, because it also extends this type.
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
