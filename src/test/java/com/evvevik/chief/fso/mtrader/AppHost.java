package com.evvevik.chief.fso.mtrader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.response.AccountStore;

import com.evvevik.chief.fso.mtrader.language.Preferences;
import com.evvevik.chief.fso.mtrader.menu.activity.AppMenuActivity;
import com.evvevik.chief.fso.mtrader.model.margin.SessionState;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.DeviceKeyStore;
import stubserver.StubServer;

/**
 * The host's part of a run: the stand-in server, the app's server settings pointing at it (as
 * SelectServerActivity's custom option stores them), the device's key store stand-in, the launcher
 * intent, the screens' lifecycle as Android drives it, time passing in step with real time, and what
 * is on screen.
 */
public final class AppHost {
	private static final String PREFS = "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME";
	private static StubServer server;
	private static Context serverApp;
	/** The screens started, bottom first; the last one is on screen. */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private static final Set<Activity> stopped = new HashSet<>();

	private AppHost() {
	}

	/** The stand-in of this test: each test starts with a fresh one, from the seed. */
	public static synchronized StubServer server() throws Exception {
		if (server == null || serverApp != RuntimeEnvironment.getApplication()) {
			if (server != null) {
				server.stop();
			}
			serverApp = RuntimeEnvironment.getApplication();
			server = StubServer.start();
			System.setProperty("javax.net.ssl.trustStore", server.trustStorePath());
			System.setProperty("javax.net.ssl.trustStorePassword", server.trustStorePassword());
			System.setProperty("javax.net.ssl.trustStoreType", server.trustStoreType());
		}
		return server;
	}

	/**
	 * Starts the launcher activity as Android would start a new process, with the server settings
	 * pointing at the stand-in: the screens left are ended, and the app's in-memory session state and
	 * accounts (singletons that outlive a test in one JVM) start empty, as in a new process.
	 */
	public static Activity launch() throws Exception {
		DeviceKeyStore.install();
		for (ActivityController<? extends Activity> left : new ArrayList<>(screens)) {
			left.get().finish();
			destroy(left);
		}
		newProcess();
		StubServer s = server();
		Context app = RuntimeEnvironment.getApplication();
		Preferences.getInstance().putString(app, PREFS, "SharePreferenceKey.KEY_SERVER_IP", s.host());
		Preferences.getInstance().putInteger(app, PREFS, "KEY_SERVER_PORT_TRADE", s.tradePort());
		Preferences.getInstance().putInteger(app, PREFS, "KEY_SERVER_PORT_QUOTE", s.quotePort());
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(launcher);
	}

	/**
	 * The app's in-memory accounts, session flag and connections (singletons that outlive a test) as a
	 * new process has them: the last test's links (if any) are closed by their own side, not by the server.
	 */
	private static void newProcess() {
		AccountStore.getInstance().getAccounts().clear();
		SessionState.getInstance().setConnected(false);
		if (server != null) {
			app.api.response.ConnectionManager.getInstance().disconnect();
			app.cache.ConnectionManager.getInstance().disconnect();
		}
	}

	/**
	 * Starts the activity an intent names, through its whole start-up, as Android does: the screen
	 * left is paused, then stopped once the new one shows, and destroyed if it finished.
	 */
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> left = screens.isEmpty() ? null : screens.get(screens.size() - 1);
		if (left != null && !stopped.contains(left.get())) {
			left.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		screens.add(controller);
		if (left != null && !stopped.contains(left.get())) {
			left.stop();
			stopped.add(left.get());
		}
		idle(Duration.ZERO);
		destroyFinished();
		return controller.get();
	}

