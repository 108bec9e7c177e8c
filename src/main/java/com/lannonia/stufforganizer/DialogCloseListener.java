package com.lannonia.stufforganizer;

/**
 * Told by a dialog fragment when it closes, so that the host can refresh what it shows.
 */
public interface DialogCloseListener {

    void handleDialogClose();
}
