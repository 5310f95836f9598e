/*
 * An empty subtype of ErrorTypeT. ErrorTypeCollectionT reads every ErrorType element it holds as
 * this class.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorType129T")
public class ErrorType129T
    extends ErrorTypeT
{


}
