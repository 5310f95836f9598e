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
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;

/**
 * DataItem and related methods defines an entry inside a composite.
 */
public class DataItem {
	private final int subindex;
	private final int bitOffset;
	private final int bitLength;

	/**
	 * A new item counts as irrelevant until setIsduException runs, which every setBytes call
	 * reaches through clearIsduException.
	 */
	private final ReadOnlyBooleanWrapper isIrrelevantWrapper = new ReadOnlyBooleanWrapper(true);
	/**
	 * Starts as an empty array, so a fresh item reports isEmpty() as true and getBytes() returns a
	 * non-null array.
	 */
	private final ReadOnlyObjectWrapper<byte[]> bytesWrapper = new ReadOnlyObjectWrapper<>(new byte[]{});
	private final ReadOnlyObjectWrapper<IsduException> isduExceptionWrapper = new ReadOnlyObjectWrapper<>();
	private DataItem parent = null;

	/**
	 * The parent only holds these listeners through WeakChangeListener. These fields are the
	 * strong references that keep them alive, so they must stay fields and not become locals.
	 */
	private ChangeListener<Boolean> parentIrrelevantListener =
			(observable, oldValue, newValue) -> onParentIrrelevantChanged(observable, oldValue, newValue);
	private ChangeListener<IsduException> parentIsduErrorListener =
			(observable, oldValue, newValue) -> onParentIsduErrorChanged(observable, oldValue, newValue);

	/**
	 * An interface to be used as mixin for other interfaces which are easier to implement when
	 * they don't have to implement the whole DataItem.
	 */
	public interface Mixin {
		/**
		 * Returns the DataItem to work on.
		 *
		 * @return the DataItem to work on
		 */
		DataItem getDataItem();

		/**
		 * Returns the subindex of the DataItem.
		 *
		 * @return the subindex of the DataItem
		 * @see DataItem#getSubindex()
		 */
		default int getSubindex() {
			return this.getDataItem().getSubindex();
		}

		/**
		 * Returns true if DataItem isn't empty.
		 *
		 * @return true if DataItem isn't empty
		 * @see DataItem#isNotEmpty()
		 */
		default boolean isNotEmpty() {
			return getDataItem().isNotEmpty();
		}

		/**
		 * Returns true if DataItem is empty.
		 *
		 * @return true if DataItem is empty
		 * @see DataItem#isEmpty()
		 */
		default boolean isEmpty() {
			return getDataItem().isEmpty();
		}

		/**
		 * Returns a boolean binding for empty state.
		 *
		 * @return a boolean binding for empty state
		 * @see DataItem#isEmptyBinding()
		 */
		default BooleanBinding isEmptyBinding() {
			return getDataItem().isEmptyBinding();
		}

		/**
		 * Sets the DataItem to irrelevant state.
		 *
		 * @see DataItem#irrelevant()
		 */
		default void irrelevant() {
			getDataItem().irrelevant();
		}

		/**
		 * Returns true if DataItem is irrelevant.
		 *
		 * @return true if DataItem is irrelevant
		 * @see DataItem#isIrrelevant()
		 */
		default boolean isIrrelevant() {
			return getDataItem().isIrrelevant();
		}

		/**
		 * Returns a read-only property for irrelevant state indication.
		 *
		 * @return a read-only property for irrelevant state indication
		 * @see DataItem#isIrrelevantProperty()
		 */
		default ReadOnlyBooleanProperty isIrrelevantProperty() {
			return getDataItem().isIrrelevantProperty();
		}

		/**
		 * Sets the DataItem bytes as irrelevant.
		 *
		 * @param bytes the bytes to set as irrelevant
		 * @see DataItem#setIrrelevantBytes(byte...)
		 */
		default void setIrrelevantBytes(byte... bytes) {
			getDataItem().setIrrelevantBytes(bytes);
		}

		/**
		 * Clears the data of the DataItem. The DataItem bytes will be set to an empty array and the
		 * Isdu exception will be cleared.
		 *
		 * @see DataItem#clear()
		 */
		default void clear() {
			getDataItem().clear();
		}

		/**
		 * Sets the DataItem to the given bytes and clears the IsduException. If the given bytes
		 * differ from the current ones they will be copied, and the irrelevant state will be
		 * reset. If there was a parent set, parent will get notified about the update.
		 *
		 * @param bytes the bytes to set
		 * @see DataItem#setBytes(byte...)
		 */
		default void setBytes(byte... bytes) {
			getDataItem().setBytes(bytes);
		}

		/**
		 * Returns the byte array represented in the DataItem.
		 *
		 * @return the byte array represented in the DataItem
		 * @see DataItem#getBytes()
		 */
		default byte[] getBytes() {
			return getDataItem().getBytes();
		}

		/**
		 * Returns a read-only interface to bytes property.
		 *
		 * @return a read-only interface to bytes property
		 * @see DataItem#bytesProperty()
		 */
		default ReadOnlyObjectProperty<byte[]> bytesProperty() {
			return getDataItem().bytesProperty();
		}

