package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for UnitCollectionT complex type.</p>
 *
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 *
 * <pre>{@code
 * <complexType name="UnitCollectionT">
 *   <complexContent>
 *     <extension base="{http://www.io-link.com/IODD/2010/10}CollectionT">
 *       <sequence>
 *         <element name="Unit" maxOccurs="unbounded">
 *           <complexType>
 *             <attribute name="code" use="required" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
 *             <attribute name="abbr" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *             <attribute name="textId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *           </complexType>
 *         </element>
 *       </sequence>
 *     </extension>
 *   </complexContent>
 * </complexType>
 * }</pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnitCollectionT", propOrder = {
    "unit"
})
public class UnitCollectionT
    extends CollectionT
{

    // The schema needs at least one Unit, but the Java list may be empty. An empty list writes no
    // Unit elements, and the output then does not satisfy the schema.
    @XmlElement(name = "Unit", required = true)
    protected List<UnitCollectionT.Unit> unit;

    /**
     * Gets the value of the unit property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the unit property.</p>
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUnit().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link UnitCollectionT.Unit }
     * 
     * 
     */
    public List<UnitCollectionT.Unit> getUnit() {
        // The list is created on first access, so the getter never returns null. Items added
        // through the returned list are the ones written out.
        if (unit == null) {
            unit = new ArrayList<UnitCollectionT.Unit>();
        }
        return this.unit;
    }


    /**
     * <p>Java class for anonymous complex type.</p>
     *
     * <p>The following schema fragment specifies the expected content contained within this class.</p>
     *
     * <pre>{@code
     * <complexType>
     *   <attribute name="code" use="required" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
     *   <attribute name="abbr" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *   <attribute name="textId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     * </complexType>
     * }</pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Unit {

        /**
         * positiveInteger means 1 or more with no upper bound, hence BigInteger. The setter does
         * not enforce this, so 0 or a negative value would be written unchanged and fail schema
         * validation.
         */
        @XmlAttribute(name = "code", required = true)
        @XmlSchemaType(name = "positiveInteger")
        protected BigInteger code;
        /**
         * Required by the schema, but null if missing in input that was not validated.
         */
        @XmlAttribute(name = "abbr", required = true)
        protected String abbr;
        /**
         * Kept as a plain string. Nothing here checks that it matches any other entry.
         */
        @XmlAttribute(name = "textId", required = true)
        protected String textId;

        /**
         * Gets the value of the code property.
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
         * Sets the value of the code property.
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
         * Gets the value of the abbr property.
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
         * Sets the value of the abbr property.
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
         * Gets the value of the textId property.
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
         * Sets the value of the textId property.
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
