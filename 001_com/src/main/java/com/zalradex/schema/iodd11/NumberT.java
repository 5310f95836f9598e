package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for NumberT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * {@code
 * <complexType name="NumberT">
 *   <complexContent>
 *     <restriction base="{http://www.io-link.com/IODD/2010/10}SimpleDatatypeT">
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NumberT")
@XmlSeeAlso({
    // These subclasses are listed so that binding NumberT also binds them. Because NumberT is
    // abstract, every instance is one of its concrete subclasses.
    IntegerT.class,
    UIntegerT.class,
    Float32T.class
})
public abstract class NumberT
    extends SimpleDatatypeT
{


}
