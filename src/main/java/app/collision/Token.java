/*
 * Empty marker type; the CollisionManager constructor that takes one ignores it.
 */
package app.collision;

public class Token {
}
