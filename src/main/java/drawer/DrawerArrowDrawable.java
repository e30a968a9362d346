package drawer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The drawer indicator: three bars that turn into an arrow as the parameter goes from 0 to 1.
 * With flip set the arrow is mirrored, so it points the other way once the drawer is open.
 */
public class DrawerArrowDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;
    private float mParameter;
    private boolean mFlip;

    public DrawerArrowDrawable(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        mSize = Math.round(24 * density);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(2 * density);
    }

    public void setStrokeColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    public void setParameter(float parameter) {
        mParameter = Math.max(0f, Math.min(1f, parameter));
        invalidateSelf();
    }

    public void setFlip(boolean flip) {
        mFlip = flip;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float width = b.width(), height = b.height();
        float cx = b.exactCenterX(), cy = b.exactCenterY();
        float half = width * 0.35f, gap = height * 0.25f, p = mParameter;
        canvas.save();
        if (mFlip) {
            canvas.scale(-1, 1, cx, cy);
        }
        // The middle bar stays; the outer bars swing onto its left end to form the arrow head.
        canvas.drawLine(cx - half, cy, cx + half, cy, mPaint);
        for (int side = -1; side <= 1; side += 2) {
            float startY = cy + side * gap * (1 - p);
            float endX = cx + half * (1 - p);
            float endY = cy + side * (gap + (half - gap) * p);
            canvas.drawLine(cx - half, startY, endX, endY, mPaint);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }
}
