package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for ProcessDataRefT complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProcessDataRefT">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.io-link.com/IODD/2010/10}ProcessDataInfo" minOccurs="0"/>
 *         &lt;element ref="{http://www.io-link.com/IODD/2010/10}ProcessDataRecordItemInfo" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="processDataId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessDataRefT", propOrder = {
    "processDataInfo",
    "processDataRecordItemInfo"
})
public class ProcessDataRefT {

    // propOrder writes ProcessDataInfo before any ProcessDataRecordItemInfo, matching the schema
    // sequence. This element is optional, and null leaves it out.
    @XmlElement(name = "ProcessDataInfo")
    protected ProcessDataInfoT processDataInfo;
    // There can be zero or more entries. The list is created on first access by its getter.
    @XmlElement(name = "ProcessDataRecordItemInfo")
    protected List<ProcessDataRecordItemInfoT> processDataRecordItemInfo;
    // This is required but starts null, and the setter does not check it. It is a plain string,
    // not tied by code here to the id of any ProcessData.
    @XmlAttribute(name = "processDataId", required = true)
    protected String processDataId;

    /**
     * Gets the value of the processDataInfo property.
     * 
     * @return
     *     possible object is
     *     {@link ProcessDataInfoT }
     *     
     */
    public ProcessDataInfoT getProcessDataInfo() {
        return processDataInfo;
    }

    /**
     * Sets the value of the processDataInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProcessDataInfoT }
     *     
     */
    public void setProcessDataInfo(ProcessDataInfoT value) {
        this.processDataInfo = value;
    }

    /**
     * Gets the value of the processDataRecordItemInfo property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the processDataRecordItemInfo property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getProcessDataRecordItemInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ProcessDataRecordItemInfoT }
     * 
     * 
     */
    public List<ProcessDataRecordItemInfoT> getProcessDataRecordItemInfo() {
        // The list is created on the first call. A caller that never reads it leaves the field
        // null, and no record item elements are written.
        if (processDataRecordItemInfo == null) {
            processDataRecordItemInfo = new ArrayList<ProcessDataRecordItemInfoT>();
        }
        return this.processDataRecordItemInfo;
    }

    /**
     * Gets the value of the processDataId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProcessDataId() {
        return processDataId;
    }

    /**
     * Sets the value of the processDataId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProcessDataId(String value) {
        this.processDataId = value;
    }

}
