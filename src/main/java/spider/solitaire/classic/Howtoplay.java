/*
 * Shows the how-to-play screen, rendering an HTML string resource into a TextView and reporting
 * the screen view to Google Analytics. The visible-lifetime callbacks tell EasyTracker when the
 * activity starts and stops.
 */
package spider.solitaire.classic;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

public class Howtoplay extends Activity
{
	private EasyTracker easyTracker = null;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howtoplay);
		trackScreen();
		TextView t = (TextView) findViewById(R.id.howtoplay);
		// The string resource holds HTML markup, which Html.fromHtml turns into styled text.
		t.setText(Html.fromHtml(getString(R.string.How_to_Play)));
	}

	public void trackScreen()
	{
		easyTracker = EasyTracker.getInstance(this);
		easyTracker.set(Fields.SCREEN_NAME, "HowToPlay");
		sendEvent("HowToPlay", "HowToPlay", "HowToPlay");
	}

	/**
	 * Sends homeapp as the action, name and label alike; the other two arguments are not used.
	 */
	public void trackEvent(String homeapp, String homemap, String map)
	{
		easyTracker = EasyTracker.getInstance(this);
		sendEvent(homeapp, homeapp, homeapp);
	}

	/**
	 * easyTracker must have been set by trackScreen or trackEvent before this is called.
	 */
	public void sendEvent(String your_action, String event_name, String button_name)
	{
		easyTracker.send(MapBuilder.createEvent(your_action, event_name, button_name, null).build());
	}

	public void onStart()
	{
		super.onStart();
		// activityStart here and activityStop in onStop must stay paired so EasyTracker can track
		// the visible session.
		EasyTracker.getInstance(this).activityStart(this);
	}

	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
