package com.fb.androidhelper.miscellaneous;

import android.content.DialogInterface;

/**
 * Dismisses the dialog, then reboots through a root shell.
 */
class MiscManagerBase$2
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        MiscManagerBase.reboot();
    }
}
