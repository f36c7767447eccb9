// Stand-in for DataFixerUpper's Pair: only the members GrimForge calls.
package com.mojang.datafixers.util;

/**
 * Unlike DataFixerUpper's Pair, this one has no getters.
 */
public class Pair<F, S> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
