package com.evvevik.chief.fso.mtrader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.language.Preferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The host's part of a run: the stand-in server, the app's server settings pointing at it (as
 * SelectServerActivity's custom option stores them), the launcher intent, and what is on screen.
 */
public final class AppHost {
	private static final String PREFS = "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME";
	private static StubServer server;

	private AppHost() {
	}

	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			server = StubServer.start();
			System.setProperty("javax.net.ssl.trustStore", server.trustStorePath());
			System.setProperty("javax.net.ssl.trustStorePassword", server.trustStorePassword());
			System.setProperty("javax.net.ssl.trustStoreType", server.trustStoreType());
		}
		return server;
	}

	/** Starts the launcher activity as Android would, with the server settings pointing at the stand-in. */
	public static Activity launch() throws Exception {
		StubServer s = server();
		Context app = RuntimeEnvironment.getApplication();
		Preferences.getInstance().putString(app, PREFS, "SharePreferenceKey.KEY_SERVER_IP", s.host());
		Preferences.getInstance().putInteger(app, PREFS, "KEY_SERVER_PORT_TRADE", s.tradePort());
		Preferences.getInstance().putInteger(app, PREFS, "KEY_SERVER_PORT_QUOTE", s.quotePort());
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(launcher);
	}

	/** Starts the activity an intent names, through its whole start-up. */
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle(Duration.ZERO);
		return activity;
	}

	/** Lets time pass on the main thread. */
	public static void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Follows the activity that from started last, if any. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** The root views on screen: the activity's window, then each dialog shown over it. */
	public static List<View> windows(Activity activity) {
		List<View> roots = new ArrayList<>();
		roots.add(activity.getWindow().getDecorView());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				roots.add(dialog.getWindow().getDecorView());
			}
		}
		return roots;
	}

	/** The text of every visible TextView (buttons and tabs included), in tree order. */
	public static List<String> visibleText(Activity activity) {
		List<String> text = new ArrayList<>();
		for (View root : windows(activity)) {
			collect(root, text);
		}
		return text;
	}

	private static void collect(View view, List<String> text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
