/*
 * Abstract base type with no fields, so only subclasses can be instantiated.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CommNetworkProfileT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CommNetworkProfileT")
@XmlSeeAlso({
    // Registers the one known subtype with JAXB.
    ZalraDexCommNetworkProfileT.class
})
public abstract class CommNetworkProfileT {
}
