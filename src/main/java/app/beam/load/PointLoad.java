/*
 * Models a concentrated force on a frame member at a fractional distance along it, and serves both
 * the drawing layer and the solver. The member is looked up by elemId in the global frame element
 * list whenever getMember runs, so getAnchor, getLabel and the force methods all depend on that
 * list. draw and distanceTo share one screen geometry: the load vector, with y flipped, sets a
 * rotation, and the arrow tail sits behind the anchor against the load direction. computeForces,
 * getXLoads and getYLoads apply the same segment filter, then turn the load into fixed-end forces
 * or singularity terms for one HingedMember segment. serialize and Companion.parse round-trip the
 * five stored values as comma-separated text.
 */
package app.beam.load;

import kotlin.collections.CollectionsKt;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.colors.AppConfig;
import app.colors.AppHelper;
import app.colors.DrawUtilsKt;
import app.geometry.Matrix2x2;
import app.geometry.Vector2;
import truss.solver.Diagram;
import truss.solver.DiagramType;
import truss.solver.HingedMember;
import truss.solver.SingularityFunction;
import truss.solver.SixComponentVector;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import np.com.avinab.fea.ui.Layer;
import np.com.avinab.fea.ui.StructureView;
import np.com.avinab.fea.ui.UnitSettings;
import np.com.avinab.fea.ui.ViewTransform;

/**
 * 点荷重をモデル化するクラス
 *
 */
public final class PointLoad  implements Layer
{
	public static final Companion COMPANION=new Companion(null);

	private final int memberId;

	private int elemId;

	private double distance;

	private double load;

	private double angle;

	/**
	 * 文字サイズ（文字色指定）
	 */
	private static final Paint textPaint=new Paint();

	/**
	 * 文字サイズ（文字色指定）
	 */
	private static final Paint selectedPaint=new Paint();

	private static final float unit=AppConfig.getDensity();

	private boolean selected;

	private final DecimalFormat format=new DecimalFormat("0.###");

	static
	{
		textPaint.setTextSize(16*unit);
		textPaint.setStyle(Paint.Style.FILL);//フォントのスタイルをセット
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setStrokeWidth(6*unit);    // 線の太さ
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.rgb(81, 162, 224));

