package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigInteger;

/**
 * Header of a device profile.
 * 
 * <p>Java class for ProfileHeaderT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProfileHeaderT", propOrder = {
    "profileIdentification",
    "profileRevision",
    "profileName",
    "profileSource",
    "profileClassID",
    "iso15745Reference"
})
public class ProfileHeaderT {

    // All header elements are required in the schema, but without validation an absent element
    // leaves its field null. These strings keep their whitespace exactly as read, unlike
    // ProfileClassID.
    @XmlElement(name = "ProfileIdentification", required = true)
    protected String profileIdentification;
    @XmlElement(name = "ProfileRevision", required = true)
    protected String profileRevision;
    @XmlElement(name = "ProfileName", required = true)
    protected String profileName;
    @XmlElement(name = "ProfileSource", required = true)
    protected String profileSource;
    // CollapsedStringAdapter trims leading and trailing whitespace and folds inner whitespace runs
    // into one space on unmarshal. For example, "  Device\n   Profile " becomes "Device Profile".
    @XmlElement(name = "ProfileClassID", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String profileClassID;
    // Nested static class because the reference element has an anonymous schema type, hence the
    // empty type name.
    @XmlElement(name = "ISO15745Reference", required = true)
    protected ProfileHeaderT.ISO15745Reference iso15745Reference;

    /**
     * Gets the value of the profileIdentification property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProfileIdentification() {
        return profileIdentification;
    }

    /**
     * Sets the value of the profileIdentification property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProfileIdentification(String value) {
        this.profileIdentification = value;
    }

    /**
     * Gets the value of the profileRevision property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProfileRevision() {
        return profileRevision;
    }

    /**
     * Sets the value of the profileRevision property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProfileRevision(String value) {
        this.profileRevision = value;
    }

    /**
     * Gets the value of the profileName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * Sets the value of the profileName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProfileName(String value) {
        this.profileName = value;
    }

    /**
     * Gets the value of the profileSource property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProfileSource() {
        return profileSource;
    }

    /**
     * Sets the value of the profileSource property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProfileSource(String value) {
        this.profileSource = value;
    }

    /**
     * Gets the value of the profileClassID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProfileClassID() {
        return profileClassID;
    }

    /**
     * Sets the value of the profileClassID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProfileClassID(String value) {
        this.profileClassID = value;
    }

    /**
     * Gets the value of the iso15745Reference property.
     * 
     * @return
     *     possible object is
     *     {@link ProfileHeaderT.ISO15745Reference }
     *     
     */
    public ProfileHeaderT.ISO15745Reference getISO15745Reference() {
        // Null when ISO15745Reference was absent. Otherwise this is the held object, so edits to
        // it change this header.
        return iso15745Reference;
    }

    /**
     * Sets the value of the iso15745Reference property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProfileHeaderT.ISO15745Reference }
     *     
     */
    public void setISO15745Reference(ProfileHeaderT.ISO15745Reference value) {
        this.iso15745Reference = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "iso15745Part",
        "iso15745Edition",
        "profileTechnology"
    })
    public static class ISO15745Reference {

        // positiveInteger is only a schema hint. BigInteger holds any value, and neither the
        // setter nor unvalidated unmarshalling rejects zero or negatives.
        @XmlElement(name = "ISO15745Part", required = true)
        @XmlSchemaType(name = "positiveInteger")
        protected BigInteger iso15745Part;
        // Same rule as the part number: the positiveInteger constraint is not checked here.
        @XmlElement(name = "ISO15745Edition", required = true)
        @XmlSchemaType(name = "positiveInteger")
        protected BigInteger iso15745Edition;
        @XmlElement(name = "ProfileTechnology", required = true)
        protected String profileTechnology;

        /**
         * Gets the value of the iso15745Part property.
         * 
         * @return
         *     possible object is
         *     {@link BigInteger }
         *     
         */
        public BigInteger getISO15745Part() {
            // Null when the element was absent, since BigInteger has no default value.
            return iso15745Part;
        }

        /**
         * Sets the value of the iso15745Part property.
         * 
         * @param value
         *     allowed object is
         *     {@link BigInteger }
         *     
         */
        public void setISO15745Part(BigInteger value) {
            this.iso15745Part = value;
        }

        /**
         * Gets the value of the iso15745Edition property.
         * 
         * @return
         *     possible object is
         *     {@link BigInteger }
         *     
         */
        public BigInteger getISO15745Edition() {
            return iso15745Edition;
        }

        /**
         * Sets the value of the iso15745Edition property.
         * 
         * @param value
         *     allowed object is
         *     {@link BigInteger }
         *     
         */
        public void setISO15745Edition(BigInteger value) {
            this.iso15745Edition = value;
        }

        /**
         * Gets the value of the profileTechnology property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getProfileTechnology() {
            return profileTechnology;
        }

        /**
         * Sets the value of the profileTechnology property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setProfileTechnology(String value) {
            this.profileTechnology = value;
        }

    }

}
