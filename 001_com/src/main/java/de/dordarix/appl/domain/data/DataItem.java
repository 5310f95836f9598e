package de.dordarix.appl.domain.data;

import de.dordarix.appl.domain.format.OctetsFormatter;
import de.dordarix.comm.zalradex.IsduException;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;

/**
 * An item representing a single mapped data item of a IO-Link Device, its data value and the
 * current handling within an application.
 * <p>The current data value is held as raw bytes and can check at each update, if it is identical
 * to the previous data value. The manager of the data value can mark it as 'irrelevant' or 'NOT' to
 * inform the application to handle it differently. Finally ISDU errors can be attached to the
 * current data value.</p>
 * <table>
 * <caption>DataItem Properties</caption>
 * <tr><td>Subindex</td><td>defines the ISDU subindex of the data item starting at zero,
 * whereas zero is defined to access the composite value of all subitems</td></tr>
 * <tr><td>Bit-Offset</td><td>defines the bit-offset or shift which defines the receive or send data
 * stream</td></tr>
 * <tr><td>Bit-Length</td><td>defines the bit-length of the data item, the composite bit-length of
 * all sub-items should be equal to the bit-length</td></tr>
 * <tr><td>Irrelevant</td><td>Current value is marked as 'irrelevant' or 'NOT'</td></tr>
 * <tr><td>Bytes</td><td>value as as raw bytes, interpretable by any {@link Datatype} instance</td></tr>
 * <tr><td>Error</td><td>ISDU error conditions linked to data item</td></tr>
 * </table>
 */
public class DataItem {
   /**
    * The subindex is kept as given, while bitOffset and bitLength are clamped to at least zero by
    * the constructor.
    */
   private final int subindex;
   private final int bitOffset;
   private final int bitLength;
   /**
    * A new item starts irrelevant, with an empty byte array and no ISDU error; it stays empty
    * until bytes are stored.
    */
   private final ReadOnlyBooleanWrapper isIrrelevantWrapper = new ReadOnlyBooleanWrapper(true);
   private final ReadOnlyObjectWrapper<byte[]> bytesWrapper = new ReadOnlyObjectWrapper<>(new byte[0]);
   private final ReadOnlyObjectWrapper<IsduException> isduExceptionWrapper = new ReadOnlyObjectWrapper<>();

   /**
    * Implementors supply only getDataItem(); every other method forwards to that item, so the
    * mixin holds no state of its own.
    */
   public interface Mixin {
      default int getSubindex() {
         return getDataItem().getSubindex();
      }

      default boolean isNotEmpty() {
         return getDataItem().isNotEmpty();
      }

      default boolean isEmpty() {
         return getDataItem().isEmpty();
      }

      default BooleanBinding isEmptyBinding() {
         return getDataItem().isEmptyBinding();
      }

      default void irrelevant() {
         getDataItem().irrelevant();
      }

      default boolean isIrrelevant() {
         return getDataItem().isIrrelevant();
      }

      default ReadOnlyBooleanProperty isIrrelevantProperty() {
         return getDataItem().isIrrelevantProperty();
      }

      default void setIrrelevantBytes(byte... bytes) {
         getDataItem().setIrrelevantBytes(bytes);
      }

      default void clear() {
         getDataItem().clear();
      }

      default void setBytes(byte... bytes) {
         getDataItem().setBytes(bytes);
      }

      default byte[] getBytes() {
         return getDataItem().getBytes();
      }

      default ReadOnlyObjectProperty<byte[]> bytesProperty() {
         return getDataItem().bytesProperty();
      }

      default byte[] getCompositeBytes() {
         return getDataItem().getCompositeBytes();
      }

      default void clearIsduException() {
         getDataItem().clearIsduException();
      }

      default void setIsduException(IsduException exception) {
         getDataItem().setIsduException(exception);
      }

      default boolean isIsduException() {
         return getDataItem().isIsduException();
      }

      default BooleanBinding isIsduExceptionBinding() {
         return getDataItem().isIsduExceptionBinding();
      }

      default Optional<IsduException> getIsduException() {
         return getDataItem().getIsduException();
      }

      default ReadOnlyObjectProperty<IsduException> isduExceptionProperty() {
         return getDataItem().isduExceptionProperty();
      }

      DataItem getDataItem();
   }

   /**
    * Both listeners are kept in fields because the parent holds them only through
    * WeakChangeListener; without these strong references they could be collected and the child
    * would stop following the parent. The parent does not keep the child alive.
    */
   private final ChangeListener<Boolean> parentIrrelevantListener = (observable, oldValue, newValue) -> isIrrelevantWrapper.set(newValue);
   /**
    * Forwarding through setIsduException also marks this item relevant whenever the parent's error
    * changes, even when it is cleared.
    */
   private final ChangeListener<IsduException> parentIsduErrorListener = (observable, oldValue, newValue) -> setIsduException(newValue);
   private DataItem parent = null;

