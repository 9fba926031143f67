/*
 * Builds a PDF report of the current structural model on a background thread, then opens it in a
 * PDF viewer. `onPreExecute` shows a progress dialog. `doInBackground` calls the `write*` methods
 * in a fixed order, and each reads model data from `AppHelper.getSettings()` and converts units
 * through `UnitSettings` before laying tables, text or images onto one `PdfDocument`. All these
 * methods share the `cursorY` field as the vertical write position, so they must run one after
 * another; `startPage` resets it. Frame member diagrams are painted into bitmaps by
 * `renderDiagram` and `drawDiagram`. The finished document string is saved to `filePath`, and
 * `onPostExecute` reports the outcome and opens the file.
 */
package app.diagram;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.colors.AppHelper;
import fea.structure.app.core.AppStrings;
import truss.solver.DiagramType;
import truss.solver.ForceDiagramValue;
import app.geometry.Vector2;
import app.beam.load.DistributedLoad;
import app.beam.load.FrameMember;
import app.beam.load.LoadArrow;
import app.beam.load.MomentElement;
import app.beam.load.NodeView;
import app.beam.load.PointLoad;
import app.beam.load.Support;
import app.beam.load.TrussMember;
import app.model.material.Material;
import fea.structure.app.core.pdf.PdfDocument;

import np.com.avinab.fea.ui.UnitSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Takes no useful input parameters, reports progress as status strings shown in the dialog, and
 * returns whether the file write succeeded.
 */
public final class ReportTask extends AsyncTask<String, String, Boolean> {
    /**
     * Used for the progress dialog, for building the `FileProvider` URI and for starting the
     * viewer activity.
     */
    private Context context;

    /**
     * Target path of the PDF; the same path is written in the background and later turned into the
     * URI handed to the viewer.
     */
    private String filePath;

    /**
     * Created in the constructor, shown in `onPreExecute`, updated by `onProgressUpdate` and
     * dismissed in `onPostExecute`.
     */
    private ProgressDialog progressDialog;

    public ReportTask(@NotNull Context context, @NotNull String filePath) {
        super();
        this.context = context;
        this.filePath = filePath;

        progressDialog = new ProgressDialog(this.context);
    }

    /**
     * Gives each frame member its own page: a heading, the sampled result table, then axial, shear
     * and moment diagrams stacked downward. Each diagram takes a 10-point gap under its heading
     * plus a 120-point image.
     */
    private final void writeFrameElement(PdfDocument doc, FrameMember m) {
        startPage(doc);
        doc.drawText(72, cursorY, 14, "Frame Element " + m.getTypeName());
        cursorY -= 10;
        writeFrameTable(doc, m);

        //write AXIAL
        doc.drawText(72, cursorY, 12, "Axial Force Diagram");
        cursorY -= 10;
        // The 900 by 240 pixel bitmap is drawn into a 450 by 120 box, half size in both
        // directions, so the 15:4 aspect ratio is kept. The image's lower edge is passed as
        // `cursorY - 120` so that its top sits at the cursor.
        doc.drawImage(72, cursorY - 120, 450, 120, renderDiagram(doc, m, DiagramType.AXIAL));
        cursorY -= 120;

        //write SHEAR
        doc.drawText(72, cursorY, 12, "Shear Force Diagram");
        cursorY -= 10;
        doc.drawImage(72, cursorY - 120, 450, 120, renderDiagram(doc, m, DiagramType.SHEAR));
        cursorY -= 120;

        //write MOMENT
        doc.drawText(72, cursorY, 12, "Bending Moment Diagram");
        cursorY -= 10;
        doc.drawImage(72, cursorY - 120, 450, 120, renderDiagram(doc, m, DiagramType.MOMENT));
    }

