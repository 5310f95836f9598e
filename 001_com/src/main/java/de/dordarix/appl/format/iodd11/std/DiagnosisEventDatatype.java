/*
 * Decodes a 3-octet raw value into an Event: bit length, prompt text and byte conversion are
 * delegated to a 3-octet OctetStringDatatype, whose bytes then go to Event.fromRawBytes; encoding
 * an Event is unsupported.
 */
package de.dordarix.appl.format.iodd11.std;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.datatype.Datatype;
import de.dordarix.appl.domain.datatype.OctetStringDatatype;
import de.dordarix.comm.zalradex.Event;

/**
 * A datatype converter for the diagnosis event.
 */
public class DiagnosisEventDatatype implements Datatype<Event> {
    private static final Datatype<byte[]> INSTANCE = new OctetStringDatatype(3);

    @Override
    public int getBitLength() {
        return INSTANCE.getBitLength();
    }

    @Override
    public String getPromptText() {
        return INSTANCE.getPromptText();
    }

    @Override
    public Event convert(byte[] value) throws ConverterException {
        // A ConverterException from the octet-string check propagates before any Event is built.
        return Event.fromRawBytes(INSTANCE.convert(value));
    }

    @Override
    public byte[] reconvert(Event data) {
        throw new UnsupportedOperationException();
    }
}