   /**
    * Subindex 0 and bit offset 0, as used for a RecordItem.
    */
   DataItem(int bitLength) {
      this(0, 0, bitLength);
   }

   DataItem(int subindex, int bitOffset, int bitLength) {
      this.subindex = subindex;
      this.bitOffset = Math.max(bitOffset, 0);
      this.bitLength = Math.max(bitLength, 0);
   }

   /**
    * @return the subindex of this data item, may be zero
    */
   public int getSubindex() {
      return subindex;
   }

   /**
    * @return the {@code bit offset} or shift of this data item, each data stream consist of the
    * concatenated bit-lengths of all its data items in increasing order of bit-offset
    */
   public int getBitOffset() {
      return bitOffset;
   }

   /**
    * @return the {@code bit length} of this data item
    */
   public int getBitLength() {
      return bitLength;
   }

   /**
    * Check function for not empty items
    *
    * @return {@code true if the byte array isn't empty} or {@code false otherwise}
    */
   public boolean isNotEmpty() {
      return !isEmpty();
   }

   /**
    * Check function for empty items
    *
    * @return {@code false} if the byte array isn't empty or {@code true} otherwise
    */
   public boolean isEmpty() {
      // Bytes are never null: the initial value is an empty array and setRawBytes dereferences its
      // argument, so a null array throws NullPointerException.
      return getBytes().length == 0;
   }

   /**
    * @return observable {@link BooleanBinding} representing the {@code isEmpty} check of this
    * data item
    */
   public BooleanBinding isEmptyBinding() {
      // A new binding is created on each call; it is invalidated whenever a new array is stored.
      return Bindings.createBooleanBinding(this::isEmpty, bytesWrapper);
   }

   /**
    * Marks this data item as irrelevant or 'NOT'
    */
   public void irrelevant() {
      isIrrelevantWrapper.set(true);
   }

   /**
    * @return {@code true} if this data item is marked as irrelevant, otherwise {@code false}
    */
   public boolean isIrrelevant() {
      return isIrrelevantWrapper.get();
   }

   /**
    * @return observable property of the 'irrelevant' flag for receiving change notifications
    */
   public ReadOnlyBooleanProperty isIrrelevantProperty() {
      return isIrrelevantWrapper.getReadOnlyProperty();
   }

   /**
    * Sets the raw byte value of this data item without changing its ISDU error state or
    * irrelevant flag and notifies the parent data item, if any.
    *
    * @param bytes new raw byte value
    */
   public void setIrrelevantBytes(byte... bytes) {
      setRawBytes(bytes);
      // The parent is notified even when setRawBytes skipped an unchanged value, so it re-merges
      // this subitem on every call.
      if (Objects.nonNull(parent)) {
         parent.onSubitemChanged(this);
      }
   }

   void setRawBytes(byte... bytes) {
      // JavaFX compares object values by reference and every store is a fresh copy, so without
      // this content check each call would notify listeners even for identical bytes. The re-merge
      // of a subitem into its record relies on this to end without a second notification.
      if (Arrays.equals(getBytes(), bytes)) {
         return;
      }
      // The caller's array is copied so later changes to it don't alter the stored value.
      bytesWrapper.set(Arrays.copyOf(bytes, bytes.length));
   }

   /**
    * Sets the raw byte value of this data item to an empty array.
    * <p>If the parent and or children of this data item contain all empty items, their values are
    * also set to empty arrays.</p>
    *
    * @see #isEmpty()
    */
   public void clear() {
      // Clearing goes through setBytes, so it also drops the ISDU error and marks the item
      // relevant.
      setBytes();
   }

   /**
    * Sets the raw byte value of this data item and marks it as relevant, thus not as irrelevant or 'NOT'.
    * <p>If this data item has a parent data item, the parent's composite value is updated.</p>
    *
    * @param bytes new raw byte value
    */
   public void setBytes(byte... bytes) {
      // Order matters: byte listeners and the parent see the new bytes while the old irrelevant
      // flag and ISDU error are still in place; only then is the item marked relevant.
      setIrrelevantBytes(bytes);
      clearIsduException();
   }

   /**
    * Sets the raw byte value of the specified sub-item.
    * <p>This is only possible with a {@link RecordItem} instance.</p>
    *
    * @param subindex target subindex
    * @param bytes new raw byte value
    */
   public void setBytes(int subindex, byte... bytes) {
      throw new UnsupportedOperationException();
   }

