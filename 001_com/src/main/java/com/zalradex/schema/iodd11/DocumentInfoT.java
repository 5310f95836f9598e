package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.Calendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentInfoT")
public class DocumentInfoT {

    @XmlAttribute(name = "version", required = true)
    protected String version;
    /**
     * Adapter1 converts the attribute text to and from a Calendar in place of JAXB's default date
     * handling, so the accepted format is decided by that adapter.
     */
    @XmlAttribute(name = "releaseDate", required = true)
    @XmlJavaTypeAdapter(Adapter1 .class)
    protected Calendar releaseDate;
    @XmlAttribute(name = "copyright", required = true)
    protected String copyright;


    public String getVersion() {
        return version;
    }


    public void setVersion(String value) {
        this.version = value;
    }


    /**
     * Returns the stored Calendar itself, so changing it through the caller changes this object's
     * date.
     */
    public Calendar getReleaseDate() {
        return releaseDate;
    }


    public void setReleaseDate(Calendar value) {
        this.releaseDate = value;
    }


    public String getCopyright() {
        return copyright;
    }


    public void setCopyright(String value) {
        this.copyright = value;
    }

}
