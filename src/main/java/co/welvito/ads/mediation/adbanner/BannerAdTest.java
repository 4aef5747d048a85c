/*
 * Shows a status panel in place of a real banner, reporting whether the SDK is initialized and
 * whether the application has passed moderation.
 */
package co.welvito.ads.mediation.adbanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BannerAdTest extends LinearLayout {

	public BannerAdTest(Context context) {
		super(context);
	}

	public BannerAdTest(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		super.onMeasure(wSpec, hSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * The not-initialized case takes priority whatever the moderation flag says; otherwise the
	 * moderation flag picks between the two remaining message and color pairs. Each call appends
	 * another TextView without removing earlier ones.
	 */
	public void createBanner(Boolean isSDKInitialized, Boolean isModerated) {
		setOrientation(VERTICAL);
		TextView tv = new TextView(getContext());

		float density = this.getContext().getResources().getDisplayMetrics().density;
		// The width fills the parent and the height is 50 dp converted to pixels, so a density of
		// 2.0 gives 100 px.
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (50 * density),
				1.0f));

		// These padding values are raw pixels and are not scaled by density.
		tv.setPadding(5, 5, 0, 0);
		tv.setGravity(Gravity.CENTER);

		String color;
		String message;

		if (!isSDKInitialized) {
			message = "WelviTo SDK is not initialized.";
			color = "#FF0000";
		} else {
			if (!isModerated) {
				message = "WelviTo SDK successfully initialized. Your application to moderation.";
				color = "#FFFF00";
			} else {
				message = "WelviTo SDK successfully initialized. " +
								"Your application has been successfully moderated. " +
								"You can disable the test mode.";
				color = "#00FF00";
			}
		}

		tv.setText(message);
		tv.setTextColor(this.getContext().getResources().getColor(android.R.color.black));
		tv.setBackgroundColor(Color.parseColor(color));
		// The container gets the same background as the text, so any space around the TextView
		// matches it.
		setBackgroundColor(Color.parseColor(color));

		addView(tv);
	}
}
