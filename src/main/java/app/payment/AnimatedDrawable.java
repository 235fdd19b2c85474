package app.payment;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Animatable drawable whose loop count can be set and whose readiness can be checked.
 */
public abstract class AnimatedDrawable extends Drawable implements Animatable {

    public abstract boolean isFrameReady();

    public abstract void setLoopCount(int loopCount);
}
