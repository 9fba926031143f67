/*
 * Models a frame element between two nodes. It reads section properties for labels and file
 * records, gathers the loads and hinges that reference it from the shared settings, and draws
 * itself and any chosen solved diagram on the canvas. getSegments splits the member at its hinges
 * into HingedMember pieces over distances 0 to 1. getValueAt, getForceAt and getDiagramPoints look
 * up the solver's segments and diagrams that belong to this member. The three paints are static,
 * so colour changes made in draw carry over between members and between frames.
 */
package app.beam.load;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import np.com.avinab.fea.ui.UnitSettings;
import np.com.avinab.fea.ui.ViewTransform;
import app.colors.AppHelper;
import app.colors.DrawUtilsKt;
import app.colors.AppConfig;
import app.geometry.Matrix4;
import app.geometry.Vector2;
import app.geometry.Transform2D;
import truss.solver.CurvePlot;
import truss.solver.DiagramPlot;
import truss.solver.DiagramType;
import truss.solver.Diagram;
import truss.solver.ForceDiagramValue;
import truss.solver.HingeState;
import truss.solver.HingedMember;
import truss.solver.TrussSolver;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Class representing a frame member.
 */

public final class FrameMember extends SectionElement {

    /**
     * Shared by every FrameMember; draw changes their colour alpha in place, so whatever one
     * member sets is seen by the next.
     */
    private static final Paint basePaint;
    private static final Paint selectedPaint;
    private static final Paint labelPaint;
    /**
     * Read once at class load; all paint sizes and the section-name offset scale by this density.
     */
    private static final float scale = AppConfig.getDensity();

    /**
     * Returns the angle of vec minus the angle of the reversed perpendicular, in degrees and not
     * wrapped, so results span (-360, 360). With perpendicular (0, 1) the reference is atan2(-1,
     * 0), which is -90; vec (1, 0) then gives 0 - (-90) = 90.
     */
    public final double angleFrom(@NotNull Vector2 vec) {
        double firstAngle = Math.atan2(-getPerpendicular().getY(), -getPerpendicular().getX());
        double deg = 180;
        double secondAngle = Math.atan2(vec.getY(), vec.getX());

        return deg * secondAngle / Math.PI  - deg * firstAngle / Math.PI  ;
    }

    /**
     * Each of these three getters delegates to the section returned by findSection on every call.
     */
    public final double getArea() {
        return findSection().getArea();
    }

    public final double getElasticModulus() {
        return findSection().getElasticModulus();
    }

    public final double getMomentOfInertia() {
        return findSection().getInertia();
    }

    /**
     * Collects point loads, then distributed loads, then moments, in that order, into a new list.
     * An item is kept when its element has the same type name as this member; matching compares
     * getTypeName strings, whereas getConnectedNames compares numeric ids.
     */
    @NotNull
    public final ArrayList<Object> getAttachedElements() {
        ArrayList<Object> elements = new ArrayList<>();
        for (PointLoad pistributedLoad : AppHelper.getSettings().getPointLoads()) {
            if (Intrinsics.areEqual((pistributedLoad).getMember().getTypeName(), this.getTypeName()))
                elements.add(pistributedLoad);
        }

        for (DistributedLoad distributedLoad : AppHelper.getSettings().getDistributedLoadList()) {
            if (Intrinsics.areEqual(distributedLoad.getElement().getTypeName(), this.getTypeName()))
                elements.add(distributedLoad);
        }

        for (MomentElement moment : AppHelper.getSettings().getMoments()) {
            if (Intrinsics.areEqual( moment.findElement().getTypeName(), this.getTypeName()))
                elements.add(moment);
        }

        return elements;
    }

    /**
     * Record fields are tag, element id, start node id, end node id and section id; element 3 from
     * node 1 to node 2 on section S1 gives FRAME_ELEM,3,1,2,S1.
     */
    @NotNull
    public String toFileRecord() {
        return "FRAME_ELEM,"+ getElementId() + ","
                + getStartNode().getNodeId()+ ","+ getEndNode().getNodeId()+","+getSectionId();
    }

    private double rotation;

    public final double getRotation() {
        return rotation;
    }