   /**
    * @return the raw byte value of this data item
    */
   public byte[] getBytes() {
      return bytesWrapper.get();
   }

   /**
    * @return observable property of the raw byte value of this data item for receiving
    * change notifications
    */
   public ReadOnlyObjectProperty<byte[]> bytesProperty() {
      return bytesWrapper.getReadOnlyProperty();
   }

   /**
    * @return the composite raw byte value of this data item.
    * <p>If this data item is a simple data item, the returned value is identical with
    * {@link #getBytes()}. If this data item is a {@link RecordItem}, the returned value is
    * result of the composition of all sub-items of this {@link RecordItem}</p>
    */
   public byte[] getCompositeBytes() {
      return getCompositeBytes(this);
   }

   protected byte[] getCompositeBytes(DataItem source) {
      // Subindex 0 is a top-level item whose composite value is just the source's bytes.
      if (subindex == 0) {
         return source.getBytes();
      }
      // A non-zero subindex needs a parent; with assertions off, a missing parent shows up as
      // NullPointerException on the next line.
      assert Objects.nonNull(parent);
      // For itself a subitem returns the parent's whole composite value; for another source it
      // lets the parent merge that source.
      return source == this ? parent.getCompositeBytes() : parent.getCompositeBytes(source);
   }

   /**
    * @return {@code true} if a ISDU error has been linked to this data item, otherwise {@code false}
    */
   public boolean isIsduException() {
      return Objects.nonNull(isduExceptionWrapper.get());
   }

   /**
    * @return observable {@link BooleanBinding} representing the {@code isIsduException}
    * check of this data item
    */
   public BooleanBinding isIsduExceptionBinding() {
      return isduExceptionWrapper.isNotNull();
   }

   /**
    * Clears the attached ISDU error and marks the item as relevant.
    */
   public void clearIsduException() {
      setIsduException(null);
   }

   /**
    * Links the ISDU error state to the data item and marks the item as relevant, thus not as
    * irrelevant or 'NOT'.
    * <p>A {@code null} value clears the ISDU error state.</p>
    *
    * @param exception new exception or {@code null}, if the state should be cleared
    *
    * @see #isIsduException()
    */
   public void setIsduException(IsduException exception) {
      isduExceptionWrapper.set(exception);
      // Any call, null included, marks the item relevant.
      isIrrelevantWrapper.set(false);
   }

   /**
    * @return the attached ISDU error represented by an {@link Optional}
    *
    * @see #isIsduException()
    */
   public Optional<IsduException> getIsduException() {
      return Optional.ofNullable(isduExceptionWrapper.get());
   }

   /**
    * @return observable property of the ISDU error state of this data item for receiving
    * change notifications
    */
   public ReadOnlyObjectProperty<IsduException> isduExceptionProperty() {
      return isduExceptionWrapper.getReadOnlyProperty();
   }

   protected void setParent(DataItem item) {
      parent = Objects.requireNonNull(item);
      // Only later changes of the parent are followed; its current irrelevant flag and ISDU error
      // are not copied when attaching.
      item.isIrrelevantWrapper.addListener(new WeakChangeListener<>(parentIrrelevantListener));
      item.isduExceptionWrapper.addListener(new WeakChangeListener<>(parentIsduErrorListener));
   }

   protected Optional<DataItem> getParent() {
      return Optional.ofNullable(parent);
   }

   protected void onSubitemChanged(DataItem child) {
      throw new UnsupportedOperationException();
   }

   public DataItem detach() {
      // The detached item has the same subindex, bit offset and bit length but starts empty,
      // irrelevant, without ISDU error and without parent.
      return new DetachedDataItem();
   }

   public DataItem takeCopy() {
      var that = new DataItem(getSubindex(), getBitOffset(), getBitLength());
      // Copying through setBytes leaves the copy relevant and without ISDU error, whatever the
      // original's state; the parent is not copied.
      that.setBytes(getBytes());
      return that;
   }

   @Override public String toString() {
      return String.format("%s!%h@%h{subindex=%d,bitOffset=%d,bitLength=%s,isIrrelevant=%b,bytes=%s,isduError=%s}",
            getClass().getSimpleName(),
            System.identityHashCode(this),
            hashCode(),
            subindex,
            bitOffset,
            bitLength,
            isIrrelevant(),
            new OctetsFormatter().convert(getBytes()),
            getIsduException());
   }

   private class DetachedDataItem extends DataItem {
      DetachedDataItem() {
         super(DataItem.this.subindex,
               DataItem.this.bitOffset,
               DataItem.this.bitLength);
      }
   }
}
