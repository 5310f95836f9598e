/*
 * Subclass of ProcessDataUnionT that adds no fields and differs from its base only in its XML type
 * name.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessDataInUnionT")
public class ProcessDataInUnionT
    extends ProcessDataUnionT
{

}