		/**
		 * Returns the composite bytes of the DataItem. With subindex 0 the own bytes are
		 * returned, otherwise the composite bytes of the parent.
		 *
		 * @return the composite bytes of the DataItem
		 * @see DataItem#getCompositeBytes()
		 */
		default byte[] getCompositeBytes() {
			return getDataItem().getCompositeBytes();
		}

		/**
		 * Clears the Isdu exception of the DataItem. The parameter, if this DataItem currently has
		 * an Isdu exception, will be cleared to 'not an exception'.
		 *
		 * @see DataItem#clearIsduException()
		 */
		default void clearIsduException() {
			getDataItem().clearIsduException();
		}

		/**
		 * Sets an Isdu exception to the DataItem. The parameter will change to the new value then.
		 *
		 * @param e the Isdu exception to be set to a DataItem
		 * @see DataItem#setIsduException(IsduException)
		 */
		default void setIsduException(IsduException e) {
			getDataItem().setIsduException(e);
		}

		/**
		 * Returns true if the value in this DataItem is an Isdu exception.
		 *
		 * @return true if the value in this DataItem is an Isdu exception
		 * @see DataItem#isIsduException()
		 */
		default boolean isIsduException() {
			return getDataItem().isIsduException();
		}

		/**
		 * Returns an Isdu exception indicator boolean binding which changes when the value of
		 * this
		 * DataItem indicates it holds an Isdu exception.
		 *
		 * @return an Isdu exception indicator boolean binding which changes when the value of this
		 * DataItem indicates it holds an Isdu exception
		 * @see DataItem#isIsduExceptionBinding()
		 */
		default BooleanBinding isIsduExceptionBinding() {
			return getDataItem().isIsduExceptionBinding();
		}

		/**
		 * Returns the Isdu exception value of this DataItem or an empty Optional if this DataItem
		 * currently isn't an Isdu exception.
		 *
		 * @return the Isdu exception value of this DataItem or an empty Optional if this DataItem
		 * currently isn't an Isdu exception
		 * @see DataItem#getIsduException()
		 */
		default Optional<IsduException> getIsduException() {
			return getDataItem().getIsduException();
		}

		/**
		 * Returns a read-only interface to Isdu exception property. This property holds and raises
		 * Isdu exceptions.
		 *
		 * @return a read-only interface to Isdu exception property
		 * @see DataItem#isduExceptionProperty()
		 */
		default ReadOnlyObjectProperty<IsduException> isduExceptionProperty() {
			return getDataItem().isduExceptionProperty();
		}
	}

	/**
	 * Detached representation of the DataItem.
	 *
	 * @see DataItem
	 * @see DataItem#detach()
	 */
	private class DetachedDataItem extends DataItem {
		/**
		 * Creates a new detached DataItem from the current DataItem. It uses subindex, its bit
		 * offset and bit length for the new instance but leaves the parent null.
		 */
		DetachedDataItem() {
			// The detached instance gets no parent and starts with empty bytes and the irrelevant
			// flag set. It does not follow later changes of the originating item.
			super(DataItem.this.subindex, DataItem.this.bitOffset, DataItem.this.bitLength);
		}

		/**
		 * Returns the composite bytes resolved through the chain of the originating DataItem,
		 * using the bytes of this detached item.
		 *
		 * @return the composite bytes resolved through the originating DataItem
		 * @see DataItem#getCompositeBytes()
		 */
		@Override
		public byte[] getCompositeBytes() {
			// The originating item's parent chain is walked, but the root returns this detached
			// item's bytes in place of its own.
			return DataItem.this.getCompositeBytes(this);
		}
	}

	/**
	 * Creates a new empty DataItem instance with bitLength only.
	 *
	 * @param bitLength the bit length to be used for the instance
	 */
	DataItem(int bitLength) {
		this(0, 0, bitLength);
	}

	/**
	 * Creates a new empty DataItem instance with parameters as given.
	 *
	 * @param subindex  the subindex to be set
	 * @param bitOffset the bit offset to be set
	 * @param bitLength the bit length to be set
	 */
	DataItem(int subindex, int bitOffset, int bitLength) {
		this.subindex = subindex;
		// Negative offsets and lengths are clamped to 0. The subindex is taken as given.
		this.bitOffset = Math.max(bitOffset, 0);
		this.bitLength = Math.max(bitLength, 0);
	}

	public int getSubindex() {
		return this.subindex;
	}

	public int getBitOffset() {
		return this.bitOffset;
	}

	public int getBitLength() {
		return this.bitLength;
	}

	public boolean isNotEmpty() {
		return !isEmpty();
	}

	public boolean isEmpty() {
		return this.getBytes().length == 0;
	}

	public BooleanBinding isEmptyBinding() {
		// Each call builds a new binding that is recomputed on every change of the bytes property.
		return Bindings.createBooleanBinding(this::isEmpty, this.bytesWrapper);
	}

	public void irrelevant() {
		this.isIrrelevantWrapper.set(true);
	}

	public boolean isIrrelevant() {
		return this.isIrrelevantWrapper.get();
	}

	public ReadOnlyBooleanProperty isIrrelevantProperty() {
		return this.isIrrelevantWrapper.getReadOnlyProperty();
	}

