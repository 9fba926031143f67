/*
 * Holds three fixed RGB diagram colours (light blue, orange, light green) and a text paint, and
 * exposes the colours through the nested Companion; callers read them as
 * DiagramColors.Companion.getBlueColor() and so on, and each getter forwards to a static accessor
 * below.
 */
package truss.solver;

import android.graphics.Color;
import android.graphics.Paint;

import app.colors.AppConfig;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;

public final class DiagramColors{
    @NotNull
    public final static Companion Companion = new Companion((DefaultConstructorMarker)null);

    /**
     * Set up once in the static block as yellow, stroked, anti-aliased and with centred text 22 px
     * per density unit, so text keeps one physical size across screens.
     */
    @NotNull
    private final static Paint textPaint = new Paint();
    private  final static int blueColor= Color.rgb(176,176,255);
    private  static final int orangeColor= Color.rgb(255,123,38);
    private final static int greenColor= Color.rgb(176,255,176);




    static {
        textPaint.setColor(Color.YELLOW);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(22.0F * AppConfig.getDensity());
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static final int access$getBlueColor$cp() {
        return blueColor;
    }

    public static final int access$getOrangeColor$cp() {
        return orangeColor;
    }

    public static final int access$getGreenColor$cp() {
        return greenColor;
    }


    /**
     * Holds no state; each getter returns the matching constant.
     */
    public static final class Companion {
        private Companion(){}

        public final int getBlueColor() {
            return DiagramColors.access$getBlueColor$cp();
        }
        public final int getOrangeColor() {
            return DiagramColors.access$getOrangeColor$cp();
        }
        public final int getGreenColor() {
            return DiagramColors.access$getGreenColor$cp();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
