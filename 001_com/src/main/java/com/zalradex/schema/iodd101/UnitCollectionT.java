package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 *
 *                         The Unit list contains all unit specifications of the IO Device.
 *
 * <p>Classe Java pour UnitCollectionT complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnitCollectionT", propOrder = {
    "unit"
})
public class UnitCollectionT
    extends CollectionT
{

    // Required by the schema, yet the field stays null until it is read from XML or first reached
    // through getUnit.
    @XmlElement(name = "Unit", required = true)
    protected List<UnitCollectionT.Unit> unit;

    /**
     * Gets the value of the unit property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the unit property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getUnit().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link UnitCollectionT.Unit }
     *
     *
     */
    public List<UnitCollectionT.Unit> getUnit() {
        // Created on first access, so callers never see null. Items added to the returned list
        // belong to this object. An empty list marshals with no Unit element at all.
        if (unit == null) {
            unit = new ArrayList<UnitCollectionT.Unit>();
        }
        return this.unit;
    }


    /**
     *
     *             Unit specification.
     *
     *
     * <p>Classe Java pour anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Unit {

        /**
         * positiveInteger has no upper bound, hence BigInteger. The schema asks for at least 1,
         * but the setter accepts any value, including zero, negatives and null.
         */
        @XmlAttribute(name = "code", required = true)
        @XmlSchemaType(name = "positiveInteger")
        protected BigInteger code;
        /**
         * CollapsedStringAdapter trims the text and turns inner whitespace runs into single
         * spaces, matching the token schema type. So " m  s " is read as "m s".
         */
        @XmlAttribute(name = "abbr", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String abbr;
        /**
         * Collapsed the same way as abbr, even though no token schema type is declared here.
         */
        @XmlAttribute(name = "textId", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        protected String textId;

        /**
         * Obtient la valeur de la propri?t? code.
         *
         * @return
         *     possible object is
         *     {@link BigInteger }
         *
         */
        public BigInteger getCode() {
            return code;
        }

        /**
         * D?finit la valeur de la propri?t? code.
         *
         * @param value
         *     allowed object is
         *     {@link BigInteger }
         *
         */
        public void setCode(BigInteger value) {
            this.code = value;
        }

        /**
         * Obtient la valeur de la propri?t? abbr.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAbbr() {
            return abbr;
        }

        /**
         * D?finit la valeur de la propri?t? abbr.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAbbr(String value) {
            this.abbr = value;
        }

        /**
         * Obtient la valeur de la propri?t? textId.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getTextId() {
            return textId;
        }

        /**
         * D?finit la valeur de la propri?t? textId.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setTextId(String value) {
            this.textId = value;
        }

    }

}
