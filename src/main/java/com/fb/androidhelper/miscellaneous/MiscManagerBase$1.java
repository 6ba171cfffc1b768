package com.fb.androidhelper.miscellaneous;

import android.content.DialogInterface;

/**
 * Dismisses the dialog before passing the click on to the optional listener.
 */
class MiscManagerBase$1
    implements android.content.DialogInterface.OnClickListener
{

    /**
     * Left null, no click is forwarded.
     */
    private android.content.DialogInterface.OnClickListener listener;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        if(listener != null)
        {
            listener.onClick(dialog, which);
        }
    }
}
