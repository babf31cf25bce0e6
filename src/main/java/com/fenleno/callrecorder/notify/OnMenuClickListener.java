package com.fenleno.callrecorder.notify;

import android.view.ActionMode;

/**
 * MainActivity's menu and action-mode events, each with the index of the current tab.
 */
public interface OnMenuClickListener {
    void onSelectAllClick(int tabIndex);

    void onMultiSelectClick(int tabIndex);

    void onSaveClick(ActionMode mode, int tabIndex);

    void onDeleteClick(ActionMode mode, int tabIndex);

    void onBackClick(int tabIndex);
}
