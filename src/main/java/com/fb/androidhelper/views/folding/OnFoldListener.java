/*
 * Callback contract with two no-argument notifications, for folding and unfolding.
 */
package com.fb.androidhelper.views.folding;

public interface OnFoldListener {
    void onFold();
    void onUnfold();
}
