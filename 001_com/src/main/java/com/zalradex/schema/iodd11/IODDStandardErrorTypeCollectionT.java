package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for IODDStandardErrorTypeCollectionT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IODDStandardErrorTypeCollectionT", propOrder = {
    "errorType"
})
public class IODDStandardErrorTypeCollectionT
    extends CollectionT
{

    @XmlElement(name = "ErrorType", required = true)
    protected List<ErrorType128T> errorType;

    /**
     * Gets the value of the errorType property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the errorType property.
     * 
     * @return
     *     The value of the errorType property.
     */
    public List<ErrorType128T> getErrorType() {
        if (errorType == null) {
            errorType = new ArrayList<ErrorType128T>();
        }
        return this.errorType;
    }

}