    public final void setRotation(double value) {
        rotation = value;
    }

    // Where along the member (0..1) it was last tapped; set by EditorSelectionHandler.
    private double tapRatio;

    public final void setTapRatio(double value) {
        tapRatio = value;
    }

    @Override
    public void draw(@NotNull Canvas canvas, @NotNull ViewTransform viewControl) {
        Paint paint = isSelected() ? selectedPaint : basePaint;

        Vector2 p1 = viewControl.toScreen(getStartNode().getPosition());
        Vector2 p2 = viewControl.toScreen(getEndNode().getPosition());


        final double angle = getLabelDirection().angleDegrees();

        // Diagram mode means results exist and a diagram is chosen; in this mode unselected
        // members are dimmed and labels are hidden so the diagram stands out.
        final boolean draw_diagram = AppHelper.getSettings().isSolved() && AppHelper.getSettings().getActiveDiagram() != DiagramType.NONE;


        // Alpha is set in both branches because the paint is static: without the reset to 255, a
        // member dimmed to 100 would stay dim after the diagram is turned off.
        if(draw_diagram && !isSelected()) {
            paint.setColor(DrawUtilsKt.withAlpha(paint.getColor(), 100));
        }else {
            paint.setColor(DrawUtilsKt.withAlpha(paint.getColor(), 255));
        }

        canvas.drawLine(p1.getXFloat(), p1.getYFloat(), p2.getXFloat(), p2.getYFloat(), paint);

        // Labels are drawn about the screen midpoint, rotated by the negated label-direction angle
        // so the text runs along the member.
        Vector2 center = p1.add(p2).divide(2.0);

        canvas.save();
        canvas.translate(center.getXFloat(), center.getYFloat());

        canvas.rotate(-(float) angle );

        if(!draw_diagram) {
            // A label is drawn only when the member's screen length exceeds 1.5 times the text
            // width, so text 40 px wide needs more than 60 px. With centre alignment, the type
            // name sits 8 px above the line and the section name 20 density units below it.
            if (p1.subtract(p2).length() > 1.5 * paint.measureText(getTypeName())) {
                canvas.drawText(getTypeName(), 0.0f, -8f, paint);
            }

            if (p1.subtract(p2).length() > 1.5 * paint.measureText(findSection().getName())) {
                canvas.drawText(findSection().getName(), 0.0f, 20f * scale, paint);
            }
        }

        // The canvas is restored before the diagrams so they are drawn in plain screen
        // coordinates, not in the rotated label frame.
        canvas.restore();
        if(AppHelper.getSettings().isSolved()){
            // Deflection curves come from getDiagrams as CurvePlot objects and are split by
            // isScaled: DEFLECTION draws the unscaled ones and DEFLECTION_SCALED the scaled ones.
            // A curve is kept by matching the element id of its segment's parent member.
            if (AppHelper.getSettings().getActiveDiagram() == DiagramType.DEFLECTION) {
                Iterable sequence = TrussSolver.INSTANCE.getDiagrams();

                for(Object item: sequence){
                    CurvePlot member = (CurvePlot) item;
                    if (member.getMember().getMember().getElementId() == this.getElementId() && !member.isScaled()) {
                        member.draw(canvas, viewControl);
                    }
                }
            } else if (AppHelper.getSettings().getActiveDiagram() == DiagramType.DEFLECTION_SCALED) {
                Iterable sequence = TrussSolver.INSTANCE.getDiagrams();

                for(Object item: sequence){
                    CurvePlot member = (CurvePlot) item;
                    if (member.getMember().getMember().getElementId() == this.getElementId() && member.isScaled()) {
                        member.draw(canvas, viewControl);
                    }
                }
            }else {
                // Any other active diagram is looked up among the member diagrams; those of this
                // member and of the active type are kept, then drawn in list order.
                Iterable sequence = TrussSolver.INSTANCE.getMemberDiagrams();

                ArrayList<Object>destinationList = new ArrayList<>();

                for(Object item: sequence){
                    DiagramPlot diagram = (DiagramPlot) item;

                    if(diagram.getElement().getMember().getElementId() == this.getElementId() &&
                            diagram.getDiagramType() == AppHelper.getSettings().getActiveDiagram()){
                        destinationList.add(item);
                    }
                }

                for(Object item: destinationList){
                    DiagramPlot diagram = (DiagramPlot) item;
                    diagram.draw(canvas, viewControl);
                }
            }
        }
    }

