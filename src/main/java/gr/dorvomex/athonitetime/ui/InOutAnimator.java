package gr.dorvomex.athonitetime.ui;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Random;

/**
 * Shows and hides a view with a pair of animations chosen by the IN_* and OUT_* constants: show()
 * makes the view visible and plays the "in" animation, hide() plays the "out" animation and then
 * removes the view from the layout (GONE).
 */
public class InOutAnimator {

    public static final int IN_FADE_IN = 0;
    public static final int IN_FADE_OUT = 1;
    public static final int IN_FADE_IN_DOWN = 2;
    public static final int IN_FADE_OUT_UP = 3;
    public static final int IN_LANDING = 4;
    public static final int OUT_TAKING_OFF = 5;

    /**
     * Indexed by the constants above.
     */
    private static final Techniques[] TECHNIQUES = {
            Techniques.FadeIn, Techniques.FadeOut, Techniques.FadeInDown,
            Techniques.FadeOutUp, Techniques.Landing, Techniques.TakingOff};

    /**
     * Animations that leave the view where it was, used to draw the eye to a refreshed card.
     */
    private static final Techniques[] ATTENTION_TECHNIQUES = {
            Techniques.Pulse, Techniques.RubberBand, Techniques.Tada,
            Techniques.Swing, Techniques.Wobble, Techniques.Bounce};

    private static final long DURATION = 500;
    private static final Random random = new Random();

    private final View view;
    private final int inAnim;
    private final int outAnim;
    private YoYo.YoYoString running = null;

    /**
     * False after hide(): a hide animation that ends after a later show() must not remove the
     * view again.
     */
    private boolean shown;

    public InOutAnimator(View view, int inAnim, int outAnim) {
        this.view = view;
        this.inAnim = inAnim;
        this.outAnim = outAnim;
        this.shown = view.getVisibility() == View.VISIBLE;
    }

    public void show() {
        shown = true;
        stopRunning();
        view.setVisibility(View.VISIBLE);
        running = YoYo.with(TECHNIQUES[inAnim]).duration(DURATION).playOn(view);
    }

    public void hide() {
        shown = false;
        stopRunning();
        running = YoYo.with(TECHNIQUES[outAnim]).duration(DURATION)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        if (!shown) {
                            view.setVisibility(View.GONE);
                        }
                    }
                })
                .playOn(view);
    }

    private void stopRunning() {
        if (running != null && running.isRunning()) {
            running.stop(false);
        }
        running = null;
    }

    /**
     * Plays one attention animation, picked at random, on the view. Does nothing for null.
     */
    public static void randromlyPerformAnimationOnView(View view) {
        if (view == null) {
            return;
        }
        YoYo.with(ATTENTION_TECHNIQUES[random.nextInt(ATTENTION_TECHNIQUES.length)])
                .duration(DURATION * 2)
                .playOn(view);
    }
}
