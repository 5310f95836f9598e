package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Definition of the elements (range of bits) of a record.
 * 
 * <p>Java class for RecordItemT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RecordItemT", propOrder = {
    "simpleDatatype",
    "datatypeRef",
    "name",
    "description"
})
public class RecordItemT {

    // SimpleDatatype and DatatypeRef are separate optional fields, so either may be null. Callers
    // must check both to find the item's type.
    @XmlElement(name = "SimpleDatatype")
    protected SimpleDatatypeT simpleDatatype;
    @XmlElement(name = "DatatypeRef")
    protected DatatypeRefT datatypeRef;
    // Name is required in the schema but is null after unvalidated unmarshalling if absent.
    @XmlElement(name = "Name", required = true)
    protected TextRefT name;
    @XmlElement(name = "Description")
    protected TextRefT description;
    // Primitive short: an absent subindex reads as 0, the same as an explicit 0.
    @XmlAttribute(name = "subindex", required = true)
    protected short subindex;
    // Primitive int: an absent bitOffset reads as 0, indistinguishable from an offset of 0.
    @XmlAttribute(name = "bitOffset", required = true)
    protected int bitOffset;
    // Null when the attribute is absent. Marshalling then omits it.
    @XmlAttribute(name = "accessRightRestriction")
    protected AccessRightsT accessRightRestriction;

    /**
     * Gets the value of the simpleDatatype property.
     * 
     * @return
     *     possible object is
     *     {@link SimpleDatatypeT }
     *     
     */
    public SimpleDatatypeT getSimpleDatatype() {
        return simpleDatatype;
    }

    /**
     * Sets the value of the simpleDatatype property.
     * 
     * @param value
     *     allowed object is
     *     {@link SimpleDatatypeT }
     *     
     */
    public void setSimpleDatatype(SimpleDatatypeT value) {
        this.simpleDatatype = value;
    }

    /**
     * Gets the value of the datatypeRef property.
     * 
     * @return
     *     possible object is
     *     {@link DatatypeRefT }
     *     
     */
    public DatatypeRefT getDatatypeRef() {
        return datatypeRef;
    }

    /**
     * Sets the value of the datatypeRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link DatatypeRefT }
     *     
     */
    public void setDatatypeRef(DatatypeRefT value) {
        this.datatypeRef = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link TextRefT }
     *     
     */
    public TextRefT getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link TextRefT }
     *     
     */
    public void setName(TextRefT value) {
        this.name = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link TextRefT }
     *     
     */
    public TextRefT getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link TextRefT }
     *     
     */
    public void setDescription(TextRefT value) {
        this.description = value;
    }

    /**
     * Gets the value of the subindex property.
     * 
     */
    public short getSubindex() {
        return subindex;
    }

    /**
     * Sets the value of the subindex property.
     * 
     */
    public void setSubindex(short value) {
        this.subindex = value;
    }

    /**
     * Gets the value of the bitOffset property.
     * 
     */
    public int getBitOffset() {
        return bitOffset;
    }

    /**
     * Sets the value of the bitOffset property.
     * 
     */
    public void setBitOffset(int value) {
        this.bitOffset = value;
    }

    /**
     * Gets the value of the accessRightRestriction property.
     * 
     * @return
     *     possible object is
     *     {@link AccessRightsT }
     *     
     */
    public AccessRightsT getAccessRightRestriction() {
        return accessRightRestriction;
    }

    /**
     * Sets the value of the accessRightRestriction property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccessRightsT }
     *     
     */
    public void setAccessRightRestriction(AccessRightsT value) {
        this.accessRightRestriction = value;
    }

}
