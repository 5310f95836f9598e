/**
 * Puts every class in this package in one XML namespace, with qualified child elements.
 */
@XmlSchema(namespace = "http://www.io-link.com/IODD/2009/11", elementFormDefault = XmlNsForm.QUALIFIED)
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
