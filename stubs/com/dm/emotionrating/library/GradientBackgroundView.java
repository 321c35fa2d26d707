// Replacement for the emotion-rating library's background: a gradient whose colours follow the
// grade, from red for 1 to green for 5.
package com.dm.emotionrating.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class GradientBackgroundView extends View
{
    private static final int[] COLORS = {0xFF9E9E9E, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF7CB342,
        0xFF43A047};
    
    public GradientBackgroundView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        changeBackground(0, 0);
    }
    
    public void changeBackground(int currentRating, int previousRating)
    {
        setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{COLORS[currentRating], 0xFF212121}));
    }
}
