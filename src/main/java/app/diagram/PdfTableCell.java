/*
 * Holds one table cell's text, row and column position, and alignment, with equality, hash code
 * and string form built from all four fields. PdfTable reads only the text, row and column,
 * through the getters.
 */
package app.diagram;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PdfTableCell {
    @NotNull
    private String content;
    private int rowIndex;
    private int columnIndex;
    @NotNull
    private Alignment alignment;

    // Constructor (primary)
    public PdfTableCell(@NotNull String content, int rowIndex, int columnIndex, @NotNull Alignment alignment) {
        this.content = content;
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.alignment = alignment;
    }

    // Constructor (secondary)
    public PdfTableCell() {
        this("", 0, 0, Alignment.Left);
    }

    public final int getColumnIndex() {
        return this.columnIndex;
    }

    @NotNull
    public final String getContent() {
        return this.content;
    }

    public final int getRowIndex() {
        return this.rowIndex;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PdfTableCell)) {
            return false;
        } else if (!Intrinsics.areEqual(this.content, ((PdfTableCell) other).content)) {
            return false;
        } else if (!(this.rowIndex == ((PdfTableCell) other).rowIndex)) {
            return false;
        } else if (!(this.columnIndex == ((PdfTableCell) other).columnIndex)) {
            return false;
        } else
            return Intrinsics.areEqual(this.alignment, ((PdfTableCell) other).alignment);
    }

    @Override
    public int hashCode() {
        // Folds the four fields with multiplier 31, using the same fields equals compares, so
        // equal cells hash alike.
        return ((this.content.hashCode()
                * 31 + this.rowIndex) * 31 + this.columnIndex) * 31
                + this.alignment.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        // Produces, for example, PdfTableCell(Content=A, Row=0, Column=1, Alignment=Left).
        return "PdfTableCell(Content=" +
                this.content +
                ", Row=" +
                this.rowIndex +
                ", Column=" +
                this.columnIndex +
                ", Alignment=" +
                this.alignment +
                ')';
    }
}
