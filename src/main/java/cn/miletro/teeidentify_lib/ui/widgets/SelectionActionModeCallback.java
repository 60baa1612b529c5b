package cn.miletro.teeidentify_lib.ui.widgets;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Keeps the selection menu (copy, cut, paste) from opening on the PIN field.
 */
class SelectionActionModeCallback implements ActionMode.Callback {
    final MyKeyboardEdit edit;

    SelectionActionModeCallback(MyKeyboardEdit edit) {
        this.edit = edit;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false cancels the action mode, so the copy, cut and paste menu never opens.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
