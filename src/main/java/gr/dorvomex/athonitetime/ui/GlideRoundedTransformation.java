package gr.dorvomex.athonitetime.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the corners of an image loaded with Glide, for images that sit in a card's corner.
 * radius and margin are in dp; the margin is left transparent around the rounded image. From
 * Lollipop on the card clips its own content to its rounded outline, so callers pass
 * roundCorners = false there and the image is only inset by the margin.
 */
public class GlideRoundedTransformation extends BitmapTransformation {

    private final float radius;
    private final float margin;
    private final boolean roundCorners;

    public GlideRoundedTransformation(Context context, int radius, int margin, boolean roundCorners) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        this.radius = radius * density;
        this.margin = margin * density;
        this.roundCorners = roundCorners;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (!roundCorners && margin == 0) {
            return toTransform;
        }
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // A bitmap from the pool may hold an old image; the rounded corners must stay clear.
        result.eraseColor(0);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        float r = roundCorners ? radius : 0;
        canvas.drawRoundRect(rect, r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        return "GlideRoundedTransformation(radius=" + radius + ", margin=" + margin + ", round=" + roundCorners + ")";
    }
}
