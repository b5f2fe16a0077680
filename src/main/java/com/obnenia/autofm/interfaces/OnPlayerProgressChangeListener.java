/*
 * Callback contract through which an implementer receives integer buffering progress updates.
 */
package com.obnenia.autofm.interfaces;

public interface OnPlayerProgressChangeListener {

    public void bufferingUpdate(int progress);
}
