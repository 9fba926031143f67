/*
 * Orders ForceDiagramValue points by ascending x; any other argument type fails the cast.
 */
package truss.solver;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ForceValueComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return ComparisonsKt.compareValues(((ForceDiagramValue)a).getX(), ((ForceDiagramValue)b).getX());
    }
}
