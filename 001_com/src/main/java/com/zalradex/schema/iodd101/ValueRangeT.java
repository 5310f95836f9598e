/*
 * Abstract JAXB base for value-range elements. It extends AbstractValueT and adds no fields of its
 * own.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour ValueRangeT complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValueRangeT")
@XmlSeeAlso({
    // @XmlSeeAlso adds these subclasses to any JAXB context built from ValueRangeT, so a
    // value-range element binds to its concrete class.
    IntegerValueRangeT.class,
    UIntegerValueRangeT.class,
    Float32ValueRangeT.class,
    StdDataItemRefT.ValueRange.class
})
public abstract class ValueRangeT
    extends AbstractValueT
{


}