    /**
     * Tabulates axial force, shear, moment, slope and both displacements at tenths of the member
     * length. Each sample adds seven cells, matching the seven header cells.
     */
    private final void writeFrameTable(PdfDocument doc, FrameMember m) {
        PdfTable table = new PdfTable(7);
        table.addCell("Location");
        UnitSettings settings = UnitSettings.INSTANCE;
        table.addCell("AxF (" + settings.getForceUnit() + ")");
        table.addCell("SF (" + settings.getForceUnit() + ")");
        table.addCell("BM (" + settings.getMomentUnit() + ")");
        table.addCell("Slope");
        table.addCell("dX (" + settings.getDisplacementUnit() + ")");
        table.addCell("dY (" + settings.getDisplacementUnit() + ")");

        // Locations are fractions of the member length: 0 is the start node and 1 is the end node.
        double stepL = 0.1;
        for (double ln = 0; ln <= 1; ln = ln + stepL) {
            double ax = m.getForceAt(DiagramType.AXIAL, ln);
            double sf = m.getForceAt(DiagramType.SHEAR, ln);
            double bm = m.getForceAt(DiagramType.MOMENT, ln);
            double sl = m.getForceAt(DiagramType.SLOPE, ln);
            double de = m.getForceAt(DiagramType.DEFLECTION, ln);
            // `dX` comes from `getValueAt`, while the `dY` column is filled from the `DEFLECTION`
            // diagram value `de`.
            double dx = m.getValueAt(ln);
            UnitSettings settings1 = UnitSettings.INSTANCE;
            // Location prints as a fraction with one decimal and an `L` suffix, for example 0.3
            // becomes "0.3L". Slope is written unscaled, since it has no unit column.
            table.addCell(settings1.getOneDecimalFormat().format(ln) + "L");
            table.addCell(settings1.getForceFormat().format(settings1.forceScale(ax)));
            table.addCell(settings1.getForceFormat().format(settings1.forceScale(sf)));
            table.addCell(settings1.getForceFormat().format(settings1.momentScale(bm)));
            table.addCell(settings1.getDeflectionFormat().format(sl));
            table.addCell(settings1.getDeflectionFormat().format(settings1.displacementScale(dx)));
            table.addCell(settings1.getDeflectionFormat().format(settings1.displacementScale(de)));
        }
        // After drawing, the cursor drops by the table height plus a 20-point gap. No page-break
        // check happens here, because the caller has just started a fresh page.
        table.draw(doc, cursorY);
        cursorY -= table.getTotalHeight() + 20;
    }

    /**
     * Lists frame members first and then truss members in one six-column table. The ID column
     * shows each member's `getTypeName`, and the type column is a fixed "FRAME" or "TRUSS".
     */
    private final void writeMembers(PdfDocument doc) {
        doc.drawText(72, cursorY, 14, "Line Members");
        cursorY -= 8;
        PdfTable table = new PdfTable(6);
        table.addCell("ID");
        table.addCell("Type");
        table.addCell("From");
        table.addCell("To");
        table.addCell("Length (" + UnitSettings.INSTANCE.getLengthUnit() + ")");
        table.addCell("Section");
        for (FrameMember m : AppHelper.getSettings().getFrameElements()) {
            table.addCell(m.getTypeName());
            table.addCell("FRAME");
            table.addCell(String.valueOf(m.getStartNodeId()));
            table.addCell(String.valueOf(m.getEndNodeId()));
            UnitSettings settings = UnitSettings.INSTANCE;
            table.addCell(settings.getLengthFormat().format(settings.lengthScale(m.getLength())));
            table.addCell(m.findSection().getName());
        }
        for (TrussMember m : AppHelper.getSettings().getTrussElements()) {
            table.addCell(m.getTypeName());
            table.addCell("TRUSS");
            table.addCell(String.valueOf(m.getStartNodeId()));
            table.addCell(String.valueOf(m.getEndNodeId()));
            UnitSettings settings = UnitSettings.INSTANCE;
            table.addCell(settings.getLengthFormat().format(settings.lengthScale(m.getLength())));
            table.addCell(m.findSection().getName());
        }

        // If the table plus its 20-point gap would reach below the 72-point bottom margin, it
        // moves to a new page. For example, with the cursor at 200 and a 150-point table, 200 -
        // 170 = 30 < 72, so the table starts at 770 instead. The heading above was already drawn
        // on the previous page.
        int totalHeight = table.getTotalHeight() + 20;
        if (cursorY - totalHeight < 72) {
            startPage(doc);
        }
        table.draw(doc, cursorY);
        cursorY -= table.getTotalHeight() + 20;
    }

    /**
     * This returns isTruss (truss nodes carry no rotation), so true means the rotation columns are
     * left out of the node and support tables.
     */
    public final boolean isRotationHidden() {
        return AppHelper.getSettings().isTruss();
    }

