/*
 * A touch-driven circular dial for choosing an angle, drawn as a ring with a filled sector and a
 * thumb, plus the angle as text. onMeasure derives the center, radii and arc bounds from the view
 * size. Touch events set the stored angle, measured clockwise from the top, notify the listener
 * and redraw. onDraw and getLoadAngle turn that stored value into a counterclockwise angle from
 * the right. setLoadAngle goes the other way.
 */
package np.com.avinab.fea.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.colors.AppConfig;
import np.com.softwel.swtruss2d.R;
import app.geometry.Vector2;

import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;

/**
 * Paints are set up in the constructor; geometry is valid only after onMeasure has run.
 */
public class CircularSeekBar extends View {
    private float adjustmentFactor = 100;

    /**
     * Degrees clockwise from the top of the circle, rounded to two decimals by setAngle.
     */
    private float angle = 0;
    private Bitmap pressedThumb;

    private float innerRadius;
    /**
     * Both radii are set in onMeasure; the inner one is barWidth smaller than the outer one.
     */
    private float outerRadius;

    private float centerX, centerY; // Pixel co-ordinates

    /**
     * Ring thickness in pixels. It is read in onMeasure for the inner radius and in onDraw to
     * place the thumb.
     */
    private int barWidth = 5;
    private final Rect textBounds = new Rect();
    private float boundsBottom;

    // Bounds
    private float boundsLeft;
    private float boundsRight;
    private float boundsTop;

    private Context context;
    private int measuredHeight;
    private int measuredWidth;
    private float viewTop;
    private float viewCenterX;

    /**
     * Square box around the outer circle; drawArc uses it to draw the filled sector.
     */
    private RectF arcBounds = new RectF();

    private Bitmap thumb;
    /**
     * True while a touch inside the ring band is active; it selects the pressed thumb bitmap.
     */
    private boolean touched = false;
    private float thumbX;

    private Paint progressPaint;
    private Paint backgroundPaint;
    private Paint ringPaint;
    private Paint textPaint;

    private float thumbY;
    /**
     * The default is a no-op, so handleTouch can notify without checking for a listener.
     */
    private SeekBarChangeListener seekBarChangeListener = new SeekBarChangeListener() {
        @Override
        public void onAngleChanged(CircularSeekBar view, float currentAngle) {
        }
    };

    // Whether the thumb is drawn on the ring
    private boolean showThumb = true;

