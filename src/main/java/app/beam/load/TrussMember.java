/*
 * Represents a two-node truss element whose signed axial force is stored by setAxialForce and then
 * read back by draw, getLabel and getColor. draw renders the member as a line in screen space and
 * places force, name and section labels along it, choosing how many fit by measuring their text
 * against the on-screen length. getColor maps the force to a shade using the min and max tension
 * and compression held in the app settings, and draw applies it only once the model is solved. The
 * paints are static, shared by every member and set up once in the static block.
 */
package app.beam.load;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.core.graphics.ColorUtils;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

import app.colors.AppConfig;
import app.colors.AppHelper;
import app.geometry.Vector2;
import np.com.avinab.fea.ui.UnitSettings;
import np.com.avinab.fea.ui.ViewTransform;

public final class TrussMember extends SectionElement {
    /**
     * Positive values are labelled tension and negative compression; the field stays 0 until
     * setAxialForce is called.
     */
    private double axialForce;
    private static final float scale = AppConfig.getDensity();
    private static final Paint textPaint = new Paint();
    private static final Paint selectedPaint;
    private static final Paint labelPaint;

    public TrussMember(int elementId, int startNodeId, int endNodeId, @NotNull String sectionID) {
        super(elementId, startNodeId, endNodeId, sectionID);
    }

    @Override
    public void draw(@NotNull Canvas canvas, @NotNull ViewTransform viewControl) {
        // Unselected members get a fresh copy of textPaint because setColor below would otherwise
        // recolor the shared paint for every member; the selected paint is used as is and keeps
        // its own color.
        Paint paint = isSelected() ? selectedPaint : new Paint(textPaint);
        Vector2 screen = viewControl.toScreen(getStartNode().getPosition());
        Vector2 screen2 = viewControl.toScreen(getEndNode().getPosition());
        if (!isSelected() && AppHelper.getSettings().isSolved()) {
            paint.setColor(getColor(false));
        }
        double angle = getLabelDirection().angleDegrees();
        canvas.drawLine(screen.getXFloat(), screen.getYFloat(), screen2.getXFloat(), screen2.getYFloat(), paint);
        Vector2 middle = screen.add(screen2).divide(2.0);
        // save and restore bracket the translate and rotate, so the label frame does not leak into
        // later drawing on the canvas.
        canvas.save();
        canvas.translate(middle.getXFloat(), middle.getYFloat());
        canvas.rotate(-((float) angle));
        double force = this.axialForce;
        double zero = (double) 0;
        String empty = "";
        // The suffix carries the sign while the number shows the magnitude: a force of -12.5
        // prints 12.5 in the current force unit followed by " C", and exactly 0 gets no suffix.
        String suffix = force > zero ? " T" : force < zero ? " C" : empty;
        UnitSettings unitSettings = UnitSettings.INSTANCE;
        String forceText = unitSettings.getForceFormat().format(unitSettings.forceScale(Math.abs(this.axialForce))) + unitSettings.getForceUnit() + suffix;
        double length = screen.subtract(screen2).length();
        // The compact layout is used unless the model is solved and the on-screen length exceeds
        // twice the width of the force and name text together; with that text measuring 60 px, a
        // 150 px member shows both labels and a 100 px one lands here.
        if (!AppHelper.getSettings().isSolved() || !(length > ((double) (paint.measureText(forceText + getTypeName()) * 2)))) {
            double forceWidth = (double) paint.measureText(forceText);
            // Only one label goes above the line here: the force if the member is longer than 1.5
            // times its text width and the model is solved, otherwise the name under the same
            // rule, otherwise nothing.
            if (length > forceWidth * 1.5 && AppHelper.getSettings().isSolved()) {
                canvas.drawText(forceText, 0.0f, scale * -8.0f, paint);
            } else {
                double nameWidth = (double) paint.measureText(getTypeName());
                if (length > nameWidth * 1.5) {
                    canvas.drawText(getTypeName(), 0.0f, scale * -8.0f, paint);
                }
            }
            // The section's short name sits below the line, drawn only when it passes the same 1.5
            // times test.
            double sectionWidth = (double) paint.measureText(findSection().shortName());
            if (length > sectionWidth * 1.5) {
                canvas.drawText(findSection().shortName(), 0.0f, scale * 20.0f, paint);
            }
        } else {
            // Long enough for both labels: name to the left, force in the middle
            float nameX = -((float) length) * 0.3f;
            // The name is centered 30% of the length left of the midpoint, so a 200 px member puts
            // it at -60 px, while the force stays centered at 0.
            canvas.drawText(getTypeName(), nameX, scale * -8.0f, paint);
            canvas.drawText(forceText, 0.0f, -8.0f * scale, paint);
            double sectionWidth = (double) paint.measureText(findSection().shortName());
            if (length > sectionWidth * 1.5) {
                canvas.drawText(findSection().shortName(), nameX, scale * 20.0f, paint);
            }
        }
        canvas.restore();
    }

