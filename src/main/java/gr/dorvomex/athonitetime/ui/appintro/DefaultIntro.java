/*
 * Runs a seven-slide onboarding screen built on AppIntro2 and then hands off to MainActivity.
 * onCreate adds the slides and sets up the pager: fade transition, slowed scrolling, vibration, no
 * status bar, immersive mode, no skip button and a locked system back button. With those settings
 * the done button is the way out of the intro. Both the done and skip handlers start MainActivity
 * with the show_changelog extra set to false and finish this activity.
 */
package gr.dorvomex.athonitetime.ui.appintro;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro2;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.AppIntroPageTransformerType;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;

public class DefaultIntro extends AppIntro2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intro slides: title, description, image and background gradient


        addSlide(AppIntroFragment.newInstance(getString(R.string.app_name), getString(R.string.appintro_slide1_desc), R.drawable.logo_big, 0, 0, 0, 0, 0, R.drawable.appintro_slide1_gradient));
        // Each slide passes a title string, a description string, a large image drawable and a
        // gradient drawable for the background, and the slides appear in the order of these calls.
        addSlide(AppIntroFragment.newInstance(getString(R.string.appintro_slide2_title), getString(R.string.appintro_slide2_desc), R.drawable.apprinto_byzantine_time, 0, 0, 0, 0, 0, R.drawable.appintro_slide2_gradient));
        addSlide(AppIntroFragment.newInstance(getString(R.string.appintro_slide3_title), getString(R.string.appintro_slide3_desc), R.drawable.appintro_calendar, 0, 0, 0, 0, 0, R.drawable.appintro_slide3_gradient));
        addSlide(AppIntroFragment.newInstance(getString(R.string.appintro_slide4_title), getString(R.string.appintro_slide4_desc), R.drawable.appintro_gospel, 0, 0, 0, 0, 0, R.drawable.appintro_slide4_gradient));
        addSlide(AppIntroFragment.newInstance(getString(R.string.appintro_slide5_title), getString(R.string.appintro_slide5_desc), R.drawable.appintro_kyriakodromio, 0, 0, 0, 0, 0, R.drawable.appintro_slide5_gradient));
        addSlide(AppIntroFragment.newInstance(getString(R.string.appintro_slide6_title), getString(R.string.appintro_slide6_desc), R.drawable.appintro_proseyxhtarion, 0, 0, 0, 0, 0, R.drawable.appintro_slide6_gradient));
        addSlide(AppIntroFragment.newInstance(getString(R.string.appintro_slide7_title), getString(R.string.appintro_slide7_desc), R.drawable.appintro_phone, 0, 0, 0, 0, 0, R.drawable.appintro_slide7_gradient));

        // Hide Status bar
        showStatusBar(false);

        // Vibrate during transition
        setVibrate(true);


        // Use the fade transformer
        setTransformer(AppIntroPageTransformerType.Fade.INSTANCE);

        // Set the scroll duration factor
        setScrollDurationFactor(7);

        //Disable skip button on all slides
        setSkipButtonEnabled(false);

        // Immersive mode hides the system bars during the intro, and locking the back button stops
        // the user from leaving before the last slide.
        setImmersiveMode();
        setSystemBackButtonLocked(true);

    }

    @Override
    public void onDonePressed(Fragment fragment) {
        super.onDonePressed(fragment);
        //After app intro, start the main activity
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("show_changelog", false);
        startActivity(intent);
        // Finishing removes the intro from the back stack, so pressing back in MainActivity does
        // not reopen it.
        this.finish();
    }

    @Override
    public void onSkipPressed(Fragment fragment) {
        super.onSkipPressed(fragment);
        // Mirrors onDonePressed, so either exit leads to the same MainActivity start.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("show_changelog", false);
        startActivity(intent);
        this.finish();
    }

}
