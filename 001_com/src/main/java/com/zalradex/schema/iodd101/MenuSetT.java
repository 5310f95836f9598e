/*
 * Groups four menu references, which are written in the fixed propOrder of identification,
 * parameter, observation and then diagnosis. Only IdentificationMenu is marked required. The other
 * three stay null when their element is absent, so readers must check them before use.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MenuSetT", propOrder = {
    "identificationMenu",
    "parameterMenu",
    "observationMenu",
    "diagnosisMenu"
})
public class MenuSetT {

    // Marked required in the annotation, yet the setter below accepts any value, including null,
    // without checks.
    @XmlElement(name = "IdentificationMenu", required = true)
    protected UIMenuRefSimpleT identificationMenu;
    @XmlElement(name = "ParameterMenu")
    protected UIMenuRefSimpleT parameterMenu;
    @XmlElement(name = "ObservationMenu")
    protected UIMenuRefSimpleT observationMenu;
    @XmlElement(name = "DiagnosisMenu")
    protected UIMenuRefSimpleT diagnosisMenu;

    public UIMenuRefSimpleT getIdentificationMenu() {
        return identificationMenu;
    }

    public void setIdentificationMenu(UIMenuRefSimpleT value) {
        this.identificationMenu = value;
    }

    public UIMenuRefSimpleT getParameterMenu() {
        return parameterMenu;
    }

    public void setParameterMenu(UIMenuRefSimpleT value) {
        this.parameterMenu = value;
    }

    public UIMenuRefSimpleT getObservationMenu() {
        return observationMenu;
    }

    public void setObservationMenu(UIMenuRefSimpleT value) {
        this.observationMenu = value;
    }

    public UIMenuRefSimpleT getDiagnosisMenu() {
        return diagnosisMenu;
    }

    public void setDiagnosisMenu(UIMenuRefSimpleT value) {
        this.diagnosisMenu = value;
    }

}
