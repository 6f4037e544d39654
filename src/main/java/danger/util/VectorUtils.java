package danger.util;

import java.util.Comparator;
import java.util.Vector;

/*******************************************************************************
 * Static utility functions for Vectors.  */

public final class VectorUtils {
/** Convert an array to a Vector */
    public final static Vector fromArray(Object e[]) {
        int size = e.length;
        Vector v = new Vector(size);
        // Keeps array order.
        for (int i = 0; i < size; i++) {
            v.addElement(e[i]);
        }
        return v;
    }

/** Trivial eq linear search thru vector.  Returns index, else -1. */
    public final static int eqIndexOf(Vector v, Object e) {
        // Compares with ==, by identity, not equals.
        int size = v.size();
        for (int i = 0; i < size; i++) {
            if (v.elementAt(i) == e) return i;
        }
        return -1;
    }

/** Linear eq search & remove of first matching Object from Vector.
    Returns index of what was removed, else -1. */
    public final static int eqRemoveElement(Vector v, Object e) {
        int i = eqIndexOf(v, e);
        if (i >= 0) v.removeElementAt(i);
        return i;
    }

/** Insert Object into Vector sorted with Collection sort.  Will insert
    at bogus position if not using sort.  Will allow duplicates and is
    not stable with regards to inserting duplicates. */
    public final static int insertSorted(Vector v, Object o) {
        int i = Collections.binarySearch(v, o);
        // A negative result is taken as the complement of the insertion point, so -3 becomes 2. A
        // match inserts at the match's index.
        if (i < 0) i = ~i;
        v.insertElementAt(o, i);
        return i;
    }

/** Insert Object into Vector sorted with a Comparator.  Will insert
    at bogus position if not using sort.  Will allow duplicates and is
    not stable with regards to inserting duplicates. */
    public final static int insertSorted(Vector v, Object o, Comparator c) {
        int i = Collections.binarySearch(v, o, c);
        if (i < 0) i = ~i;
        v.insertElementAt(o, i);
        return i;
    }

/** Insert Object into Vector sorted with Collection sort.  Will insert
    at bogus position if not using sort.  Will NOT allow duplicates. */
    public final static int insertUniqueSorted(Vector v, Object o) {
        // A match, at index k, complements to -k-1, so nothing is inserted and a negative value is
        // returned. Otherwise it returns the insertion index.
        int i = ~Collections.binarySearch(v, o);
        if (i >= 0) v.insertElementAt(o, i);
        return i;
    }

/** Insert Object into Vector sorted with a Comparator.  Will insert
    at bogus position if not using sort.  Will NOT allow duplicates. */
    public final static int insertUniqueSorted(Vector v, Object o, Comparator c) {
        int i = ~Collections.binarySearch(v, o, c);
        if (i >= 0) v.insertElementAt(o, i);
        return i;
    }

/** Adds contents of one Vector to another. */
    public final static void addAll(Vector dest, Vector src) {
        // The size is read once, so adding a Vector to itself copies each original element once.
        int size = src.size();
        for (int i = 0; i < size; i++)
            dest.addElement(src.elementAt(i));
    }

    private VectorUtils() {}
}
