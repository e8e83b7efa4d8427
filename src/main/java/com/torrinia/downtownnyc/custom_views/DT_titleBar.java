/*
 * Holds a shared instance that wires the title bar in a given layout: a title, a search input, and
 * share, refresh, search and clear-search buttons. A counter tracks how many icons are visible,
 * and setTitle uses it to decide how much of the title fits. Refresh goes to a registered
 * listener, share goes to the system chooser, and search opens SearchActivity and finishes the
 * current activity. init must run first, because every other method uses the stored layout or
 * activity.
 */
package com.torrinia.downtownnyc.custom_views;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrinia.downtownnyc.R;
import com.torrinia.downtownnyc.network.RefreshListener;
import com.torrinia.downtownnyc.search.SearchActivity;

public class DT_titleBar
{
    public static DT_titleBar instance;
    private RelativeLayout view;
    private String share_title;
    private String share_body;
    private Activity activity;
    private int titleLimit = 18;
    /**
     * This count is never read back from the views. Each show call adds one and each hide call
     * subtracts one without checking the icon's current state, so calls must stay balanced to
     * match the screen.
     */
    private int visibleIcons;
    private RefreshListener refreshListener;

    public static DT_titleBar getInstance()
    {
        if (instance == null)
        {
            instance = new DT_titleBar();

            return instance;
        } else
        {
            return instance;
        }
    }

    /**
     * visibleIcons is reset to 1 on every init, dropping counts from the previous layout. The
     * share listener reads the fields when tapped, so it sends whatever setShareInfo stored last.
     */
    public void init(RelativeLayout v, Activity ac)
    {
        view = v;
        activity = ac;

        visibleIcons = 1;

        View v2 = v.findViewById(R.id.titleBarShare);
        v2.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                shareText(share_title, share_body);

            }
        });

        v2 = v.findViewById(R.id.titleBarRefresh);
        v2.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                refreshWebData();
            }
        });

        v2 = v.findViewById(R.id.titleBarSearch);
        v2.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                showSearchPage();

            }
        });

        v2 = v.findViewById(R.id.titleBarClearSearch);
        v2.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                clearSearchInput();

            }
        });
    }

    public void setRefreshListener(RefreshListener rl)
    {
        refreshListener = rl;
    }

    /**
     * With no listener set, a refresh tap does nothing.
     */
    private void refreshWebData()
    {
        if (refreshListener != null)
        {
            refreshListener.onRefreshRequest();
        }
    }

    /**
     * With titleLimit 18 and one icon, extra is 2, so titles longer than 16 characters are cut. A
     * 20-character title becomes its first 16 characters plus "...". titleLimit - extra must stay
     * non-negative for substring to succeed.
     */
    public void setTitle(String title)
    {
        int extra = (visibleIcons * 2); // Two characters of title space reserved per visible icon

        if (title.length() > (titleLimit - extra))
        {
            title = title.substring(0, titleLimit - extra) + "...";
        }

        TextView t = (TextView)view.findViewById(R.id.titleBarTitle);
        t.setText(title);
    }

    public void clearSearchInput()
    {
        EditText e = (EditText)view.findViewById(R.id.titleBarTextInput);
        e.setText("");
    }

    /**
     * The clear button counts as one more visible icon, which shortens titles set while searching.
     * hideSearchInput reverses each step and also empties the input.
     */
    public void showSearchInput()
    {
        View v = view.findViewById(R.id.titleBarTitle);
        v.setVisibility(View.GONE);
        view.findViewById(R.id.titleBarTextInput).setVisibility(View.VISIBLE);

        visibleIcons++;

        view.findViewById(R.id.titleBarSearch).setVisibility(View.GONE);
        view.findViewById(R.id.titleBarClearSearch).setVisibility(View.VISIBLE);

        // Make the selected tab black
        DT_tabManager.getInstance().setNeutral();
    }

    public void hideSearchInput()
    {
        View v = view.findViewById(R.id.titleBarTitle);
        v.setVisibility(View.VISIBLE);
        EditText e = (EditText)view.findViewById(R.id.titleBarTextInput);
        e.setText("");
        e.setVisibility(View.GONE);

        visibleIcons--;

        view.findViewById(R.id.titleBarSearch).setVisibility(View.VISIBLE);
        view.findViewById(R.id.titleBarClearSearch).setVisibility(View.GONE);
    }

    /**
     * The increment here does not carry over, because the next activity's init resets the count to
     * 1.
     */
    private void showSearchPage()
    {
        Intent myIntent = new Intent(activity, SearchActivity.class);
        activity.startActivity(myIntent);
        activity.overridePendingTransition(0, 0);

        visibleIcons++;

        activity.finish();
    }

    /**
     * The title goes out as the subject and the body as the text. If setShareInfo was never
     * called, both extras are null.
     */
    private void shareText(String title, String body)
    {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        activity.startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    public void showShareIcon()
    {
        View v = view.findViewById(R.id.titleBarShare);
        v.setVisibility(View.VISIBLE);

        visibleIcons++;
    }

    public void hideShareIcon()
    {
        View v = view.findViewById(R.id.titleBarShare);
        v.setVisibility(View.GONE);

        visibleIcons--;
    }

    public void showRefreshIcon()
    {
        View v = view.findViewById(R.id.titleBarRefresh);
        v.setVisibility(View.VISIBLE);

        visibleIcons++;
    }

    public void hideRefreshIcon()
    {
        View v = view.findViewById(R.id.titleBarRefresh);
        v.setVisibility(View.GONE);

        visibleIcons--;
    }


    public void showSearchIcon()
    {
        View v = view.findViewById(R.id.titleBarSearch);
        v.setVisibility(View.VISIBLE);

        visibleIcons++;
    }

    public void hideSearchIcon()
    {
        view.findViewById(R.id.titleBarSearch).setVisibility(View.GONE);

        visibleIcons--;
    }

    public void setShareInfo(String title, String body)
    {
        share_title = title;
        share_body = body;
    }
}
