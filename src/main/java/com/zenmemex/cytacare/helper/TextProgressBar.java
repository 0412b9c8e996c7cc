/*
 * A progress bar that draws a single line of text centred over itself, black by default. setText
 * and setTextColor change what is drawn.
 */
package com.zenmemex.cytacare.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.zenmemex.cytacare.R;

public class TextProgressBar extends ProgressBar {
    private String text = "0/100";
    private final Paint textPaint = new Paint();
 
    public TextProgressBar(final Context context) {
        super(context);
 
        textPaint.setColor(Color.BLACK);
    }
 
    public TextProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
 
        textPaint.setColor(Color.BLACK);
    }
 
    public TextProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
 
        textPaint.setColor(Color.BLACK);
    }
 
    @SuppressLint("WrongCall")
	@Override
    protected synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // The text size is read from the NormalText dimension on every draw.
        int textSize=getResources().getDimensionPixelSize(R.dimen.NormalText);
        textPaint.setTextSize(textSize);
 
        final Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
 
        // Subtracting the text bounds' centre puts the middle of the text box at the middle of the
        // view. For example, a width of 200 and a bounds centre x of 40 give x = 60.
        final int x = getWidth() / 2 - bounds.centerX();
        final int y = getHeight() / 2 - bounds.centerY();
 
        canvas.drawText(text, x, y, textPaint);
    }
 
    public synchronized void setText(final String text) {
        this.text = text;
 
        drawableStateChanged();
    }
 
    public void setTextColor(final int color) {
        textPaint.setColor(color);
 
        drawableStateChanged();
    }
}
