/*
 * Holds a shared instance that binds a tab bar inside a given layout: four fixed tabs, each with a
 * title, icon, highlight color and target activity. Tapping a tab starts its activity and finishes
 * the current host with no transition, so the host is replaced instead of stacked. It also relays
 * start and stop calls to the loading bar in the same layout. It shows an alert marker on the
 * third tab when AlertManager has an alert, and toggles a shade that blocks taps on the tabs. init
 * must run before any method that uses view, shadeView or loadingBar.
 */
package com.torrinia.downtownnyc.custom_views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrinia.downtownnyc.AboutActivity;
import com.torrinia.downtownnyc.AlertManager;
import com.torrinia.downtownnyc.FavoriteActivity;
import com.torrinia.downtownnyc.R;
import com.torrinia.downtownnyc.WhatToDoActivity;
import com.torrinia.downtownnyc.WhereToGoActivity;
import com.torrinia.downtownnyc.network.AlertData;

import java.util.ArrayList;

public class DT_tabManager
{
    public static DT_tabManager instance;
    private LinearLayout view;
    private View shadeView;
    private ArrayList<TabItem> tabList = new ArrayList<TabItem>();
    /**
     * -1 means no tab is highlighted. The value outlives each activity because the instance is
     * shared, so the index set by switchTo decides which tab the next activity's init paints.
     */
    private int selectedIndex = -1;
    private Activity hostActivity;
    private DT_Loading_bar loadingBar;

    public static DT_tabManager getInstance()
    {
        if (instance == null)
        {
            instance = new DT_tabManager();

            return instance;
        } else
        {
            return instance;
        }
    }

    private void addTab(String title, int resID, int color, Class<?> activityClass)
    {
        TabItem item = new TabItem();
        item.title = title;
        item.resID = resID;
        item.color = color;
        item.activityClass = activityClass;
        tabList.add(item);
    }

    /**
     * Uses the host stored by the last init or switchTo(int, Activity). The index must be 0 to 3
     * or tabList.get throws. overridePendingTransition(0, 0) after finish turns off the switch
     * animation.
     */
    public void switchTo(int index)
    {
        selectedIndex = index;

        Intent myIntent = new Intent(hostActivity, tabList.get(index).activityClass);
        hostActivity.startActivity(myIntent);
        hostActivity.finish();
        hostActivity.overridePendingTransition(0, 0);
    }

    public void switchTo(int index, Activity activity)
    {
        selectedIndex = index;
        hostActivity = activity;

        Intent myIntent = new Intent(hostActivity, tabList.get(index).activityClass);
        hostActivity.startActivity(myIntent);
        hostActivity.finish();
        hostActivity.overridePendingTransition(0, 0);
    }

    /**
     * The list order defines the tab indices that switchTo and the container's children use. The
     * alert indicator is hard-coded to index 2, the About tab. The colors are packed ARGB ints as
     * used by Color.
     */
    public void setDefaultTabs()
    {
        tabList.clear();

        addTab("What to Do", R.drawable.menu_whattodo, -10741932, WhatToDoActivity.class);
        addTab("Where to Go", R.drawable.menu_wheretogo, -21247, WhereToGoActivity.class);
        addTab("About", R.drawable.menu_about, -1238484, AboutActivity.class);
        addTab("My Favorites", R.drawable.menu_favorites, -16198935, FavoriteActivity.class);
    }

    /**
     * v must contain dash_loading_bar, tabs_container and tabs_shade. The loading bar moves 10 px
     * per frame at 20 fps, which is 50 ms per frame. Children of the container are matched to
     * tabList by position. A missing child is skipped, but any present child must hold tabTitle
     * and tabIcon views.
     */
    public void init(LinearLayout v, Activity activity)
    {
        loadingBar = (DT_Loading_bar)v.findViewById(R.id.dash_loading_bar);
        loadingBar.init(activity, 10, 20);

        view = (LinearLayout)v.findViewById(R.id.tabs_container);
        shadeView = v.findViewById(R.id.tabs_shade);

        setDefaultTabs();

        hostActivity = activity;

        for (int c = 0; c < tabList.size(); c++)
        {
            View tView = view.getChildAt(c);

            if (tView != null)
            {
                if (selectedIndex == c)
                {
                    tView.setBackgroundColor(tabList.get(c).color);
                } else
                {
                    tView.setBackgroundColor(Color.parseColor("#000000"));
                }

                // The loop counter is copied into a final local so the anonymous listener can
                // capture it.
                final int count = c;
                tView.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View arg0)
                    {
                        switchTo(count);
                    }
                });

                TextView tv = (TextView)tView.findViewById(R.id.tabTitle);
                tv.setText(tabList.get(c).title);

                ImageView iv = (ImageView)tView.findViewById(R.id.tabIcon);
                iv.setImageResource(tabList.get(c).resID);
            }
        }

        shadeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Consumes touches on the shade so the tab buttons beneath it can't be pressed
            }
        });

        refreshAlertIndicator();
    }

    /**
     * Runs at the end of init and can be called again whenever the alert changes. It needs init
     * first, because the show and hide methods read the tab container.
     */
    public void refreshAlertIndicator()
    {
        // Check if there is an alert
        AlertData alert = AlertManager.getInstance().getAlert();
        if (alert != null)
        {
            // There is an alert, we should show the alert indicator icon in the tab bar
            showAlertIndicator();
        }
        else
        {
            // There is no alert, we should hide the indicator
            hideAlertIndicator();
        }
    }

    /**
     * Finds the indicator inside the container's third child. If the container has fewer than
     * three children, getChildAt returns null and this call throws.
     */
    public void showAlertIndicator()
    {
        // Show alert indicator icon
        view.getChildAt(2).findViewById(R.id.indicatorIcon).setVisibility(View.VISIBLE);
    }

    public void hideAlertIndicator()
    {
        // Hide alert indicator icon
        view.getChildAt(2).findViewById(R.id.indicatorIcon).setVisibility(View.GONE);
    }

    public void startLoadingAnim()
    {
        loadingBar.start();
    }

    public void stopLoadingAnim()
    {
        loadingBar.stop();
    }

    public boolean loadingBarRunning()
    {
        return loadingBar.isRunning();
    }

    /**
     * Hiding the shade lets taps reach the tabs, and disable shows it again. Both do nothing
     * before init has set shadeView.
     */
    public void enable()
    {
        if (shadeView != null)
        {
            shadeView.setVisibility(View.GONE);
        }
    }

    public void disable()
    {
        if (shadeView != null)
        {
            shadeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the highlighted tab is turned black, and selectedIndex is left unchanged, so the next
     * init for that index paints its color again.
     */
    public void setNeutral()
    {
        for (int c = 0; c < tabList.size(); c++)
        {
            View tView = view.getChildAt(c);

            if (selectedIndex == c && tView != null)
            {
                tView.setBackgroundColor(Color.parseColor("#000000"));
            }
        }
    }

    private class TabItem
    {
        int resID;
        int color;
        String title;
        Class<?> activityClass;
    }
}
