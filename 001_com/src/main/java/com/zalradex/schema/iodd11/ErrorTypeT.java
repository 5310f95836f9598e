/*
 * Defines one error type with a name, an optional description and two code attributes. It is the
 * base of the ErrorType128T and ErrorType129T subtypes named in @XmlSeeAlso.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorTypeT", propOrder = {
    "name",
    "description"
})
@XmlSeeAlso({
    ErrorType129T.class,
    ErrorType128T.class
})
public class ErrorTypeT {

    @XmlElement(name = "Name", required = true)
    protected TextRefT name;
    @XmlElement(name = "Description")
    protected TextRefT description;
    // unsignedByte runs from 0 to 255, beyond the 127 maximum of a Java byte, so a short holds it.
    // The Short wrapper stays null when the optional code attribute is absent.
    @XmlAttribute(name = "code")
    @XmlSchemaType(name = "unsignedByte")
    protected Short code;
    // Required and primitive, so a missing additionalCode reads as 0. The setter accepts any
    // short, such as 300, without checking the 0 to 255 range.
    @XmlAttribute(name = "additionalCode", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short additionalCode;


    public TextRefT getName() {
        return name;
    }


    public void setName(TextRefT value) {
        this.name = value;
    }


    public TextRefT getDescription() {
        return description;
    }


    public void setDescription(TextRefT value) {
        this.description = value;
    }


    public Short getCode() {
        return code;
    }


    public void setCode(Short value) {
        this.code = value;
    }


    public short getAdditionalCode() {
        return additionalCode;
    }


    public void setAdditionalCode(short value) {
        this.additionalCode = value;
    }

}
