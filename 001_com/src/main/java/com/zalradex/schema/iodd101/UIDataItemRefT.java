package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.NormalizedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * User interface for a variable or a record item.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UIDataItemRefT")
@XmlSeeAlso({ UIVariableRefT.class, UIRecordItemRefT.class })
public abstract class UIDataItemRefT {

    // This abstract base is only created as a subtype listed in XmlSeeAlso. The id is
    // whitespace-collapsed on read.
    @XmlAttribute(name = "variableId", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String variableId;

    // The scaling attributes are optional and both null when absent, so callers must choose their
    // own defaults. BigDecimal keeps the decimal text exactly, so 0.1 stays 0.1 rather than the
    // nearest binary double.
    @XmlAttribute(name = "gradient")
    protected BigDecimal gradient;

    @XmlAttribute(name = "offset")
    protected BigDecimal offset;

    // positiveInteger binds to BigInteger. It is null when absent, and the setter does not reject
    // zero or negatives.
    @XmlAttribute(name = "unitCode")
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger unitCode;

    @XmlAttribute(name = "accessRightRestriction")
    protected AccessRightsT accessRightRestriction;

    // Free text with no adapter, so whitespace is kept as read.
    @XmlAttribute(name = "displayFormat")
    protected String displayFormat;

    // The normalized-string adapter turns tab, carriage return and line feed into spaces on read
    // but keeps their count. So "a\tb" becomes "a b", and nothing is trimmed.
    @XmlAttribute(name = "buttonValue")
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    @XmlSchemaType(name = "normalizedString")
    protected String buttonValue;

    /**
     * Gets the value of the variableId property.
     * 
     * 
     */
    public String getVariableId() {
        return variableId;
    }

    /**
     * Sets the value of the variableId property.
     * 
     * 
     */
    public void setVariableId(String value) {
        variableId = value;
    }

    /**
     * Gets the value of the gradient property.
     * 
     * possible object is {@link BigDecimal }
     * 
     */
    public BigDecimal getGradient() {
        return gradient;
    }

    /**
     * Sets the value of the gradient property.
     * 
     * allowed object is {@link BigDecimal }
     * 
     */
    public void setGradient(BigDecimal value) {
        gradient = value;
    }

    /**
     * Gets the value of the offset property.
     * 
     * possible object is {@link BigDecimal }
     * 
     */
    public BigDecimal getOffset() {
        return offset;
    }

    /**
     * Sets the value of the offset property.
     * 
     * allowed object is {@link BigDecimal }
     * 
     */
    public void setOffset(BigDecimal value) {
        offset = value;
    }

    /**
     * Gets the value of the unitCode property.
     * 
     * possible object is {@link BigInteger }
     * 
     */
    public BigInteger getUnitCode() {
        return unitCode;
    }

    /**
     * Sets the value of the unitCode property.
     * 
     * allowed object is {@link BigInteger }
     * 
     */
    public void setUnitCode(BigInteger value) {
        unitCode = value;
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

    /**
     * Gets the value of the displayFormat property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getDisplayFormat() {
        return displayFormat;
    }

    /**
     * Sets the value of the displayFormat property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setDisplayFormat(String value) {
        displayFormat = value;
    }

    /**
     * Gets the value of the buttonValue property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getButtonValue() {
        return buttonValue;
    }

    /**
     * Sets the value of the buttonValue property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setButtonValue(String value) {
        buttonValue = value;
    }


}
