/*
 * Holds one connection description bound from XML by JAXB. It has a required list of product
 * references, an optional description text, up to nine optional wire entries and a
 * connectionSymbol attribute. The class is abstract, so unmarshalling must resolve each element to
 * one of the subclasses named in @XmlSeeAlso, usually through an xsi:type in the input. Those
 * subclasses inherit every field here. JAXB reads and writes the fields directly, so the getters
 * and setters serve only Java callers.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * With field access, propOrder fixes the marshalled element order: product references first, then
 * the description, then Wire1 through Wire9, and absent wires are left out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConnectionT", propOrder = {
    "productRef",
    "description",
    "wire1",
    "wire2",
    "wire3",
    "wire4",
    "wire5",
    "wire6",
    "wire7",
    "wire8",
    "wire9"
})
@XmlSeeAlso({
    M5ConnectionT.class,
    M8ConnectionT.class,
    M124ConnectionT.class,
    M125ConnectionT.class,
    OtherConnectionT.class,
    CableConnectionT.class
})
public abstract class ConnectionT {

    // required=true only shapes generated schema. Input with no ProductRef element leaves this
    // null until getProductRef creates the list.
    @XmlElement(name = "ProductRef", required = true)
    protected List<ProductRefT> productRef;
    @XmlElement(name = "Description")
    protected TextRefT description;
    @XmlElement(name = "Wire1")
    protected WireT wire1;
    @XmlElement(name = "Wire2")
    protected WireT wire2;
    @XmlElement(name = "Wire3")
    protected WireT wire3;
    @XmlElement(name = "Wire4")
    protected WireT wire4;
    @XmlElement(name = "Wire5")
    protected WireT wire5;
    @XmlElement(name = "Wire6")
    protected WireT wire6;
    @XmlElement(name = "Wire7")
    protected WireT wire7;
    @XmlElement(name = "Wire8")
    protected WireT wire8;
    @XmlElement(name = "Wire9")
    protected WireT wire9;
    @XmlAttribute(name = "connectionSymbol")
    protected String connectionSymbol;


    // Returns the live list and creates an empty one on the first call, so callers add or remove
    // references through it, since there is no setter.
    public List<ProductRefT> getProductRef() {
        if (productRef == null) {
            productRef = new ArrayList<ProductRefT>();
        }
        return this.productRef;
    }


    public TextRefT getDescription() {
        return description;
    }


    public void setDescription(TextRefT value) {
        this.description = value;
    }


    // Each wire getter returns null when its WireN element was absent. For example, a document
    // with only Wire1 and Wire2 gives null from getWire3 through getWire9.
    public WireT getWire1() {
        return wire1;
    }


    public void setWire1(WireT value) {
        this.wire1 = value;
    }


    public WireT getWire2() {
        return wire2;
    }


    public void setWire2(WireT value) {
        this.wire2 = value;
    }


    public WireT getWire3() {
        return wire3;
    }


    public void setWire3(WireT value) {
        this.wire3 = value;
    }


    public WireT getWire4() {
        return wire4;
    }


    public void setWire4(WireT value) {
        this.wire4 = value;
    }


    public WireT getWire5() {
        return wire5;
    }


    public void setWire5(WireT value) {
        this.wire5 = value;
    }


    public WireT getWire6() {
        return wire6;
    }


    public void setWire6(WireT value) {
        this.wire6 = value;
    }


    public WireT getWire7() {
        return wire7;
    }


    public void setWire7(WireT value) {
        this.wire7 = value;
    }


    public WireT getWire8() {
        return wire8;
    }


    public void setWire8(WireT value) {
        this.wire8 = value;
    }


    public WireT getWire9() {
        return wire9;
    }


    public void setWire9(WireT value) {
        this.wire9 = value;
    }


    public String getConnectionSymbol() {
        return connectionSymbol;
    }


    public void setConnectionSymbol(String value) {
        this.connectionSymbol = value;
    }

}
