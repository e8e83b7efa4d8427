/*
 * Draws a bar of evenly spaced line segments that slide sideways while running, and fills the view
 * with one solid color when stopped. A java.util.Timer drives the motion. Each update advances the
 * shared offset, posts an invalidate to the UI thread through the activity, and schedules the next
 * update, so frames form a self-rescheduling chain. init must run before start, because update
 * needs the activity and the frame delay.
 */
package com.torrinia.downtownnyc.custom_views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class DT_Loading_bar extends RelativeLayout
{
    private Paint paint = new Paint();
    private int width;
    private int y;
    /**
     * One segment plus its gap makes a 210 px repeat period.
     */
    private int segWidth = 200;
    private int gapWidth = 10;
    private String mainColor = "#ff0000";
    private boolean canRun;
    private Activity activity;
    private Timer timer = new Timer();
    private TimerTask pendingTask;
    private int frameDelay;
    private int increments;
    private int offset;
    private int segCount;

    public DT_Loading_bar(Context context, AttributeSet _attrs)
    {
        super(context, _attrs);

        // Styling
        paint.setColor(Color.parseColor(mainColor));
        paint.setStrokeWidth(14);
    }

    /**
     * Width is fixed at 800, so segCount = 800 / 210 + 1 = 4. An fps of 20 gives frameDelay = 50
     * ms, and an fps of 0 throws ArithmeticException. The update call here only schedules frames
     * if canRun is already true.
     */
    public void init(Activity _activity, int _inc, int fps)
    {
        y = 0;
        width = 800;
        activity = _activity;
        segCount = (width / (segWidth + gapWidth)) + 1;
        increments = _inc;
        frameDelay = 1000 / fps;

        update();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (canRun)
        {
            // Starting at c = -1 draws one extra segment that covers the left edge as the pattern
            // scrolls. With offset 430, offset % 210 = 10, so segments start at x = -200, 10, 220,
            // 430 and 640.
            for (int c = -1; c < segCount; c++)
            {
                int x = ((segWidth + gapWidth) * c) + (offset % (segWidth + gapWidth));
                canvas.drawLine(x, y, x + segWidth, y, paint);
            }
        }
        else
        {
            canvas.drawColor(Color.parseColor(mainColor));
        }
    }

    public void start()
    {
        canRun = true;
        // A chain already pending ends here, so only one runs.
        if (pendingTask != null) pendingTask.cancel();

        update();
    }

    public void stop()
    {
        canRun = false;

        invalidate();
    }

    public boolean isRunning()
    {
        return canRun;
    }

    /**
     * After the first call this runs on the timer thread, so it posts invalidate through
     * runOnUiThread instead of calling it directly. Once canRun is false, no new task is scheduled
     * and the chain ends.
     */
    private void update()
    {
        if (canRun)
        {
            offset += increments;

            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    invalidate();
                }
            });

            pendingTask = new UpdateTask();
            timer.schedule(pendingTask, frameDelay);
        }
    }

    private class UpdateTask extends TimerTask
    {
        @Override
        public void run()
        {
            update();
        }
    }
}
