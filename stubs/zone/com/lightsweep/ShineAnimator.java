// Replacement for the light-sweep library's animator: moves a ShineView's band across it with a
// ValueAnimator, sweep after sweep, pausing delay + every milliseconds between two sweeps.
package zone.com.lightsweep;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

public class ShineAnimator
{
    private static final long SWEEP = 1000;
    private ShineView shineView;
    private long pause;
    private TimeInterpolator interpolator;
    
    public ShineAnimator setShineView(ShineView shineView)
    {
        this.shineView = shineView;
        return this;
    }
    
    public ShineAnimator setDelayEvery(long delay, long every)
    {
        pause = Math.max(0, delay + every);
        return this;
    }
    
    public ShineAnimator setInterpolator(TimeInterpolator interpolator)
    {
        this.interpolator = interpolator;
        return this;
    }
    
    public ShineAnimator start()
    {
        // Values past 1 keep the band off the view for the pause.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1 + (float) pause / SWEEP);
        animator.setDuration(SWEEP + pause);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> shineView.setShinePosition((float) a.getAnimatedValue()));
        animator.start();
        return this;
    }
}