	public void setIrrelevantBytes(byte... bytes) {
		// setRawBytes may skip the update, but the parent is still notified. The irrelevant flag
		// and the Isdu exception are left untouched.
		this.setRawBytes(bytes);

		if (Objects.nonNull(this.parent)) {
			// The base onSubitemChanged throws, so any item used as a parent must override it.
			this.parent.onSubitemChanged(this);
		}
	}

	void setRawBytes(byte... bytes) {
		// Equal content is not stored again, so no change event fires for a repeated value.
		if (Arrays.equals(this.getBytes(), bytes)) {
			return;
		}

		// Stores a private copy so later writes to the caller's array do not reach the property. A
		// null argument throws NullPointerException here.
		this.bytesWrapper.set(Arrays.copyOf(bytes, bytes.length));
	}

	public void clear() {
		// An empty varargs call stores an empty array, clears the exception and marks the item
		// relevant.
		this.setBytes();
	}

	public void setBytes(byte... bytes) {
		// The bytes are stored and the parent notified before the exception is cleared. Listeners
		// on the bytes therefore still see the old exception and irrelevant state.
		this.setIrrelevantBytes(bytes);
		this.clearIsduException();
	}

	public void setBytes(int offset, byte... bytes) {
		throw new UnsupportedOperationException();
	}

	public byte[] getBytes() {
		// Returns the stored array itself, not a copy. Writing into it changes the content without
		// a change event.
		return this.bytesWrapper.get();
	}

	public ReadOnlyObjectProperty<byte[]> bytesProperty() {
		return this.bytesWrapper.getReadOnlyProperty();
	}

	public byte[] getCompositeBytes() {
		return this.getCompositeBytes(this);
	}

	protected byte[] getCompositeBytes(DataItem item) {
		// Subindex 0 marks the item that owns the composite bytes. Every other subindex needs a
		// parent. The assert only checks this when assertions are enabled; otherwise the call
		// fails with NullPointerException.
		if (this.subindex == 0) {
			return item.getBytes();
		}

		assert Objects.nonNull(this.parent);

		// An item asking for itself goes through the parent's overridable getCompositeBytes(). A
		// foreign item is passed on so the root returns that item's bytes.
		return (item == this) ?
				this.parent.getCompositeBytes() :
				this.parent.getCompositeBytes(item);
	}

	public boolean isIsduException() {
		return Objects.nonNull(this.isduExceptionWrapper.get());
	}

	public BooleanBinding isIsduExceptionBinding() {
		return this.isduExceptionWrapper.isNotNull();
	}

	public void clearIsduException() {
		this.setIsduException(null);
	}

	public void setIsduException(IsduException e) {
		this.isduExceptionWrapper.set(e);
		// Every call, including clearing with null, marks the item relevant.
		this.isIrrelevantWrapper.set(false);
	}

	public Optional<IsduException> getIsduException() {
		return Optional.ofNullable(this.isduExceptionWrapper.get());
	}

	public ReadOnlyObjectProperty<IsduException> isduExceptionProperty() {
		return this.isduExceptionWrapper.getReadOnlyProperty();
	}

	protected void setParent(DataItem item) {
		// The child only follows parent changes made after registration. The parent's current
		// state is not copied here.
		this.parent = Objects.requireNonNull(item);

		item.isIrrelevantWrapper.addListener(new WeakChangeListener<>(parentIrrelevantListener));
		item.isduExceptionWrapper.addListener(new WeakChangeListener<>(parentIsduErrorListener));
	}

	protected Optional<DataItem> getParent() {
		return Optional.ofNullable(this.parent);
	}

	protected void onSubitemChanged(DataItem item) {
		throw new UnsupportedOperationException();
	}

	public DataItem detach() {
		return this.new DetachedDataItem();
	}

	public DataItem takeCopy() {
		// The copy has no parent, no exception and is relevant, because setBytes clears the
		// exception. Only the position and bytes are carried over.
		DataItem item = new DataItem(this.subindex, this.bitOffset, this.bitLength);

		item.setBytes(this.getBytes());

		return item;
	}

	@Override
	public String toString() {
		return String.format("%s!%h@%h{subindex=%d,bitOffset=%d,bitLength=%s,isIrrelevant=%b,bytes=%s,isduError=%s}",
				this.getClass().getSimpleName(), System.identityHashCode(this), this.hashCode(),
				this.subindex,
				this.bitOffset,
				this.bitLength,
				this.isIrrelevant(),
				new OctetsFormatter().convert(this.getBytes()),
				this.getIsduException());
	}

	private void onParentIsduErrorChanged(ObservableValue observable, IsduException oldValue,
			IsduException newValue) {
		// A parent exception is mirrored and also marks this child relevant, since
		// setIsduException resets the flag.
		this.setIsduException(newValue);
	}

	private void onParentIrrelevantChanged(ObservableValue observable, Boolean oldValue,
			Boolean newValue) {
		// The parent's irrelevant flag is copied directly, without touching the exception.
		this.isIrrelevantWrapper.set(newValue);
	}
}
