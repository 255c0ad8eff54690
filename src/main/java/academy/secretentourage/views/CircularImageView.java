/*
 * Draws its bitmap drawable clipped to a circle, inside a stroked border and with an optional drop
 * shadow. The constructor reads the border and shadow settings from styled attributes. onMeasure
 * stores the inner size, which is width and height less the border on both sides. onDraw reads
 * that size and the border width to place the circles, and on each draw it rescales the bitmap to
 * the canvas and wraps it in a shader on the fill paint.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Toast;

public class CircularImageView extends AppCompatImageView {

    private final Paint paint = new Paint();
    private final Paint paintBorder;
    private BitmapShader shader;
    private int borderWidth;
    /**
     * Inner width set by onMeasure. measureWidth also reads it back when the spec is unspecified.
     */
    private int viewWidth;
    private int viewHeight;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.circularImageViewStyle);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint.setAntiAlias(true);

        paintBorder = new Paint();
        paintBorder.setAntiAlias(true);
        paintBorder.setStyle(Paint.Style.STROKE);

        // Border attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyle, 0);

        // Index 0 of the styleable turns the border on and defaults to true. Index 2 then gives
        // the width and index 1 the color, which defaults to white.
        if (a.getBoolean(0, true)) {

            final int defaultBorderSize = 4;

            // If index 2 is unset, getDimension returns the default 4 unconverted, so the border
            // is 4 pixels.
            int borderWidth = (int) a.getDimension(2, defaultBorderSize);

            paintBorder.setStrokeWidth(borderWidth);
            setBorderWidth(borderWidth);

            setBorderColor(a.getColor(1, Color.WHITE));
        }

        // Shadow attributes
        if (a.getBoolean(3, false)) {
            addShadow();
        }

        // The TypedArray has to be recycled once reading is done and must not be read afterwards.
        a.recycle();


    }

    @Override
    public void onDraw(Canvas canvas) {
        try {


            // A drawable that is not a BitmapDrawable throws ClassCastException here; the last
            // catch absorbs it and nothing is drawn.
            Bitmap bitmap = (getDrawable() == null) ? null : ((BitmapDrawable) getDrawable()).getBitmap();
            if (bitmap != null) {
                // The bitmap is stretched to the full canvas each draw; CLAMP repeats edge pixels
                // if the circle reaches past it.
                shader = new BitmapShader(Bitmap.createScaledBitmap(bitmap, canvas.getWidth(), canvas.getHeight(), false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

                paint.setShader(shader);

                int circleCenter;

                // The smaller half of the inner size serves as both center offset and radius.
                // Example: inner 100 by 140 with border 4 gives 50, so both circles center at (54,
                // 54), the border radius is 50 and the image radius is 46.
                if (viewHeight / 2 > viewWidth / 2) {
                    circleCenter = viewWidth / 2;
                } else {
                    circleCenter = viewHeight / 2;
                }

                // circleCenter is the x or y of the view's center
                // radius is the radius in pixels of the cirle to be drawn
                // paint contains the shader that will texture the shape

                //draw the border
                canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, circleCenter + borderWidth - 4.0f, paintBorder);
                // The image circle is filled through the shader, with a radius a fixed 4 pixels
                // under circleCenter.
                canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, circleCenter - 4.0f, paint);
            }

        } catch (final OutOfMemoryError oome) {

            // If scaling the bitmap runs out of memory, a toast is shown and nothing is drawn.
            Toast.makeText(getContext(), R.string.out_of_memory, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {


        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = measureWidth(widthMeasureSpec);
        final int height = measureHeight(heightMeasureSpec, widthMeasureSpec);

        // Example: a measured width of 108 with border 4 leaves 100 for the circle.
        viewWidth = width - (borderWidth * 2);
        viewHeight = height - (borderWidth * 2);

        setMeasuredDimension(width, height);
    }

    /**
     * Only the field changes here. The border paint's stroke width is set on its own, as the
     * constructor does before calling this.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.invalidate();
    }

    public void setBorderColor(int borderColor) {
        if (paintBorder != null) {
            paintBorder.setColor(borderColor);
        }

        this.invalidate();
    }

    /**
     * Switches the view to a software layer, then gives the border paint a black shadow with blur
     * radius 4, shifted 2 pixels down.
     */
    public void addShadow() {
        setLayerType(LAYER_TYPE_SOFTWARE, paintBorder);
        paintBorder.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY and AT_MOST take the given size; UNSPECIFIED keeps the previous width, border
        // included. The inner width is 0 before the first measure.
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else {
            result = viewWidth + (borderWidth * 2);
        }

        return result;
    }

    private int measureHeight(int measureSpecHeight, int measureSpecWidth) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);

        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else {
            // the previous height, less the 2 pixels added below
            result = viewHeight + (borderWidth * 2) - 2;
        }

        // Both branches get 2 added here. An exact or at-most height of 200 returns 202, while the
        // unspecified branch, having taken 2 off, returns the previous height unchanged.
        return (result + 2);
    }
}
