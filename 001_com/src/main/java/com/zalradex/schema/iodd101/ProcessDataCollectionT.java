/*
 * Extends CollectionT with the required list of ProcessData entries. There is no setter:
 * getProcessData creates an empty list on first call and then returns that same live list, so
 * callers add, remove or replace entries through it.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessDataCollectionT", propOrder = {
    "processData"
})
public class ProcessDataCollectionT
    extends CollectionT
{

    @XmlElement(name = "ProcessData", required = true)
    protected List<ProcessDataT> processData;

    public List<ProcessDataT> getProcessData() {
        if (processData == null) {
            processData = new ArrayList<ProcessDataT>();
        }
        return this.processData;
    }

}
