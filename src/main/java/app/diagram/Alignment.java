/*
 * Horizontal alignment choices a table cell can carry: left, centre or right.
 */
package app.diagram;

public enum Alignment {
    Left,
    Center,
    Right,
}