    /**
     * Writes node coordinates and solved displacements. Rotation is included only when
     * `isRotationHidden` is false.
     */
    private final void writeNodes(PdfDocument doc) {
        // An empty node list writes nothing, not even the heading.
        if (AppHelper.getSettings().getNodes().size() <= 0) return;
        doc.drawText(72, cursorY, 14, "Nodes");
        cursorY -= 8;
        // The column count must equal the header cells added below: five without "Rot (rad)", six
        // with it. Each row likewise adds its rotation cell only in the six-column case.
        PdfTable table = new PdfTable(isRotationHidden() ? 5 : 6);
        table.addCell("Node ID");
        UnitSettings settings = UnitSettings.INSTANCE;
        table.addCell("X (" + settings.getLengthUnit() + ")");
        table.addCell("Y (" + settings.getLengthUnit() + ")");
        table.addCell("dX (" + settings.getDisplacementUnit() + ")");
        table.addCell("dY (" + settings.getDisplacementUnit() + ")");
        if (!isRotationHidden()) table.addCell("Rot (rad)");
        for (NodeView n : AppHelper.getSettings().getNodes()) {
            table.addCell(String.valueOf(n.getNodeId()));
            UnitSettings settings1 = UnitSettings.INSTANCE;
            table.addCell(settings1.getLengthFormat().format(settings1.lengthScale(n.getPosition().getX())));
            table.addCell(settings1.getLengthFormat().format(settings1.lengthScale(n.getPosition().getY())));
            table.addCell(settings1.getDeflectionFormat().format(settings1.displacementScale(n.getDisplacementX())));
            table.addCell(settings1.getDeflectionFormat().format(settings1.displacementScale(n.getDisplacementY())));
            if (!isRotationHidden()) table.addCell(settings1.getDeflectionFormat().format(n.getRotation()));
        }
        table.draw(doc, cursorY);
        cursorY -= table.getTotalHeight() + 20;
    }

    private final void writeSections(PdfDocument doc) {
        doc.drawText(72, cursorY, 14, "Sections");
        cursorY -= 8;
        PdfTable table = new PdfTable(4);
        table.addCell("Section Name");
        UnitSettings settings = UnitSettings.INSTANCE;
        table.addCell("E (" + settings.getModulusUnit() + ")");
        table.addCell("I (" + settings.getInertiaUnit() + ")");
        table.addCell("A ((" + settings.getAreaUnit() + "))");
        // The default material row is written even when the model defines no other sections.
        table.addCell(Material.Companion.getDefault().getName());
        UnitSettings settings1 = UnitSettings.INSTANCE;
        // `%.4G` prints four significant digits and switches to uppercase scientific notation for
        // large or very small values; for example, 2.0E11 prints as "2.000E+11". The `copyOf` call
        // yields the same one-element argument array that the varargs call needs.
        String format = String.format("%.4G", Arrays.copyOf(new Object[]{settings1.modulusScale(Material.Companion.getDefault().getElasticModulus())}, 1));
        table.addCell(format);
        UnitSettings settings2 = UnitSettings.INSTANCE;
        String format1 = String.format("%.4G", Arrays.copyOf(new Object[]{settings2.inertiaScale(Material.Companion.getDefault().getInertia())}, 1));
        table.addCell(format1);
        UnitSettings settings3 = UnitSettings.INSTANCE;
        String format2 = String.format("%.4G", Arrays.copyOf(new Object[]{settings3.areaScale(Material.Companion.getDefault().getArea())}, 1));
        table.addCell(format2);
        for (Material s : AppHelper.getSettings().getAnnotations()) {
            table.addCell(s.getName());
            UnitSettings settings4 = UnitSettings.INSTANCE;
            String format3 = String.format("%.4G", Arrays.copyOf(new Object[]{settings4.modulusScale(s.getElasticModulus())}, 1));
            table.addCell(format3);
            UnitSettings settings5 = UnitSettings.INSTANCE;
            String format4 = String.format("%.4G", Arrays.copyOf(new Object[]{settings5.inertiaScale(s.getInertia())}, 1));
            table.addCell(format4);
            UnitSettings settings6 = UnitSettings.INSTANCE;
            String format5 = String.format("%.4G", Arrays.copyOf(new Object[]{settings6.areaScale(s.getArea())}, 1));
            table.addCell(format5);
        }
        int totalHeight = table.getTotalHeight() + 20;
        if (cursorY - totalHeight < 72) {
            startPage(doc);
        }
        table.draw(doc, cursorY);
        cursorY -= table.getTotalHeight() + 20;
    }

