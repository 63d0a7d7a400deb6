/*
 * One-method supplier; collision code calls get for the current ray or rectangle.
 */
package app.collision;

public interface Provider<T> {
    T get();
}