		selectedPaint.setTextSize(16*unit);
		selectedPaint.setStyle(Paint.Style.FILL);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint.setAntiAlias(true);
		selectedPaint.setStrokeWidth(6*unit);
		selectedPaint.setColor(Color.GREEN);
	}

	/**
	 * Starting points only; updateGeometry replaces all four before distanceTo reads them, using
	 * density-scaled offsets in a local frame where the load points along +x.
	 */
	private Vector2 anchorA=new Vector2(-80, 0);
	private Vector2 arrowHeadUp=new Vector2(-10, 5);
	private Vector2 arrowHeadDown=new Vector2(-10, -5);
	private Vector2 labelOffset=new Vector2(-10, 0);

	@Override
	public void draw(@NotNull Canvas canvas, @NotNull ViewTransform viewControl)
	{
		final Vector2 anchor;
		// If the anchor cannot be resolved, the NullPointerException is caught and nothing is
		// drawn.
		try
		{
			anchor=viewControl.toScreen(getAnchor());
		}
		catch (NullPointerException ex)
		{
			return;
		}

		// The y component is negated because screen y grows downward, so this rotation turns local
		// +x into the load's on-screen direction.
		Matrix2x2 rotate=Matrix2x2.createRotation(new Vector2(getLoadVector().getX(), -getLoadVector().getY()).angle());

		// The arrow tail, which is also where the labels go, lies 120 density units back from the
		// anchor against the load direction; the arrow runs from it to the anchor, so the head
		// touches the member.
		Vector2 textAnchor=anchor.subtract(new Vector2(1, 0).transform(rotate).scale(AppConfig.getDensity()*120.0));

		Paint paint=isSelected()?LoadArrow.Companion.getSelectedPaint():LoadArrow.Companion.getNormalPaint();
		Vector2 offset=new Vector2();
		Vector2 direction=textAnchor.subtract(anchor).normalize();
		Vector2 toOffset=direction.scale(AppConfig.getDensity()*10.0);

		// Maps stored angles from 0–360 to at most 180: 270 becomes -90, which selects CENTER
		// alignment and, being negative, moves the text down by textSize/1.7.
		double angle=this.angle;
		if(angle>180)
		{
			angle-=360;
		}

		// Near-horizontal loads get left or right alignment so the text runs away from the arrow:
		// at angle 0 the load points to -x, the tail is to the right of the anchor, and
		// left-aligned text extends further right.
		if(Math.abs(angle)<45)
		{
			paint.setTextAlign(Paint.Align.LEFT);
		}
		else if(Math.abs(angle)>135)
		{
			paint.setTextAlign(Paint.Align.RIGHT);
		}
		else
		{
			paint.setTextAlign(Paint.Align.CENTER);
		}
		// 直立荷重の場合テキストがバーと交差しないように位置を調整する
		if(paint.getTextAlign()==Paint.Align.CENTER&&angle>0)
		{
			offset=new Vector2(0, -paint.getTextSize());
		}
		if(paint.getTextAlign()==Paint.Align.CENTER&&angle<0)
		{
			offset=new Vector2(0, paint.getTextSize()/1.7);
		}

		// Dims the arrow to alpha 80 while a solved result diagram is shown and this load is not
		// selected, except when drawing into a StructureView.
		boolean is_structureSelected=AppHelper.getSettings().isSolved()&&!(AppHelper.getSettings().getActiveDiagram()==DiagramType.NONE)&&!isSelected();

		if(is_structureSelected&&!isSelected()&&!(viewControl instanceof StructureView))
		{
			paint.setAlpha(80);
		}
		else
		{
			paint.setAlpha(255);
		}

		DrawUtilsKt.drawArrow(canvas, textAnchor, anchor, AppConfig.getDensity()*40.0, AppConfig.getDensity()*30.0, paint);
		UnitSettings unitSet=UnitSettings.INSTANCE;
		// Force on the first line and angle one text height below, both placed at the tail plus 10
		// density units further out, plus the alignment offset.
		canvas.drawText(unitSet.getForceFormat().format(unitSet.forceScale(load))+" "+unitSet.getForceUnit(), textAnchor.getXFloat()+toOffset.getXFloat()+offset.getXFloat(), textAnchor.getYFloat()+toOffset.getYFloat()+offset.getYFloat(), paint);
		canvas.drawText(format.format(this.angle)+"°", textAnchor.getXFloat()+toOffset.getXFloat()+offset.getXFloat(), textAnchor.getYFloat()+toOffset.getYFloat()+offset.getYFloat()+paint.getTextSize(), paint);
		// The paint is shared through LoadArrow.Companion, so alpha is restored for the next user;
		// the text alignment set above is not restored.
		paint.setAlpha(255);
	}

	@NotNull
	@Override
	public String getLabel()
	{
		StringBuilder sb=new StringBuilder();
		sb.append("Point Load");
		sb.append("\n Member: ");
		sb.append(getMember().getTypeName());
		sb.append("\n Distance: ");
		sb.append(UnitSettings.INSTANCE.getFourDecimalFormat().format(UnitSettings.INSTANCE.lengthScale(this.distance*getMember().getLength())));
		sb.append(UnitSettings.INSTANCE.getLengthUnit());
		sb.append("\n Load: ");
		Object[] objArr={Double.valueOf(UnitSettings.INSTANCE.forceScale(this.load))};
		// %.4G keeps four significant digits, e.g. 2.0 prints as 2.000 and 12345.0 as 1.235E+04.
		String format2=String.format("%.4G", Arrays.copyOf(objArr, objArr.length));
		sb.append(format2);
		sb.append(UnitSettings.INSTANCE.getForceUnit());
		sb.append("\n Angle: ");
		sb.append(this.format.format(this.angle));
		sb.append("°");
		return sb.toString();
	}

	/**
	 * Hit test: distance from pt to the screen segment from anchorA (100 density units behind the
	 * anchor) to labelOffset (15 units behind). If pt lies beyond either end, judged by the sign
	 * of the cosine at that end, the distance to that endpoint is returned; otherwise the
	 * perpendicular distance |ab × ap| / |ab|.
	 */
	public double distanceTo(@NotNull Vector2 pt, @NotNull ViewTransform vc)
	{
		updateGeometry(vc);
		Vector2 a=anchorA;
		Vector2 b=labelOffset;
		Vector2 ab=b.subtract(a);
		Vector2 ap=pt.subtract(a);
		Vector2 ba=a.subtract(b);
		Vector2 bp=pt.subtract(b);
		if((ba.dot(bp))/(ba.length()*bp.length())<(double)0)
		{
			return bp.length();
		}
		if((ab.dot(ap))/(ab.length()*ap.length())<(double)0)
		{
			return ap.length();
		}
		return Math.abs(ab.cross(ap))/ab.length();
	}

	/**
	 * Rebuilds the hit-test points from the current anchor and view, so distanceTo sees the load's
	 * present position and zoom; local points get the same rotation draw uses and are then moved
	 * to the anchor.
	 */
	private void updateGeometry(ViewTransform viewControl)
	{
		Vector2 anchor=viewControl.toScreen(getAnchor());
		anchorA=new Vector2(unit*-100.0, 0);
		arrowHeadUp=new Vector2(-25*unit, 10*unit);
		arrowHeadDown=new Vector2(-25*unit, -10*unit);
		labelOffset=new Vector2(unit*-15.0, 0);

		Matrix2x2 rotate=Matrix2x2.createRotation(new Vector2(this.getLoadVector().getX(), -this.getLoadVector().getY()).angle());

		anchorA=anchorA.transform(rotate).add(anchor);
		arrowHeadUp=arrowHeadUp.transform(rotate).add(anchor);
		arrowHeadDown=arrowHeadDown.transform(rotate).add(anchor);
		labelOffset=labelOffset.transform(rotate).add(anchor);
	}

	public boolean isSelected()
	{
		return selected;
	}

	@NotNull
	public String serialize()
	{
		// Field order must match Companion.parse, which reads terms 1 to 5; e.g.
		// POINT_LOAD,3,7,0.5,10.0,90.0.
		return "POINT_LOAD,"+memberId+","+elemId+","+distance+","+load+","+angle;
	}

	public PointLoad(int memberId, int elemId, double distance, double load, double angle)
	{
		super();
		this.memberId=memberId;
		this.elemId=elemId;
		this.distance=distance;
		this.load=load;
		this.angle=angle;
	}

	public PointLoad(@NotNull FrameMember elem, double distance, double load, double angle)
	{
		super();
		// memberId is this load's own id, taken from a settings counter; the member it sits on is
		// held in elemId.
		this.memberId=AppHelper.getSettings().getNextPointLoadId();
		this.elemId=elem.getElementId();
		this.distance=distance;
		this.load=load;
		this.angle=angle;
	}

	public final double getAngle()
	{
		return angle;
	}

	public final double getDistance()
	{
		return distance;
	}

	public final int getElemId()
	{
		return elemId;
	}

	@NotNull
	public final Vector2 getLoadVector()
	{
		// A positive load points against its angle: load 10 at 90° gives about (0, -10), i.e.
		// toward negative y.
		double x=-load*Math.cos(Math.toRadians(angle));
		double y=-load*Math.sin(Math.toRadians(angle));
		return new Vector2(x, y);
	}

	public final int getMemberId()
	{
		return memberId;
	}

	public final double getLoad()
	{
		return load;
	}

	@NotNull
	public final SixComponentVector computeForces(@NotNull HingedMember part) throws CloneNotSupportedException
	{
		double[] vec=new double[6];
		SixComponentVector forces=new SixComponentVector(part.getFirstDof(), part.getLastDof(), vec);
		// Segments are matched to this load's member by type name; any other member gets an
		// all-zero vector.
		if(!Intrinsics.areEqual(part.getMember().getTypeName(), getMember().getTypeName()))
		{
			return forces;
		}
		// The end is exclusive except at the member end, so a load exactly at a shared boundary
		// counts only in the segment that starts there.
		if((part.getStart()>this.distance)||(part.getEnd()<this.distance)||(part.getEnd()==this.distance&&this.distance<1.0))
		{
			return forces;
		}
		// b1 is the load component along the member offset and b2 the component across it; d1 and
		// d2 are real lengths from the load to the segment start and end, d3 the segment length.
		Vector2 offset=getMember().getOffset();
		Vector2 perp=getMember().getPerpendicular();
		Vector2 loadVector=getLoadVector();
		double b1=loadVector.dot(offset);
		double b2=loadVector.dot(perp);
		double d1=(this.distance-part.getStart())*getMember().getLength();
		double d2=(part.getEnd()-this.distance)*getMember().getLength();
		double d3=d1+d2;
		// Axial force splits by the lever rule, the nearer end taking more: d1=1, d2=3 gives
		// 0.75·b1 at the start and 0.25·b1 at the end.
		vec[0]=(b1*d2)/d3;
		vec[3]=(b1*d1)/d3;

		switch(part.getHingeState())
		{
			// Both ends fixed: end shear b2·d1²(d1+3d2)/L³ and b2 minus it, end moments
			// b2·d1·d2²/L² and −b2·d1²·d2/L². For b2=10, d1=1, d2=3: vec[4]=1.5625, vec[1]=8.4375,
			// vec[2]=5.625, vec[5]=-1.875.
			case NONE:
				vec[4]=((Math.pow(d1, 3.0)*b2)+((((d1*3)*d1)*d2)*b2))/Math.pow(d3, 3.0);
				vec[1]=b2-vec[4];
				vec[2]=((b2*d1)*d2)*d2/(d3*d3);
				vec[5]=(-((b2*d1)*d1)*d2)/(d3*d3);
				break;
			// Hinge at the start: its moment is zero and the far moment becomes
			// −b2·d1·d2(d1+L)/(2L²); the same example gives vec[1]=6.328125, vec[4]=3.671875,
			// vec[5]=-4.6875.
			case START:
				vec[2]=0.0;
				vec[5]=(-((b2*d1)*d2)*(d1+d3))/((d3*2.0)*d3);
				vec[1]=(((d1*3.0)*d2)*d2+((2.0*d2)*d2)*d2)*b2/(((double)2)*Math.pow(d3, 3.0));
				vec[4]=b2-vec[1];
				break;
			// Mirror of START with the hinge at the end; the same example gives vec[2]=6.5625,
			// vec[4]=0.859375, vec[1]=9.140625.
			case END:
				vec[2]=(b2*d1)*d2*(d2+d3)/((d3*2)*d3);
				vec[5]=0.0;
				vec[4]=(Math.pow(d1, 3.0)*((double)2)*b2+((((d1*3)*d1)*d2)*b2))/(((double)2)*Math.pow(d3, 3.0));
				vec[1]=b2-vec[4];
				break;
			// Both ends hinged: no end moments, and the transverse force splits by the lever rule
			// like the axial force.
			case BOTH:
				vec[2]=0.0;
				vec[5]=0.0;
				vec[1]=(d2*b2)/d3;
				vec[4]=(b2*d1)/d3;
				break;
			default:
				break;
		}
		return new SixComponentVector(part.getFirstDof(), part.getLastDof(), vec);
	}

	@NotNull
	public final FrameMember getMember()
	{
		Object obj;
		// Linear scan for the first frame element whose id equals elemId.
		Iterator it=AppHelper.getSettings().getFrameElements().iterator();
		while(true)
		{
			if(!it.hasNext())
			{
				obj=null;
				break;
			}
			obj=it.next();
			FrameMember fe=(FrameMember)obj;
			boolean z=false;
			if(fe.getElementId()==this.elemId)
			{
				z=true;
			}
			if(z)
			{
				break;
			}
		}
		FrameMember member=(FrameMember)obj;
		// If the member no longer exists, the load is rebound to a member picked from the list by
		// first() and elemId is overwritten, so this getter changes state.
		if(member==null)
		{
			// first() throws NoSuchElementException when the frame element list is empty.
			FrameMember fallback=CollectionsKt.first(AppHelper.getSettings().getFrameElements());
			this.elemId=fallback.getElementId();
			member=fallback;
		}
		return member;
	}

	@NotNull
	public final Vector2 getAnchor()
	{
		FrameMember elem=getMember();
		Vector2 start=elem.getStartNode().getPosition();
		Vector2 offset=elem.getOffset();
		double d=this.distance;
		// World position: start node plus the offset scaled by the fraction distance and by the
		// member length.
		return start.add(offset.scale(d).scale(elem.getLength()));
	}

	@Nullable
	public Bounds createOverlay(@Nullable ViewTransform viewControl)
	{
		return null;
	}

	public void setSelected(boolean selected)
	{
		this.selected=selected;
	}

	@NotNull
	public final Diagram getXLoads(@NotNull HingedMember part)
	{
		// Adds one singularity term of order -1, a concentrated load, holding the axial component
		// at d1 from the segment start; segments failing the same filter as computeForces get an
		// empty XLOAD diagram.
		Diagram diag=new Diagram(part, DiagramType.XLOAD);
		if(!Intrinsics.areEqual(part.getMember().getTypeName(), getMember().getTypeName()))
		{
			return diag;
		}
		if((part.getStart()>this.distance)||(part.getEnd()<this.distance)||(part.getEnd()==this.distance&&this.distance<1.0))
		{
			return diag;
		}

		double d1=(this.distance-part.getStart())*getMember().getLength();
		double b1=getLoadVector().dot(getMember().getOffset());

		List<SingularityFunction> terms=diag.getValues();
		terms.add(new SingularityFunction(b1, d1, -1));
		return diag;
	}

	@NotNull
	public final Diagram getYLoads(@NotNull HingedMember part)
	{
		// Same as getXLoads, but the term holds the transverse component taken along
		// getPerpendicular().
		Diagram diag=new Diagram(part, DiagramType.YLOAD);
		if(!Intrinsics.areEqual(part.getMember().getTypeName(), getMember().getTypeName()))
		{
			return diag;
		}
		if((part.getStart()>this.distance)||(part.getEnd()<this.distance)||(part.getEnd()==this.distance&&this.distance<1.0))
		{
			return diag;
		}

		double d1=(this.distance-part.getStart())*getMember().getLength();
		double b1=getLoadVector().dot(getMember().getPerpendicular());

		List<SingularityFunction> terms=diag.getValues();
		terms.add(new SingularityFunction(b1, d1, -1));
		return diag;
	}

	public final void setAngle(double angle)
	{
		this.angle=angle;
	}

	public final void setDistance(double distance)
	{
		this.distance=distance;
	}

	public final void setLoad(double load)
	{
		this.load=load;
	}

	public static final class Companion
	{
		@NotNull
		public final PointLoad parse(@NotNull String data)
		{
			// The first term, the tag, is skipped; fewer than six terms throw
			// IndexOutOfBoundsException and malformed numbers throw NumberFormatException.
			List terms=StringsKt.split(data, new String[]{","}, false, 0);
			return new PointLoad(Integer.parseInt((String)terms.get(1)), Integer.parseInt((String)terms.get(2)), Double.parseDouble((String)terms.get(3)), Double.parseDouble((String)terms.get(4)), Double.parseDouble((String)terms.get(5)));
		}

		private Companion()
		{
		}

		public Companion(DefaultConstructorMarker marker)
		{
			this();
		}
	}
}
