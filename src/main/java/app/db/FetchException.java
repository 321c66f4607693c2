/*
 * Checked exception that carries only a message, for failed fetches.
 */
package app.db;

public class FetchException extends Exception {
    public FetchException(String message) {
        super(message);
    }
}
