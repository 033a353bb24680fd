package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Stand-in for cardslib's CardThumbnail: a card's image. The card gives it a FrameLayout whose
 * first child is the ImageView (full width, 180dp high, centre-cropped); views a subclass adds to
 * that frame lie over the image. Unless it is used externally (a subclass or callback then fills
 * the image), it shows its drawable resource, or else the image at its URL (a file or content URI).
 */
public class CardThumbnail {

    protected Context mContext;
    protected boolean mExternalUsage;
    protected int mDrawableResource;
    protected String mUrlResource;

    public CardThumbnail(Context context) {
        mContext = context;
    }

    public void setExternalUsage(boolean externalUsage) {
        mExternalUsage = externalUsage;
    }

    public void setDrawableResource(int drawableResource) {
        mDrawableResource = drawableResource;
    }

    public void setUrlResource(String urlResource) {
        mUrlResource = urlResource;
    }

    /** Called with the frame and its ImageView each time the card is bound. */
    public void setupInnerViewElements(ViewGroup parent, View imageView) {
        if (mExternalUsage) {
            return;
        }
        if (mDrawableResource != 0) {
            ((ImageView) imageView).setImageResource(mDrawableResource);
        } else if (mUrlResource != null) {
            ((ImageView) imageView).setImageURI(Uri.parse(mUrlResource));
        }
    }
}
