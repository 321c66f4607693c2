/*
 * Checked exception thrown by ProfileRequestBuilder.build when a required value is empty.
 */
package app.db;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
