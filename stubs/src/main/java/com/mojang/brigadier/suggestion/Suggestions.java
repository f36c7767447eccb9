// Stand-in for Brigadier's Suggestions: a small working replacement.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The suggested texts for one token. */
public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return list;
    }
}
