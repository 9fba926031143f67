/*
 * Draws one member's diagram (axial, shear, moment, slope and similar) on an Android canvas.
 * Points are (x, y) pairs that addPoint and sortPoints keep in x order. draw takes a common scale
 * from the diagrams of the same type in TrussSolver, or only from the selected members' ones, and
 * thins crowded labels with markLabels. It then plots each value as an ordinate that is 150 dp at
 * the largest magnitude and joins the tips with a thick path. getDirection picks the side the
 * ordinates face, and drawCursor adds an interpolated readout. All instances share one static
 * Paint.
 */
package truss.solver;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.beam.load.FrameMember;
import app.beam.load.SectionElement;
import app.colors.AppConfig;
import app.colors.AppHelper;
import app.geometry.Matrix2x2;
import app.geometry.Vector2;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import np.com.avinab.fea.ui.UnitSettings;
import np.com.avinab.fea.ui.ViewTransform;
import org.jetbrains.annotations.NotNull;

public final class DiagramPlot {
  @NotNull
   private final static Paint paint = new Paint();
   private final static int blueColor= Color.rgb(176,176,255);
  private final static int  orangeColor= Color.rgb(255,123,38);
  private final static int greenColor= Color.rgb(176,255,176);
  @NotNull
   private HingedMember element;
  @NotNull
   private DiagramType diagramType;
  /**
   * Kept in ascending x with no two equal x values; each x is placed getLength()*x along the
   * member's getOffset vector, and y is the plotted value.
   */
  @NotNull
   private ArrayList<ForceDiagramValue> points;
   /**
    * Largest |y| among the diagrams sharing this scale; draw recomputes it on every call and
    * replaces 0 with 1.0 before dividing by it.
    */
   private double maxAbsValue;

  public DiagramPlot(@NotNull HingedMember element, @NotNull DiagramType diagramType){
    this.element = element;
    this.diagramType = diagramType;
    maxAbsValue = 1.0;
    points = new ArrayList<ForceDiagramValue>();
  }


