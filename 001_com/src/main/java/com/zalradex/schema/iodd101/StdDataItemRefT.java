package com.zalradex.schema.iodd101;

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
 * Refer to a StdSingleValue or StdValueRange.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StdDataItemRefT", propOrder = { "stdSingleValueRefOrStdValueRangeRefOrSingleValue" })
@XmlSeeAlso({ StdVariableRefT.class, StdRecordItemRefT.class })
public abstract class StdDataItemRefT {

    // This abstract type is only ever read as one of its listed subtypes. A single list holds a
    // choice of four elements; the runtime class of each entry picks its element name, and list
    // order is document order. Only these four classes have a mapping.
    @XmlElements({ @XmlElement(name = "StdSingleValueRef", type = StdSingleValueRefT.class), @XmlElement(name = "StdValueRangeRef", type = StdValueRangeRefT.class), @XmlElement(name = "SingleValue", type = StdDataItemRefT.SingleValue.class), @XmlElement(name = "ValueRange", type = StdDataItemRefT.ValueRange.class) })
    protected List<Object> stdSingleValueRefOrStdValueRangeRefOrSingleValue;

    /**
     * Gets the value of the stdSingleValueRefOrStdValueRangeRefOrSingleValue
     * property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the
     * stdSingleValueRefOrStdValueRangeRefOrSingleValue property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getStdSingleValueRefOrStdValueRangeRefOrSingleValue().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link StdSingleValueRefT }
     * {@link StdValueRangeRefT }
     * {@link StdDataItemRefT.SingleValue }
     * {@link StdDataItemRefT.ValueRange }
     * 
     * 
     */
    public List<Object> getStdSingleValueRefOrStdValueRangeRefOrSingleValue() {
        // The list is created lazily, so the getter never returns null, and an untouched instance
        // yields an empty list.
        if (stdSingleValueRefOrStdValueRangeRefOrSingleValue == null) {
            stdSingleValueRefOrStdValueRangeRefOrSingleValue = new ArrayList<Object>();
        }
        return this.stdSingleValueRefOrStdValueRangeRefOrSingleValue;
    }

    /**
     * <p>
     * Java class for anonymous complex type extending {@link SingleValueT }
     * with a required value attribute.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SingleValue
        extends SingleValueT
    {

        /**
         * Required by the schema, but a missing attribute simply leaves null. anySimpleType keeps
         * the text as an unparsed String.
         */
        @XmlAttribute(name = "value", required = true)
        @XmlSchemaType(name = "anySimpleType")
        protected String value;

        /**
         * Gets the value of the value property.
         * 
         * possible object is {@link String }
         * 
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         * 
         * allowed object is {@link String }
         * 
         */
        public void setValue(String value) {
            // The parameter shadows the field, so the assignment needs "this.".
            this.value = value;
        }

    }


    /**
     * <p>
     * Java class for anonymous complex type extending {@link ValueRangeT }
     * with required lowerValue and upperValue attributes.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ValueRange
        extends ValueRangeT
    {

        /**
         * Both bounds stay unparsed strings, and nothing here checks that lower is at most upper.
         * Compared as text, "10" sorts before "9", so parse them by the datatype before comparing.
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
         * possible object is {@link String }
         * 
         */
        public String getLowerValue() {
            return lowerValue;
        }

        /**
         * Sets the value of the lowerValue property.
         * 
         * allowed object is {@link String }
         * 
         */
        public void setLowerValue(String value) {
            lowerValue = value;
        }

        /**
         * Gets the value of the upperValue property.
         * 
         * possible object is {@link String }
         * 
         */
        public String getUpperValue() {
            return upperValue;
        }

        /**
         * Sets the value of the upperValue property.
         * 
         * allowed object is {@link String }
         * 
         */
        public void setUpperValue(String value) {
            upperValue = value;
        }

    }

}
