package com.elberex.screens.types.base.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen's view: inflates getLayoutId into the host activity, under a progress indicator that
 * fadeInProgress shows, and binds it with bindView. The menu of getMenuResourceId shows in the
 * action bar while the screen is on top.
 */
public abstract class AndroidView<P> {
    private P presenter;
    private AppCompatActivity activity;
    private View root;
    private FrameLayout frame;
    private ProgressBar progress;

    public abstract int getLayoutId();

    public void bindView(View view) {
    }

    /** Inflates and binds the screen into parent; returns the view that holds it. */
    public View create(AppCompatActivity activity, ViewGroup parent) {
        this.activity = activity;
        frame = new FrameLayout(activity);
        root = LayoutInflater.from(activity).inflate(getLayoutId(), frame, false);
        frame.addView(root);
        progress = new ProgressBar(activity);
        progress.setVisibility(View.GONE);
        frame.addView(progress, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        bindView(root);
        return frame;
    }

    public P getPresenter() {
        return presenter;
    }

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    public View getRoot() {
        return root;
    }

    /** The layout's parent, where overlays such as a placeholder go. */
    protected FrameLayout getFrame() {
        return frame;
    }

    public Context getContext() {
        return activity;
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public ActionBar getActionBar() {
        return activity.getSupportActionBar();
    }

    public void setTitle(String title) {
        if (getActionBar() != null) getActionBar().setTitle(title);
    }

    public int getMenuResourceId() {
        return 0;
    }

    public void prepareMenu(Menu menu) {
    }

    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    public void invalidateOptionsMenu() {
        activity.invalidateOptionsMenu();
    }

    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(root.getWindowToken(), 0);
    }

    public void fadeInProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void fadeOutProgress() {
        progress.setVisibility(View.GONE);
    }

    /** Back was pressed on this screen; true when the view handles it and the screen stays. */
    public boolean onBackPressed() {
        return false;
    }

    public void showed() {
    }

    public void hided() {
    }

    public void destroy() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** A result that an activity started from this screen sent back. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
