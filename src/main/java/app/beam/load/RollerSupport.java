/*
 * Models a roller support at a node whose restraint direction is set by angle, in degrees. draw
 * places a circle and a bar on the rotated axis beside the joint, then calls the inherited draw2
 * and drawForces; getTypeName writes the serialized line; buildStiffness adds a very stiff spring
 * acting only along that direction.
 */
package app.beam.load;

import android.graphics.Canvas;

import org.jetbrains.annotations.NotNull;

import app.colors.AppConfig;
import app.geometry.Matrix2x2;
import app.geometry.Matrix4;
import app.geometry.Vector2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import np.com.avinab.fea.ui.ViewTransform;

/**
 * ローラー支点を表すクラス
 *
 */
public final class RollerSupport extends Support
{
	private double angle;

	private int memberIndex;

    public RollerSupport(int nodeId, double normalInternal)
    {
        this(nodeId, normalInternal, 0.0, 0.0);
    }

    public RollerSupport(int nodeId, double normalInternal, double position, double force)
    {
        super(nodeId);

        setDx(position);
        setDy(force);
        setRotation(0.0);

        angle = normalInternal;
        // memberIndex starts at -1 until setMemberIndex assigns one.
        memberIndex = -1;
    }

	public final double getPosition()
	{
		return this.angle;
	}

	public final int getMemberIndex()
	{
		return this.memberIndex;
	}

	public final void setMemberIndex(int memberIndex)
	{
		this.memberIndex=memberIndex;
	}

	@Override
	@NotNull
	public String getTypeName()
	{
		// Serialized order: node id, dx, dy, a fixed 0.0 in the rotation slot, then angle.
		return "SUPPORT,ROLLER,"+getNodeId()+","+getDx()+","+getDy()+",0.0,"+this.angle;
	}

	@Override
	public void draw(@NotNull Canvas canvas, @NotNull ViewTransform viewControl)
	{
		float unit = AppConfig.getDensity();
		Vector2 anchor = viewControl.toScreen(getJoint().getPosition());
		// Circle centre 14 density units from the joint along the rotated x axis; the bar is
		// perpendicular 28 units out and spans ±15, so the radius-10 circle sits between joint and
		// bar.
		Vector2 fA = new Vector2(14.0 * unit, 0.0d);

        // 角度をラジアンに変換し、その角度で回転させたベクトルを作成する
		Matrix2x2 rotation = Matrix2x2.createRotation((this.angle * Math.PI) / 180);
		Vector2 length1= fA.transform(rotation);

		Vector2 fB = new Vector2(0.0d, 1.0d);
		Matrix2x2 rotation2 = Matrix2x2.createRotation((this.angle * Math.PI) / 180);
		Vector2 brk = fB.transform(rotation2);
		Vector2 offset=anchor.add(length1);
		Vector2 brk_u = offset.add(length1).add(brk.scale(15.0 * unit));
		Vector2 brk_d = offset.add(length1).add(brk.scale(unit * -15.0));
		canvas.drawCircle(offset.getXFloat(), offset.getYFloat(), unit * 10, labelPaint);
		canvas.drawLine(brk_u.getXFloat(), brk_u.getYFloat(), brk_d.getXFloat(), brk_d.getYFloat(), labelPaint);
		draw2(canvas, viewControl);
		drawForces(canvas, viewControl);
	}

	public RollerSupport(int nodeId, double normalInternal, double position, double force, int mask, DefaultConstructorMarker marker)
	{
		// Default-argument constructor: bit 2 replaces normalInternal with 90, bit 4 position with
		// 0, bit 8 force with 0; mask 6 gives angle 90 and position 0.
		this(nodeId, (mask & 2) != 0 ? 90.0 : normalInternal, (mask & 4) != 0 ? 0.0 : position, (mask & 8) == 0 ? force : 0.0);
	}

	@Override
	@NotNull
	public String getSummary()
	{
		return "ROLLER";
	}

	@NotNull
	public Matrix4 buildStiffness()
	{
		// Penalty stiffness k = 1e10 along n = (cos(−angle), sin(−angle)); the matrix is [[K, −K],
		// [−K, K]] with K = k·n·nᵀ, so only relative motion along n is resisted. For angle 90, n ≈
		// (0, −1): b = k while a and c are near zero.
		double k = 10000000000.0d;
		double x = Math.cos(((-this.angle) * Math.PI) / ((double) 180));
		double y = Math.sin(((-this.angle) * Math.PI) / ((double) 180));
		double kx = x * k;
		double a = x * kx;
		double b = k * y * y;
		double c = kx * y;
		Matrix4 stiffness = new Matrix4(4);
		double[][] values = stiffness.getData();
		values[0][0] = a;
		values[0][1] = c;
		values[0][2] = -a;
		values[0][3] = -c;
		values[1][0] = c;
		values[1][1] = b;
		values[1][2] = -c;
		values[1][3] = -b;
		values[2][0] = -a;
		values[2][1] = -c;
		values[2][2] = a;
		values[2][3] = c;
		values[3][0] = -c;
		values[3][1] = -b;
		values[3][2] = c;
		values[3][3] = b;
		return stiffness;
	}
}
