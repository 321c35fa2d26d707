// Replacement for the emotion-rating library's face: a face whose mouth goes from sad (1) to
// happy (5) with the grade.
package com.dm.emotionrating.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class EmotionView extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rating = 3;
    
    public EmotionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void setRating(int currentRating, int previousRating)
    {
        rating = currentRating;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        float size = Math.min(getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFEB3B);
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        paint.setColor(0xFF000000);
        canvas.drawCircle(size * 0.35f, size * 0.4f, size / 16, paint);
        canvas.drawCircle(size * 0.65f, size * 0.4f, size / 16, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 20);
        // The control point pulls the mouth down into a smile for high grades, up for low ones.
        Path mouth = new Path();
        mouth.moveTo(size * 0.3f, size * 0.7f);
        mouth.quadTo(size / 2, size * (0.7f + (rating - 3) * 0.1f), size * 0.7f, size * 0.7f);
        canvas.drawPath(mouth, paint);
    }
}
