/*
 * Abstract base for the numeric datatypes. @XmlSeeAlso lists IntegerT, UIntegerT and Float32T, so
 * JAXB binds those subclasses whenever NumberT is in its context.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NumberT")
@XmlSeeAlso({
    IntegerT.class,
    UIntegerT.class,
    Float32T.class
})
public abstract class NumberT
    extends SimpleDatatypeT
{


}
