// Stand-in for the SquareProgressBar library's ch.halcyon.squareprogressbar.SquareProgressBar: an image with a
// progress line drawn clockwise around its square border, from the top centre.
package ch.halcyon.squareprogressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SquareProgressBar extends FrameLayout {
    private final ImageView imageView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double progress;
    private boolean indeterminate, showProgress = true;

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF33B5E5);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWidth(10);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void setImageGrayscale(boolean grayscale) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        imageView.setColorFilter(grayscale ? new ColorMatrixColorFilter(matrix) : null);
    }

    /** Progress in percent, 0 to 100. */
    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** While indeterminate the whole border is drawn faint, as the amount done is unknown. */
    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public void setHoloColor(int colorResId) {
        paint.setColor(getContext().getColor(colorResId));
        invalidate();
    }

    /** Line width in dp; the image sits inside the line. */
    public void setWidth(int widthDp) {
        int px = Math.round(widthDp * getResources().getDisplayMetrics().density);
        paint.setStrokeWidth(px);
        setPadding(px, px, px, px);
        invalidate();
    }

    public void setRoundedCorners(boolean roundedCorners) {
        paint.setStrokeJoin(roundedCorners ? Paint.Join.ROUND : Paint.Join.MITER);
        paint.setStrokeCap(roundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        invalidate();
    }

    /** Whether the progress line is drawn at all. */
    public void showProgress(boolean showProgress) {
        this.showProgress = showProgress;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!showProgress) return;
        float half = paint.getStrokeWidth() / 2, right = getWidth() - half, bottom = getHeight() - half;
        Path border = new Path();
        border.moveTo(getWidth() / 2f, half);
        border.lineTo(right, half);
        border.lineTo(right, bottom);
        border.lineTo(half, bottom);
        border.lineTo(half, half);
        border.close();
        PathMeasure measure = new PathMeasure(border, false);
        Path done = new Path();
        measure.getSegment(0, (float) (measure.getLength() * (indeterminate ? 1 : progress / 100)), done, true);
        int alpha = paint.getAlpha();
        if (indeterminate) paint.setAlpha(alpha / 3);
        canvas.drawPath(done, paint);
        paint.setAlpha(alpha);
    }
}