    public CircularSeekBar(Context context, AttributeSet attributes) {
        super(context, attributes);
        progressPaint = new Paint();
        backgroundPaint = new Paint();
        ringPaint = new Paint();
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16f);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.rgb(128, 203, 196));
        backgroundPaint.setColor(Color.DKGRAY);
        ringPaint.setColor(Color.GRAY);
        progressPaint.setAntiAlias(true);
        backgroundPaint.setAntiAlias(true);
        ringPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(5);
        backgroundPaint.setStrokeWidth(5);
        ringPaint.setStrokeWidth(5);
        progressPaint.setStyle(Paint.Style.FILL);
        // Context must be stored before loadThumbBitmaps, which reads resources through it.
        this.context = context;
        loadThumbBitmaps();
    }

    /**
     * @param pointX     The x coordinate from the onTouch event
     * @param pointY     The y coordinate from the onTouch event
     * @param released   true when the finger is lifted; the touch is then released
     *                   instead of moving the thumb.
     */
    private void handleTouch(float pointX, float pointY, boolean released) {

        float distanceX;
        float distanceY;
        // Distance of the touch from the center of the circular seek bar

        distanceX = centerX - pointX;
        distanceY = centerY - pointY;

        // Work out the distance from the center using pythagoras
        float pointRadius = (float) sqrt(pow(distanceX, 2)
                + pow(distanceY, 2));

        // A touch counts only when it is within adjustmentFactor of the ring on either side and
        // the finger is still down. Example: outer 135, inner 130, factor 100 accepts radii
        // between 30 and 235.
        if (pointRadius < outerRadius + adjustmentFactor
                && pointRadius > innerRadius - adjustmentFactor && !released) {

            touched = true;

            final double cosAngle = cos(atan2(pointX - centerX, centerY - pointY) - PI / 2);

            final double sinAngle = sin(atan2(pointX - centerX, centerY - pointY) - PI / 2);


            // atan2 is given the x offset first and the upward offset second, which yields an
            // angle from the top, clockwise. A touch straight right gives 90, straight down 180,
            // and straight left gives -90, which +360 and %360 turn into 270.
            float theta = (float) (toDegrees(atan2(pointX - centerX,
                    centerY - pointY)) + 360) % 360;

            if (theta < 0) {
                theta += 360;
            }
            setAngle(theta);

            seekBarChangeListener.onAngleChanged(this, theta);

            invalidate();

        } else {
            touched = false;
            invalidate();
        }

    }

    /**
     * The x offset is alignment.x times half the text width, added to the paint's own alignment.
     * The y offset is always half the text height, which lowers the baseline so the text sits
     * vertically centered on the given point.
     */
    public void drawCenteredText(Canvas canvas, Paint paint, String text,
                                 float centerOfThisView, float centerOfThisViewY, Vector2 alignment) {
        paint.getTextBounds(text, 0, text.length(), textBounds);

        Vector2 origin = new Vector2(centerOfThisView, centerOfThisViewY);

        origin = origin.add(new Vector2(alignment.getX() * textBounds.width() / 2,
                textBounds.height() / 2));

        canvas.drawText(text, (float) origin.getX(), (float) origin.getY(), paint);
    }


    /**
     * Decodes both thumb images once; onDraw picks one depending on touched.
     */
    public void loadThumbBitmaps() {
        thumb = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.seek_thumb);
        pressedThumb = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.seek_thumb_pressed);
    }

    /* Tolerance in pixels around the ring within which a touch still moves the thumb. */

    public float getAdjustmentFactor() {
        return adjustmentFactor;
    }

    public void setAdjustmentFactor(float v) {
        adjustmentFactor = v;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * In degrees
     */
    public void setAngle(float angle) {
        // Rounds to two decimals, e.g. 45.678 becomes round(4567.8) = 4568, which is 45.68.
        this.angle = Math.round(angle * 100) / 100f;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(int width) {
        barWidth = width;
    }

    public void setBackGroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    /**
     * @return the Angle to be supplied as an input to loads.
     */
    public float getLoadAngle() {
        // Turns clockwise-from-top into counterclockwise-from-right. Stored 0 (top) gives 90,
        // stored 90 (right) gives 0, and stored 180 gives -90, which wraps to 270.
        float projectedAngle = 90 - getAngle();
        if (projectedAngle < 0) {
            projectedAngle = 360 + projectedAngle;
        }

        return Math.round(projectedAngle * 100) / 100f;
    }

    public SeekBarChangeListener getSeekBarChangeListener() {
        return seekBarChangeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // If the view was never measured, the canvas size is used as an exact measure so the radii
        // and center are set before drawing.
        if (measuredWidth == 0 && measuredHeight == 0) {
            measure(MeasureSpec.makeMeasureSpec(canvas.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(canvas.getHeight(), MeasureSpec.EXACTLY));
        }

        // Same conversion as getLoadAngle but without rounding; both the sector and the thumb use
        // it.
        float projectedAngle = 90 - getAngle();
        if (projectedAngle < 0) {
            projectedAngle = 360 + projectedAngle;
        }

        canvas.drawCircle(centerX, centerY, outerRadius, ringPaint);

        // Android measures arc angles clockwise from 3 o'clock, so the negative sweep fills
        // counterclockwise from the right up to the thumb. useCenter=true draws a pie slice, which
        // the inner disc then covers to leave only a band.
        canvas.drawArc(arcBounds, 0, -projectedAngle, true,
                progressPaint);

        canvas.drawCircle(centerX, centerY, innerRadius, backgroundPaint);

        // The thumb sits at the ring's mid-thickness, outerRadius - barWidth/2 (integer division,
        // 5/2 = 2). Its y uses minus because screen y grows downward. Half the pressed bitmap's
        // width is subtracted from both coordinates to center the bitmap on that point.
        if (showThumb) {
            // draw the actual thumb

            // Need some trigonometry to draw it in the correct place.
            thumbX = (float) (centerX + (outerRadius - barWidth / 2)
                    * cos(projectedAngle * PI / 180)) - pressedThumb.getWidth() / 2;

            thumbY = (float) (centerY - (outerRadius - barWidth / 2)
                    * sin(projectedAngle * PI / 180)) - pressedThumb.getWidth() / 2;

            if (touched) {
                canvas.drawBitmap(pressedThumb, thumbX, thumbY, null);
            } else {
                canvas.drawBitmap(thumb, thumbX, thumbY, null);
            }
        }

        // Text size is 20 scaled by the screen density from AppConfig.
        textPaint.setTextSize(AppConfig.getDensity() * 20);

        // Alignment (0,1) adds no x shift, since textPaint already centers horizontally, so only
        // the vertical half-height shift applies.
        drawCenteredText(canvas, textPaint, projectedAngle + "°", centerX, centerY, new Vector2(0,1));

        super.onDraw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 300x400 view gives a shorter side of 300, center (150,200), outer radius
        // 150-15 = 135 and inner radius 130 with the default bar width.
        final int padding = 15;

        // Get the views measured width & height
        measuredWidth = this.getMeasuredWidth();

        measuredHeight = this.getMeasuredHeight();

        // Decide which is shorter, the width or height and assign the lower to a variable
        int mWidth = measuredWidth > measuredHeight ? measuredHeight
                : measuredWidth;

        // Derive the x and y centers of the view.
        centerX = (measuredWidth / 2);
        centerY = (measuredHeight / 2);

        outerRadius = mWidth / 2 - padding;

        // Inner radius is the outer radius - the bar width.
        innerRadius = outerRadius - barWidth;

        boundsLeft = centerX - outerRadius;

        boundsRight = centerX + outerRadius;

        boundsTop = centerY - outerRadius;

        boundsBottom = centerY + outerRadius;

        viewCenterX = centerX;

        viewTop = centerY - outerRadius;

        // The other bounds fields are not read when drawing; only arcBounds is.
        arcBounds.set(boundsLeft, boundsTop, boundsRight, boundsBottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Coordinates of the touch
        float pointX;
        float pointY;

        pointX = event.getX();
        pointY = event.getY();

        // Down and move both update the angle; up passes released=true, which clears touched and
        // redraws with the normal thumb.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouch(pointX, pointY, false);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouch(pointX, pointY, false);
                break;
            case MotionEvent.ACTION_UP:
                handleTouch(pointX, pointY, true);
                break;
        }

        // Returning true for every event keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
    }

    public void setLoadAngle(float angle) {
        // Inverse of getLoadAngle. For example, load 0 stores 90 (right). The stored value is not
        // wrapped, so load 270 stores -180, and 90-(-180) still draws as 270.
        float fixedAngle = 90 - angle;

        setAngle(this.angle = Math.round(fixedAngle * 100) / 100f);
        invalidate();
    }

    public void setRingBackgroundColor(int color) {
        ringPaint.setColor(color);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        seekBarChangeListener = listener;
    }

    /**
     * Called from handleTouch on each accepted down or move, not when setLoadAngle or setAngle
     * change the angle.
     */
    public interface SeekBarChangeListener {
        /**
         * @param currentAngle The current angle in degrees as a result of the users gesture, measured clockwise
         *                     starting from the top of the circle.
         */
        public void onAngleChanged(CircularSeekBar view, float currentAngle);
    }

}
