/*
 * Lays each slide out in code instead of inflating a layout resource as AppIntro does.
 */
package com.github.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

/**
 * Stand-in for AppIntro's AppIntroFragment: one slide, with a title, an image and a description
 * over a background drawable (or colour). A value of 0 keeps the default: white text, the
 * default font, a dark grey background.
 */
public class AppIntroFragment extends Fragment {

    public static AppIntroFragment newInstance(CharSequence title, CharSequence description, int imageDrawable,
                                               int backgroundColor, int titleColor, int descriptionColor,
                                               int titleTypefaceFontRes, int descriptionTypefaceFontRes,
                                               int backgroundDrawable) {
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("description", description);
        args.putIntArray("values", new int[]{imageDrawable, backgroundColor, titleColor, descriptionColor,
                titleTypefaceFontRes, descriptionTypefaceFontRes, backgroundDrawable});
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int[] values = args.getIntArray("values");
        int padding = Math.round(32 * getResources().getDisplayMetrics().density);
        LinearLayout slide = new LinearLayout(getContext());
        slide.setOrientation(LinearLayout.VERTICAL);
        slide.setGravity(Gravity.CENTER);
        slide.setPadding(padding, padding, padding, padding * 2);
        if (values[6] != 0) {
            slide.setBackgroundResource(values[6]);
        } else {
            slide.setBackgroundColor(values[1] != 0 ? values[1] : 0xFF424242);
        }
        TextView title = text(args.getCharSequence("title"), 26, values[2], values[4]);
        ImageView image = new ImageView(getContext());
        image.setImageResource(values[0]);
        image.setAdjustViewBounds(true);
        image.setPadding(0, padding, 0, padding);
        TextView description = text(args.getCharSequence("description"), 16, values[3], values[5]);
        slide.addView(title);
        slide.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1));
        slide.addView(description);
        return slide;
    }

    private TextView text(CharSequence text, int size, int color, int font) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color != 0 ? color : Color.WHITE);
        if (font != 0) {
            view.setTypeface(ResourcesCompat.getFont(requireContext(), font));
        }
        return view;
    }
}
