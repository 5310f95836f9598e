package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ProcessDataRecordItemInfoT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProcessDataRecordItemInfoT">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.io-link.com/IODD/2010/10}ProcessDataInfoT">
 *       &lt;attribute name="subindex" use="required" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessDataRecordItemInfoT")
public class ProcessDataRecordItemInfoT
    extends ProcessDataInfoT
{

    /**
     * This is required and primitive, so it starts at 0 and is always written. The setter does not
     * check the range. The optional attributes come from ProcessDataInfoT.
     */
    @XmlAttribute(name = "subindex", required = true)
    protected short subindex;

    /**
     * Gets the value of the subindex property.
     * 
     */
    public short getSubindex() {
        return subindex;
    }

    /**
     * Sets the value of the subindex property.
     * 
     */
    public void setSubindex(short value) {
        this.subindex = value;
    }

}
