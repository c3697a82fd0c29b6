/*
 * Always throws IllegalStateException naming the property that was read before being set.
 */
package runtime;

public final class Assertions {
    public static void throwUninitialized(String propertyName) {
        throw new IllegalStateException("Property " + propertyName + " has not been initialized");
    }
}
