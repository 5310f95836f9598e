package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Additional information for the RecordItem.
 * 
 * <p>Java class for RecordItemInfoT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RecordItemInfoT")
public class RecordItemInfoT {

    /**
     * A primitive short, so an absent subindex reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    @XmlAttribute(name = "subindex", required = true)
    protected short subindex;
    /**
     * anySimpleType keeps the raw lexical text. How to parse it depends on the item's datatype,
     * which this class does not hold.
     */
    @XmlAttribute(name = "defaultValue")
    @XmlSchemaType(name = "anySimpleType")
    protected String defaultValue;
    /**
     * Boolean wrappers keep absence as null. The getters below report null as false.
     */
    @XmlAttribute(name = "modifiesOtherVariables")
    protected Boolean modifiesOtherVariables;
    @XmlAttribute(name = "excludedFromDataStorage")
    protected Boolean excludedFromDataStorage;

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
     * Gets the value of the defaultValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets the value of the defaultValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /**
     * Gets the value of the modifiesOtherVariables property.
     * 
     */
    public boolean isModifiesOtherVariables() {
        // An absent attribute counts as false. Passing null to the setter restores that default,
        // and marshalling then omits the attribute.
        if (modifiesOtherVariables == null) {
            return false;
        } else {
            return modifiesOtherVariables;
        }
    }

    /**
     * Sets the value of the modifiesOtherVariables property.
     * 
     */
    public void setModifiesOtherVariables(Boolean value) {
        this.modifiesOtherVariables = value;
    }

    /**
     * Gets the value of the excludedFromDataStorage property.
     * 
     */
    public boolean isExcludedFromDataStorage() {
        if (excludedFromDataStorage == null) {
            return false;
        } else {
            return excludedFromDataStorage;
        }
    }

    /**
     * Sets the value of the excludedFromDataStorage property.
     * 
     */
    public void setExcludedFromDataStorage(Boolean value) {
        this.excludedFromDataStorage = value;
    }

}
