// Stand-in for Minecraft's Holder (with Forge's get()): only the members GrimForge calls.
package net.minecraft.core;

public interface Holder<T> {
    T get();

    /** A holder of a registered value. */
    final class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(T value) { this.value = value; }

        @Override public T get() { return value; }
    }
}
