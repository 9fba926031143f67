/*
 * Orders DeflectionValue points by ascending x; both arguments are cast, so other types fail.
 */
package truss.solver;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class PointComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return ComparisonsKt.compareValues(((DeflectionValue)a).getX(), ((DeflectionValue)b).getX());
    }
}
