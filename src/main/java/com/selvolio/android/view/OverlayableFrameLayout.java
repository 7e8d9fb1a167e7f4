/*
 * Builds the overlay in its constructor: it inflates the subclass's layout, wraps it at the
 * requested width, calls init and getPulseDirection, and stores the position as margins. show adds
 * it to the container with a fade and a short back-and-forth pulse; hide cancels the pulse, fades
 * out and removes the overlay once the fade has run.
 */
package com.selvolio.android.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view laid over a container (the screen's content view) at a given position and width, such as
 * a tooltip. It inflates getLayout() as its content, lets the subclass dress it in init, and pulses
 * gently while shown. Java, so that the options' width is both a field (options.width = w) and a
 * chained setter (setWidth(w)).
 */
public abstract class OverlayableFrameLayout extends FrameLayout {

    private static final long FADE_DURATION = 300L;
    private static final long PULSE_DURATION = 500L;
    /** The pulses last about as long as an intro step (4 s). */
    private static final int PULSE_REPEATS = 7;

    public enum PulseDirection { HORIZONTAL, VERTICAL }

    /** Where the overlay goes in its container, in pixels; the width defaults to the content's own. */
    public static class Options {
        public int x;
        public int y;
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;

        public Options setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Options setWidth(int width) {
            this.width = width;
            return this;
        }
    }

    private final ViewGroup container;
    private final PulseDirection pulseDirection;
    private ObjectAnimator pulse;

    public OverlayableFrameLayout(View container, Options options) {
        super(container.getContext());
        // A container that is not a ViewGroup fails this cast.
        this.container = (ViewGroup) container;
        // Inflated against this frame but not attached, then added with the options' width, which
        // replaces the layout's own params.
        View content = LayoutInflater.from(getContext()).inflate(getLayout(), this, false);
        addView(content, new LayoutParams(options.width, LayoutParams.WRAP_CONTENT));
        // getLayout, init and getPulseDirection run inside the superclass constructor, before a
        // subclass's own field initialisers, so they must not rely on those fields.
        init(container, content, options);
        pulseDirection = getPulseDirection(options);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The margins place the overlay at x, y inside the container.
        params.leftMargin = options.x;
        params.topMargin = options.y;
        setLayoutParams(params);
    }

    /** The layout inflated as this overlay's content. */
    public abstract int getLayout();

    /** Dresses the inflated content; called once, from the constructor. */
    public void init(View container, View content, Options options) {
    }

    public PulseDirection getPulseDirection(Options options) {
        return PulseDirection.HORIZONTAL;
    }

    /** Adds the overlay to its container, fading it in. Showing it twice does nothing. */
    public void show() {
        // Also true during the 300 ms before hide's delayed removal, so a show in that window does
        // nothing.
        if (getParent() != null) {
            return;
        }
        // Added fully transparent, so it appears only through the fade.
        setAlpha(0f);
        container.addView(this);
        animate().alpha(1f).setDuration(FADE_DURATION).start();

        // 4 dp in pixels: 8 px at density 2.
        float distance = 4 * getResources().getDisplayMetrics().density;
        pulse = ObjectAnimator.ofFloat(this,
                pulseDirection == PulseDirection.VERTICAL ? View.TRANSLATION_Y : View.TRANSLATION_X, 0f, distance);
        pulse.setDuration(PULSE_DURATION);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        // A repeat count of 7 plays the 500 ms run 8 times, 4,000 ms in all, and an even number of
        // runs with REVERSE ends at translation 0.
        pulse.setRepeatCount(PULSE_REPEATS);
        pulse.start();
    }

    /** Fades the overlay out and takes it off its container. */
    public void hide() {
        // Null if show never ran.
        if (pulse != null) {
            pulse.cancel();
        }
        animate().alpha(0f).setDuration(FADE_DURATION).start();
        postDelayed(() -> container.removeView(this), FADE_DURATION);
    }
}
