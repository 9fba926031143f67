/*
 * Lays out text cells in a grid and draws them into a PdfDocument with grid lines. Callers add
 * cells with addCell, which fills each row left to right and wraps after the configured column
 * count. draw then sizes each column from its widest measured text, draws vertical and horizontal
 * lines from a fixed left edge of 72, and places each cell's text. Row and column counts come from
 * the stored cells, not from the constructor argument. All instances share one static Paint, which
 * is used only to measure text.
 */
package app.diagram;

import android.graphics.Color;
import android.graphics.Paint;

import fea.structure.app.core.pdf.PdfDocument;

import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PdfTable {
    @NotNull
    private static final Paint paint = new Paint();

    static {
        paint.setTextSize(10.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);
    }

    /**
     * Fixed at 16 in the constructor; grid line spacing and text baselines both use it.
     */
    private final int rowHeight;
    @NotNull
    private ArrayList<PdfTableCell> cells;
    /**
     * column and row are the cursor for the next addCell; columnCount only decides when that
     * cursor wraps to a new row.
     */
    private int column;
    private int columnCount;
    private int row;

    public PdfTable(int columnCount) {
        this.row = 0;
        this.column = 0;
        this.columnCount = columnCount;
        this.cells = new ArrayList<>();
        this.rowHeight = 16;
    }

    /**
     * Appends at the cursor, always left-aligned. With columnCount 3, the fourth call lands at row
     * 1, column 0. A columnCount of 0 or less wraps after every cell, so each cell gets its own
     * row.
     */
    public final void addCell(@NotNull String content) {
        this.cells.add(new PdfTableCell(content, this.row, this.column, Alignment.Left));
        this.column++;
        if (this.column < this.columnCount)
            return;
        this.column = 0;
        this.row++;
    }

    public final void draw(@NotNull PdfDocument pdfDocument, int startY) {
        // A table without cells draws nothing, since both counts are then 0.
        if (this.getRowCount() <= 0
                || this.getColumnCount() <= 0)
            return;

        ArrayList<Integer> columnWidths = new ArrayList<>();
        int columnCount = getColumnCount();
        for (int column = 0; column < columnCount; ++column) {
            List<PdfTableCell> cellsInColumn = new ArrayList<>();
            for (PdfTableCell cell : this.cells) {
                if (cell.getColumnIndex() == column) {
                    cellsInColumn.add(cell);
                }
            }
            List<Integer> textWidths = new ArrayList<>(cellsInColumn.size());
            for (PdfTableCell cell : cellsInColumn) {
                textWidths.add(measureText(cell.getContent()) + 10);
            }
            Integer columnWidth = CollectionsKt.maxOrNull(textWidths);
            // Each column is its widest text plus 20 (10 added inside the max, 10 here), so text
            // 40 wide gives 50, then 60. A column index with no cells gets 10.
            columnWidths.add(10 + (columnWidth != null ? columnWidth.intValue() : 0));
        }
        int totalHeight = getTotalHeight();
        // Holds the x of the next vertical line, starting at the left edge 72; after the loop it
        // is the table's right edge, which the horizontal lines reuse.
        int wLineWidth = 72;

        // vertical grid lines
        for (Integer c : columnWidths) {
            // Rows grow toward smaller y, so each line runs from startY down by totalHeight.
            pdfDocument.drawLine(wLineWidth, startY, wLineWidth, startY - totalHeight);
            wLineWidth += c;
        }
        pdfDocument.drawLine(wLineWidth, startY, wLineWidth, startY - totalHeight);
        // horizontal grid lines
        int rowCount = getRowCount();
        // Draws rowCount + 1 lines at startY, startY - 16, and so on down to startY - rowCount *
        // 16, which gives both the top and bottom borders.
        if (rowCount >= 0) {
            int index = 0;
            while (true) {
                int yPos = startY - (index * this.rowHeight);
                pdfDocument.drawLine(72, yPos, wLineWidth, yPos);
                if (index == rowCount) {
                    break;
                }

                ++index;
            }
        }
        for (PdfTableCell cell : this.cells) {
            int colNum = cell.getColumnIndex();
            int xOffset = 72;
            // xOffset becomes 72 plus the widths of all columns left of this one. For column 2
            // with widths 60 and 80, colNum - cnt walks 0 then 1, giving 72 + 60 + 80 = 212.
            if (colNum > 0) {
                int cnt = colNum;
                xOffset = 72;

                do {
                    Object width = columnWidths.get(colNum - cnt);

                    xOffset = (Integer) width + xOffset;
                    --cnt;
                } while (cnt > 0);
            }

            int innerRowHeight = this.rowHeight;
            int rowNum = cell.getRowIndex();
            int wTextMarginLeft = 5;

            // The baseline sits 4 above the bottom line of the cell's row: row 1 with startY 700
            // gives 700 - 16 - 16 + 4 = 672.
            int yPos = startY - rowNum * innerRowHeight - innerRowHeight + 4;
            pdfDocument.drawText(xOffset + wTextMarginLeft, yPos, 10, cell.getContent());
        }
    }

    /**
     * Returns the highest column index among stored cells plus one, or 0 when there are none. A
     * single row shorter than columnCount therefore reports fewer columns.
     */
    public final int getColumnCount() {
        Iterator iterator = this.cells.iterator();
        Object maxCell;
        if (!iterator.hasNext()) {
            maxCell = null;
        } else {
            maxCell = iterator.next();
            if (iterator.hasNext()) {
                int maxColumn = ((PdfTableCell) maxCell).getColumnIndex();
                do {
                    Object nextCell = iterator.next();
                    int nextColumn = ((PdfTableCell) nextCell).getColumnIndex();
                    if (maxColumn < nextColumn) {
                        maxCell = nextCell;
                        maxColumn = nextColumn;
                    }
                } while (iterator.hasNext());
            }
        }

        PdfTableCell maxIndexCell = (PdfTableCell) maxCell;
        int index = -1;
        if (maxIndexCell != null) {
            index = maxIndexCell.getColumnIndex();
        }
        return index + 1;
    }

    /**
     * Returns the highest row index plus one, so a partly filled last row still counts; the result
     * is 0 when there are no cells.
     */
    public final int getRowCount() {
        Iterator iterator = this.cells.iterator();
        Object maxCell;
        if (!iterator.hasNext()) {
            maxCell = null;
        } else {
            maxCell = iterator.next();
            if (iterator.hasNext()) {
                int maxRow = ((PdfTableCell) maxCell).getRowIndex();
                do {
                    Object nextCell = iterator.next();
                    int rowNum = ((PdfTableCell) nextCell).getRowIndex();
                    if (maxRow < rowNum) {
                        maxCell = nextCell;
                        maxRow = rowNum;
                    }
                } while (iterator.hasNext());
            }
        }

        PdfTableCell maxRowCell = (PdfTableCell) maxCell;
        int maxRowNum = -1;
        if (maxRowCell != null) {
            maxRowNum = maxRowCell.getRowIndex();
        }
        return maxRowNum + 1;
    }

    /**
     * For example, three rows give 3 * 16 = 48.
     */
    public final int getTotalHeight() {
        return this.getRowCount() * this.rowHeight;
    }

    /**
     * Measures with the shared Paint and rounds to the nearest whole unit.
     */
    public final int measureText(@NotNull String txt) {
        return MathKt.roundToInt(paint.measureText(txt));
    }
}
