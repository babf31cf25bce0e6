/*
 * Binds the toolbar view into SettingsActivity.mToolbar, with the finder failing when that id is
 * missing, and sets the field back to null on reset; ButterKnife.inject in the activity runs it.
 */
package com.fenleno.callrecorder.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.fenleno.callrecorder.R;

public class SettingsActivity$$ViewInjector implements ButterKnife.Injector<SettingsActivity> {
  @Override public void inject(ButterKnife.Finder finder, final SettingsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) view;
  }

  @Override public void reset(SettingsActivity target) {
    target.mToolbar = null;
  }
}
