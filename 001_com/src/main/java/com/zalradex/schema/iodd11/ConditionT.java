package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour ConditionT complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConditionT")
public class ConditionT {

    /**
     * Required plain string. It is not checked here against any defined variable.
     */
    @XmlAttribute(name = "variableId", required = true)
    protected String variableId;
    /**
     * Optional. A Short lets an absent attribute show as null.
     */
    @XmlAttribute(name = "subindex")
    protected Short subindex;
    /**
     * unsignedByte runs from 0 to 255, which is beyond byte, hence short. The field is required,
     * yet it reads as 0 when unset, and setValue accepts any short.
     */
    @XmlAttribute(name = "value", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short value;

    /**
     * Obtient la valeur de la propri?t? variableId.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getVariableId() {
        return variableId;
    }

    /**
     * D?finit la valeur de la propri?t? variableId.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setVariableId(String value) {
        this.variableId = value;
    }

    /**
     * Obtient la valeur de la propri?t? subindex.
     *
     * @return
     *     possible object is
     *     {@link Short }
     *
     */
    public Short getSubindex() {
        return subindex;
    }

    /**
     * D?finit la valeur de la propri?t? subindex.
     *
     * @param value
     *     allowed object is
     *     {@link Short }
     *
     */
    public void setSubindex(Short value) {
        this.subindex = value;
    }

    /**
     * Obtient la valeur de la propri?t? value.
     *
     */
    public short getValue() {
        return value;
    }

    /**
     * D?finit la valeur de la propri?t? value.
     *
     */
    public void setValue(short value) {
        this.value = value;
    }

}
