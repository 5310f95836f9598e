package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * SimpleDatatype Specifies an IODD complextype for Datatype.
 * 
 * <p>Java class for SimpleDatatypeT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SimpleDatatypeT")
@XmlSeeAlso({
    // Registering the concrete datatypes lets a field declared as this abstract type bind to any
    // of them.
    NumberT.class,
    BooleanT.class,
    OctetStringT.class,
    StringT.class,
    TimeT.class,
    TimeSpanT.class
})
public abstract class SimpleDatatypeT
    extends DatatypeT
{


}
