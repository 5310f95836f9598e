/**
 * Qualifies local element names in these classes with this namespace.
 */
@XmlSchema(namespace = "http://www.io-link.com/iolfw/2016", elementFormDefault = XmlNsForm.QUALIFIED)
package com.zalradex.schema.iolfw10;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
