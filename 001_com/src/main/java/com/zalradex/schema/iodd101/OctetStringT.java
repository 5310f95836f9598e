/*
 * Binds an octet string datatype with a required fixedLength attribute. The schema type is
 * unsignedByte (0 to 255), which is held in a short because Java's byte stops at 127. A length of
 * 200 is therefore stored as 200 rather than wrapping to -56.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OctetStringT")
public class OctetStringT
    extends SimpleDatatypeT
{

    @XmlAttribute(name = "fixedLength", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short fixedLength;

    public short getFixedLength() {
        return fixedLength;
    }

    public void setFixedLength(short value) {
        this.fixedLength = value;
    }

}
