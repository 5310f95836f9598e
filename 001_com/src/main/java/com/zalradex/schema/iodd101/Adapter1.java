/*
 * Converts XML date strings to Calendar and back through DatatypeConverter for fields bound with
 * this adapter.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.DatatypeConverter;
import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.util.Calendar;

public class Adapter1 extends XmlAdapter<String, Calendar> {

    @Override
    public Calendar unmarshal(String v) {
        return DatatypeConverter.parseDate(v);
    }

    @Override
    public String marshal(Calendar v) {

        // A null Calendar returns null before reaching printDate.
        if (v == null) {
            return null;
        }

        return DatatypeConverter.printDate(v);
    }

}
