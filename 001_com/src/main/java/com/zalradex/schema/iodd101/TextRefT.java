package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Reference to a Text.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TextRefT")
public class TextRefT {

    /**
     * The id is whitespace-collapsed on read, so lookups by textId should compare collapsed forms.
     * A value passed to the setter is stored as given.
     */
    @XmlAttribute(name = "textId", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String textId;

    /**
     * Gets the value of the textId property.
     * 
     * 
     */
    public String getTextId() {
        return textId;
    }

    /**
     * Sets the value of the textId property.
     * 
     * 
     */
    public void setTextId(String value) {
        textId = value;
    }


}
