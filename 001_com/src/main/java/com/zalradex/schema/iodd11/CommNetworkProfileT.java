/*
 * Abstract JAXB base with no fields, shared by the communication network profile types.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour CommNetworkProfileT complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CommNetworkProfileT")
@XmlSeeAlso({
    // Registers the two concrete profile subclasses with the JAXB context so that profile elements
    // resolve to them.
    ZalraDexCommNetworkProfileT.class,
    ZalraDexWirelessCommNetworkProfileT.class
})
public abstract class CommNetworkProfileT {


}
