// Stand-in for Minecraft's NonNullList: only the members GrimForge calls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** A fixed-size list without nulls; clear() puts the default value back in every slot. */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> items;
    private final E defaultValue;

    private NonNullList(List<E> items, E defaultValue) {
        this.items = items;
        this.defaultValue = defaultValue;
    }

    /** withSize */
    public static <E> NonNullList<E> m_122780_(int size, E defaultValue) {
        Objects.requireNonNull(defaultValue);
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, defaultValue)), defaultValue);
    }

    @Override public E get(int index) { return items.get(index); }

    @Override public E set(int index, E value) { return items.set(index, Objects.requireNonNull(value)); }

    @Override public int size() { return items.size(); }

    @Override public void clear() { Collections.fill(items, defaultValue); }
}