    /**
     * Writes each support's prescribed displacements and reactions. An empty support list writes
     * nothing.
     */
    private final void writeSupports(PdfDocument doc) {
        if (AppHelper.getSettings().getSupports().size() <= 0) return;
        doc.drawText(72, cursorY, 14, "Supports");
        cursorY -= 8;
        PdfTable table = null;
        // With rotation hidden the header is Node, Type, dx, dy, Rx and Ry, giving 6 columns.
        // Otherwise Rot and M are added, giving 8. Each row adds the same optional cells so the
        // count stays aligned.
        if (isRotationHidden()) table = new PdfTable(6);
        else table = new PdfTable(8);
        table.addCell("Node");
        table.addCell("Type");
        UnitSettings settings = UnitSettings.INSTANCE;
        table.addCell("dx (" + settings.getDisplacementUnit() + ")");
        table.addCell("dy (" + settings.getDisplacementUnit() + ")");
        if (!isRotationHidden()) table.addCell("Rot (rad)");
        table.addCell("Rx (" + settings.getForceUnit() + ")");
        table.addCell("Ry (" + settings.getForceUnit() + ")");
        if (!isRotationHidden()) table.addCell("M (" + settings.getMomentUnit() + ")");
        for (Support sup : AppHelper.getSettings().getSupports()) {
            table.addCell(String.valueOf(sup.getNodeId()));
            table.addCell(sup.getSummary());
            UnitSettings settings1 = UnitSettings.INSTANCE;
            table.addCell(settings1.getDeflectionFormat().format(settings1.displacementScale(sup.getDx())));
            table.addCell(settings1.getDeflectionFormat().format(settings1.displacementScale(sup.getDy())));
            if (!isRotationHidden())
                table.addCell(settings1.getDeflectionFormat().format(sup.getRotation()));
            table.addCell(settings1.getForceFormat().format(settings1.forceScale(sup.getFx())));
            table.addCell(settings1.getForceFormat().format(settings1.forceScale(sup.getFy())));
            if (!isRotationHidden())
                table.addCell(settings1.getForceFormat().format(settings1.momentScale(sup.getMoment())));
        }
        int totalHeight = table.getTotalHeight() + 20;
        if (cursorY - totalHeight < 72) {
            startPage(doc);
        }
        table.draw(doc, cursorY);
        cursorY -= table.getTotalHeight() + 20;
    }

