// Replacement for the light-sweep library's view: draws a light band across itself at the position
// that ShineAnimator sets, from 0 (left edge) to 1 (right edge); outside that range nothing shows.
package zone.com.lightsweep;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ShineView extends View
{
    private final Paint paint = new Paint();
    private float position = -1;
    
    public ShineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setColor(0x80FFFFFF);
    }
    
    public void setShinePosition(float position)
    {
        this.position = position;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (position < 0 || position > 1)
        {
            return;
        }
        float band = getWidth() / 6f;
        float left = position * (getWidth() + band) - band;
        canvas.drawRect(left, 0, left + band, getHeight(), paint);
    }
}
