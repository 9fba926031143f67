package truss.solver;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders DeflectionValue by x ascending; any other element type throws ClassCastException.
 */
public final class PointComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T _str1, T str2) {
        return ComparisonsKt.compareValues(((DeflectionValue)_str1).getX(), ((DeflectionValue)str2).getX());
    }
}
