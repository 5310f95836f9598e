/*
 * Detects exception messages that carry a resource-bundle key, and turns them into localized text.
 * A message counts as localized when it starts with "i18n". Its fifth character is the delimiter,
 * and the rest is a key followed by arguments, e.g. "i18n|err.io|a.txt". A key missing from the
 * bundle leaves the message unchanged.
 */
package de.dordarix.appl.util;

import java.util.Arrays;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

public interface ExI18n {

    /**
     * Returns true for null, or when any message along the cause chain is not localized; the loop
     * stops at the first such message.
     */
    static boolean isNotFullyLocalized(Throwable throwable) {
        if(Objects.isNull(throwable))
            return true;

        boolean fullyLocalized = true;

        while(Objects.nonNull(throwable) && fullyLocalized) {
            fullyLocalized = isLocalized(throwable.getMessage());
            throwable = throwable.getCause();
        }

        return !fullyLocalized;
    }

    static boolean isLocalized(String message) {
        return Objects.nonNull(message) && message.startsWith("i18n");
    }

    static String localize(String throwableMessage, ResourceBundle resourceBundle) {
        if(!isLocalized(throwableMessage)) {
            return throwableMessage;
        }

        final String delimiter = Character.toString(throwableMessage.charAt(4));
        final String tokenizedPart = throwableMessage.substring(5);

        final String messageKey = tokenizedPart.split(Pattern.quote(delimiter), 2)[0];
        if(!resourceBundle.containsKey(messageKey)) {
            return throwableMessage;
        }

        final String template = resourceBundle.getString(messageKey);
        // Counts "%s" placeholders: each replacement shortens the string by one character, so "%s
        // of %s" (8 characters) becoming "- of -" (6) gives 2. Other specifiers such as %d are not
        // counted.
        final int argumentCount = (template.length() - template.replace("%s", "-").length());
        // The split limit keeps extra delimiters inside the last argument. If fewer arguments are
        // supplied, copyOfRange pads with null, and these print as "-".
        final String[] arguments = Arrays.copyOfRange(
                tokenizedPart.split(Pattern.quote(delimiter), argumentCount + 1),
                1, argumentCount + 1);

        return String.format(
                template,
                Arrays.stream(arguments)
                        .map(arg -> !Objects.isNull(arg) && !arg.isEmpty() ? arg : "-").toArray()
        );
    }

}
