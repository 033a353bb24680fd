/*
 * A Builder sets one view's target, texts and touch mode. show then adds the view to the window's
 * decor view and keeps the callback, which dismiss runs after removing the view; with no parent
 * left, dismiss does nothing. Each layout puts the content below a target in the upper half,
 * otherwise above it. Each draw shades everything through an even-odd path that leaves a circle
 * clear around the target's centre.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for MaterialShowcaseView: an overlay over the whole window that darkens everything but
 * a circle around its target and shows a text, on the half of the screen away from the target,
 * with a dismiss word; a touch on the word, or anywhere if so set, dismisses it.
 */
public class MaterialShowcaseView extends FrameLayout {

    private View mTarget;
    private boolean mDismissOnTouch;
    private Runnable mOnDismiss;
    private final TextView mContentText;
    private final TextView mDismissText;
    private final LinearLayout mContent;
    private final Paint mShade = new Paint();
    private final Path mShadePath = new Path();

    MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        mShade.setColor(0xDD000000);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        mContent.setPadding(padding, padding, padding, padding);
        mContentText = new TextView(context);
        mContentText.setTextColor(Color.WHITE);
        mContentText.setTextSize(18);
        mDismissText = new TextView(context);
        mDismissText.setTextColor(0xFFFFD54F);
        mDismissText.setTextSize(18);
        mDismissText.setPadding(0, padding / 2, 0, 0);
        mDismissText.setOnClickListener(v -> dismiss());
        mContent.addView(mContentText);
        mContent.addView(mDismissText);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Puts the overlay over the activity's window; onDismiss runs once it is dismissed. */
    void show(Activity activity, Runnable onDismiss) {
        mOnDismiss = onDismiss;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            mOnDismiss.run();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mTarget != null) {
            int[] target = targetCentre();
            ((LayoutParams) mContent.getLayoutParams()).gravity = target[1] < getHeight() / 2 ? Gravity.BOTTOM : Gravity.TOP;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mShadePath.reset();
        mShadePath.setFillType(Path.FillType.EVEN_ODD);
        mShadePath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mTarget != null) {
            int[] target = targetCentre();
            mShadePath.addCircle(target[0], target[1], Math.max(mTarget.getWidth(), mTarget.getHeight()) * 0.6f + 8, Path.Direction.CW);
        }
        canvas.drawPath(mShadePath, mShade);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    private int[] targetCentre() {
        int[] target = new int[2];
        int[] self = new int[2];
        mTarget.getLocationInWindow(target);
        getLocationInWindow(self);
        return new int[]{target[0] - self[0] + mTarget.getWidth() / 2, target[1] - self[1] + mTarget.getHeight() / 2};
    }

    public static class Builder {

        private final MaterialShowcaseView mView;

        public Builder(Activity activity) {
            mView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            mView.mTarget = target;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mView.mContentText.setText(text);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            mView.mDismissText.setText(text);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            mView.mDismissOnTouch = dismissOnTouch;
            return this;
        }

        public MaterialShowcaseView build() {
            return mView;
        }
    }
}
