/*
 * Immutable physical unit built by its Builder from a numeric code, a required abbreviation and an
 * optional description.
 */
package de.dordarix.appl.domain.reference;

import java.util.Objects;
import java.util.Optional;

public class PhysicalUnits {

	private final int code;
	private final String abbreviate;
	private final String description;

	private PhysicalUnits(Builder builder) {
		this.code = builder.code;
		this.abbreviate = builder.abbreviate;
		this.description = builder.description;
	}

	public int getCode() {
		return code;
	}

	public String getAbbreviate() {
		return abbreviate;
	}

	public Optional<String> getDescription() {
		return Optional.ofNullable(description);
	}

	@Override
	public int hashCode() {
		// Equality and hash use only the exact class, the code and the abbreviation, so two units
		// that differ only in description are equal.
		return Objects.hash(getClass(), code, abbreviate);
	}

	@Override
	public boolean equals(Object obj) {
		if (Objects.isNull(obj)) {
			return false;
		}
		if (!Objects.equals(getClass(), obj.getClass())) {
			return false;
		}

		final PhysicalUnits that = (PhysicalUnits) obj;

		return Objects.equals(this.code, that.code)
				&& Objects.equals(this.abbreviate, that.abbreviate);
	}

	@Override
	public String toString() {
		// Prints the simple class name, the identity hash and the value hash (both as hex via %h),
		// then the code and abbreviation. Equal units therefore still print different identity
		// parts.
		return String.format("%s!%h@%h{code=%d,abbreviate=%s}", getClass().getSimpleName(),
				System.identityHashCode(this), hashCode(), code, abbreviate);
	}


	public static class Builder {
		private final int code;
		private final String abbreviate;
		private String description;

		public Builder(int code, String abbreviate) {
			this.code = code;
			this.abbreviate = Objects.requireNonNull(abbreviate);
		}

		public Builder description(String description) {
			this.description = Objects.requireNonNull(description);

			return this;
		}

		public PhysicalUnits build() {
			return new PhysicalUnits(this);
		}
	}
}
