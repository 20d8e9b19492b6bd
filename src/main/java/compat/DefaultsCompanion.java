/*
 * A single shared instance with no state, reached through INSTANCE.
 */
package compat;

public final class DefaultsCompanion {
    public static final DefaultsCompanion INSTANCE = new DefaultsCompanion();

    private DefaultsCompanion() {}
}