    @NotNull
    @Override
    public String getTypeName() {
        return "F" + getElementId();
    }

    @NotNull
    @Override
    public String toString() {
        return "Member " + getTypeName();
    }

    @NotNull
    @Override
    public String getLabel() {
        // Builds a multi-line description in which each property is converted to the current
        // display units and shown with four significant digits (%.4G).
        String s = "Frame Member " + getTypeName();
        s += "\n Node 1: " + getStartNodeId();
        s += "\n Node 2: " + getEndNodeId();
        s += "\n Section: " + findSection().getName();
        s += "\n E: " + String.format("%.4G",UnitSettings.INSTANCE.modulusScale(findSection().getElasticModulus()))+" "+ UnitSettings.INSTANCE.getModulusUnit();
        s += "\n I: " + String.format("%.4G", UnitSettings.INSTANCE.inertiaScale(findSection().getInertia()))+" "+ UnitSettings.INSTANCE.getInertiaUnit();
        s += "\n A: " + String.format("%.4G", UnitSettings.INSTANCE.areaScale(findSection().getArea())) +" "+ UnitSettings.INSTANCE.getAreaUnit();
        s += "\n L: " + String.format("%.4G", UnitSettings.INSTANCE.lengthScale(getLength())) +" "+ UnitSettings.INSTANCE.getLengthUnit();
        // Self weight per length is 1000 times the section's unit weight times its area, before
        // unit conversion.
        s += "\n Self Wt: " + String.format("%.4G", UnitSettings.INSTANCE.forcePerLengthScale(1000 * findSection().getUnitWeight() * findSection().getArea())) +" "+ UnitSettings.INSTANCE.getForcePerLengthUnit();
        return s;
    }

    /**
     * Finds the first solver segment of this member whose [start, end] range contains x, with both
     * bounds included, so a hinge point belongs to whichever segment comes first. The result
     * interpolates linearly between end force 0 and end force 3 of that segment. With start 0.5, x
     * 0.75, getLength() 4 and segment length 2, the factor is 0.25 * 4 / 2 = 0.5, the midpoint.
     * Returns 0.0 when no segment contains x.
     */
    public final double getValueAt(double x) {
        Iterable<HingedMember> members = TrussSolver.INSTANCE.getMembers();
        HingedMember _member=null;

        for (HingedMember __member : members) {
            double start = __member.getStart();
            double end = __member.getEnd();

            if ((Intrinsics.areEqual( __member.getMember().getTypeName(), getTypeName()) && (start <= x)) && x <= end) {
                _member =__member;
                break;
            }
        }


        if (_member!=null) {
            double value = (x - _member.getStart()) * getLength() / _member.getLength();
            double startValue = (((_member.getEndForces().get(3)) - (_member.getEndForces().get(0))) * value);

            return (_member.getEndForces().get(0)) + startValue;
        } else {
            return 0.0;
        }
    }

