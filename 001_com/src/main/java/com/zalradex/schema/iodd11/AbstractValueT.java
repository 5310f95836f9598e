package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour AbstractValueT complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractValueT", propOrder = {
    "name"
})
@XmlSeeAlso({
    // Registers the subclasses with the JAXB context. Fields declared here, such as Name, are
    // written before the fields of any subclass.
    SingleValueT.class,
    ValueRangeT.class
})
public abstract class AbstractValueT {

    // Optional, and null when absent.
    @XmlElement(name = "Name")
    protected TextRefT name;

    /**
     * Obtient la valeur de la propri?t? name.
     *
     * @return
     *     possible object is
     *     {@link TextRefT }
     *
     */
    public TextRefT getName() {
        return name;
    }

    /**
     * D?finit la valeur de la propri?t? name.
     *
     * @param value
     *     allowed object is
     *     {@link TextRefT }
     *
     */
    public void setName(TextRefT value) {
        this.name = value;
    }

}
