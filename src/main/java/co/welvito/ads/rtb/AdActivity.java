/*
 * Shows an InterstitialAd full screen. startActivity passes the ad through a static field, and
 * onCreate takes the ad and clears that field before building the screen. The screen is a frame
 * holding the ad's view and a close button at the top right, which stays hidden until the ad can
 * be closed. The button, the back key and ad completion on Google TV all go through onBackPressed,
 * which closes only when the ad allows it. Pause and resume are passed on to the ad view when it
 * implements IAdView.
 */
package co.welvito.ads.rtb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.DeviceUtils;
import co.welvito.ads.rtb.drawable.BackgroundButtonClose;

public class AdActivity extends Activity implements InterstitialAd.OnAdCanBeClosed, InterstitialAd.OnAdCompleted {

    private static final String BUTTON_NAME_CLOSE = "BUTTON_NAME_CLOSE";

    private static final String BUTTON_TEXT_TV = "SKIP";
    private static final String BUTTON_TEXT_MOBILE = "\u2573";

    /**
     * Holds the ad only from startActivity until onCreate takes it.
     */
    private static InterstitialAd sInterstitialAd;

    private InterstitialAd mInterstitialAd;

    static void startActivity(@NonNull Context context, @NonNull InterstitialAd interstitialAd) {
        // The ad is stored before the intent is sent, so the new activity's onCreate finds it.
        sInterstitialAd = interstitialAd;
        Intent intent = new Intent(context, AdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    private View mView;
    private Button mBtnClose;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInterstitialAd = sInterstitialAd;
        // Clearing the static at once means each ad reaches only one activity instance, and the
        // field does not keep a reference after the handoff.
        sInterstitialAd = null;
        // A recreated activity (after a configuration change or process death) has no ad to show.
        if (mInterstitialAd == null) {
            finish();
            return;
        }

        setRequestedOrientation(mInterstitialAd.getScreenOrientation());

        // Registering this activity lets the ad show the close button later through
        // onAdCanBeClosed.
        mInterstitialAd.setOnAdCanBeClosed(this);
        mView = mInterstitialAd.createView(this, this);
        // If the ad builds no view, the activity finishes without showing anything.
        if (mView == null) {
            finish();
            return;
        }

        FrameLayout frame = new FrameLayout(this);
        frame.addView(mView);

        float density = getResources().getDisplayMetrics().density;
        // The button is 20 dp square and inset 5 dp from the top and right; at density 2.0 that is
        // 40 px with 10 px margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (20 * density), (int) (20 * density));
        params.gravity = Gravity.RIGHT;
        params.setMargins(0, (int) (5 * density), (int) (5 * density), 0);

        mBtnClose = new Button(this);
        mBtnClose.setTag(BUTTON_NAME_CLOSE);
        // On Google TV the button becomes a wrapped "SKIP" label on white instead of the
        // fixed-size cross with its drawable background.
        if (DeviceUtils.isGoogleTv(this)) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mBtnClose.setText(BUTTON_TEXT_TV);
            mBtnClose.setTextSize(density * 7);
            mBtnClose.setTextColor(Color.GRAY);
            mBtnClose.setBackgroundColor(Color.WHITE);
            mBtnClose.setMinHeight(0);
            mBtnClose.setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        } else {
            mBtnClose.setText(BUTTON_TEXT_MOBILE);
            mBtnClose.setBackground(new BackgroundButtonClose());
            mBtnClose.setTextColor(Color.BLACK);
            mBtnClose.setPadding((int) (1 * density), 0, (int) (1 * density), (int) (1 * density));
        }
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes through onBackPressed, so it obeys the same canBeClosed rule as
                // the back key.
                onBackPressed();
            }
        });
        // The button starts hidden when the ad is not yet closable, and onAdCanBeClosed reveals
        // it.
        if (!mInterstitialAd.canBeClosed()) {
            mBtnClose.setVisibility(View.GONE);
        }
        frame.addView(mBtnClose, params);

        setContentView(frame);
    }

    @Override
    public void onBackPressed() {
        // While the ad cannot be closed, back is ignored, and because super is not called the
        // activity stays open.
        if (mInterstitialAd.canBeClosed()) {
            // An ad closed before it was ever shown reports a failed show before close.
            if (!mInterstitialAd.isShown()) {
                mInterstitialAd.showFailed();
            }
            mInterstitialAd.close();
            super.onBackPressed();
        }
    }

    @Override
    public void onAdCanBeClosed() {
        // Posting runs the change on the button's UI thread queue, whatever thread the ad calls
        // from, and focusing the button lets a TV remote reach it.
        mBtnClose.post(new Runnable() {
            @Override
            public void run() {
                mBtnClose.setVisibility(View.VISIBLE);
                mBtnClose.requestFocus();
            }
        });
    }

    @Override
    public void onAdCompleted() {

        // On Google TV devices the activity is closed as soon as the ad has been completely displayed.
        if (DeviceUtils.isGoogleTv(this)) {
            // This still goes through the canBeClosed check, so a completed ad that cannot yet be
            // closed stays on screen.
            onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // The ad view is paused before the activity's own pause and resumed after its resume.
        if (mView instanceof IAdView) {
            ((IAdView) mView).onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mView instanceof IAdView) {
            ((IAdView) mView).onResume();
        }
    }
}
