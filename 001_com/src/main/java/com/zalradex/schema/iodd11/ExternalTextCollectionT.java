/*
 * Holds texts for a required primary language plus any number of further languages, each a
 * separate PrimaryLanguageT or LanguageT object.
 */
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExternalTextCollectionT", propOrder = {
    "primaryLanguage",
    "language"
})
public class ExternalTextCollectionT
    extends CollectionT
{

    // A single object, null if the PrimaryLanguage element was missing, while the other languages
    // form a list.
    @XmlElement(name = "PrimaryLanguage", required = true)
    protected PrimaryLanguageT primaryLanguage;
    @XmlElement(name = "Language")
    protected List<LanguageT> language;


    public PrimaryLanguageT getPrimaryLanguage() {
        return primaryLanguage;
    }


    public void setPrimaryLanguage(PrimaryLanguageT value) {
        this.primaryLanguage = value;
    }


    // Lazy and live like the other collection getters, so no Language elements gives an empty
    // list.
    public List<LanguageT> getLanguage() {
        if (language == null) {
            language = new ArrayList<LanguageT>();
        }
        return this.language;
    }

}