    /**
     * Gathers serialized records of everything attached to this member by numeric id: hinges
     * first, then point loads, distributed loads and moments, each group in settings order.
     * Distributed loads match on getElementNumber; the other groups match on their own id getter.
     */
    @NotNull
    public final ArrayList<String> getConnectedNames() {
        ArrayList<String> connections = new ArrayList<>();
        Iterable collection = AppHelper.getSettings().getHinges();
        Iterator iterator = collection.iterator();

        Object item;

        ArrayList<Object> destinationList = new ArrayList<>();
        while (iterator.hasNext()) {
            item = iterator.next();
            InternalHingeElement it = (InternalHingeElement)item;
            if (it.getMemberId() == this.getElementId() ) {
                destinationList.add(item);
            }
        }

        Iterable names= (Iterable) destinationList;

        ArrayList<String> list=new ArrayList<String>();

        for (Object name : names) {
            InternalHingeElement ele_name = (InternalHingeElement) name;
            list.add(ele_name.toDataString());
        }

        connections.addAll(list);

        Iterable collect = AppHelper.getSettings().getPointLoads();
        ArrayList<Object> destinationList_load = new ArrayList<>();

        for (Object element : collect) {
            PointLoad it = (PointLoad)element;
            if (it.getElemId() == this.getElementId()) {
                destinationList_load.add(element);
            }
        }

        Iterable loads=(Iterable)destinationList_load;

        ArrayList<String> list_load=new ArrayList<String>();

        for (Object load : loads) {
            PointLoad ele_load = (PointLoad) load;
            list_load.add(ele_load.serialize());
        }

        connections.addAll(list_load);

        Iterable distributedloads = AppHelper.getSettings().getDistributedLoadList();
        ArrayList<Object> destinationList_dload = new ArrayList<>();

        for (Object element : distributedloads) {
            DistributedLoad it = (DistributedLoad)element;
            if (it.getElementNumber() == this.getElementId()) {
                destinationList_dload.add(element);
            }
        }

        Iterable dloads=(Iterable)destinationList_dload;

        ArrayList<String> list_dload=new ArrayList<String>();

        for (Object load : dloads) {
            DistributedLoad ele_load = (DistributedLoad) load;
            list_dload.add(ele_load.serialize());
        }

        connections.addAll(list_dload);

        Iterable moments = AppHelper.getSettings().getMoments();
        ArrayList<Object> destinationList_moments = new ArrayList<>();

        for (Object element : moments) {
            MomentElement it = (MomentElement)element;
            if (it.getElementId() == this.getElementId()) {
                destinationList_moments.add(element);
            }
        }

        Iterable memloads=(Iterable)destinationList_moments;

        ArrayList<String> list_memloads=new ArrayList<String>();

        for (Object load : memloads) {
            MomentElement ele_moment = (MomentElement) load;
            list_memloads.add(ele_moment.toDataString());
        }

        connections.addAll(list_memloads);

        return connections;
    }

    /**
     * Each diagram type maps to the segment's diagram of that type: axial, shear, moment, slope
     * or deflection.
     * Any other type gives 0.0.
     */
    public final double getForceAt(@NotNull DiagramType type, double x) {
        // The segment is chosen the same way as in getValueAt: the first one of this member whose
        // range contains x, bounds included.
        Iterable<HingedMember> members = TrussSolver.INSTANCE.getMembers();

        HingedMember _member=null;

        for (HingedMember __member : members) {
            double start = __member.getStart();
            double end = __member.getEnd();

            if ((Intrinsics.areEqual( __member.getMember().getTypeName(), getTypeName()) && (start <= x)) && x <= end) {
                _member =__member;
                break;
            }
        }


        double value = 0.0;

        if (_member!=null) {

          Diagram diagramType = null;

            switch (type) {
                case AXIAL:
                    diagramType = _member.getAxialDiagram();
                    break;

                case SHEAR:
                    diagramType = _member.getShearDiagram();
                    break;

                case MOMENT:
                    diagramType = _member.getMomentDiagram();
                    break;

                case SLOPE:
                    diagramType = _member.getSlopeDiagram();
                    break;

                case DEFLECTION:
                    diagramType = _member.getDeflectionDiagram();
                    break;

                default:
                    diagramType = null;
                    break;
            }


            // The diagram is sampled at the offset from the segment start scaled by the whole
            // member length, not divided by the segment length: x 0.75, start 0.5 and length 4
            // give 1.0.
            double distance = (x - _member.getStart()) * getLength();

            if (diagramType!=null) {
                value = diagramType.valueAt(distance);
            }
        }

        return value;
    }