	/**
	 * The screen now on top, after following what the app did: each activity it started is started,
	 * each one that finished is destroyed, and the one underneath is resumed.
	 */
	public static Activity current() {
		idle(Duration.ZERO);
		while (true) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				try {
					start(intent);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				continue;
			}
			destroyFinished();
			ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
			if (stopped.remove(top.get())) {
				top.restart().resume();
				idle(Duration.ZERO);
				continue;
			}
			return top.get();
		}
	}

	/** Presses Back on the window in front (the last dialog shown, else the screen), then follows it. */
	public static Activity back() {
		Activity top = current();
		List<View> roots = windows(top);
		View front = roots.get(roots.size() - 1);
		front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return current();
	}

	private static void destroyFinished() {
		for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
			if (screen.get().isFinishing() && screens.size() > 1) {
				destroy(screen);
			}
		}
	}

	private static void destroy(ActivityController<? extends Activity> screen) {
		if (!stopped.remove(screen.get())) {
			screen.pause().stop();
		}
		screen.destroy();
		screens.remove(screen);
		idle(Duration.ZERO);
	}

	/**
	 * Lets the looper's clock and real time pass in step until the condition holds or the time box
	 * runs out; says whether it held.
	 */
	public static boolean await(Duration timeBox, BooleanSupplier condition) throws InterruptedException {
		long start = System.nanoTime();
		long clockStart = SystemClock.uptimeMillis();
		idle(Duration.ZERO);
		while (!condition.getAsBoolean()) {
			long real = (System.nanoTime() - start) / 1_000_000L;
			if (real >= timeBox.toMillis()) {
				return false;
			}
			Thread.sleep(10);
			real = (System.nanoTime() - start) / 1_000_000L;
			idle(Duration.ofMillis(Math.max(0, real - (SystemClock.uptimeMillis() - clockStart))));
		}
		return true;
	}

	/** Lets the time pass, in step with real time. */
	public static void pass(Duration time) throws InterruptedException {
		await(time, () -> false);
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

	/** The view with this id in the window in front that holds one (dialogs before the screen). */
	public static View find(Activity activity, int id) {
		List<View> roots = windows(activity);
		for (int i = roots.size() - 1; i >= 0; i--) {
			View view = roots.get(i).findViewById(id);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** Turns the device: the screen on top is made again from its saved state, as Android does. */
	public static Activity rotate() {
		screens.get(screens.size() - 1).recreate();
		return current();
	}

	/** Taps the view with this id, then follows what the app did. */
	public static Activity click(Activity activity, int id) {
		find(activity, id).performClick();
		return current();
	}

	/** Types the text into the field with this id. */
	public static void type(Activity activity, int id, String text) {
		((TextView) find(activity, id)).setText(text);
		idle(Duration.ZERO);
	}

	/** Waits, in step with real time, until the text is on screen (in any window); says whether it came. */
	public static boolean shows(String text, Duration timeBox) throws InterruptedException {
		return await(timeBox, () -> String.join("\n", visibleText(current())).contains(text));
	}

	/**
	 * From the launcher to the main menu as demo2 on a device that registered demo2 earlier (its app
	 * UUID and the account stored as the registration stores them; seed: uuid-demo2, REG-C20002): PIN
	 * login, the broker's disclaimer agreed.
	 */
	public static Activity loginDemo2() throws Exception {
		return login("demo2", "C20002", "REG-C20002", "uuid-demo2", "246802");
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

	/** The visible texts of a view and its children, in tree order. */
	public static List<String> texts(View view) {
		List<String> text = new ArrayList<>();
		collect(view, text);
		return text;
	}

	/** The visible text view showing exactly this text, in the window in front that has one. */
	public static TextView withText(Activity activity, String text) {
		List<View> roots = windows(activity);
		for (int i = roots.size() - 1; i >= 0; i--) {
			TextView found = withText(roots.get(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static TextView withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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

	/** A device that registered this user earlier: its app UUID and the account, as the registration stores them. */
	public static void storeAccount(String user, String clientCode, String registrationId, String appUuid) throws Exception {
		DeviceKeyStore.install();
		Context app = RuntimeEnvironment.getApplication();
		Preferences.getInstance().putString(app, PREFS, "SharePreferenceKey.KEY_APP_UUID", appUuid);
		AccountStore.getInstance().addAccount(app, user, clientCode, registrationId, false, appUuid);
	}

	/**
	 * As loginDemo2, for another user the seed registered on this device (its client code,
	 * registration id, app UUID and PIN).
	 */
	public static Activity login(String user, String clientCode, String registrationId, String appUuid, String pin) throws Exception {
		newProcess();
		storeAccount(user, clientCode, registrationId, appUuid);
		launch();
		await(Duration.ofSeconds(5), () -> find(current(), R.id.et_pwd) != null);
		pass(Duration.ofMillis(1500));
		type(current(), R.id.et_pwd, pin);
		click(current(), R.id.btn_pwd_login);
		await(Duration.ofSeconds(20), () -> find(current(), R.id.agree_button) != null);
		click(current(), R.id.agree_button);
		await(Duration.ofSeconds(20), () -> current() instanceof AppMenuActivity);
		return current();
	}

	/** The Home key: the screen on top is paused and stopped; the next current() brings it back (restart, resume). */
	public static void home() {
		ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
		top.pause().stop();
		stopped.add(top.get());
		idle(Duration.ZERO);
	}
}
