/*
 * Wraps DescriptionT values mapped to repeated FWDescription elements, held by MetaInfoT as its
 * optional FWDescriptionCollection child.
 */
package com.zalradex.schema.iolfw10;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FWDescriptionCollectionT", propOrder = {
    "fwDescription"
})
public class FWDescriptionCollectionT {

    @XmlElement(name = "FWDescription")
    protected List<DescriptionT> fwDescription;

    /**
     * Gets the value of the FWDescription list.
     */
    public List<DescriptionT> getFWDescription() {
        // Lazy creation makes an absent element read as an empty list; edits to the returned list
        // are what get marshalled.
        if (fwDescription == null) {
            fwDescription = new ArrayList<DescriptionT>();
        }
        return fwDescription;
    }

}
