package de.dordarix.appl.domain.data;

import de.dordarix.appl.domain.datatype.Datatype;
import de.dordarix.appl.domain.util.ByteArrays;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

/**
 * A sub-class of the {@link DataItem} with subindex 0,
 * implementing a compound of {@link DataItem} instances, called as 'subitems'.
 * <p>In addition the subitems must have a subindex other than zero and a {@code bit offset} greater
 * or equal zero. The ranges defined by the {@code bit offset}s and {@code bit length}s must not
 * overlap and should be continuously increasing without gaps and must not exceed the defined
 * {@code bit length} of the parent {@link RecordItem}.</p>
 * <p>If a {@link RecordItem} instance is attached to a data stream, every single {@link DataItem}
 * instance is placed at the {@code bit offset} inside the byte stream and its raw byte array
 * can be extracted back from this particular {@code bit shift}.</p>
 */
public class RecordItem extends DataItem implements Iterable<DataItem> {
   /**
    * Keyed by subindex in a HashMap, so iteration and copying visit subitems in no defined order.
    */
   private final Map<Integer, DataItem> subitems = new HashMap<>();

   /**
    * Factory for creating a {@link DataItem} or {@link RecordItem}
    *
    * @param subindex subindex of the result
    * @param bitOffset offset of the result if the subindex is not zero
    * @param bitLength bit length of the result
    * @return the created instance
    */
   public static DataItem from(int subindex, int bitOffset, int bitLength) {
      return (subindex == 0) ? new RecordItem(bitLength) : new DataItem(subindex, bitOffset, bitLength);
   }

   /**
    * A record always has subindex 0 and bit offset 0.
    */
   public RecordItem(int bitLength) {
      super(bitLength);
   }

   public boolean hasSubitems() {
      return getSize() != 0;
   }

   public int getSize() {
      return subitems.size();
   }

   public RecordItem addSubitem(DataItem item) {
      // Sanity check 1
      if (item.getSubindex() == 0) {
         throw new IllegalArgumentException("i18n|domain.data.subindex");
      }

      // Sanity check 2
      if (subitems.containsKey(item.getSubindex())) {
         throw new IllegalArgumentException("i18n|domain.data.duplicate|" + item.getSubindex());
      }

      // Create a bitset of the bit ranges of all listed subitems and check the new one for overlaps
      var bitset = new BitSet(getBitLength());
      subitems.values()
            .forEach(DATA_ITEM -> bitset.set(
                  DATA_ITEM.getBitOffset(),
                  DATA_ITEM.getBitOffset() + DATA_ITEM.getBitLength()));
      // BitSet.get over an empty range is empty, so a zero-length subitem never counts as
      // overlapping. An existing item at offset 0 with length 8 and a new one at offset 4 with
      // length 8 share bits 4 to 7 and are rejected.
      if (!bitset.get(
            item.getBitOffset(),
            item.getBitOffset() + item.getBitLength()
      ).isEmpty()) {
         throw new IllegalArgumentException("i18n|domain.data.interception|" + item.getSubindex());
      }

      // Sanity check 3
      var maxBitShift = Math.max(
            //         new subitem's end bit offset
            item.getBitOffset() + item.getBitLength(),
            //         listed subitem's end bit offsets
            subitems.values()
                  .stream()
                  .mapToInt(DATA_ITEM -> DATA_ITEM.getBitOffset() + DATA_ITEM.getBitLength())
                  .max()
                  .orElse(0));

      // Listed subitems already passed this check, so in effect the new item's end is tested;
      // offset 12 with length 8 ends at 20 and is rejected in a 16-bit record.
      if (maxBitShift > getBitLength()) {
         throw new IllegalArgumentException(
               String.format("i18n|domain.data.range|%d|%d", getBitLength(), maxBitShift));
      }
      // The record's current bytes are not pushed into the newly added subitem.
      subitems.put(item.getSubindex(), item);
      item.setParent(this);
      return this;
   }

   public Optional<DataItem> getSubitem(int subindex) {
      if (subindex == 0) {
         return Optional.of(this);
      }
      return Optional.ofNullable(subitems.get(subindex));
   }

