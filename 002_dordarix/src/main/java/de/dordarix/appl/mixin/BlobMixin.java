/*
 * Runs the master side of a BLOB transfer in which every message is a Block written to or read
 * from the single ISDU index BLOB_CH, through the MasterCommunication that the implementing class
 * supplies. The info methods read and check the announced total size, and for writing also the
 * segment size. The segment methods then move the data piece by piece and set the Boolean of their
 * Pair once the last segment has passed. The CRC methods and blobCrc32k cover the checksum. The
 * interface keeps no state, so the caller tracks offset, segment number and remaining length
 * between calls.
 */
package de.dordarix.appl.mixin;

import de.dordarix.appl.ApplicationException;
import de.dordarix.appl.blob.Block;
import de.dordarix.appl.blob.Command;
import de.dordarix.appl.blob.Header;
import de.dordarix.appl.blob.Header.Function;
import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.datatype.UIntegerDatatype;
import de.dordarix.comm.MasterCommunication;
import de.dordarix.comm.zalradex.IsduException;
import de.dordarix.comm.zalradex.IsduIndex;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Objects;

import javafx.util.Pair;

/**
 * Defines operations to simplify the implementation of the BLOB protocol.
 */
public interface BlobMixin {
  /**
   * Exclusive upper bound on any announced size: 0x0FFFFFFF bytes passes, 0x10000000 is rejected.
   */
  public static final int MAX_SIZE_IN_BYTES = 0x10_00_00_00;

  public MasterCommunication getMasterCommunication();

  /**
   * Accepts only an INFO block with header byte 0x01 and a payload of exactly five bytes, four of
   * size and one of segment size; anything else raises the block error naming BLOB_Info_Write.
   */
  default Pair<Integer, Integer> blobInfoWrite() throws IOException, InterruptedException, IsduException, ApplicationException, ConverterException {
    Block block = blobReceiveBlock();
    if (Objects.equals(block.getHeader(), new Header(Header.Function.INFO, (byte) 0x01))
        ? block.getPayload().length == 5 : false) {
      // intValueExact throws rather than wraps for values above Integer.MAX_VALUE, so such sizes
      // fail before the range check.
      int size = new UIntegerDatatype(32).convert(
          Arrays.copyOfRange(
              block.getPayload(), 0, 4
          )
      ).intValueExact();
      if (size >= MAX_SIZE_IN_BYTES) {
        throw new ApplicationException(
            String.format(
                "i18n|gui.blob.size|%d|%d", size, MAX_SIZE_IN_BYTES
            )
        );
      }
      // Read unsigned, so bytes above 0x7F give 128 to 255 instead of negative sizes.
      int segmentSize = Byte.toUnsignedInt(
          block.getPayload()[4]
      );
      return new Pair<>(size, segmentSize);
    }
    else {
      throw new ApplicationException(
          String.format(
              "i18n|gui.blob.block|%s", "BLOB_Info_Write"
          )
      );
    }
  }

  /**
   * Expects INFO with header byte 0x00 and exactly four payload bytes, all taken as the unsigned
   * size.
   */
  default int blobInfoRead() throws IOException, InterruptedException, IsduException, ApplicationException, ConverterException {
    Block block = blobReceiveBlock();
    if (Objects.equals(block.getHeader(), new Header(Header.Function.INFO, (byte) 0x00))
        ? block.getPayload().length == 4 : false) {
      int size = new UIntegerDatatype(32).convert(
          block.getPayload()
      ).intValueExact();
      if (size >= MAX_SIZE_IN_BYTES) {
        throw new ApplicationException(
            String.format(
                "i18n|gui.blob.size|%d|%d", size, MAX_SIZE_IN_BYTES
            )
        );
      }
      return size;
    }
    else {
      throw new ApplicationException(
          String.format(
              "i18n|gui.blob.block|%s", "BLOB_Info_Read"
          )
      );
    }
  }

  /**
   * Reads at most segmentSize - 1 bytes and picks SEGMENT or LAST_SEGMENT by whether the stream
   * still reports available bytes; only SEGMENT carries the number, and LAST_SEGMENT's payload is
   * trimmed to the bytes actually read.
   */
  default Pair<byte[], Boolean> blobWriteSegment(byte number, int segmentSize, InputStream inputStream) throws IOException, InterruptedException, IsduException, ApplicationException, ConverterException {
    byte[] segmentBuf = new byte[segmentSize - 1];
    int segmentLen = inputStream.read(segmentBuf, 0, segmentBuf.length);
    assert segmentLen != -1;
    if (inputStream.available() != 0) {
      assert segmentLen == segmentSize - 1;
      blobSendBlock(
          new Block(
              Function.SEGMENT, number, segmentBuf
          )
      );
      return new Pair<>(segmentBuf, false);
    }
    else {
      blobSendBlock(
          new Block(
              Function.LAST_SEGMENT, Arrays.copyOf(
                  segmentBuf, segmentLen
              )
          )
      );
      return new Pair<>(Arrays.copyOf(segmentBuf, segmentLen), true);
    }
  }

