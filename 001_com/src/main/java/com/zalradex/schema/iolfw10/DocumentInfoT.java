package com.zalradex.schema.iolfw10;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.Calendar;

/**
 * All three attributes are required and namespace-qualified; field access means JAXB reads and
 * writes the fields directly, not through these setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentInfoT")
public class DocumentInfoT {

    /**
     * Kept as a plain string; no version format is checked here.
     */
    @XmlAttribute(name = "version", namespace = "http://www.io-link.com/iolfw/2016", required = true)
    protected String version;
    /**
     * Parsed and printed through Adapter1 as an xsd:date, so any time-of-day part of the Calendar
     * is not written out.
     */
    @XmlAttribute(name = "releaseDate", namespace = "http://www.io-link.com/iolfw/2016", required = true)
    @XmlJavaTypeAdapter(Adapter1.class)
    protected Calendar releaseDate;
    @XmlAttribute(name = "copyright", namespace = "http://www.io-link.com/iolfw/2016", required = true)
    protected String copyright;

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the releaseDate property.
     * 
     * @return
     *     possible object is
     *     {@link Calendar }
     *     
     */
    public Calendar getReleaseDate() {
        return releaseDate;
    }

    /**
     * Sets the value of the releaseDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Calendar }
     *     
     */
    public void setReleaseDate(Calendar value) {
        this.releaseDate = value;
    }

    /**
     * Gets the value of the copyright property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCopyright() {
        return copyright;
    }

    /**
     * Sets the value of the copyright property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCopyright(String value) {
        this.copyright = value;
    }

}