   @Override public RecordItem takeCopy() {
      var copy = new RecordItem(getBitLength());
      subitems.entrySet()
            .stream()
            .forEach(ITEM -> {
               var subCopy = ITEM.getValue().takeCopy();
               // Subitem copies are put directly, bypassing the addSubitem checks.
               copy.subitems.put(ITEM.getKey(), subCopy);
               subCopy.setParent(copy);
            });
      // This splits the record bytes into the copied subitems and marks all of them relevant.
      copy.setBytes(getBytes());
      return copy;
   }

   @Override public Iterator<DataItem> iterator() {
      return subitems.values().iterator();
   }

   /**
    * Sets the raw byte value of this data item as well as of all subitems and marks it as relevant,
    * thus not as irrelevant or 'NOT'.
    * <p>If this data item has a parent data item, the parent's composite value is updated.</p>
    *
    * @param bytes new composite raw byte value
    */
   @Override public void setBytes(byte... bytes) {
      setBytes(0, bytes);
   }

   /**
    * A non-zero subindex is routed to that subitem, whose setBytes merges it back into this record
    * through onSubitemChanged; subindex 0 replaces the whole record and splits it into all
    * subitems.
    */
   @Override public void setBytes(int subindex, byte... bytes) {
      // Sanity check 1
      if (subindex != 0 && !subitems.containsKey(subindex)) {
         throw new IllegalArgumentException(
               String.format("i18n|domain.subindex.exists|%d", subindex));
      }

      // Detect simple or complex data item
      if (subindex != 0) {
         // SUBCASE: Simple data item
         subitems.get(subindex).setBytes(bytes);
         return;
      }

      // SUBCASE: Complex data item
      super.setBytes(bytes);

      // Sanity check 2
      if (bytes.length == 0) {
         // Reset all simple data items to empty
         subitems.values().forEach(DATA_ITEM -> DATA_ITEM.setBytes(bytes));
         return;
      }

      // Operation 1: Create bit set and extract simple data item values
      var bitset = BitSet.valueOf(ByteArrays.reverse(bytes));
      // BitSet.valueOf counts bit 0 as the lowest bit of the first byte it is given, so bit
      // offsets refer to the array returned by ByteArrays.reverse. Each subitem's setBytes
      // notifies this record again, which finds its composite value unchanged.
      subitems.values()
            .forEach(ITEM -> {
               // toByteArray drops trailing zero bytes, so an all-zero item yields an empty array;
               // copyOfRange pads with zeros up to Datatype.toBytesNumber of the bit length,
               // giving every subitem the same length on each update.
               var bytesOfItem = ByteArrays.reverse(
                     Arrays.copyOfRange(
                           bitset.get(
                                 ITEM.getBitOffset(),
                                 ITEM.getBitOffset() + ITEM.getBitLength()
                           ).toByteArray(),
                           0,
                           Datatype.toBytesNumber(ITEM.getBitLength())));
               ITEM.setBytes(bytesOfItem);
            });
   }

   /**
    * Writes the source's bits over this record's bits at the source's bit offset; source bits past
    * its byte array read as zero. The result is cut or zero-padded to the record's byte count.
    */
   @Override public byte[] getCompositeBytes(DataItem source) {
      // Extract data from both items inside a bitset
      var thisBytes = BitSet.valueOf(ByteArrays.reverse(getBytes()));
      var thatBytes = BitSet.valueOf(ByteArrays.reverse(source.getBytes()));

      // Combine data by setting changed bits to new value
      for (int i = 0; i < source.getBitLength(); i++) {
         thisBytes.set(source.getBitOffset() + i, thatBytes.get(i));
      }

      return ByteArrays.reverse(
            Arrays.copyOfRange(
                  thisBytes.toByteArray(),
                  0,
                  Datatype.toBytesNumber(getBitLength())));
   }

   /**
    * Only the record's bytes change here; its irrelevant flag, ISDU error and own parent are left
    * untouched. If every subitem is empty the record becomes empty too.
    */
   @Override protected void onSubitemChanged(DataItem item) {
      // SUBCASE: This item and the changed item are empty, nothing to do
      if (isEmpty() && item.isEmpty()) {
      } else if (subitems.values()
            .stream()
            .noneMatch(ITEM -> ITEM.isNotEmpty())) {
         // SUBCASE: All inner items are empty
         setRawBytes();
         // SUBCASE: Combine the value of the changed item into the composite value
      } else {
         // When the record was empty, all bits outside the changed subitem read as zero.
         setRawBytes(getCompositeBytes(item));
      }
   }
}
