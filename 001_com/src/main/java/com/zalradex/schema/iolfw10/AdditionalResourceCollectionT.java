/*
 * Holds the list of ResourceT entries bound to repeated Resource child elements; JAXB fills the
 * field directly during unmarshalling.
 */
package com.zalradex.schema.iolfw10;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdditionalResourceCollectionT", propOrder = {
    "resource"
})
public class AdditionalResourceCollectionT {

    @XmlElement(name = "Resource")
    protected List<ResourceT> resource;

    /**
     * Gets the value of the resource list.
     */
    public List<ResourceT> getResource() {
        // Created lazily so callers always get a live, non-null list to add to.
        if (resource == null) {
            resource = new ArrayList<ResourceT>();
        }
        return resource;
    }

}
