package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MaterialShowcaseView's MaterialShowcaseSequence: shows its items one after the
 * other, each after the configured delay, telling the listeners when one shows and when it is
 * dismissed. How far a sequence got is kept under its id, so it is shown only once.
 */
public class MaterialShowcaseSequence {

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    private final Activity mActivity;
    private final String mSequenceId;
    private final SharedPreferences mPrefs;
    private final List<MaterialShowcaseView> mItems = new ArrayList<>();
    private ShowcaseConfig mConfig = new ShowcaseConfig();
    private OnSequenceItemShownListener mOnItemShownListener;
    private OnSequenceItemDismissedListener mOnItemDismissedListener;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        mActivity = activity;
        mSequenceId = sequenceId;
        mPrefs = activity.getSharedPreferences("material_showcaseview_prefs", Activity.MODE_PRIVATE);
    }

    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    public void addSequenceItem(MaterialShowcaseView item) {
        mItems.add(item);
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        mOnItemShownListener = listener;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        mOnItemDismissedListener = listener;
    }

    /** Shows the first item not yet dismissed, if any. */
    public void start() {
        showItem(mPrefs.getInt(mSequenceId, 0));
    }

    private void showItem(int position) {
        if (position >= mItems.size()) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (mActivity.isFinishing()) {
                return;
            }
            MaterialShowcaseView item = mItems.get(position);
            item.show(mActivity, () -> {
                mPrefs.edit().putInt(mSequenceId, position + 1).apply();
                if (mOnItemDismissedListener != null) {
                    mOnItemDismissedListener.onDismiss(item, position);
                }
                showItem(position + 1);
            });
            if (mOnItemShownListener != null) {
                mOnItemShownListener.onShow(item, position);
            }
        }, mConfig.mDelay);
    }
}
