// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.core;

/** A reference to a registered value. */
public interface Holder<T> {
    T value();

    /** Both hold the same value. */
    default boolean is(Holder<T> other) {
        return other != null && value() == other.value();
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public String toString() { return String.valueOf(value); }
    }
}
