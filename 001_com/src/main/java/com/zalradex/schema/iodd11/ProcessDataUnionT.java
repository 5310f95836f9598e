package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Common base of the process data in and out union types.
 * 
 * <p>Java class for ProcessDataUnionT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessDataUnionT")
@XmlSeeAlso({
    // Listing the subclasses makes them known to the binding context; this abstract base is only
    // ever bound as one of them.
    ProcessDataInUnionT.class,
    ProcessDataOutUnionT.class
})
public abstract class ProcessDataUnionT
    extends DatatypeT
{


}
