package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * RecordItem.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RecordItemT", propOrder = { "simpleDatatype", "datatypeRef", "name" })
public class RecordItemT {

    // The datatype comes either inline or by reference. Neither element is required, so both
    // getters can return null and callers must check each.
    @XmlElement(name = "SimpleDatatype")
    protected SimpleDatatypeT simpleDatatype;

    @XmlElement(name = "DatatypeRef")
    protected DatatypeRefT datatypeRef;

    // Name is a text reference, not the text itself, and holds only a textId.
    @XmlElement(name = "Name", required = true)
    protected TextRefT name;

    // A missing subindex or bitOffset reads as 0 because both are primitives, the same as an
    // explicit 0.
    @XmlAttribute(name = "subindex", required = true)
    protected short subindex;

    @XmlAttribute(name = "bitOffset", required = true)
    protected int bitOffset;

    // Optional, so this is null when the attribute is absent.
    @XmlAttribute(name = "accessRightRestriction")
    protected AccessRightsT accessRightRestriction;

    /**
     * Gets the value of the simpleDatatype property.
     * 
     * 
     */
    public SimpleDatatypeT getSimpleDatatype() {
        return simpleDatatype;
    }

    /**
     * Sets the value of the simpleDatatype property.
     * 
     * 
     */
    public void setSimpleDatatype(SimpleDatatypeT value) {
        simpleDatatype = value;
    }

    /**
     * Gets the value of the datatypeRef property.
     * 
     * 
     */
    public DatatypeRefT getDatatypeRef() {
        return datatypeRef;
    }

    /**
     * Sets the value of the datatypeRef property.
     * 
     * 
     */
    public void setDatatypeRef(DatatypeRefT value) {
        datatypeRef = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * 
     */
    public TextRefT getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * 
     */
    public void setName(TextRefT value) {
        name = value;
    }

    /**
     * Gets the value of the subindex property.
     * 
     * 
     */
    public short getSubindex() {
        return subindex;
    }

    /**
     * Sets the value of the subindex property.
     * 
     * 
     */
    public void setSubindex(short value) {
        subindex = value;
    }

    /**
     * Gets the value of the bitOffset property.
     * 
     * 
     */
    public int getBitOffset() {
        return bitOffset;
    }

    /**
     * Sets the value of the bitOffset property.
     * 
     * 
     */
    public void setBitOffset(int value) {
        bitOffset = value;
    }

    /**
     * Gets the value of the accessRightRestriction property.
     * 
     * 
     */
    public AccessRightsT getAccessRightRestriction() {
        return accessRightRestriction;
    }

    /**
     * Sets the value of the accessRightRestriction property.
     * 
     * 
     */
    public void setAccessRightRestriction(AccessRightsT value) {
        accessRightRestriction = value;
    }

}
