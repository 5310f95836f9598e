/*
 * Holds DescriptionT entries bound to repeated InfoMessage elements, the same element type
 * FWDescriptionCollectionT uses, held by MetaInfoT as optional InfoMessageCollection.
 */
package com.zalradex.schema.iolfw10;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InfoMessageCollectionT", propOrder = {
    "infoMessage"
})
public class InfoMessageCollectionT {

    @XmlElement(name = "InfoMessage")
    protected List<DescriptionT> infoMessage;

    /**
     * Gets the value of the infoMessage list.
     */
    public List<DescriptionT> getInfoMessage() {
        // Callers add messages through this returned list, since the class has no setter.
        if (infoMessage == null) {
            infoMessage = new ArrayList<DescriptionT>();
        }
        return infoMessage;
    }

}
