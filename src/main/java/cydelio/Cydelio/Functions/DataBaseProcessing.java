/*
 * Declares an empty class with no fields or methods.
 */
package cydelio.Cydelio.Functions;

public class DataBaseProcessing {
}
