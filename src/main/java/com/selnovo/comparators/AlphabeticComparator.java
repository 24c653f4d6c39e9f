/*
 * Sorts strings alphabetically ignoring case, so "apple" and "Apple" compare equal.
 */
package com.selnovo.comparators;

import java.util.Comparator;

public class AlphabeticComparator implements Comparator<String> {
    @Override
    public int compare(String lhs, String rhs) {
        return lhs.compareToIgnoreCase(rhs);
    }
}