    @Override
    @NotNull
    public String getLabel() {
        StringBuilder sb = new StringBuilder();
        sb.append("Truss Member ");
        sb.append(getTypeName());
        sb.append("\n Node 1: ");
        sb.append(getStartNodeId());
        sb.append("\n Node 2: ");
        sb.append(getEndNodeId());
        sb.append("\n Section: ");
        sb.append(findSection().getName());
        sb.append("\n E: ");
        // %.4G prints four significant digits and switches to an uppercase exponent for large or
        // small values, so 2.0E11 shows as 2.000E+11.
        String modulusText = String.format("%.4G", Arrays.copyOf(new Object[]{Double.valueOf(UnitSettings.INSTANCE.modulusScale(findSection().getElasticModulus()))}, 1));
        sb.append(modulusText);
        sb.append(" ");
        sb.append(UnitSettings.INSTANCE.getModulusUnit());
        sb.append("\n A: ");
        String areaText = String.format("%.4G", Arrays.copyOf(new Object[]{Double.valueOf(UnitSettings.INSTANCE.areaScale(findSection().getArea()))}, 1));
        sb.append(areaText);
        sb.append(" ");
        sb.append(UnitSettings.INSTANCE.getAreaUnit());
        sb.append("\n L: ");
        String lengthText = String.format("%.4G", Arrays.copyOf(new Object[]{Double.valueOf(UnitSettings.INSTANCE.lengthScale(getLength()))}, 1));
        sb.append(lengthText);
        sb.append(" ");
        sb.append(UnitSettings.INSTANCE.getLengthUnit());
        sb.append("\n Self Wt: ");
        // Self weight per length is the section's unit weight times 1000 times its area,
        // then converted to the display unit.
        String weightText = String.format("%.4G", Arrays.copyOf(new Object[]{Double.valueOf(UnitSettings.INSTANCE.forcePerLengthScale(findSection().getUnitWeight() * 1000.0d * findSection().getArea()))}, 1));
        sb.append(weightText);
        sb.append(" ");
        sb.append(UnitSettings.INSTANCE.getForcePerLengthUnit());
        // The force line is added only after solving, with T or C chosen by sign exactly as in
        // draw.
        if (AppHelper.getSettings().isSolved()) {
            double force = this.axialForce;
            double zero = (double) 0;
            String suffix = force > zero ? " T" : force < zero ? " C" : "";
            String forceText = UnitSettings.INSTANCE.getForceFormat().format(UnitSettings.INSTANCE.forceScale(Math.abs(this.axialForce))) + UnitSettings.INSTANCE.getForceUnit() + suffix;
            sb.append("\n Force: ");
            sb.append(forceText);
        }
        return sb.toString();
    }

    @Override
    @NotNull
    public String getTypeName() {
        // Element id 7 yields "T7"; draw and getLabel both use this as the member's visible name.
        StringBuilder sb = new StringBuilder();
        sb.append('T');
        sb.append(getElementId());
        return sb.toString();
    }

