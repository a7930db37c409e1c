/*
 * Drives the fr_speaker frame with ViewPropertyAnimator. show fades it in at rest, moveUp and
 * moveDown slide it between rest and the listening place, and hideAnimation or
 * hideAnimationForGgSpeak slide it out and make it invisible. update scales the level view from a
 * dB value. The voicing flag is kept for callers and is cleared whenever the speaker stops or
 * slides out. Each animation method cancels the running one first, so calls may come in any order,
 * and a null frame makes every method do nothing.
 */
package com.jalnotia.englishpronunciation.object;

import android.app.Activity;
import android.view.View;

import com.jalnotia.englishpronunciation.R;

import at.markushi.ui.CircleButton;

/**
 * The microphone button at the bottom of a screen (the fr_speaker frame): it slides up while
 * listening and back down after, can hide with an animation, and grows its level view with the
 * sound level. The frame stays hidden until show().
 */
public class Speaker {
    /**
     * Highest sound level (dB) shown; a louder level shows the same size.
     */
    private static final double MAX_LEVEL = 10.0;
    /**
     * Scale of the level view at the highest level (1 at silence).
     */
    private static final float MAX_LEVEL_SCALE = 1.8f;
    /**
     * How far the speaker moves up to listen, in dp.
     */
    private static final int MOVE_UP_DP = 80;

    private final Activity activity;
    private final View frSpeaker;
    private final CircleButton btnVoice;
    private final View viewLevel;
    /**
     * Set by callers through setVoicing; cleared by stop and by every slide-out.
     */
    private boolean voicing = false;

    public Speaker(Activity activity, View frSpeaker) {
        this.activity = activity;
        this.frSpeaker = frSpeaker;
        // A null frame leaves both child views null, and every method checks for that.
        if (frSpeaker != null) {
            btnVoice = frSpeaker.findViewById(R.id.ic_speaker_voice);
            viewLevel = frSpeaker.findViewById(R.id.speaker_level);
            // The whole frame is the button: a tap on the circle goes to the frame's listener.
            if (btnVoice != null) {
                btnVoice.setClickable(false);
            }
            frSpeaker.setVisibility(View.INVISIBLE);
        } else {
            btnVoice = null;
            viewLevel = null;
        }
        // Starts the level view at its silence size.
        resetLevel();
    }

    /**
     * Colour of the microphone circle.
     */
    public void setColorDefault(int color) {
        if (btnVoice != null) {
            btnVoice.setColor(color);
        }
    }

    /**
     * Shows the speaker at its resting place, fading in.
     */
    public void show() {
        if (frSpeaker == null) return;
        // Cancels any running slide so that show starts from rest.
        frSpeaker.animate().cancel();
        frSpeaker.setTranslationY(0);
        frSpeaker.setAlpha(0f);
        frSpeaker.setVisibility(View.VISIBLE);
        // setListener(null) clears any listener left on this view's animator, which keeps its
        // listener from one animation to the next.
        frSpeaker.animate().alpha(1f).setDuration(300).setListener(null).start();
    }

    /**
     * Slides the speaker up to listen, over ms milliseconds.
     */
    public void moveUp(long ms) {
        if (frSpeaker == null) return;
        // Converts dp to pixels: at density 2.0 the frame moves 160 px up.
        float distance = MOVE_UP_DP * activity.getResources().getDisplayMetrics().density;
        frSpeaker.animate().cancel();
        frSpeaker.setVisibility(View.VISIBLE);
        frSpeaker.setAlpha(1f);
        frSpeaker.animate().translationY(-distance).setDuration(ms).setListener(null).start();
    }

    /**
     * Slides the speaker back to its resting place, over ms milliseconds.
     */
    public void moveDown(long ms) {
        if (frSpeaker == null) return;
        frSpeaker.animate().cancel();
        frSpeaker.setAlpha(1f);
        frSpeaker.animate().translationY(0).setDuration(ms).setListener(null).start();
    }

    /**
     * Slides the speaker down out of sight and fades it, over ms milliseconds, then hides it.
     */
    public void hideAnimation(long ms) {
        if (frSpeaker == null) return;
        frSpeaker.animate().cancel();
        slideOut(ms);
    }

    /**
     * Hides the speaker after the system recognizer (the speaker did not move up): it slides down
     * out of sight from its resting place, over ms milliseconds.
     */
    public void hideAnimationForGgSpeak(long ms) {
        if (frSpeaker == null) return;
        frSpeaker.animate().cancel();
        frSpeaker.setTranslationY(0);
        slideOut(ms);
    }

    private void slideOut(long ms) {
        voicing = false;
        resetLevel();
        // A zero or negative duration hides the frame at once, with the translation already back
        // at rest.
        if (ms <= 0) {
            frSpeaker.setAlpha(0f);
            frSpeaker.setVisibility(View.INVISIBLE);
            frSpeaker.setTranslationY(0);
            return;
        }
        // Slides by the frame's own height; before layout the height is 0, so the 80 dp distance
        // is used instead.
        float distance = frSpeaker.getHeight() > 0 ? frSpeaker.getHeight()
                : MOVE_UP_DP * activity.getResources().getDisplayMetrics().density;
        frSpeaker.animate().translationY(distance).alpha(0f).setDuration(ms)
                .withEndAction(() -> {
                    frSpeaker.setVisibility(View.INVISIBLE);
                    frSpeaker.setTranslationY(0);
                }).start();
    }

    public boolean isVoicing() {
        return voicing;
    }

    public void setVoicing(boolean voicing) {
        this.voicing = voicing;
    }

    /**
     * Ends listening on the speaker: not voicing, level back to silence.
     */
    public void stop() {
        voicing = false;
        resetLevel();
    }

    /**
     * Shows the sound level (dB, silence at 0 or below) by growing the level view behind the
     * microphone.
     */
    public void update(double level) {
        if (viewLevel == null) return;
        double l = level;
        if (l < 0) l = 0;
        if (l > MAX_LEVEL) l = MAX_LEVEL;
        // Linear from 1 at silence to 1.8 at 10 dB: level 5 gives 1 + 0.8 × 5 / 10 = 1.4, level 15
        // is clamped to 10 and gives 1.8, and level -3 gives 1.
        float scale = (float) (1.0 + (MAX_LEVEL_SCALE - 1.0) * l / MAX_LEVEL);
        viewLevel.setScaleX(scale);
        viewLevel.setScaleY(scale);
    }

    private void resetLevel() {
        if (viewLevel == null) return;
        viewLevel.setScaleX(1f);
        viewLevel.setScaleY(1f);
    }
}
