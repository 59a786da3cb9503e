package modolabs.kurogo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import za.ac.up.m.R;

/**
 * Bar under a page: a progress bar while loading, a refresh button when offline.
 */
public class BottomBarLoader extends LinearLayout {

    public enum IndicatorMode { Offline, Loading }

    public BottomBarLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.bottom_bar_loader, this);
    }

    public void setIndicatorMode(IndicatorMode mode) {
        findViewById(R.id.bottomBarProgress).setVisibility(mode == IndicatorMode.Loading ? VISIBLE : GONE);
        findViewById(R.id.bottomBarRefreshButton).setVisibility(mode == IndicatorMode.Offline ? VISIBLE : GONE);
    }

    public void setRefreshButtonListener(OnClickListener listener) {
        findViewById(R.id.bottomBarRefreshButton).setOnClickListener(listener);
    }
}
