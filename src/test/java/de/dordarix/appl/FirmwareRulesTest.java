/*
 * Checks package rules that plain transfer tests do not cover: the running CRC in BlobMixin, how
 * segment reads refuse blocks, wildcard matching in firmware hardware keys, and the language
 * fallback when loading descriptions from an IOLFW 1.0 package. The segment test swaps the device
 * link for an anonymous BlobMixin that hands out canned blocks from a queue.
 */
package de.dordarix.appl;

import de.dordarix.appl.blob.Block;
import de.dordarix.appl.domain.FirmwareEntity;
import de.dordarix.appl.format.iolfw10.Iolfw10Loader;
import de.dordarix.appl.mixin.BlobMixin;
import de.dordarix.comm.MasterCommunication;

import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules under BLOB transfer and firmware packages that the stand-in does not reach.
 */
class FirmwareRulesTest {

    @Test
    void crc32kChainsOverSegments() {
        byte[] text = "123456789".getBytes(StandardCharsets.US_ASCII);
        // The unsigned conversion lets the expected value be written as a positive long, since the
        // int result has its top bit set.
        assertEquals(0x2D3DD0AEL, Integer.toUnsignedLong(BlobMixin.crc32k(text, 0)));
        // With no bytes, the start value of 0 comes back unchanged.
        assertEquals(0, BlobMixin.crc32k(new byte[0], 0));
        // Feeding the CRC of "12345" in as the start value for "6789" must give the CRC of the
        // whole string, so a transfer can extend the checksum one segment at a time.
        assertEquals(BlobMixin.crc32k(text, 0), BlobMixin.crc32k("6789".getBytes(), BlobMixin.crc32k("12345".getBytes(), 0)));
    }

    @Test
    void readSegmentsOutOfTurnOrSizeAreRefused() {
        // Each blobReadSegment call takes the next queued block in order, so the four assertions
        // below must run in this sequence.
        BlobMixin device = reader(new byte[] {0x21, 1}, new byte[] {0x20, 1, 2, 3}, new byte[] {0x30, 1}, new byte[] {0x30, 1, 2, 3});
        assertEquals("i18n|gui.blob.block|BLOB_Segment",
                assertThrows(ApplicationException.class, () -> device.blobReadSegment((byte) 0, 3)).getMessage());
        assertEquals("i18n|gui.blob.excess", assertThrows(ApplicationException.class, () -> device.blobReadSegment((byte) 0, 2)).getMessage());
        assertEquals("i18n|gui.blob.insufficiency",
                assertThrows(ApplicationException.class, () -> device.blobReadSegment((byte) 0, 2)).getMessage());
        assertEquals("i18n|gui.blob.excess", assertThrows(ApplicationException.class, () -> device.blobReadSegment((byte) 0, 2)).getMessage());
    }

    /**
     * Only blobReceiveBlock supplies data here, so there is no master communication and it returns
     * null.
     */
    static BlobMixin reader(byte[]... blocks) {
        var queue = new ArrayDeque<>(List.of(blocks));
        return new BlobMixin() {
            @Override
            public MasterCommunication getMasterCommunication() {
                return null;
            }

            @Override
            public Block blobReceiveBlock() {
                return new Block(queue.poll());
            }
        };
    }

    @Test
    void hardwareKeyWithWildcardMatchesThePrefixOnly() {
        // A trailing asterisk makes the key match any hardware ID that starts with the text before
        // it; without one, or with a different prefix, there is no match.
        assertTrue(new FirmwareEntity.HardwareKey("DX1000*").isMatch("DX1000-HW01"));
        assertFalse(new FirmwareEntity.HardwareKey("DX1000").isMatch("DX1000-HW01"));
        assertFalse(new FirmwareEntity.HardwareKey("DX2000*").isMatch("DX1000-HW01"));
    }

    @Test
    void descriptionsFallBackToEnglish() throws Exception {
        // The package is opened as a zip file system, and try-with-resources closes it after the
        // checks.
        try (var fs = FileSystems.newFileSystem(Path.of("stubs/iolfw/Dordarix-DX1000-20240201-IOLFW1.0.iolfw"))) {
            var xml = fs.getPath("/Dordarix-DX1000-20240201-IOLFW1.0.xml");
            // The empty bundle supplies no GUI translations, so every expected text must come from
            // the package XML.
            var none = new ListResourceBundle() {
                @Override
                protected Object[][] getContents() {
                    return new Object[0][];
                }
            };
            var german = new Iolfw10Loader(Locale.GERMAN, none).getEntitySupplier(xml, true, w -> { }).get();
            // The XML has German text but no French, so the French loader falls back to English
            // for both the description and the instructions.
            var french = new Iolfw10Loader(Locale.FRENCH, none).getEntitySupplier(xml, true, w -> { }).get();
            assertEquals("Beispiel-Firmware V2.0.0 für den DX1000-Stand-in", german.getDescription().orElseThrow());
            assertEquals("Sample firmware V2.0.0 for the DX1000 stand-in", french.getDescription().orElseThrow());
            assertEquals("Firmware V2.0.0 is active. The device runs it now.", french.getInstructions().orElseThrow());
        }
    }
}
