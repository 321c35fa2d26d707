// Replacement for the emotion-rating library's rating bar: five grades in a row; a touch picks the
// grade under it and, when the grade changes, tells the listener (current, previous).
package com.dm.emotionrating.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class RatingView extends View
{
    private static final int GRADES = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentRating;
    private Function2<Integer, Integer, Unit> ratingChangeListener;
    
    public RatingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }
    
    public int getCurrentRating()
    {
        return currentRating;
    }
    
    public void setRatingChangeListener(Function2<Integer, Integer, Unit> listener)
    {
        ratingChangeListener = listener;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int grade = Math.min(GRADES, Math.max(1, (int) (event.getX() * GRADES / getWidth()) + 1));
        if (grade != currentRating)
        {
            int previousRating = currentRating;
            currentRating = grade;
            invalidate();
            if (ratingChangeListener != null)
            {
                ratingChangeListener.invoke(currentRating, previousRating);
            }
        }
        return true;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        float cell = getWidth() / (float) GRADES;
        float radius = Math.min(cell, getHeight()) / 2 - 4;
        for (int i = 0; i < GRADES; i++)
        {
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(i < currentRating ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cell * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