    private boolean writeFile(String data) {
        // The writer uses ISO-8859-1, so each char of the PDF string is written as one byte and
        // the xref offsets hold. A write failure is logged and returned as false.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(new File(filePath)), StandardCharsets.ISO_8859_1)) {
            outputStreamWriter.write(data);
            return true;
        } catch (IOException ex) {
            Log.e("Exception", "File write failed: " + ex.toString());
            return false;
        }
    }

    /**
     * Static, so one `Paint` is shared by every diagram drawn by any instance. `drawDiagram`
     * changes its colour per diagram type, and that colour persists to later calls.
     */
    private static Paint drawPaint = new Paint();

    static {
        drawPaint.setTextSize(8);
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setTextAlign(Paint.Align.CENTER);
        drawPaint.setStrokeWidth(1);
        drawPaint.setAntiAlias(true);
        drawPaint.setColor(Color.BLUE);
    }

    /**
     * Line and label colours: axial diagrams are blue, shear green and moment red.
     */
    private final int axialColor = Color.rgb(0, 0, 255);
    private final int shearColor = Color.rgb(0, 170, 0);
    private final int momentColor = Color.rgb(255, 0, 0);

    /**
     * Places a rendered picture of the whole structure on its own page, scaled to the page width
     * and centred vertically.
     */
    public final void writeDrawing(PdfDocument doc) {
        startPage(doc);
        int ht = 2970;
        int wt = 2100;
        // A 595-point page minus 523 leaves 36 points on each side, matching the x offset of 36.
        int targetWidth = 523;
        StructureRenderer structureRenderer = new StructureRenderer(wt, ht);
        // Keeps the bitmap's aspect ratio using integer arithmetic. For a bitmap 2100 wide and
        // 2970 tall, 2970 * 523 / 2100 gives 739 points.
        int targetHeight = (structureRenderer.getBitmap().getHeight() * targetWidth) / structureRenderer.getBitmap().getWidth();
        // 421 is half of the 842-point page height, so subtracting half the image height centres
        // it. With a height of 739 the lower edge lands at 421 - 369 = 52.
        doc.drawImage(36, 421 - (targetHeight / 2), targetWidth, targetHeight, structureRenderer.getBitmap());
    }

    /**
     * Starts a new page with one table of truss member lengths and axial forces. Nothing is
     * written when the model has no truss members.
     */
    public final void writeTrusses(PdfDocument doc) {
        if (AppHelper.getSettings().getTrussElements().size() <= 0) return;
        startPage(doc);
        doc.drawText(72, cursorY, 14, "Truss Elements");
        cursorY -= 10;
        PdfTable table = new PdfTable(4);
        table.addCell("Member ID");
        table.addCell("Section");
        table.addCell("Length");
        UnitSettings settings1 = UnitSettings.INSTANCE;
        table.addCell("Axial Force (" + settings1.getForceUnit() + ")");

        for (TrussMember m : AppHelper.getSettings().getTrussElements()) {
            table.addCell(m.getTypeName());
            table.addCell(m.findSection().getName());
            UnitSettings settings = UnitSettings.INSTANCE;
            table.addCell(settings.getLengthFormat().format(settings.lengthScale(m.getLength())));
            table.addCell(settings.getForceFormat().format(settings.forceScale(m.getAxialForce())));
        }

        table.draw(doc, cursorY);
    }

    /**
     * Pixel size of each diagram bitmap; `drawDiagram` maps member positions and values into this
     * area.
     */
    private final int diagramWidth = 900;
    private final int diagramHeight = 240;

    /**
     * Plots one diagram type of a frame member onto a canvas that `renderDiagram` has already
     * cleared and given an axis. The member is drawn along a horizontal axis at mid-height, with
     * ordinates scaled so the largest magnitude reaches 80 pixels from the axis. Any exception is
     * caught and printed, leaving whatever was drawn so far. An empty point list leaves `maxBm`
     * null, so only the axis remains.
     */
    public final void drawDiagram(Canvas canvas, FrameMember mem, DiagramType type) {
        try {
            ArrayList<ForceDiagramValue> list = mem.getDiagramPoints(type);
            DecimalFormat formatter = new DecimalFormat("0.000");
            UnitSettings settings = UnitSettings.INSTANCE;
            String unit = settings.getForceUnit();
            // Moment diagrams use the moment unit for their value labels; every other type keeps
            // the force unit. A type other than these three keeps the paint's previous colour.
            if (type == DiagramType.MOMENT) {
                drawPaint.setColor(momentColor);
                unit = settings.getMomentUnit();
            } else if (type == DiagramType.SHEAR) drawPaint.setColor(shearColor);
            else if (type == DiagramType.AXIAL) drawPaint.setColor(axialColor);
            String lenUnit = settings.getLengthUnit();

            // the point with the largest absolute value sets the vertical scale
            ForceDiagramValue maxBm = null;
            // Finds the first point with the greatest absolute ordinate; the strict comparison
            // keeps the earliest point on ties.
            double maxAbs = 0;
            for (ForceDiagramValue v : list) {
                double absY = Math.abs(v.getY());
                if (maxBm == null || Double.compare(maxAbs, absY) < 0) {
                    maxBm = v;
                    maxAbs = absY;
                }
            }

            double maxY = Math.abs(maxBm.getY());
            // an all-zero diagram keeps a finite scale and is drawn on the axis
            if (maxY == 0) maxY = 1;
            // Half the height minus 40 is the integer 80, so the peak value maps to 80 pixels from
            // the axis. The factor is negative because canvas y grows downward, which makes
            // positive values plot upward. For example, with a peak of 50, a value of 25 is offset
            // by 25 * (-80 / 50) = -40 pixels, landing at y = 80.
            double ratio = -1 * (diagramHeight / 2 - 40) / maxY;
            Vector2 scaleVec = new Vector2(0, ratio);
            Vector2 lastPt = null;

            for (ForceDiagramValue il : list) {
                // The fraction 0..1 along the member maps to x from 30 to 870, the same span as
                // the axis line `renderDiagram` draws.
                double xp = il.getX() * (diagramWidth - 60);
                xp = 30 + xp;
                // Every point's base lies on the axis at y = 120, half the diagram height.
                double yp = (double) diagramHeight;
                yp = yp / (double) 2;
                Vector2 pt1 = new Vector2(xp, yp);
                Vector2 offset;

                // Ordinates of every diagram are offset along the scale vector, above or below the
                // axis.
                offset = scaleVec.scale(il.getY());
                Vector2 pt2 = pt1.add(offset);

                Vector2 vlp = new Vector2(pt2.getX(), pt2.getY());

                // The value label point starts at the plotted ordinate. When that point is below
                // the axis (a negative value), it is pushed 10 pixels further down so the text
                // clears the line end.
                if (vlp.getY() > (double) diagramHeight / 2) {
                    vlp.setY(vlp.getY() + 10);
                }
                // The location label converts the fraction back to a distance: `x` times member
                // length, in the display length unit with three decimals.
                if (il.isShowXLabel()) {
                    double loc = il.getX() * mem.getLength();
                    float yp2;
                    Vector2 dir = offset.normalize();
                    // The label is placed on the side of the axis opposite the plotted value. For
                    // a positive value `dir.y` is -1, so y = 120 + 8 - 5 = 123, just below the
                    // axis. For a negative value `dir.y` is +1, so y = 120 - 4 - 5 = 111, just
                    // above it.
                    if (dir.getY() < 0) {
                        yp2 = (float) (pt1.getY() - dir.getY() * (double) drawPaint.getTextSize() - 5);
                    } else {
                        yp2 = (float) (pt1.getY() - dir.getY() * (double) drawPaint.getTextSize() / (double) 2 - 5);
                    }
                    String label = formatter.format(UnitSettings.INSTANCE.lengthScale(loc)) + lenUnit;
                    canvas.drawText(label, (float) (pt1.getX() + offset.normalize().getX() * 10), yp2, drawPaint);
                }
                // Value labels appear at flagged points and always at both member ends.
                if (il.isShowYLabel() || il.getX() == 0.0D || il.getX() == 1.0D) {
                    String forceLabel = "";
                    // Shear labels keep their sign, moment labels show the magnitude only, and
                    // axial labels are printed with their sign flipped.
                    if (type != DiagramType.AXIAL) {
                        if (type == DiagramType.SHEAR) {
                            forceLabel = formatter.format(UnitSettings.INSTANCE.forceScale(il.getY()));
                        } else if (type == DiagramType.MOMENT) {
                            forceLabel = formatter.format(
                                    Math.abs(UnitSettings.INSTANCE.momentScale(il.getY())));
                        }
                    } else {
                        forceLabel = formatter.format((double) -1
                                * UnitSettings.INSTANCE.forceScale(il.getY()));
                    }
                    forceLabel = forceLabel + unit;
                    canvas.drawText(forceLabel,
                            (float) (vlp.getX() + offset.normalize().getX() * 5), vlp.getYFloat(), drawPaint);
                }
                // Each point gets a vertical stroke from the axis to its ordinate.
                canvas.drawLine(pt1.getXFloat(), pt1.getYFloat(),
                        pt2.getXFloat(), pt2.getYFloat(), drawPaint);
                // From the second point on, the previous ordinate is joined to the current one to
                // form the diagram outline. The first point has no predecessor, so only its
                // vertical stroke is drawn.
                if (lastPt != null) {
                    canvas.drawLine(lastPt.getXFloat(), lastPt.getYFloat(),
                            pt2.getXFloat(), pt2.getYFloat(), drawPaint);
                } else {
                    canvas.drawLine(pt1.getXFloat(), pt1.getYFloat(),
                            pt2.getXFloat(), pt2.getYFloat(), drawPaint);
                }
                lastPt = pt2;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a white 900 by 240 ARGB bitmap, draws the black axis and the two end node ids, then
     * lets `drawDiagram` paint the chosen diagram on top.
     */
    public final Bitmap renderDiagram(PdfDocument doc, FrameMember m, DiagramType type) {
        Bitmap bmp = Bitmap.createBitmap(diagramWidth, diagramHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);

        Paint p = new Paint();
        p.setStrokeWidth(2);
        p.setTextSize(10);
        p.setTypeface(Typeface.MONOSPACE);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextAlign(Paint.Align.LEFT);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        p.setAntiAlias(true);

        // The axis runs from x = 30 to 870 at y = 120, the same span `drawDiagram` uses for
        // positions 0 and 1.
        canvas.drawLine(30, (float) diagramHeight / 2, diagramWidth - 30,
                (float) diagramHeight / 2, p);
        // The start node id sits left of the axis at x = 15, and the end node id at x = 885,
        // inside the 900-pixel width. Both use left-aligned text.
        canvas.drawText(String.valueOf(m.getStartNodeId()), 15,
                (float) diagramHeight / 2, p);
        canvas.drawText(String.valueOf(m.getEndNodeId()), diagramWidth - 15,
                (float) diagramHeight / 2, p);

        drawDiagram(canvas, m, type);

        return bmp;
    }

    /**
     * Shared vertical write position in page units. It starts 770 from the bottom, each writer
     * lowers it as content is added, and page breaks fall at the 72-point bottom margin.
     */
    private int cursorY = 770;

    /**
     * Opens a new page and resets the cursor to its top. The font is set again after `newPage`, so
     * text on the new page uses Helvetica.
     */
    public final void startPage(PdfDocument doc) {
        cursorY = 770;
        doc.newPage();
        doc.setFont("Type1", "Helvetica");
    }

    /**
     * The start location is stored as a fraction of the member, so it is multiplied by the member
     * length before unit scaling. The load length is used as stored.
     */
    public final void writeDistributedLoads(PdfDocument doc) {
        if (AppHelper.getSettings().getDistributedLoadList().size() <= 0) return;
        doc.drawText(72, cursorY, 14, "Distributed Loads");
        cursorY -= 8;
        PdfTable table = new PdfTable(5);
        table.addCell("Member");
        UnitSettings settings = UnitSettings.INSTANCE;
        table.addCell("Start Location (" + settings.getLengthUnit() + ")");
        table.addCell("Load Length (" + settings.getLengthUnit() + ")");
        table.addCell("Start Value (" + settings.getForcePerLengthUnit() + ")");
        table.addCell("End Value (" + settings.getForcePerLengthUnit() + ")");

        for (DistributedLoad dl : AppHelper.getSettings().getDistributedLoadList()) {
            table.addCell(dl.getElement().getTypeName());
            UnitSettings settings1 = UnitSettings.INSTANCE;
            table.addCell(settings1.getLengthFormat().format(settings1.lengthScale(dl.getStartDistance() * dl.getElement().getLength())));
            table.addCell(settings1.getLengthFormat().format(settings1.lengthScale(dl.getLength())));
            table.addCell(settings1.getForceFormat().format(settings1.forcePerLengthScale(dl.getStartLoad())));
            table.addCell(settings1.getForceFormat().format(settings1.forcePerLengthScale(dl.getEndLoad())));
        }

        // Same bottom-margin check as the other tables: a table that would cross the 72-point
        // margin starts on a new page.
        int totalHeight = table.getTotalHeight() + 20;
        if (cursorY - totalHeight < 72) {
            startPage(doc);
        }
        table.draw(doc, cursorY);
        cursorY -= table.getTotalHeight() + 20;
    }

    /**
     * Lists applied moments, skipping the whole section when there are none. The position is a
     * fraction of the member length, converted to a distance before display.
     */
    public final void writeMoments(PdfDocument doc) {
        if (AppHelper.getSettings().getMoments().size() <= 0) return;
        doc.drawText(72, cursorY, 14, "Moments");
        cursorY -= 8;
        PdfTable table = new PdfTable(3);
        table.addCell("Member");
        UnitSettings settings = UnitSettings.INSTANCE;
        table.addCell("Location (" + settings.getLengthUnit() + ")");
        table.addCell("Magnitude (" + settings.getMomentUnit() + ")");

        for (MomentElement m : AppHelper.getSettings().getMoments()) {
            table.addCell(m.findElement().getTypeName());
            UnitSettings settings1 = UnitSettings.INSTANCE;
            table.addCell(settings1.getLengthFormat().format(settings1.lengthScale(m.getPosition() * m.findElement().getLength())));
            table.addCell(settings1.getForceFormat().format(settings1.momentScale(m.getLoad())));
        }

        int totalHeight = table.getTotalHeight() + 20;
        if (cursorY - totalHeight < 72) {
            startPage(doc);
        }
        table.draw(doc, cursorY);
        cursorY -= table.getTotalHeight() + 20;
    }

    /**
     * Lists loads applied directly to nodes by node id, magnitude and angle. Nothing is written
     * when there are none.
     */
    public final void writeNodeLoads(PdfDocument doc) {
        if (AppHelper.getSettings().getNodeLoads().size() == 0) return;
        doc.drawText(72, cursorY, 14, "Node Point Loads");
        cursorY -= 8;
        PdfTable table = new PdfTable(3);
        table.addCell("Node");
        UnitSettings settings = UnitSettings.INSTANCE;
        table.addCell("Magnitude (" + settings.getForceUnit() + ")");
        table.addCell("Angle (deg)");

        for (LoadArrow pl : AppHelper.getSettings().getNodeLoads()) {
            table.addCell(String.valueOf(pl.getNode().getNodeId()));
            UnitSettings settings1 = UnitSettings.INSTANCE;
            table.addCell(settings1.getForceFormat().format(settings1.forceScale(pl.getLoad())));
            // The angle is printed without unit conversion, using three decimals.
            table.addCell(settings1.getThreeDecimalFormat().format(pl.getAngle()));
        }

        int totalHeight = table.getTotalHeight() + 20;
        if (cursorY - totalHeight < 72) {
            startPage(doc);
        }
        table.draw(doc, cursorY);
        cursorY -= table.getTotalHeight() + 20;
    }

    /**
     * Lists point loads on members. Unlike distributed loads and moments, the location comes from
     * `getDistance` and is scaled as a length directly, without multiplying by member length.
     */
    public final void writeMemberLoads(PdfDocument doc) {
        if (AppHelper.getSettings().getPointLoads().size() == 0) return;
        doc.drawText(72, cursorY, 14, "Member Point Loads");
        cursorY -= 8;
        PdfTable table = new PdfTable(4);
        table.addCell("Member");
        UnitSettings settings = UnitSettings.INSTANCE;
        table.addCell("Location (" + settings.getLengthUnit() + ")");
        table.addCell("Magnitude (" + settings.getForceUnit() + ")");
        table.addCell("Angle (deg)");

        for (PointLoad pl : AppHelper.getSettings().getPointLoads()) {
            table.addCell(pl.getMember().getTypeName());
            UnitSettings settings1 = UnitSettings.INSTANCE;
            table.addCell(settings1.getLengthFormat().format(settings1.lengthScale(pl.getDistance())));
            table.addCell(settings1.getForceFormat().format(settings1.forceScale(pl.getLoad())));
            table.addCell(settings1.getThreeDecimalFormat().format(pl.getAngle()));
        }

        int totalHeight = table.getTotalHeight() + 20;
        if (cursorY - totalHeight < 72) {
            startPage(doc);
        }
        table.draw(doc, cursorY);
        cursorY -= table.getTotalHeight() + 20;
    }

    /**
     * Runs on the UI thread before the background work and shows an indeterminate dialog that
     * later progress messages update.
     */
    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(AppStrings.REPORT_TITLE);
        progressDialog.setMessage("Generating Report, Please Wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * Sections are written in a fixed order, because each method continues from the `cursorY` the
     * previous one left. Input and load tables share pages, then come the structure drawing, one
     * page per frame member, and the truss table.
     */
    @Override
    protected Boolean doInBackground(String... strings) {
        // The page size 595 by 842 points is A4; the layout constants elsewhere (523 width, 421
        // centre, 770 top) assume it.
        PdfDocument writer = new PdfDocument(595, 842);
        writer.setFont("Type1", "Helvetica");
        // Each `publishProgress` message is delivered to `onProgressUpdate` on the UI thread and
        // shown in the dialog.
        publishProgress("Writing Nodes");
        writeNodes(writer);
        publishProgress("Writing Sections");
        writeSections(writer);
        publishProgress("Writing Members");
        writeMembers(writer);
        publishProgress("Writing Supports");
        writeSupports(writer);
        publishProgress("Writing Loads");
        writeNodeLoads(writer);
        writeMemberLoads(writer);
        writeDistributedLoads(writer);
        writeMoments(writer);
        publishProgress("Writing Frame Diagram");
        writeDrawing(writer);
        for (FrameMember m : AppHelper.getSettings().getFrameElements()) {
            publishProgress("Writing output for frame element " + m.getTypeName());
            writeFrameElement(writer, m);
        }
        publishProgress("Writing output for Truss elements");
        writeTrusses(writer);
        publishProgress("Saving File");
        // The whole PDF is built in memory as one string before it is written.
        // The result is false when the file write failed.
        return writeFile(writer.asString());
    }

    /**
     * Runs on the UI thread with the result of `doInBackground`. It always closes the dialog
     * first, then either reports failure or opens the PDF.
     */
    @Override
    protected void onPostExecute(Boolean b) {
        progressDialog.dismiss();
        // A failed write is reported and no viewer is opened.
        if (!b) {
            Toast.makeText(AppHelper.getAppContext(), "Report Export Failed!", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(AppHelper.getAppContext(), "Report Exported!", Toast.LENGTH_SHORT).show();
        File fileWithinMyDir = new File(filePath);
        Context ctx = context;
        // The `FileProvider` authority is the package name plus ".provider"; `getUriForFile` fails
        // unless a provider with that authority is declared and the file lies in one of its
        // configured paths.
        String packageName = AppHelper.getAppContext().getPackageName();
        Uri uri =
                FileProvider.getUriForFile(ctx, packageName + ".provider", fileWithinMyDir);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the receiving viewer open the content URI. No-history keeps the
        // viewer out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setDataAndType(uri, "application/pdf");
        context.startActivity(intent);
    }

    @Override
    protected void onProgressUpdate(String... strings) {
        // A call with no strings leaves the dialog message unchanged; otherwise only the first
        // string is shown.
        if (strings.length <= 0) return;
        progressDialog.setMessage(strings[0]);
    }
}
