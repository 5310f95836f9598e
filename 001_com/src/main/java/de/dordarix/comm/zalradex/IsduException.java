/*
 * Checked exception carrying an integer ISDU error code with no message or cause set; equality and
 * hashing depend on class and code only.
 */
package de.dordarix.comm.zalradex;

import lombok.val;

import java.util.Objects;

public class IsduException extends Exception {

    private final int errorCode;
    
    public IsduException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), errorCode);
    }

    @Override
    public boolean equals(Object o) {
        if (Objects.isNull(o)) return false;
        if (!Objects.equals(getClass(), o.getClass())) return false;
        val isduException = (IsduException) o;
        return errorCode == isduException.errorCode;
    }

    /**
     * %h on the boxed code prints it in hex, followed by a literal h; for example, 32785 appears
     * as 8011h.
     */
    @Override
    public String toString() {
        return "%s!%h@%h{errorCode=%hh}".formatted(
                getClass().getSimpleName(),
                System.identityHashCode(this),
                hashCode(),
                errorCode);
    }
}
