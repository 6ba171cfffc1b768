/*
 * The application class. It starts the shared base application and sets up crash reporting through
 * ACRA annotations.
 */
package com.fb.edgebar;

import com.fb.edgebar.base.BaseApplication;
import com.fb.glovebox.R;

import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * On a crash, ACRA collects only the listed fields and shows a dialog with the given title and
 * text, asking for a user comment. After the report is sent it shows the thank-you toast.
 */
@ReportsCrashes(
        formKey = "",
        mailTo = "crashes@mail.example",
        customReportContent = {
                ReportField.PACKAGE_NAME,
                ReportField.APP_VERSION_CODE,
                ReportField.ANDROID_VERSION,
                ReportField.BRAND,
                ReportField.PHONE_MODEL,
                ReportField.CUSTOM_DATA,
                ReportField.STACK_TRACE,
                ReportField.USER_COMMENT},
        mode = ReportingInteractionMode.DIALOG,
        resDialogText = R.string.crash_dialog_text,
        resDialogIcon = 0,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogOkToast = R.string.thank_you
)
public class MainApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
