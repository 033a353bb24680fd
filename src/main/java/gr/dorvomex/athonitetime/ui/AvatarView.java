package gr.dorvomex.athonitetime.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * A round avatar: the contact's photo when one could be loaded, otherwise the initials in white on
 * a circle of the background color.
 */
public class AvatarView extends View {

    /**
     * Used while no color is set (0), so the initials stay readable.
     */
    private static final int DEFAULT_COLOR = 0xFF757575;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String initials = "";
    private Bitmap image = null;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(DEFAULT_COLOR);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /**
     * Colors the circle behind the initials; the view's own rectangular background is left alone.
     */
    @Override
    public void setBackgroundColor(int color) {
        circlePaint.setColor(color == 0 ? DEFAULT_COLOR : color);
        invalidate();
    }

    /**
     * Shows the initials (null shows an empty circle) and drops any photo set before, so a
     * recycled view does not keep another contact's photo.
     */
    public void setInitials(String initials) {
        this.initials = initials == null ? "" : initials;
        this.image = null;
        invalidate();
    }

    /**
     * Loads the photo from a content or file URI. If it cannot be read the initials stay.
     */
    public void setAvatarImageURI(String uri) {
        Bitmap bitmap = null;
        try {
            InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(uri));
            if (in != null) {
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            bitmap = null;
        }
        image = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;

        if (image != null) {
            // Center-crop the photo into the circle.
            float scale = 2 * radius / Math.min(image.getWidth(), image.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(cx - image.getWidth() * scale / 2f, cy - image.getHeight() * scale / 2f);
            BitmapShader shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            imagePaint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, imagePaint);
            return;
        }

        canvas.drawCircle(cx, cy, radius, circlePaint);
        // Three or more letters get a smaller size so they still fit in the circle.
        textPaint.setTextSize(radius * (initials.length() > 2 ? 0.6f : 0.8f));
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(initials, cx, baseline, textPaint);
    }
}
