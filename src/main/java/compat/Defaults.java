/*
 * Exposes the shared DefaultsCompanion instance as a constant for implementers.
 */
package compat;

public interface Defaults {
    static final DefaultsCompanion DEFAULT = DefaultsCompanion.INSTANCE;
}
