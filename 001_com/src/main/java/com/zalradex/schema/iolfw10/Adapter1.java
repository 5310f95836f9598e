/*
 * JAXB adapter converting XML schema date text to and from Calendar, as DocumentInfoT's
 * releaseDate uses.
 */
package com.zalradex.schema.iolfw10;

import jakarta.xml.bind.DatatypeConverter;
import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.util.Calendar;

public class Adapter1 extends XmlAdapter<String, Calendar> {

	@Override
	public Calendar unmarshal(String dateTime) {
		return DatatypeConverter.parseDate(dateTime);
	}

	@Override
	public String marshal(Calendar calendar) {
		// Null maps to null, leaving the value unwritten.
		if (calendar == null) {
			return null;
		}
		return DatatypeConverter.printDate(calendar);
	}
	
}
