package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigInteger;

/**
 * ProfileHeader.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProfileHeaderT", propOrder = { "profileIdentification", "profileRevision", "profileName", "profileSource", "profileClassID", "iso15745Reference" })
public class ProfileHeaderT {

    // Every header element is required and is written in propOrder sequence. Renaming a field
    // means changing the propOrder string too, or the JAXB context will not build.
    @XmlElement(name = "ProfileIdentification", required = true)
    protected String profileIdentification;

    @XmlElement(name = "ProfileRevision", required = true)
    protected String profileRevision;

    @XmlElement(name = "ProfileName", required = true)
    protected String profileName;

    @XmlElement(name = "ProfileSource", required = true)
    protected String profileSource;

    // The collapsed-string adapter trims leading and trailing whitespace and folds inner runs to
    // one space when read, so " A  B " arrives as "A B". The other header strings keep their
    // whitespace as read.
    @XmlElement(name = "ProfileClassID", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String profileClassID;

    // This nested anonymous type is bound by the static class below, not by a named schema type.
    @XmlElement(name = "ISO15745Reference", required = true)
    protected ISO15745Reference iso15745Reference;

    /**
     * Gets the value of the profileIdentification property.
     * 
     * 
     */
    public String getProfileIdentification() {
        return profileIdentification;
    }

    /**
     * Sets the value of the profileIdentification property.
     * 
     * 
     */
    public void setProfileIdentification(String value) {
        profileIdentification = value;
    }

    /**
     * Gets the value of the profileRevision property.
     * 
     * 
     */
    public String getProfileRevision() {
        return profileRevision;
    }

    /**
     * Sets the value of the profileRevision property.
     * 
     * 
     */
    public void setProfileRevision(String value) {
        profileRevision = value;
    }

    /**
     * Gets the value of the profileName property.
     * 
     * 
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * Sets the value of the profileName property.
     * 
     * 
     */
    public void setProfileName(String value) {
        profileName = value;
    }

    /**
     * Gets the value of the profileSource property.
     * 
     * 
     */
    public String getProfileSource() {
        return profileSource;
    }

    /**
     * Sets the value of the profileSource property.
     * 
     * 
     */
    public void setProfileSource(String value) {
        profileSource = value;
    }

    /**
     * Gets the value of the profileClassID property.
     * 
     * 
     */
    public String getProfileClassID() {
        return profileClassID;
    }

    /**
     * Sets the value of the profileClassID property.
     * 
     * 
     */
    public void setProfileClassID(String value) {
        profileClassID = value;
    }

    /**
     * Gets the value of the iso15745Reference property.
     * 
     * 
     * @return possible object is {@link ProfileHeaderT.ISO15745Reference }
     * 
     */
    public ISO15745Reference getISO15745Reference() {
        // The upper-case getter name does not affect binding, since access is by field.
        return iso15745Reference;
    }

    /**
     * Sets the value of the iso15745Reference property.
     * 
     * 
     */
    public void setISO15745Reference(ISO15745Reference value) {
        iso15745Reference = value;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained
     * within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="ISO15745Part" type="{http://www.w3.org/2001/XMLSchema}positiveInteger"/>
     *         &lt;element name="ISO15745Edition" type="{http://www.w3.org/2001/XMLSchema}positiveInteger"/>
     *         &lt;element name="ProfileTechnology" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "iso15745Part", "iso15745Edition", "profileTechnology" })
    public static class ISO15745Reference {

        // positiveInteger maps to BigInteger, so the value has no upper bound. The schema rules
        // out zero and negatives, but neither the Java type nor the setter does. A missing element
        // leaves null.
        @XmlElement(name = "ISO15745Part", required = true)
        @XmlSchemaType(name = "positiveInteger")
        protected BigInteger iso15745Part;

        // Same rules as the part number: required, at least 1 by schema, null when absent.
        @XmlElement(name = "ISO15745Edition", required = true)
        @XmlSchemaType(name = "positiveInteger")
        protected BigInteger iso15745Edition;

        // A plain string with no adapter, so surrounding whitespace is kept as read.
        @XmlElement(name = "ProfileTechnology", required = true)
        protected String profileTechnology;

        /**
         * Gets the value of the iso15745Part property.
         * 
         * 
         */
        public BigInteger getISO15745Part() {
            return iso15745Part;
        }

        /**
         * Sets the value of the iso15745Part property.
         * 
         * 
         */
        public void setISO15745Part(BigInteger value) {
            iso15745Part = value;
        }

        /**
         * Gets the value of the iso15745Edition property.
         * 
         * 
         */
        public BigInteger getISO15745Edition() {
            return iso15745Edition;
        }

        /**
         * Sets the value of the iso15745Edition property.
         * 
         * 
         */
        public void setISO15745Edition(BigInteger value) {
            iso15745Edition = value;
        }

        /**
         * Gets the value of the profileTechnology property.
         * 
         * 
         */
        public String getProfileTechnology() {
            return profileTechnology;
        }

        /**
         * Sets the value of the profileTechnology property.
         * 
         * 
         */
        public void setProfileTechnology(String value) {
            profileTechnology = value;
        }

    }

}
