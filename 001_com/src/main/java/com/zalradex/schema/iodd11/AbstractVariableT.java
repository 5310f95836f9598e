package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Classe Java pour AbstractVariableT complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractVariableT", propOrder = {
    "recordItemInfo",
    "name",
    "description"
})
@XmlSeeAlso({
    // Registers VariableT so a context that reaches this base can bind it.
    VariableT.class
})
public class AbstractVariableT
    extends DataItemT
{

    // propOrder writes RecordItemInfo, Name and Description, in that order, after the elements
    // inherited from DataItemT.
    @XmlElement(name = "RecordItemInfo")
    protected List<RecordItemInfoT> recordItemInfo;
    // Required by the schema, yet null until it is set or read.
    @XmlElement(name = "Name", required = true)
    protected TextRefT name;
    @XmlElement(name = "Description")
    protected TextRefT description;
    // Required. The text must be exactly ro, rw or wo to map to an AccessRightsT constant.
    @XmlAttribute(name = "accessRights", required = true)
    protected AccessRightsT accessRights;
    // The three flags are Boolean so that an absent attribute stays null. Their is-getters report
    // null as false, while marshalling writes only the values that were set.
    @XmlAttribute(name = "dynamic")
    protected Boolean dynamic;
    @XmlAttribute(name = "modifiesOtherVariables")
    protected Boolean modifiesOtherVariables;
    @XmlAttribute(name = "excludedFromDataStorage")
    protected Boolean excludedFromDataStorage;

    /**
     * Gets the value of the recordItemInfo property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the recordItemInfo property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getRecordItemInfo().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link RecordItemInfoT }
     *
     *
     */
    public List<RecordItemInfoT> getRecordItemInfo() {
        // Lazy creation, so the list is never null. Items added through it belong to this object.
        if (recordItemInfo == null) {
            recordItemInfo = new ArrayList<RecordItemInfoT>();
        }
        return this.recordItemInfo;
    }

    /**
     * Obtient la valeur de la propri?t? name.
     *
     * @return
     *     possible object is
     *     {@link TextRefT }
     *
     */
    public TextRefT getName() {
        return name;
    }

    /**
     * D?finit la valeur de la propri?t? name.
     *
     * @param value
     *     allowed object is
     *     {@link TextRefT }
     *
     */
    public void setName(TextRefT value) {
        this.name = value;
    }

    /**
     * Obtient la valeur de la propri?t? description.
     *
     * @return
     *     possible object is
     *     {@link TextRefT }
     *
     */
    public TextRefT getDescription() {
        return description;
    }

    /**
     * D?finit la valeur de la propri?t? description.
     *
     * @param value
     *     allowed object is
     *     {@link TextRefT }
     *
     */
    public void setDescription(TextRefT value) {
        this.description = value;
    }

    /**
     * Obtient la valeur de la propri?t? accessRights.
     *
     * @return
     *     possible object is
     *     {@link AccessRightsT }
     *
     */
    public AccessRightsT getAccessRights() {
        return accessRights;
    }

    /**
     * D?finit la valeur de la propri?t? accessRights.
     *
     * @param value
     *     allowed object is
     *     {@link AccessRightsT }
     *
     */
    public void setAccessRights(AccessRightsT value) {
        this.accessRights = value;
    }

    /**
     * Obtient la valeur de la propri?t? dynamic.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public boolean isDynamic() {
        // An absent attribute reads as false. Calling setDynamic(null) restores that default and
        // drops the attribute from the output.
        if (dynamic == null) {
            return false;
        } else {
            return dynamic;
        }
    }

    /**
     * D?finit la valeur de la propri?t? dynamic.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setDynamic(Boolean value) {
        this.dynamic = value;
    }

    /**
     * Obtient la valeur de la propri?t? modifiesOtherVariables.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public boolean isModifiesOtherVariables() {
        // Same default as dynamic: null reads as false.
        if (modifiesOtherVariables == null) {
            return false;
        } else {
            return modifiesOtherVariables;
        }
    }

    /**
     * D?finit la valeur de la propri?t? modifiesOtherVariables.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setModifiesOtherVariables(Boolean value) {
        this.modifiesOtherVariables = value;
    }

    /**
     * Gets the value of the excludedFromDataStorage property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public boolean isExcludedFromDataStorage() {
        // Same default: null reads as false.
        if (excludedFromDataStorage == null) {
            return false;
        } else {
            return excludedFromDataStorage;
        }
    }

    /**
     * Sets the value of the excludedFromDataStorage property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setExcludedFromDataStorage(Boolean value) {
        this.excludedFromDataStorage = value;
    }

}
