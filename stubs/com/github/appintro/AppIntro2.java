/*
 * Builds the intro in code, as a pager plus a bar with fixed Greek labels and Unicode dots,
 * whereas AppIntro inflates its own layouts from its resources.
 */
package com.github.appintro;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AppIntro's AppIntro2: an activity that pages through the slides added, with a bar
 * of skip, page dots and next (done on the last slide). Done calls onDonePressed, skip
 * onSkipPressed; with the system back button locked, back does nothing, otherwise it goes a
 * slide back.
 */
public abstract class AppIntro2 extends FragmentActivity {

    /** A fixed id, so that slides restored after a recreation find their pager again. */
    private static final int PAGER_ID = 0x00A1F001;

    private final List<Fragment> mSlides = new ArrayList<>();
    private ViewPager mPager;
    private TextView mSkip;
    private TextView mDots;
    private TextView mNext;
    private boolean mVibrate;
    private boolean mSkipEnabled = true;
    private boolean mBackLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPager = new ViewPager(this);
        mPager.setId(PAGER_ID);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return mSlides.get(position);
            }

            @Override
            public int getCount() {
                return mSlides.size();
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mVibrate) {
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
                }
                updateBar();
            }
        });
        mSkip = barButton("Παράλειψη", Gravity.START);
        mSkip.setOnClickListener(v -> onSkipPressed(mSlides.get(mPager.getCurrentItem())));
        mNext = barButton("", Gravity.END);
        mNext.setOnClickListener(v -> {
            if (mPager.getCurrentItem() < mSlides.size() - 1) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            } else {
                onDonePressed(mSlides.get(mPager.getCurrentItem()));
            }
        });
        mDots = barButton("", Gravity.CENTER);
        FrameLayout bar = new FrameLayout(this);
        bar.setBackgroundColor(0x33000000);
        bar.addView(mSkip);
        bar.addView(mDots);
        bar.addView(mNext);
        FrameLayout root = new FrameLayout(this);
        root.addView(mPager);
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    public void addSlide(Fragment fragment) {
        mSlides.add(fragment);
        mPager.getAdapter().notifyDataSetChanged();
        updateBar();
    }

    public void showStatusBar(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setVibrate(boolean vibrate) {
        mVibrate = vibrate;
    }

    public void setTransformer(AppIntroPageTransformerType transformer) {
        mPager.setPageTransformer(true, transformer);
    }

    /** Makes a page change take the given times its usual duration. */
    public void setScrollDurationFactor(int factor) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            scroller.setAccessible(true);
            interpolator.setAccessible(true);
            scroller.set(mPager, new Scroller(this, (Interpolator) interpolator.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, duration * factor);
                }
            });
        } catch (ReflectiveOperationException e) {
            // The pager keeps its own speed.
        }
    }

    public void setSkipButtonEnabled(boolean enabled) {
        mSkipEnabled = enabled;
        updateBar();
    }

    /** Hides the status and navigation bars until the user swipes them back briefly. */
    public void setImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    public void setSystemBackButtonLocked(boolean locked) {
        mBackLocked = locked;
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    @Override
    public void onBackPressed() {
        if (mBackLocked) {
            return;
        }
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    private TextView barButton(String text, int gravity) {
        TextView button = new TextView(this);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_VERTICAL));
        return button;
    }

    private void updateBar() {
        int current = mPager.getCurrentItem();
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < mSlides.size(); i++) {
            dots.append(i == current ? "\u25CF" : "\u25CB");
        }
        mDots.setText(dots);
        mNext.setText(current < mSlides.size() - 1 ? "Επόμενο" : "Τέλος");
        mSkip.setVisibility(mSkipEnabled ? View.VISIBLE : View.INVISIBLE);
    }
}
