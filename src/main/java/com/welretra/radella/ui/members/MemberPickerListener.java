/*
 * Notified with the new selected count each time a cell toggles.
 */
package com.welretra.radella.ui.members;

public interface MemberPickerListener {
    void onSelectionChanged(int selectedCount);
}
