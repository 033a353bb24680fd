/*
 * The large image is filled only through the DrawableExternal given to the builder. The real
 * SetupWizard can also take a drawable id or an image URL through useDrawableId and
 * useDrawableUrl, and this stub offers neither.
 */
package it.gmariotti.cardslib.library.cards.material;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.gmariotti.cardslib.library.R;
import it.gmariotti.cardslib.library.cards.actions.BaseSupplementalAction;
import it.gmariotti.cardslib.library.cards.base.BaseMaterialCard;
import it.gmariotti.cardslib.library.internal.CardThumbnail;

import java.util.List;

/**
 * Stand-in for cardslib's MaterialLargeImageCard: a material card whose large image is filled by
 * the DrawableExternal given, with a text over the image at its foot, and a title, a subtitle and
 * notes (HTML, hidden when empty) below it, in native_material_largeimage_inner_base_main.
 */
public class MaterialLargeImageCard extends BaseMaterialCard {

    public interface DrawableExternal {
        void setupInnerViewElements(ViewGroup parent, View viewImage);
    }

    protected DrawableExternal mExternalCardThumbnail;
    protected CharSequence mTextOverImage;
    protected CharSequence mSubTitle;
    protected String mNotes;

    public MaterialLargeImageCard(Context context) {
        super(context, R.layout.native_material_largeimage_inner_base_main);
    }

    public static SetupWizard with(Context context) {
        return new SetupWizard(context);
    }

    public void setSubTitle(CharSequence subTitle) {
        mSubTitle = subTitle;
    }

    public void setNotes(String notes) {
        mNotes = notes;
    }

    @Override
    public void build() {
        if (mCardThumbnail == null) {
            addCardThumbnail(new LargeImage(mContext));
        }
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        ((TextView) view.findViewById(R.id.card_main_inner_subtitle)).setText(mSubTitle);
        TextView notes = (TextView) view.findViewById(R.id.card_main_inner_notes);
        boolean noNotes = mNotes == null || mNotes.trim().isEmpty();
        notes.setText(noNotes ? "" : Html.fromHtml(mNotes));
        notes.setVisibility(noNotes ? View.GONE : View.VISIBLE);
    }

    /** The large image: the external drawable fills it and the text over the image lies at its foot. */
    private class LargeImage extends CardThumbnail {

        LargeImage(Context context) {
            super(context);
            setExternalUsage(true);
        }

        @Override
        public void setupInnerViewElements(ViewGroup parent, View imageView) {
            if (mExternalCardThumbnail != null) {
                mExternalCardThumbnail.setupInnerViewElements(parent, imageView);
            }
            TextView text;
            if (parent.getChildCount() > 1) {
                text = (TextView) parent.getChildAt(1);
            } else {
                text = new TextView(mContext);
                text.setTextColor(Color.WHITE);
                text.setTextSize(24);
                text.setShadowLayer(4, 1, 1, Color.BLACK);
                text.setPadding(dp(16), dp(16), dp(16), dp(16));
                parent.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
            }
            text.setText(mTextOverImage);
        }
    }

    public static final class SetupWizard {

        private final Context mContext;
        private CharSequence mTextOverImage;
        private String mTitle;
        private CharSequence mSubTitle;
        private String mNotes;
        private DrawableExternal mDrawableExternal;
        private int mSupplementalActionsLayoutId;
        private List<BaseSupplementalAction> mSupplementalActions;

        private SetupWizard(Context context) {
            mContext = context;
        }

        public SetupWizard setTextOverImage(CharSequence textOverImage) {
            mTextOverImage = textOverImage;
            return this;
        }

        public SetupWizard setTitle(String title) {
            mTitle = title;
            return this;
        }

        public SetupWizard setSubTitle(CharSequence subTitle) {
            mSubTitle = subTitle;
            return this;
        }

        public SetupWizard setNotes(String notes) {
            mNotes = notes;
            return this;
        }

        public SetupWizard useDrawableExternal(DrawableExternal drawableExternal) {
            mDrawableExternal = drawableExternal;
            return this;
        }

        public SetupWizard setupSupplementalActions(int layoutId, List<BaseSupplementalAction> actions) {
            mSupplementalActionsLayoutId = layoutId;
            mSupplementalActions = actions;
            return this;
        }

        public MaterialLargeImageCard build() {
            MaterialLargeImageCard card = new MaterialLargeImageCard(mContext);
            card.mTextOverImage = mTextOverImage;
            card.setTitle(mTitle);
            card.setSubTitle(mSubTitle);
            card.setNotes(mNotes);
            card.mExternalCardThumbnail = mDrawableExternal;
            if (mSupplementalActions != null) {
                for (BaseSupplementalAction action : mSupplementalActions) {
                    card.addSupplementalAction(action);
                }
            }
            card.setLayout_supplemental_actions_id(mSupplementalActionsLayoutId);
            card.build();
            return card;
        }
    }
}
