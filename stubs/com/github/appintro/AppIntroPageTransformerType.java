package com.github.appintro;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for AppIntro's AppIntroPageTransformerType: how an intro's pages change; here the one
 * the app uses, Fade, where a page fades out as the next one fades in over it.
 */
public abstract class AppIntroPageTransformerType implements ViewPager.PageTransformer {

    public static final class Fade extends AppIntroPageTransformerType {

        public static final Fade INSTANCE = new Fade();

        private Fade() {
        }

        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(-position * page.getWidth());
            page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
        }
    }
}
