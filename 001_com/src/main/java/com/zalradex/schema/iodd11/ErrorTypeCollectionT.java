/*
 * Lists the error types of a device, split into references to standard error types and
 * device-specific ErrorType entries. propOrder writes all the references before the entries.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorTypeCollectionT", propOrder = {
    "stdErrorTypeRef",
    "errorType"
})
public class ErrorTypeCollectionT
    extends CollectionT
{

    @XmlElement(name = "StdErrorTypeRef")
    protected List<StdErrorTypeRefT> stdErrorTypeRef;
    // Every ErrorType element here is bound as ErrorType129T, the empty subtype of ErrorTypeT.
    @XmlElement(name = "ErrorType")
    protected List<ErrorType129T> errorType;


    public List<StdErrorTypeRefT> getStdErrorTypeRef() {
        if (stdErrorTypeRef == null) {
            stdErrorTypeRef = new ArrayList<StdErrorTypeRefT>();
        }
        return this.stdErrorTypeRef;
    }


    // Both getters create their list on the first call and return it live, so an absent group of
    // elements gives an empty list.
    public List<ErrorType129T> getErrorType() {
        if (errorType == null) {
            errorType = new ArrayList<ErrorType129T>();
        }
        return this.errorType;
    }

}
