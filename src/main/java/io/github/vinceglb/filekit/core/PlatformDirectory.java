/*
 * Declares an empty abstract class that other types can extend, giving them a common supertype
 * with no state or behavior.
 */
package io.github.vinceglb.filekit.core;

public abstract class PlatformDirectory {
}
