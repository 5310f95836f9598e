package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ValueRangeT complex type.</p>
 *
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 *
 * <pre>{@code
 * <complexType name="ValueRangeT">
 *   <complexContent>
 *     <extension base="{http://www.io-link.com/IODD/2010/10}AbstractValueT">
 *     </extension>
 *   </complexContent>
 * </complexType>
 * }</pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValueRangeT")
@XmlSeeAlso({
    // ValueRangeT is abstract, so an unmarshalled range is always one of these listed types,
    // including the nested StdDataItemRefT.ValueRange. A subtype missing from this list is unknown
    // to the context.
    IntegerValueRangeT.class,
    UIntegerValueRangeT.class,
    Float32ValueRangeT.class,
    StdDataItemRefT.ValueRange.class
})
public abstract class ValueRangeT
    extends AbstractValueT
{


}
