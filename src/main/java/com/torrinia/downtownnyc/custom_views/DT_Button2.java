/*
 * A Button that replaces any typeface it is given with one font loaded from the app's assets,
 * whatever the requested style.
 */
package com.torrinia.downtownnyc.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class DT_Button2 extends Button
{
    private static Typeface tfNormal;
    private static Typeface tfBold;

    public DT_Button2(Context context)
    {
        super(context);
    }

    public DT_Button2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DT_Button2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Bold and non-bold styles load the same asset file into separate static fields. Each field is
     * filled on first use and then shared by every instance. NORMAL is passed to super, so no
     * synthetic bolding is added on top.
     */
    @Override
    public void setTypeface(Typeface tf, int style)
    {
        Typeface tfTemp;
        if (style == Typeface.BOLD)
        {
            if (tfBold == null)
                tfBold = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/alternate_got.otf");
            tfTemp = tfBold;
        } else
        {
            if (tfNormal == null)
                tfNormal = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/alternate_got.otf");
            tfTemp = tfNormal;
        }
        super.setTypeface(tfTemp, Typeface.NORMAL);
    }
}
