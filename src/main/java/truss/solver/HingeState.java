/*
 * Marks which ends of a member are hinged: none, start, end, or both.
 */
package truss.solver;

public enum HingeState {
   NONE,
   START,
   END,
   BOTH
}
