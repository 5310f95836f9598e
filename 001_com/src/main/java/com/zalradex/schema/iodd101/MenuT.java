/*
 * Binds one menu: an optional Name text reference, a required id, and an ordered list mixing
 * variable, menu and record item references. JAXB fills the mixed list in document order and picks
 * each entry's class from its element name.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MenuT", propOrder = {
    "name",
    "variableRefOrMenuRefOrRecordItemRef"
})
public class MenuT {

    @XmlElement(name = "Name")
    protected TextRefT name;
    // The list is typed as Object, so readers must test each entry with instanceof against
    // UIVariableRefT, UIMenuRefT and UIRecordItemRefT. Only these three classes have an element
    // name mapped here.
    @XmlElements({
        @XmlElement(name = "VariableRef", type = UIVariableRefT.class),
        @XmlElement(name = "MenuRef", type = UIMenuRefT.class),
        @XmlElement(name = "RecordItemRef", type = UIRecordItemRefT.class)
    })
    protected List<Object> variableRefOrMenuRefOrRecordItemRef;
    // CollapsedStringAdapter trims the value and folds internal whitespace runs into single
    // spaces, so an id of "  m1  " is stored as "m1".
    @XmlAttribute(name = "id", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String id;

    public TextRefT getName() {
        return name;
    }

    public void setName(TextRefT value) {
        this.name = value;
    }

    public List<Object> getVariableRefOrMenuRefOrRecordItemRef() {
        if (variableRefOrMenuRefOrRecordItemRef == null) {
            variableRefOrMenuRefOrRecordItemRef = new ArrayList<Object>();
        }
        return this.variableRefOrMenuRefOrRecordItemRef;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

}
