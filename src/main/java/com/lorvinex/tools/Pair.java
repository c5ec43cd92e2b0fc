/*
 * An immutable pair: the fields are public and final, and the getters and create add nothing
 * beyond them.
 */
package com.lorvinex.tools;

/**
 * Holds two values.
 */
public class Pair<F, S> {

    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    public static <A, B> Pair<A, B> create(A a, B b) {
        return new Pair<A, B>(a, b);
    }
}