    /**
     * Joins this member's diagram curves of the given type into one point list along the member.
     * Curves are sorted by segment start. Each point's local x becomes start + x * segment length
     * / member length; start 0.5, x 1, segment length 2 and member length 4 give 1.0.
     */
    @NotNull
    public final ArrayList<ForceDiagramValue> getDiagramPoints(@NotNull DiagramType type) {
        ArrayList<ForceDiagramValue> diagramPoints = new ArrayList<>();

        Iterable sequence = TrussSolver.INSTANCE.getMemberDiagrams();

        ArrayList<Object> destinationList_moments = new ArrayList<>();

        for(Object item: sequence){
            DiagramPlot diagram=(DiagramPlot) item;
            if(diagram.getDiagramType()==type && Intrinsics.areEqual( diagram.getElement().getMember().getTypeName(), this.getTypeName())){
                destinationList_moments.add(item);
            }
        }

        Iterable diagrams = (Iterable) destinationList_moments;
        Iterable list =  CollectionsKt.toList(CollectionsKt.sortedWith(diagrams, new CurveStartComparator()));

        for (Object element : list) {
            DiagramPlot it = (DiagramPlot) element;

            double start = it.getElement().getStart();
            double length = it.getElement().getLength();

            Iterable plotSequence = it.getPoints();

            for(Object point : plotSequence) {
                ForceDiagramValue value = (ForceDiagramValue) point;
                double locationX = start + value.getX() * length / getLength();

                diagramPoints.add(new ForceDiagramValue(locationX,value.getY(), value.isShowXLabel(),value.isShowYLabel()));
            }
        }

        return diagramPoints;
    }

    /**
     * Splits the member at its hinges into HingedMember pieces over distances 0 to 1. Each piece
     * gets its number, start, end and hinge state, plus the indices at its two ends (a node's
     * support index or a hinge's index). Hinges are sorted by distance first. Distances use exact
     * equality, so only exactly 0.0 or 1.0 take the special cases.
     */
    @NotNull
    public final ArrayList<HingedMember> getSegments() {

        Iterable collection = AppHelper.getSettings().getHinges();

        Iterator iterator = collection.iterator();

        Object item;

        ArrayList<Object> destinationList = new ArrayList<>();
        while (iterator.hasNext()) {
            item = iterator.next();
            InternalHingeElement it = (InternalHingeElement)item;
            if (it.getMemberId() == this.getElementId() ) {
                destinationList.add(item);
            }
        }

        List hinges = CollectionsKt.sortedWith(destinationList, new BreakpointComparator());


        ArrayList<HingedMember> segments = new ArrayList<>();

        // Holds the index at the left end of the next segment; it starts at the start node's
        // support index and moves to each hinge passed.
        int lastSupport = getStartNode().getSupportIndex();

        int memberNumber = 0;
        boolean isHinged = false;

        // A lone hinge at 0.0 yields a sliver [0, 0.0001] marked END and the rest [0.0001, 1]
        // marked NONE, both numbered 0; unlike the other special cases, this one falls through to
        // the final return.
        if (hinges.size() == 1 && ((InternalHingeElement) hinges.get(0)).getDistance()==0.0) {
            HingedMember member = new HingedMember(this, 0, 0.0, .0001, HingeState.END, getStartNode().getSupportIndex(), ((InternalHingeElement) hinges.get(0)).getIndex());
            HingedMember member2 = new HingedMember(this, 0, .0001,1.0, HingeState.NONE, ((InternalHingeElement) hinges.get(0)).getIndex(), getEndNode().getSupportIndex());
            segments.add(member);
            segments.add(member2);
        }else if(hinges.size()==1 && ((InternalHingeElement) hinges.get(0)).getDistance() == 1.0){
            HingedMember member = new HingedMember(this, 0, 0.0, 1.0, HingeState.END, lastSupport, getEndNode().getSupportIndex());
            segments.add(member);
            return segments;
        }else if(hinges.size()==2 && ((InternalHingeElement) hinges.get(0)).getDistance()==0.0 && ((InternalHingeElement) hinges.get(1)).getDistance()==1.0){
            HingedMember member = new HingedMember(this, 0, 0.0, 1.0, HingeState.BOTH, lastSupport, getEndNode().getSupportIndex());
            segments.add(member);
            return segments;
        }else {
            // The general case also runs with no hinges, which yields a single [0, 1] NONE
            // segment. Hinges at 0.3 and 0.7 give [0, 0.3] END, [0.3, 0.7] END and [0.7, 1] NONE.
            double last = 0.0;

            for (Object hinge : hinges) {

                InternalHingeElement it = (InternalHingeElement) hinge;

                // A hinge at the same distance as the previous break, such as one at 0.0 or a
                // duplicate, makes no segment; instead it flags the next segment as hinged at both
                // ends. Hinges at 0.0 and 0.5 give [0, 0.5] BOTH and [0.5, 1] NONE.
                if (it.getDistance() == last) {
                    isHinged = true;
                    continue;
                }

                HingedMember thisMember;

                // A hinge at 1.0 closes the segment on the end node's support index instead of its
                // own index.
                if (it.getDistance() == 1.0) {
                    thisMember = new HingedMember(this, memberNumber, last, it.getDistance(), HingeState.NONE, lastSupport, getEndNode().getSupportIndex());
                } else {
                    thisMember = new HingedMember(this, memberNumber, last, it.getDistance(), HingeState.NONE, lastSupport, it.getIndex());
                }

                if (isHinged) {
                    thisMember.setHingeState(HingeState.BOTH);
                    isHinged = false;
                } else {
                    thisMember.setHingeState(HingeState.END);
                }

                segments.add(thisMember);

                last = it.getDistance();
                lastSupport = it.getIndex();
                memberNumber += 1;
            }

            // Closes the remainder up to 1.0 unless the last hinge already reached it.
            if (last != 1.0) {
                segments.add(new HingedMember(this, memberNumber, last, 1.0, HingeState.NONE, lastSupport, getEndNode().getSupportIndex()));
            }

        }

        return segments;


        }


