package app.util;

/**
 * A single method with no arguments or result; each implementer decides what it reloads.
 */
public interface Refreshable {
   void refresh();
}
