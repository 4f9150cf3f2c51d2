/*
 * Covers a details screen with its placeholder while data is missing. Once BaseDetailsPresenter
 * reports the data as loaded, it removes the placeholder and shows the root.
 */
package com.elberex.core.screens.details;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.elberex.core.R;
import com.elberex.screens.types.base.view.AndroidView;

/**
 * A details screen's view: until the data is loaded, the layout of getPlaceHolderLayoutId (if
 * any) covers it.
 */
public abstract class BaseDetailsView<P> extends AndroidView<P> {
    private View placeHolder;

    public int getPlaceHolderLayoutId() {
        // Zero means the screen has no placeholder.
        return 0;
    }

    public void showPlaceHolder() {
        // Inflated only once; a second call while the placeholder is shown does nothing.
        if (placeHolder != null || getPlaceHolderLayoutId() == 0) return;
        // The frame is passed for layout params only, and addView attaches the placeholder.
        placeHolder = LayoutInflater.from(getContext()).inflate(getPlaceHolderLayoutId(), getFrame(), false);
        getFrame().addView(placeHolder);
    }

    public void onDataLoaded() {
        if (placeHolder != null) getFrame().removeView(placeHolder);
        // Cleared so that a later failure can show the placeholder again.
        placeHolder = null;
        getRoot().setVisibility(View.VISIBLE);
    }

    public void onDataNotLoaded() {
        showPlaceHolder();
    }

    public void showNoNetworkToast() {
        Toast.makeText(getContext(), R.string.common_internet_connect_error_alert_text, Toast.LENGTH_LONG).show();
    }
}
