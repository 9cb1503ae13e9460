/*
 * AMSDK.showGdprNotice stores consent before onOptionSelected; cancelling stores nothing.
 */
package com.braleno.sdk.listeners;

/**
 * Answer to the GDPR notice: one of its two options, or the dialog cancelled.
 */
public interface GdprDialogListener {
    void onOptionSelected(boolean consent);

    void onCancelled();
}
