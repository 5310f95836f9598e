/*
 * Models a standalone text document: optional document information, exactly one language block and
 * a stamp, written in that order.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExternalTextDocumentT", propOrder = {
    "documentInfo",
    "language",
    "stamp"
})
public class ExternalTextDocumentT {

    // Unlike Language and Stamp, DocumentInfo is optional and stays null when absent.
    @XmlElement(name = "DocumentInfo")
    protected DocumentInfoT documentInfo;
    @XmlElement(name = "Language", required = true)
    protected LanguageT language;
    @XmlElement(name = "Stamp", required = true)
    protected StampT stamp;


    public DocumentInfoT getDocumentInfo() {
        return documentInfo;
    }


    public void setDocumentInfo(DocumentInfoT value) {
        this.documentInfo = value;
    }


    // Returns a single LanguageT, not a list, so this document carries texts for one language,
    // whereas ExternalTextCollectionT holds several.
    public LanguageT getLanguage() {
        return language;
    }


    public void setLanguage(LanguageT value) {
        this.language = value;
    }


    public StampT getStamp() {
        return stamp;
    }


    public void setStamp(StampT value) {
        this.stamp = value;
    }

}
