/*
 * Binds an interface description held entirely in four attributes: baudrate as free text, an
 * optional physics value, and the required minCycleTime and sioSupported.
 */
package com.zalradex.schema.iodd101;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ZalraDexInterfaceT")
public class ZalraDexInterfaceT {

    @XmlAttribute(name = "baudrate", required = true)
    protected String baudrate;
    /**
     * Boxed, so an absent attribute stays null and is left out on marshalling, while getPhysics
     * still reports the default.
     */
    @XmlAttribute(name = "physics")
    @XmlSchemaType(name = "unsignedInt")
    protected Long physics;
    /**
     * unsignedInt reaches 4294967295, which is past the int range, so a long holds it.
     */
    @XmlAttribute(name = "minCycleTime", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long minCycleTime;
    @XmlAttribute(name = "sioSupported", required = true)
    protected boolean sioSupported;

    public String getBaudrate() {
        return baudrate;
    }

    public void setBaudrate(String value) {
        this.baudrate = value;
    }

    /**
     * Returns the stored value when set and 2 otherwise. A missing attribute reads as 2,
     * setPhysics(5L) makes it read 5, and setPhysics(null) brings back 2.
     */
    public long getPhysics() {
        if (physics == null) {
            return 2L;
        } else {
            return physics;
        }
    }

    public void setPhysics(Long value) {
        this.physics = value;
    }

    public long getMinCycleTime() {
        return minCycleTime;
    }

    public void setMinCycleTime(long value) {
        this.minCycleTime = value;
    }

    public boolean isSioSupported() {
        return sioSupported;
    }

    public void setSioSupported(boolean value) {
        this.sioSupported = value;
    }

}
