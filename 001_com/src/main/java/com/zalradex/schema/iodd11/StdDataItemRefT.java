package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Base type of references to standard data items.
 * 
 * <p>Java class for StdDataItemRefT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StdDataItemRefT", propOrder = {
    "stdSingleValueRefOrSingleValueOrValueRange"
})
@XmlSeeAlso({
    // Only these subclasses can be bound; this abstract base is never instantiated itself.
    StdVariableRefT.class,
    StdRecordItemRefT.class
})
public abstract class StdDataItemRefT {

    // One mixed list keeps StdSingleValueRef, SingleValue and ValueRange entries in document
    // order. On marshal, each element name is chosen from the entry's runtime class, so entries
    // should be instances of exactly these three types.
    @XmlElements({
        @XmlElement(name = "StdSingleValueRef", type = StdSingleValueRefT.class),
        @XmlElement(name = "SingleValue", type = StdDataItemRefT.SingleValue.class),
        @XmlElement(name = "ValueRange", type = StdDataItemRefT.ValueRange.class)
    })
    protected List<Object> stdSingleValueRefOrSingleValueOrValueRange;
    // Raw lexical text. It must be parsed according to the referenced datatype.
    @XmlAttribute(name = "defaultValue")
    @XmlSchemaType(name = "anySimpleType")
    protected String defaultValue;

    /**
     * Gets the value of the stdSingleValueRefOrSingleValueOrValueRange property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the stdSingleValueRefOrSingleValueOrValueRange property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getStdSingleValueRefOrSingleValueOrValueRange().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StdSingleValueRefT }
     * {@link StdDataItemRefT.SingleValue }
     * {@link StdDataItemRefT.ValueRange }
     * 
     * 
     * @return
     *     The value of the stdSingleValueRefOrSingleValueOrValueRange property.
     */
    public List<Object> getStdSingleValueRefOrSingleValueOrValueRange() {
        // Created lazily so this never returns null. As there is no setter, callers add or remove
        // entries through this live list.
        if (stdSingleValueRefOrSingleValueOrValueRange == null) {
            stdSingleValueRefOrSingleValueOrValueRange = new ArrayList<Object>();
        }
        return this.stdSingleValueRefOrSingleValueOrValueRange;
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
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SingleValue
        extends SingleValueT
    {

        /**
         * Kept as raw text. Extending SingleValueT lets it stand wherever a single value is
         * expected.
         */
        @XmlAttribute(name = "value", required = true)
        @XmlSchemaType(name = "anySimpleType")
        protected String value;

        /**
         * Gets the value of the value property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setValue(String value) {
            this.value = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ValueRange
        extends ValueRangeT
    {

        /**
         * Both bounds are strings. Nothing here checks that lower does not exceed upper, and
         * comparing them as strings misorders numbers: "10" sorts before "9".
         */
        @XmlAttribute(name = "lowerValue", required = true)
        @XmlSchemaType(name = "anySimpleType")
        protected String lowerValue;
        @XmlAttribute(name = "upperValue", required = true)
        @XmlSchemaType(name = "anySimpleType")
        protected String upperValue;

        /**
         * Gets the value of the lowerValue property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLowerValue() {
            return lowerValue;
        }

        /**
         * Sets the value of the lowerValue property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLowerValue(String value) {
            this.lowerValue = value;
        }

        /**
         * Gets the value of the upperValue property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getUpperValue() {
            return upperValue;
        }

        /**
         * Sets the value of the upperValue property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setUpperValue(String value) {
            this.upperValue = value;
        }

    }

}
