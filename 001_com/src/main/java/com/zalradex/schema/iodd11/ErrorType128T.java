/*
 * A concrete subtype of ErrorTypeT that adds no fields. Its @XmlType name binds the schema type
 * ErrorType128T to a class with only the inherited name, description and codes.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorType128T")
public class ErrorType128T
    extends ErrorTypeT
{


}
