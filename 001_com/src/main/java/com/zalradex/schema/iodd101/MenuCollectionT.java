/*
 * Extends CollectionT with the required list of Menu elements. There is no setter: getMenu creates
 * the list on first call, and callers read or fill that same list in place.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MenuCollectionT", propOrder = {
    "menu"
})
public class MenuCollectionT
    extends CollectionT
{

    @XmlElement(name = "Menu", required = true)
    protected List<MenuT> menu;

    public List<MenuT> getMenu() {
        if (menu == null) {
            menu = new ArrayList<MenuT>();
        }
        return this.menu;
    }

}
