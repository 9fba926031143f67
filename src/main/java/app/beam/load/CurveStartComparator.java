/*
 * Orders DiagramPlot items by the start of their segment, so getDiagramPoints can join segment
 * curves from left to right.
 */
package app.beam.load;

import java.util.Comparator;

import truss.solver.DiagramPlot;

import kotlin.comparisons.ComparisonsKt;

public final class CurveStartComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T first, T second) {
        return ComparisonsKt.compareValues(((DiagramPlot)first).getElement().getStart(), ((DiagramPlot)second).getElement().getStart());
    }
}
