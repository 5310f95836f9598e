package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Simple datatype.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SimpleDatatypeT")
@XmlSeeAlso({ NumberT.class, BooleanT.class, OctetStringT.class, StringT.class, TimeT.class, TimeSpanT.class })
public abstract class SimpleDatatypeT
    extends DatatypeT {

}
