/*
 * Empty public class with no fields or methods beyond the default constructor.
 */
package cydelio.API;

public class Cydelio {}