  /**
   * Draws a readout for a selected member at the position taken from its getRotation value, only
   * while that value lies between getStart and getEnd; draw calls it last, after maxAbsValue is
   * set.
   */
  private final void drawCursor(@NotNull Canvas canvas, @NotNull ViewTransform viewTransform ) {
    if(element.getMember().isSelected()==false){
      return;
    }
    if(element.getMember().getRotation() < element.getStart() ||
            element.getMember().getRotation() > element.getEnd()){
      return;
    }
    // Start 2, value 3, member length 4 and element length 8 give x = (3 − 2) × 4 / 8 = 0.5.
    double x = (element.getMember().getRotation()-element.getStart())*element.getMember().getLength()/element.getLength();
    Vector2 direction = this.getDirection();
    // With the default Tension Face setting, moment ordinates face away from getDirection; draw
    // flips the same way, so the cursor lands on the drawn curve.
    if(diagramType == DiagramType.MOMENT && Intrinsics.areEqual(AppHelper.getDefaultPreferences()
            .getString("pref_bmd_direction", "Tension Face"), "Tension Face")) {
      direction = direction.negate();
    }
    Vector2 screenZero = viewTransform.toScreen(element.getFixedEndForces());
    Vector2 screenArrow = viewTransform.toScreen(element.getFixedEndForces().add(direction));
    // Taken in screen space, so the arrow follows any rotation or mirroring in the view transform;
    // normalising removes zoom.
    Vector2 arrowDirection = screenArrow.subtract(screenZero).normalize();
    int size = this.points.size();
    for(int i = 1; i < size; ++i) {
      // Finds the sorted segment that holds x and interpolates linearly: (0.2, 10) and (0.6, 30)
      // at x = 0.5 give 10 + 20 / 0.4 × 0.3 = 25. The denominator is nonzero because addPoint
      // never keeps two equal x values.
      if(!(x < this.points.get(i - 1).getX()) && !(x > this.points.get(i).getX())) {
        // linear interpolation between the two neighbouring points
        double localY = this.points.get(i - 1).getY() + (this.points.get(i).getY() - this.points.get(i - 1).getY()) / (this.points.get(i).getX() - this.points.get(i - 1).getX()) * (x - this.points.get(i - 1).getX());
        screenZero = viewTransform.toScreen(element.getFixedEndForces().add(element.getMember().getOffset()));
        screenZero.subtract(viewTransform.toScreen(element.getFixedEndForces())).normalize();
        // Same scaling as draw: localY 25 with maxAbsValue 50 gives 0.5 × 150 = 75 dp, then
        // density turns that into pixels.
        Vector2 scaled = arrowDirection.scale(localY).divide(this.maxAbsValue);
        double diagramScale = 150.0D;
        Vector2 vector = scaled.scale(diagramScale);
        float density = AppConfig.getDensity();
        final Vector2 offset = vector.scale(density);

        final Vector2 origin = viewTransform.toScreen(
                element.getFixedEndForces().add(element.getMember().getOffset().scale(element.getLength()*x)));
        final Vector2 end = origin.add(offset);
        canvas.drawLine(origin.getXFloat(), origin.getYFloat(), end.getXFloat(), end.getYFloat(), paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(origin.getXFloat(), origin.getYFloat(), density * 6.0F, paint);
        canvas.drawCircle(end.getXFloat(), end.getYFloat(), density * 6.0F, paint);
         // A zero offset cannot be normalised, so the member's perpendicular picks the label side.
         if(localY==0){
           vector = element.getMember().getPerpendicular();
         }else{
           vector = offset.normalize();
         }
        UnitSettings units = UnitSettings.INSTANCE;
        final String labelX = units.getLengthFormat().format(units.lengthScale(x));
        Intrinsics.checkExpressionValueIsNotNull(labelX, "labelX");
       // The position label sits at the base, pushed away from the ordinate, and the value label
       // sits past its tip.
       this.drawMultilineText(canvas, paint, labelX, origin.getXFloat(), origin.getYFloat(), vector.flip());
       // Only the magnitude is printed; the side the ordinate faces shows the sign.
       localY = Math.abs(localY);
       String labelY;
       // case numbers follow the compiler's mapping of DiagramType for this label
       switch(DiagramWhenMappings.cursorLabelCases[diagramType.ordinal()]) {
         case 1:
         case 2:
         case 3:
         case 4:
           labelY = units.getForceFormat().format(units.forceScale(localY)) + units.getForceUnit();
           break;
         case 5:
           labelY = units.getForceFormat().format(units.momentScale(localY)) + units.getMomentUnit();
           break;
         case 6:
           labelY = units.getDeflectionFormat().format(localY);
           break;
         default:
           labelY = "";
           break;
       }
       Intrinsics.checkExpressionValueIsNotNull(labelY, "labelY");
        this.drawMultilineText(canvas, paint, labelY, end.getXFloat(), end.getYFloat(), vector);
      }
    }

  }

  /**
   * Draws each line from (x, y), moved along direction by half the line's width plus 12 dp
   * horizontally and by its height vertically, so the label clears its point.
   */
  private final void drawMultilineText(@NotNull Canvas canvas, @NotNull Paint paint, @NotNull String text, float x, float y, @NotNull Vector2 direction) {
    List lines = StringsKt.split((CharSequence)text, new String[]{"\n"}, false, 0);
    int lineCount = lines.size();
    for(int i = 0; i < lineCount; ++i) {
      String line = (String)lines.get(i);
      Rect bounds = new Rect();
      paint.getTextBounds(line, 0, line.length(), bounds);
      int halfWidth = bounds.width() / 2;
      int halfHeight = bounds.height() / 2;
      double textOffset = AppConfig.getDensity() * 12.0F + halfWidth;
      double dx = direction.getX() * textOffset;
      // Half the height lowers the baseline that drawText uses, so the text centres vertically on
      // the anchor.
      double dy = (double)halfHeight + direction.getY() * (double)bounds.height();
      Vector2 textOrigin = (new Vector2(x, y)).add(new Vector2(dx, dy));
      // 1 / √2 ≈ 0.707 splits directions at 45°. Steep directions stack lines along direction.y;
      // otherwise three lines get −1, 0 and +1 text-size offsets, which centres the block.
      double absY = Math.abs(direction.getYFloat());
      double one = (double)1;
      double sqrtTwo = Math.sqrt(2.0D);
      // mostly vertical direction: stack lines along it, otherwise center the block vertically
      if(absY > one / sqrtTwo) {
        canvas.drawText(line, textOrigin.getXFloat(), textOrigin.getYFloat() + (float)i * paint.getTextSize() * direction.getYFloat(), paint);
      } else {
        canvas.drawText(line, textOrigin.getXFloat(), textOrigin.getYFloat() + (float)i * paint.getTextSize() - (float)(lines.size() - 1) / 2.0F * paint.getTextSize(), paint);
      }
    }

  }

  /**
   * Bit 4 of mask forces showX to false and bit 8 forces showY to false; marker is ignored, and x
   * and y always pass through.
   */
  public static void addPoint$default(DiagramPlot plot, double x, double y, boolean showX, boolean showY, int mask, Object marker) {
    if((mask & 4) != 0) {
      showX = false;
    }

    if((mask & 8) != 0) {
      showY = false;
    }

    plot.addPoint(x, y, showX, showY);
  }

  /**
   * Overwrites the point with exactly this x or appends a new one, then re-sorts. x values that
   * differ only by rounding become separate points.
   */
  public final void addPoint(double x, double y, boolean showX, boolean showY) {
    ForceDiagramValue existing = null;
    Iterator<ForceDiagramValue> iterator = this.points.iterator();

    while(iterator.hasNext()) {
      ForceDiagramValue point = iterator.next();
      if(point.getX() == x) {
        existing = point;
        break;
      }
    }

    if(existing == null) {
      this.points.add(new ForceDiagramValue(x, y, showX, showY));
    } else {
      existing.setY(y);
      existing.setShowXLabel(showX);
      existing.setShowYLabel(showY);
    }

    this.sortPoints();
  }

  /**
   * Hides labels that crowd the previous labelled point in one pass over the sorted list. It only
   * clears flags, and it reads maxAbsValue, so draw calls it after updating that value.
   */
  public final void markLabels() {
     ForceDiagramValue prevXPoint = null;
    ForceDiagramValue prevYPoint = null;
    Iterator<ForceDiagramValue> iterator = this.points.iterator();

    while(iterator.hasNext()) {
      ForceDiagramValue point = iterator.next();

      if(point.isShowXLabel()) {
        // Under 0.05 apart, a point whose truncated x in hundredths is a multiple of 5 loses its
        // own label; otherwise the earlier point loses its label. After 0.10, the point 0.13 (13 %
        // 5 = 3) hides 0.10, then 0.15 hides itself.
        if(prevXPoint!=null && point.getX() - prevXPoint.getX() < 0.05D) {
          int hundredths = (int)(point.getX() * (double)100);
          if(hundredths % 5 == 0) {
            point.setShowXLabel(false);
          } else {
            prevXPoint.setShowXLabel(false);
            prevXPoint = point;
          }
        } else {
          prevXPoint = point;
        }
      }

      if(point.isShowYLabel()) {
        // Value labels clash only if the points are also within 20 % of maxAbsValue. With 50 as
        // the maximum, values 40 and 32 (0.16) clash, while 40 and 20 (0.4) both stay.
        if(prevYPoint!=null && point.getX() - prevYPoint.getX() < 0.05D
                && Math.abs(point.getY() - prevYPoint.getY()) / this.maxAbsValue < 0.2D) {
          int hundredths = (int)(point.getX() * (double)100);
          if(hundredths % 5 == 0) {
            point.setShowYLabel(false);
            // The earlier point stays the reference for the next comparison.
            continue;
          }

          prevYPoint.setShowYLabel(false);
        }

        prevYPoint = point;
      }
    }

  }

  /**
   * Chooses the shared scale, thins labels, then draws each ordinate with its labels, the outline
   * path over them and, last, the cursor.
   */
  public final void draw(@NotNull Canvas canvas, @NotNull ViewTransform viewTransform) {

    int selectedMembers = 0;
    Iterable segments = AppHelper.getSettings().getFrameElements();
    Iterator segmentIterator = segments.iterator();

    while(segmentIterator.hasNext()) {
      Object item = segmentIterator.next();
      FrameMember it = (FrameMember)item;
      if(it.isSelected()) {
        ++selectedMembers;
       if(selectedMembers < 0) {
          throw new ArithmeticException("Count overflow has happened.");
        }
      }
    }
    double maxVal;
    DiagramPlot maxPlot;
    Iterator candidates;
    // With nothing selected, every diagram of this type draws, scaled by the largest magnitude
    // among them so they compare directly.
    if(selectedMembers == 0) {
       Iterable diagrams = (Iterable)TrussSolver.INSTANCE.getMemberDiagrams();
      Collection matching = (Collection)(new ArrayList());
      Iterator diagramIterator = diagrams.iterator();

      while(diagramIterator.hasNext()) {
        Object item = diagramIterator.next();
        DiagramPlot it = (DiagramPlot)item;
        if(it.diagramType == this.diagramType) {
          matching.add(item);
        }
      }

       candidates = ((List)matching).iterator();
      maxPlot = null;
      if(candidates.hasNext()) {
         maxPlot = (DiagramPlot)candidates.next();
        if(candidates.hasNext()) {
          maxVal = maxPlot.getMaxAbsValue();

          do {
            DiagramPlot candidate = (DiagramPlot)candidates.next();
            double value = candidate.getMaxAbsValue();
            if(Double.compare(maxVal, value) < 0) {
              maxPlot = candidate;
              maxVal = value;
            }
          } while(candidates.hasNext());
        }
      }

      this.maxAbsValue = maxPlot.getMaxAbsValue();
    } else {
      // With a selection, only selected members draw, scaled by the selected diagrams of this
      // type.
      if(element.getMember().isSelected()==false) {
        return;
      }

       Iterable diagrams = (Iterable)TrussSolver.INSTANCE.getMemberDiagrams();
      Collection matching = (Collection)(new ArrayList());
      Iterator diagramIterator = diagrams.iterator();

      while(diagramIterator.hasNext()) {
        Object item = diagramIterator.next();
        DiagramPlot it = (DiagramPlot)item;
        if(it.diagramType == this.diagramType && it.element.getMember().isSelected() == true) {
          matching.add(item);
        }
      }

       candidates = ((List)matching).iterator();
       maxPlot = null;
      if(candidates.hasNext()) {
        maxPlot = (DiagramPlot)candidates.next();
        if(candidates.hasNext()) {
          maxVal = maxPlot.getMaxAbsValue();

          do {
            DiagramPlot candidate = (DiagramPlot)candidates.next();
            double value = candidate.getMaxAbsValue();
            if(Double.compare(maxVal, value) < 0) {
              maxPlot = candidate;
              maxVal = value;
            }
          } while(candidates.hasNext());
        }
      }

       this.maxAbsValue = maxPlot.getMaxAbsValue();
    }
    // If every value is zero, 1.0 avoids dividing by zero and leaves each ordinate at length 0.
    if(maxAbsValue==0) {
      maxAbsValue = 1.0;
    }

    markLabels();
    paint.setColor(getColor());
    paint.setStrokeWidth(1.0F);
    paint.setStrokeCap(Paint.Cap.ROUND);
    Path path = new Path();
    Vector2 direction = getDirection();
    if(diagramType == DiagramType.MOMENT &&  Intrinsics.areEqual(AppHelper.getDefaultPreferences()
              .getString("pref_bmd_direction", "Tension Face"), "Tension Face") ) {
      direction = direction.negate();
    }

    Vector2 screenZero = viewTransform.toScreen(element.getFixedEndForces());
     Vector2 screenArrow = viewTransform.toScreen(element.getFixedEndForces().add(direction));
    Vector2 directionZero= screenArrow.subtract(screenZero);
    Vector2 arrowDirection= directionZero.normalize();
     screenZero = viewTransform.toScreen(element.getFixedEndForces().add(element.getMember().getOffset()));
    directionZero= screenZero.subtract(viewTransform.toScreen(element.getFixedEndForces()));
    directionZero= directionZero.normalize();
    int fixedCounter = 0;
    Iterator<ForceDiagramValue> pointIterator = this.points.iterator();

    while(pointIterator.hasNext()) {
      final ForceDiagramValue p = pointIterator.next();

      // Residues below 1e-9 become exact zeros, so the label direction falls back to the
      // perpendicular.
      if(Math.abs(p.getY())<0.000000001)
      {
        p.setY(0.0);
      }
      final Vector2 origin = viewTransform.toScreen(
              element.getFixedEndForces().add(element.getMember().getOffset().scale(element.getLength()*p.getX())));
      // y −20 with maxAbsValue 40 gives an ordinate of 0.5 × 150 = 75 dp facing against the arrow.
      Vector2 offset = arrowDirection.scale(p.getY());
      offset = offset.divide(this.maxAbsValue);
      offset = offset.scale(150.0);
      float density = AppConfig.getDensity();
      offset = offset.scale(density);
      final Vector2 end = origin.add(offset);
      // Tips join in x order because the list is sorted.
      if(fixedCounter == 0) {
        path.moveTo(end.getXFloat(), end.getYFloat());
      } else {
        path.lineTo(end.getXFloat(), end.getYFloat());
      }

      canvas.drawLine(origin.getXFloat(), origin.getYFloat(), end.getXFloat(), end.getYFloat(), paint);
      // Text needs FILL; the STROKE reset at the end of the loop restores the style for the next
      // ordinate and the path.
      paint.setStyle(Paint.Style.FILL);
      final Vector2 labelDirection;
      if(p.getY()==0){
        labelDirection = element.getMember().getPerpendicular();
      } else {
        labelDirection = offset.normalize();
      }
      if(p.isShowXLabel() ) {
        UnitSettings units = UnitSettings.INSTANCE;
        final String label = units.getLengthFormat().format(units.lengthScale(p.getX()));
        Intrinsics.checkExpressionValueIsNotNull(label, "label");
        this.drawMultilineText(canvas, paint, label, origin.getXFloat(), origin.getYFloat(), labelDirection.flip());
      }

      if(p.isShowYLabel()) {
        double absValue = Math.abs(p.getY());
        String label = "";
        // case numbers follow the compiler's mapping of DiagramType for this label
        switch(DiagramWhenMappings.pointLabelCases[this.diagramType.ordinal()]) {
          case 2:
          case 3:
          case 4:
          case 5: {
            UnitSettings units = UnitSettings.INSTANCE;
            label = units.getForceFormat().format(units.forceScale(absValue)) + units.getForceUnit();
            break;
          }
          case 6: {
            UnitSettings units = UnitSettings.INSTANCE;
            label = units.getForceFormat().format(units.momentScale(absValue)) + units.getMomentUnit();
            break;
          }
          case 7:
            label = UnitSettings.INSTANCE.getDeflectionFormat().format(absValue);
            break;
          default:
            break;
        }
        Intrinsics.checkExpressionValueIsNotNull(label, "label");
        this.drawMultilineText(canvas, paint, label, end.getXFloat(), end.getYFloat(), labelDirection);
      }

      paint.setStyle(Paint.Style.STROKE);
      ++fixedCounter;
    }

    // The 3 dp outline is drawn after the 1 px ordinates so it stays on top.
    paint.setStrokeWidth((float)3 * AppConfig.getDensity());
    canvas.drawPath(path, paint);
    this.drawCursor(canvas, viewTransform);
  }
  /**
   * Returns the side the ordinates face. MOMENT gets the quarter-turned offset. SHEAR and SLOPE
   * get the perpendicular with non-negative y on horizontal members and non-negative x otherwise,
   * and AXIAL gets its opposite. Other types get getPerpendicular unchanged.
   */
  @NotNull
  public final Vector2 getDirection() {
    SectionElement section = element.getMember();
    Vector2 ver = section.getOffset();
     Matrix2x2 rotation = Matrix2x2.createRotation(Math.PI / (double)2);
    Intrinsics.checkExpressionValueIsNotNull(rotation, "Matrix2x2.createRotationMatrix(Math.PI / 2)");
    Vector2 dir= ver.transform(rotation);
    // Ensures offset × dir > 0, so dir lies on the same side of the member whatever its
    // orientation.
    if(!(section.getOffset().cross(dir) > (double)0)) {
      dir = dir.flip();
    }

    ver = new Vector2(0, 1);
    if(Math.abs(dir.dot(ver)) < 0.00000001D) {
      ver = new Vector2(-1, 0);
      dir.dot(ver);
    }

    // An exactly horizontal offset orients the perpendicular by its y sign: (0, −1) becomes (0,
    // 1).
    boolean excludeAxial = section.getOffset().getY() == (double)0;
    ver = section.getPerpendicular();

    Vector2 perper = ver;
    if(excludeAxial) {
      if(ver.getY() < (double)0) {
        perper = ver.flip();
      }
    } else if(ver.getX() < (double)0) {
      perper = ver.flip();
    }

    ver = new Vector2(0, 0);

    if(diagramType != DiagramType.MOMENT) {
      if(diagramType != DiagramType.SHEAR) {
        if(diagramType == DiagramType.AXIAL) {
          return perper.flip();
        }
        if(diagramType != DiagramType.SLOPE) {
          return section.getPerpendicular();
        }
      }
      dir = perper;
    }

  return dir;
}

  @NotNull
  public final DiagramType getDiagramType() {
    return this.diagramType;
  }

  @NotNull
  public final HingedMember getElement() {
    return this.element;
  }

  @NotNull
  public final ArrayList<ForceDiagramValue> getPoints() {
    return this.points;
  }

  /**
   * Fallback 0 is a fully transparent Android colour, so an unmapped type draws invisibly.
   */
  public final int getColor() {
      // case numbers follow the compiler's mapping of DiagramType for the colour
      switch(DiagramWhenMappings.colorCases[this.diagramType.ordinal()]){
          case 1 :
          case 2 :  return Color.WHITE;
          case 3: return blueColor;
          case 4: return greenColor;
          case 5: return orangeColor;
          case 6: return Color.YELLOW;
          default: return 0;
      }
  }
   /**
    * Largest |y|, keeping the first on ties, or 1.0 for no points: −7, 3, 7 give 7.
    */
   public final double getMaxAbsValue() {
    Iterator<ForceDiagramValue> iterator = this.points.iterator();
    ForceDiagramValue maxPoint;
    if(!iterator.hasNext()) {
      maxPoint = null;
    } else {
      maxPoint = iterator.next();
      if(iterator.hasNext()) {
        double maxValue = Math.abs(maxPoint.getY());

        do {
          ForceDiagramValue candidate = iterator.next();
          double value = Math.abs(candidate.getY());
          if (Double.compare(maxValue, value) < 0) {
            maxPoint = candidate;
            maxValue = value;
          }
        } while(iterator.hasNext());
      }
    }


    return Math.abs((maxPoint!=null)?maxPoint.getY():1.0);
  }

  /**
   * Snapping |y| below 1e-8 to zero makes near-zero results print as 0 and use the perpendicular
   * label direction in draw.
   */
  public final void sortPoints() {
    if(this.points.size() > 1) {
      CollectionsKt.sortWith(this.points, new ForceValueComparator<ForceDiagramValue>());
    }

    Iterator<ForceDiagramValue> iterator = this.points.iterator();

    while(iterator.hasNext()) {
      ForceDiagramValue point = iterator.next();
      if(Math.abs(point.getY()) < 1e-08) {
        point.setY(0.0D);
      }
    }
  }

    static {
    // Colour and width change in draw, but these text settings persist.
    paint.setColor(Color.YELLOW);
    paint.setStyle(Paint.Style.STROKE);
    paint.setAntiAlias(true);
    paint.setTextSize(22.0F * AppConfig.getDensity());
    paint.setTextAlign(Paint.Align.CENTER);
  }
}
