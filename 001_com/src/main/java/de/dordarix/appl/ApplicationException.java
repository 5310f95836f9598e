package de.dordarix.appl;

/**
 * An error of the application, with a message in the {@code i18n|key|arg...} form.
 */
public class ApplicationException extends Exception {

    /**
     * Instantiates a new application exception.
     *
     * @param message the message, localizable with {@link de.dordarix.appl.util.ExI18n}
     */
    public ApplicationException(String message) {
        super(message);
    }
}
