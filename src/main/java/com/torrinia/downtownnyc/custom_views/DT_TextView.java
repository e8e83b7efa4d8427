/*
 * A TextView that replaces any typeface it is given with asset fonts: one file for bold and a
 * different file for every other style.
 */
package com.torrinia.downtownnyc.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class DT_TextView extends TextView
{
    private static Typeface tfNormal;
    private static Typeface tfBold;

    public DT_TextView(Context context)
    {
        super(context);
    }

    public DT_TextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DT_TextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Each font is loaded from assets the first time it is needed and kept in a static field
     * shared by all instances. The bold file already looks bold, so NORMAL is passed to super.
     * ITALIC and BOLD_ITALIC fall through to the regular font.
     */
    @Override
    public void setTypeface(Typeface tf, int style)
    {
        Typeface tfTemp;
        if (style == Typeface.BOLD)
        {
            if (tfBold == null)
                tfBold = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/arialbd.ttf");
            tfTemp = tfBold;
        } else
        {
            if (tfNormal == null)
                tfNormal = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/arial.ttf");
            tfTemp = tfNormal;
        }
        super.setTypeface(tfTemp, Typeface.NORMAL);
    }
}
