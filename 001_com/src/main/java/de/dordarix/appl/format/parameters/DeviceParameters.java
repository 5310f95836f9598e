/*
 * Holds one device and vendor id pair plus a map of named string parameters, and marshals through
 * JAXB as a "profile" element with both ids as attributes. match ties a stored profile to a
 * DeviceEntity by comparing the device id with the entity's id and the vendor id with its vendor
 * entity's id.
 */
package de.dordarix.appl.format.parameters;

import de.dordarix.appl.domain.DeviceEntity;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

@XmlRootElement(name = "profile")
public class DeviceParameters {
    @XmlAttribute
    private int deviceId;
    @XmlAttribute
    private int vendorId;
    private Map<String, String> parameters;

    /**
     * Kept private, so code here builds instances only through the two-id constructor. The map
     * starts empty, so add works right away.
     */
    private DeviceParameters() {
        this.parameters = new HashMap<>();
    }

    public DeviceParameters(int deviceId, int vendorId) {
        this();
        this.deviceId = deviceId;
        this.vendorId = vendorId;
    }

    public void setParameters(Map<String, String> parameters) {
        // Copies the given map, so later changes to the caller's map do not reach this profile; a
        // null map throws NullPointerException.
        this.parameters = new HashMap<>(Objects.requireNonNull(parameters));
    }

    public void add(String parameter, String value) {
        // A null key or value throws here, so through add an empty result from getValue can only
        // mean the key is absent.
        this.parameters.put(Objects.requireNonNull(parameter), Objects.requireNonNull(value));
    }

    public boolean match(DeviceEntity deviceEntity) {
        return this.deviceId == deviceEntity.getId() && this.vendorId == deviceEntity.getVendorEntity().getId();
    }

    public int getDeviceId() {
        return this.deviceId;
    }

    public int getVendorId() {
        return this.vendorId;
    }

    public Optional<String> getValue(String parameter) {
        return Optional.ofNullable(this.parameters.get(parameter));
    }

    public Map<String, String> getParameters() {
        // Returns the live internal map, so writes through it skip add's null checks.
        return this.parameters;
    }
}
