package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 *
 *                       Definition of a button that represents an element of a user interface.
 *
 * <p>Classe Java pour ButtonT complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ButtonT", propOrder = {
    "description",
    "actionStartedMessage"
})
public class ButtonT {

    // propOrder writes Description before ActionStartedMessage. Both are optional and null when
    // absent.
    @XmlElement(name = "Description")
    protected TextRefT description;
    @XmlElement(name = "ActionStartedMessage")
    protected TextRefT actionStartedMessage;
    // Required attribute, kept as plain text. No whitespace adapter is applied, so the value is
    // stored exactly as read.
    @XmlAttribute(name = "buttonValue", required = true)
    protected String buttonValue;

    /**
     * Obtient la valeur de la propri?t? description.
     *
     * @return
     *     possible object is
     *     {@link TextRefT }
     *
     */
    public TextRefT getDescription() {
        return description;
    }

    /**
     * D?finit la valeur de la propri?t? description.
     *
     * @param value
     *     allowed object is
     *     {@link TextRefT }
     *
     */
    public void setDescription(TextRefT value) {
        this.description = value;
    }

    /**
     * Obtient la valeur de la propri?t? actionStartedMessage.
     *
     * @return
     *     possible object is
     *     {@link TextRefT }
     *
     */
    public TextRefT getActionStartedMessage() {
        return actionStartedMessage;
    }

    /**
     * D?finit la valeur de la propri?t? actionStartedMessage.
     *
     * @param value
     *     allowed object is
     *     {@link TextRefT }
     *
     */
    public void setActionStartedMessage(TextRefT value) {
        this.actionStartedMessage = value;
    }

    /**
     * Obtient la valeur de la propri?t? buttonValue.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getButtonValue() {
        return buttonValue;
    }

    /**
     * D?finit la valeur de la propri?t? buttonValue.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setButtonValue(String value) {
        this.buttonValue = value;
    }

}
