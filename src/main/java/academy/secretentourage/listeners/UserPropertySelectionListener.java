/*
 * Callback that reports a user property together with the checkbox whose selection changed.
 */
package academy.secretentourage.listeners;

import academy.secretentourage.model.UserProperty;

import android.widget.CheckBox;

public interface UserPropertySelectionListener {
    void selectionUpdate(UserProperty userProperty, CheckBox checkBox);
}
