/*
 * Shows a status dialog in place of a real ad. Each display method stores the activity and a new
 * dialog in static fields, then addStateLabel picks a message and background colour from the two
 * flags and shows the dialog. The image, video and rewarded variants currently do exactly the same
 * thing.
 */
package co.welvito.ads.mediation.interstitialads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

public class InterstitialAdTest {

    /**
     * Hold the most recent activity and dialog; each call replaces them without dismissing the
     * earlier dialog.
     */
    static Activity mActivity;
    static Dialog dialog;

    public static void displayTestImage(Activity activity, Boolean isSDKInitialized, Boolean isModerated) {
        mActivity = activity;
        dialog = new Dialog(mActivity);
        addStateLabel(dialog, isSDKInitialized, isModerated);
    }

    public static void displayTestVideo(Activity activity, Boolean isSDKInitialized, Boolean isModerated) {
        mActivity = activity;
        dialog = new Dialog(mActivity);
        addStateLabel(dialog, isSDKInitialized, isModerated);
    }

    public static void displayTestRewarded(Activity activity, Boolean isSDKInitialized, Boolean isModerated) {
        mActivity = activity;
        dialog = new Dialog(mActivity);
        addStateLabel(dialog, isSDKInitialized, isModerated);
    }


    private static void addStateLabel(Dialog dialog, Boolean isSDKInitialized, Boolean isModerated) {
        Context context = dialog.getContext();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(context);
        tv.setPadding(20, 20, 20, 20);

        String message;
        String color;

        // The Boolean flags are unboxed here, so a null flag throws. Not initialized takes
        // precedence: isModerated is only read once initialization succeeded. For example,
        // initialized true with moderated false gives the yellow message.
        if (!isSDKInitialized) {
            message = "WelviTo SDK is not initialized.";
            color = "#FF0000";
        } else if (!isModerated) {
            message = "WelviTo SDK successfully initialized. Your application to moderation.";
            color = "#FFFF00";
        } else {
            message = "WelviTo SDK successfully initialized. Your application has been successfully moderated. You can disable the test mode.";
            color = "#00FF00";
        }

        tv.setText(message);
        // Black text stays readable on all three background colours.
        tv.setTextColor(context.getResources().getColor(android.R.color.black));
        tv.setBackgroundColor(Color.parseColor(color));

        dialog.setTitle("Welcome to WelviTo!");
        // The label is added to the window's content at full width and wrapped height, above the
        // dialog's title.
        dialog.getWindow().addContentView(tv, layoutParams);
        dialog.show();
    }
}