    /**
     * Builds a 6x6 block-diagonal rotation from the offset direction (cos, sin): two identical 3x3
     * blocks [cos sin 0; -sin cos 0; 0 0 1], one per end, which leave the third and sixth degrees
     * of freedom unrotated. An offset of (0, 1) gives cos 0 and sin 1, so row 0 takes the second
     * component.
     */
    @NotNull
    public final Matrix4 getStiffnessMatrix() {
        Vector2 beta = getOffset();
        double cos = beta.getX();
        double sin = beta.getY();

        double[][] transformMat = new double[6][];

        for(int i = 0; i < 6; ++i) {
            transformMat[i] = new double[6];
        }

        for(int transRow = 0; transRow <= 5; ++transRow) {
            for(int transCol = 0; transCol<=5; ++transCol) {
                transformMat[transRow][transCol] = 0.0;
            }
        }

        transformMat[0][0] = cos;
        transformMat[1][1] = cos;
        transformMat[2][2] = 1.0;
        transformMat[3][3] = cos;
        transformMat[4][4] = cos;
        transformMat[5][5] = 1.0;
        transformMat[0][1] = sin;
        transformMat[1][0] = -sin;
        transformMat[3][4] = sin;
        transformMat[4][3] = -sin;

        return new Matrix4(transformMat);
    }

    @NotNull
    public final Vector2 getPointAt(double distance) {
        // Applies a rotation of the given amount to the member's normalized perpendicular, so the
        // argument acts as an angle rather than as a distance along the member.
        return Transform2D.FACTORY.rotation(distance).apply(getPerpendicular().normalize());
    }

    public FrameMember(int elementId, int startNodeId, int endNodeId, @NotNull String sectionID) {
        super(elementId, startNodeId, endNodeId, sectionID);
    }

    static{
        // Paints are created once. selectedPaint and labelPaint copy basePaint's text size, style,
        // alignment and anti-aliasing, then override stroke and colour: green at 6 units for
        // selection and white at 2 units for labels.
        basePaint = new Paint();
        basePaint.setTextSize(18f*scale);
        basePaint.setStyle(Paint.Style.FILL);
        basePaint.setTextAlign(Paint.Align.CENTER);
        basePaint.setStrokeWidth(6f*scale);
        basePaint.setAntiAlias(true);
        basePaint.setColor(Color.argb(200, 250, 250, 250));
        basePaint.setTextAlign(Paint.Align.CENTER);

        selectedPaint=new Paint(basePaint);
        selectedPaint.setStrokeWidth(6f*scale);
        selectedPaint.setColor(Color.GREEN);


        labelPaint=new Paint(basePaint);
        labelPaint.setStrokeWidth(2f*scale);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

}
