/*
 * Orders hinge elements by distance along their member, so getSegments can walk the hinges from
 * start to end.
 */
package app.beam.load;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class BreakpointComparator<T> implements Comparator<T> {

  @Override
  public final int compare(T first, T second) {
     return ComparisonsKt.compareValues(((InternalHingeElement)first).getDistance(), ((InternalHingeElement)second).getDistance());
  }

}