  /**
   * Each segment carries segmentSize - 1 bytes from offset, and the caller advances offset by the
   * returned length. With segmentSize 32 and a 70-byte blob, offsets 0 and 31 send 31-byte SEGMENT
   * blocks, and offset 62 leaves 8 bytes, not more than 31, so bytes 62 to 69 go out as
   * LAST_SEGMENT.
   */
  default Pair<byte[], Boolean> blobWriteSegment(byte number, int segmentSize, int offset, byte[] blob) throws IOException, InterruptedException, IsduException, ApplicationException, ConverterException {
    assert number <= 0x0F && segmentSize > 1 && offset <= blob.length;
    if (blob.length - offset > segmentSize - 1) {
      byte[] segmentBuf = Arrays.copyOfRange(blob, offset, offset + segmentSize - 1);
      blobSendBlock(
          new Block(
              Function.SEGMENT, number, segmentBuf
          )
      );
      return new Pair<>(segmentBuf, false);
    }
    else {
      byte[] segmentBuf = Arrays.copyOfRange(blob, offset, blob.length);
      blobSendBlock(
          new Block(
              Function.LAST_SEGMENT, segmentBuf
          )
      );
      return new Pair<>(segmentBuf, true);
    }
  }

  /**
   * A SEGMENT must carry this exact number and no more than remainingLen bytes. A LAST_SEGMENT
   * must match remainingLen exactly: with 10 remaining, 9 bytes give the insufficiency error and
   * 11 the excess error.
   */
  default Pair<byte[], Boolean> blobReadSegment(byte number, int remainingLen) throws IOException, InterruptedException, IsduException, ApplicationException, ConverterException {
    assert number <= 0x0F && remainingLen > 0;
    Block block = blobReceiveBlock();
    if (!Objects.equals(block.getHeader(), new Header(Function.LAST_SEGMENT))) {
      if (!Objects.equals(block.getHeader(), new Header(Function.SEGMENT, number))) {
        throw new ApplicationException(
            String.format(
                "i18n|gui.blob.block|%s", "BLOB_Segment"
            )
        );
      }
      if (block.getPayload().length > remainingLen) {
        throw new ApplicationException(
            "i18n|gui.blob.excess"
        );
      }
      return new Pair<>(block.getPayload(), false);
    }
    else {
      if (block.getPayload().length < remainingLen) {
        throw new ApplicationException(
            "i18n|gui.blob.insufficiency"
        );
      }
      if (block.getPayload().length > remainingLen) {
        throw new ApplicationException(
            "i18n|gui.blob.excess"
        );
      }
      byte[] segmentBuf = new byte[remainingLen];
      System.arraycopy(
          block.getPayload(), 0, segmentBuf, 0, remainingLen
      );
      return new Pair<>(segmentBuf, true);
    }
  }

  /**
   * Taken as a long so that an unsigned 32-bit value fits, then encoded into four bytes by the
   * same datatype that decodes sizes.
   */
  default void blobWriteCrc(long crc) throws IOException, InterruptedException, IsduException, ApplicationException, ConverterException {
    blobSendBlock(
        new Block(
            Function.CRC_SIGNATURE, new UIntegerDatatype(32).reconvert(
                BigDecimal.valueOf(crc)
            )
        )
    );
  }

  default long blobReadCrc() throws IOException, InterruptedException, IsduException, ApplicationException, ConverterException {
    Block block = blobReceiveBlock();
    if (Objects.equals(block.getHeader(), new Header(Function.CRC_SIGNATURE))
        ? block.getPayload().length == 4 : false) {
      // longValue keeps checksums above 0x7FFFFFFF positive.
      return new UIntegerDatatype(32).convert(
          block.getPayload()
      ).longValue();
    }
    else {
      throw new ApplicationException(
          String.format(
              "i18n|gui.blob.block|%s", "BLOB_CRC"
          )
      );
    }
  }

  default void blobRunCommand(Command command, byte... argument) throws IOException, InterruptedException, IsduException, ApplicationException, ConverterException {
    blobSendBlock(
        new Block(
            Function.COMMAND, command.getCode(), argument
        )
    );
  }

  default void blobSendBlock(Block block) throws IOException, InterruptedException, IsduException, ApplicationException, ConverterException {
    getMasterCommunication().isduWrite(
        IsduIndex.BLOB_CH.getValue(), block.toRawData()
    );
  }

  default Block blobReceiveBlock() throws IOException, InterruptedException, IsduException, ApplicationException, ConverterException {
    return new Block(
        getMasterCommunication().isduRead(
            IsduIndex.BLOB_CH.getValue()
        )
    );
  }

  /**
   * Pass 0 to start a checksum, or the previous result to continue it over the next chunk.
   */
  default int blobCrc32k(byte[] bytes, int crc) {
    return crc32k(
        bytes, crc
    );
  }

  // bitwise CRC-32K with the reflected polynomial
  static int crc32k(byte[] bytes, int seed) {
    // Inverting the seed here and the result at the end makes chaining work, so crc32k(b,
    // crc32k(a, 0)) equals the checksum of a followed by b.
    int crc = ~seed;
    for (byte b : bytes) {
      crc ^= Byte.toUnsignedInt(b);
      for (int i = 0; i < 8; i++) {
        // The negation of 0 or 1 is 0 or all ones, so the polynomial is XORed in only when the
        // shifted-out bit is set; this runs for eight bits per byte.
        long mask = -(crc & 1);
        long xor = mask & 0xEB31D82E;
        crc = (int)(xor ^ crc >>> 1);
      }
    }
    return ~crc;
  }
}