    public final double getAxialForce() {
        return this.axialForce;
    }

    public final double getAxialStiffness() {
        // E·A/L: E = 200e9, A = 0.001 and L = 2 give 1e8; with zero length the double division
        // yields infinity or NaN rather than throwing.
        return (findSection().getElasticModulus() * findSection().getArea()) / getLength();
    }

    @NotNull
    public String toDataString() {
        // Element 3 from node 1 to node 2 gives "TRUSS_ELEM,3,1,2," followed by the section id.
        StringBuilder sb = new StringBuilder();
        sb.append("TRUSS_ELEM,");
        sb.append(getElementId());
        sb.append(',');
        sb.append(getStartNode().getNodeId());
        sb.append(',');
        sb.append(getEndNode().getNodeId());
        sb.append(',');
        sb.append(getSectionId());
        return sb.toString();
    }

    @Override
    @NotNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Member ");
        sb.append(getTypeName());
        return sb.toString();
    }

    public final void setAxialForce(double force) {
        this.axialForce = force;
    }

    // Blue shades for tension, red shades for compression, white when the force is about zero
    public final int getColor(boolean selected) {
        double maxTension = AppHelper.getSettings().getMaxTension();
        double maxCompression = AppHelper.getSettings().getMaxCompression();
        double minTension = AppHelper.getSettings().getMinTension();
        double minCompression = AppHelper.getSettings().getMinCompression();
        double force = this.axialForce;
        // fraction is the force's position within the min-to-max range for its sign; it stays 1
        // when that range is about zero, which avoids dividing by it, or when the force equals the
        // max.
        float fraction = 1.0f;
        float compressionDivisor = 2.0f;
        float tensionDivisor = 3.0f;
        if (force > 1.0E-4d) {
            double range = maxTension - minTension;
            if (!(Math.abs(range) < 1.0E-4d) && !(Math.abs(maxTension - this.axialForce) < 1.0E-4d)) {
                // Min tension 10, max 50 and force 30 give a fraction of 0.5.
                fraction = Math.abs((float) ((axialForce - minTension) / range));
            }
            // Lightness runs from 0.8 at the min down to about 0.47 at the max, so larger tension
            // is a darker blue; a fraction of 0.5 gives about 0.63.
            float[] hsl = {214.0f, 1.0f, 0.8f - fraction / tensionDivisor};
            return ColorUtils.HSLToColor(hsl);
        } else if (force >= -1.0E-4d) {
            return -1;
        } else {
            double range = maxCompression - minCompression;
            // Compression is compared and scaled using the negated force, so the compression
            // bounds are read as positive magnitudes: a force of -50 matches a max compression of
            // 50.
            if (!(Math.abs(range) < 1.0E-4d) && !(Math.abs(maxCompression + this.axialForce) < 1.0E-4d)) {
                fraction = Math.abs((float) ((((double) -this.axialForce) - minCompression) / range));
            }
            // Lightness runs from 1.0 (white) at the min to 0.5, a full red, at the max.
            float[] hsl = {0.0f, 1.0f, 1.0f - fraction / compressionDivisor};
            return ColorUtils.HSLToColor(hsl);
        }
    }

    static {
        // textPaint is fully set up before the copies below are made, since new Paint(textPaint)
        // takes its settings at that moment; the copies change only the stroke width and color.
        textPaint.setTextSize(20.0f * ScreenMetrics.Companion.getTextScale());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float strokeWidth = 6.0f;
        textPaint.setStrokeWidth(scale * strokeWidth);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.argb(200, 250, 250, 250));
        Paint paint = new Paint(textPaint);
        paint.setStrokeWidth(scale * strokeWidth);
        paint.setColor(-16711936);
        selectedPaint = paint;
        Paint paint2 = new Paint(textPaint);
        paint2.setStrokeWidth(scale * 2.0f);
        paint2.setColor(-1);
        paint2.setTextAlign(Paint.Align.CENTER);
        labelPaint = paint2;
    }
}
