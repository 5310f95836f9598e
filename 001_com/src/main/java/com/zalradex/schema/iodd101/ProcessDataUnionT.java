package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Process input or output data structure.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessDataUnionT")
@XmlSeeAlso({ ProcessDataInUnionT.class, ProcessDataOutUnionT.class })
public class ProcessDataUnionT extends DatatypeT {

}
