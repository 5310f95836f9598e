/**
 * Places the XML mapping of every class in this package in one shared namespace, with local
 * element names namespace-qualified.
 */
@XmlSchema(namespace = "http://www.io-link.com/IODD/2010/10", elementFormDefault = XmlNsForm.QUALIFIED)
package com.zalradex.schema.iodd11;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
