package gr.dorvomex.athonitetime.ui.alarm;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.CardThumbnail;

/**
 * The large image of the alarm details card, with a text (the alarm's name) over its foot. The
 * image is filled by the card's DrawableExternal when one is set, otherwise from the drawable or
 * URL resource.
 *
 * setTextOverImage and setTextOverImageResId only store the text; buildTextOverImage shows it,
 * which every bind of the card does as well.
 */
public class AlarmDetailsMaterialCardThumbnail extends CardThumbnail {

    private AlarmDetailsMaterialCard.DrawableExternal mExternalCardThumbnail;
    private CharSequence mTextOverImage;
    private int mTextOverImageResId;
    private ImageView mImageView;
    private TextView mTextOverImageView;

    public AlarmDetailsMaterialCardThumbnail(Context context) {
        super(context);
    }

    public void setExternalCardThumbnail(AlarmDetailsMaterialCard.DrawableExternal externalCardThumbnail) {
        mExternalCardThumbnail = externalCardThumbnail;
    }

    public void setTextOverImage(CharSequence textOverImage) {
        mTextOverImage = textOverImage;
    }

    /**
     * Used only while no text is set.
     */
    public void setTextOverImageResId(int textOverImageResId) {
        mTextOverImageResId = textOverImageResId;
    }

    /**
     * Null until the card has been bound to a view.
     */
    public ImageView getImageView() {
        return mImageView;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View imageView) {
        mImageView = (ImageView) imageView;
        if (mExternalUsage) {
            if (mExternalCardThumbnail != null) {
                mExternalCardThumbnail.setupInnerViewElements(parent, imageView);
            }
        } else {
            super.setupInnerViewElements(parent, imageView);
        }

        // The frame keeps the text view across binds: the image is its first child, the text the
        // second.
        if (parent.getChildCount() > 1) {
            mTextOverImageView = (TextView) parent.getChildAt(1);
        } else {
            int padding = Math.round(16 * mContext.getResources().getDisplayMetrics().density);
            mTextOverImageView = new TextView(mContext);
            mTextOverImageView.setTextColor(Color.WHITE);
            mTextOverImageView.setTextSize(24);
            mTextOverImageView.setShadowLayer(4, 1, 1, Color.BLACK);
            mTextOverImageView.setPadding(padding, padding, padding, padding);
            parent.addView(mTextOverImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        }
        buildTextOverImage();
    }

    /**
     * Shows the stored text, or the text of the stored resource id when no text is set, over the
     * image. Does nothing before the card has been bound to a view.
     */
    public void buildTextOverImage() {
        if (mTextOverImageView == null) {
            return;
        }
        if (mTextOverImage == null && mTextOverImageResId != 0) {
            mTextOverImageView.setText(mTextOverImageResId);
        } else {
            mTextOverImageView.setText(mTextOverImage);
        }
    }
}
