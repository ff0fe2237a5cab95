// Stand-in (plain): part of the sheet-music engine of midisheetmusicmemo, written from its callers.
package tech.jalrenex.mg.midisheetmusicmemo;

import java.util.Arrays;

/** A growable list of ints. */
public class ListInt {
    private int[] data = new int[16];
    private int size;

    public void add(int value) {
        if (size == data.length) data = Arrays.copyOf(data, size * 2);
        data[size++] = value;
    }
    public int get(int index) { return data[index]; }
    public int size() { return size; }
}
