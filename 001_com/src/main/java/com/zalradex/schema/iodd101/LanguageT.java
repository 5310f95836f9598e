/*
 * Binds a language block: a list of Text definitions tagged with a language attribute. The
 * @XmlSeeAlso entry makes JAXB bind the PrimaryLanguageT subclass too, so it can stand where
 * LanguageT is expected.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LanguageT", propOrder = {
    "text"
})
@XmlSeeAlso({
    PrimaryLanguageT.class
})
public class LanguageT {

    @XmlElement(name = "Text", required = true)
    protected List<TextDefinitionT> text;
    // Declared in the XML namespace, so it is written as xml:lang rather than a bare lang
    // attribute.
    @XmlAttribute(name = "lang", namespace = "http://www.w3.org/XML/1998/namespace", required = true)
    protected String lang;

    // Returns the live list, created empty on first call, and entries are added through it because
    // there is no setter.
    public List<TextDefinitionT> getText() {
        if (text == null) {
            text = new ArrayList<TextDefinitionT>();
        }
        return this.text;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String value) {
        this.lang = value;
    }

}
