package com.branelia.wallsync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Android's part of running the app under Robolectric: it runs the main looper in step with the
 * clock, creates each activity and service that the app starts (Robolectric only records those
 * intents), hands results back to the activity that asked for them, and stops what is stopped.
 */
public class Host {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> activities = new ArrayList<>();
	private final Map<ActivityController<?>, Intent> requests = new HashMap<>();
	private final Map<ActivityController<?>, Activity> callers = new HashMap<>();
	private final Map<String, ServiceController<?>> services = new HashMap<>();
	private final Map<String, ActivityController<?>> tabs = new HashMap<>();
	private ActivityController<?> shownTab;
	private String shown = "";
	/** Intents for other apps (viewers, installers, browsers), which no activity here takes. */
	public final List<Intent> external = new ArrayList<>();

	/** Starts the launcher activity as the launcher does. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(app, "com.branelia.wallsync.activity.IndexActivity");
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(intent, null);
		return top();
	}

	private ActivityController<?> front() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!((Activity) activities.get(i).get()).isFinishing()) {
				return activities.get(i);
			}
		}
		return null;
	}

	/** The activity in front, a TabActivity itself rather than its current tab. */
	public Activity screen() {
		ActivityController<?> f = front();
		return f == null ? null : (Activity) f.get();
	}

	/**
	 * Robolectric's TabHost only records its tabs: this does the LocalActivityManager's part and
	 * runs the current tab's activity, pausing the one it replaces.
	 */
	private void showTab() {
		ActivityController<?> f = front();
		if (f == null || !(f.get() instanceof TabActivity)) {
			return;
		}
		TabHost.TabSpec spec = shadowOf(((TabActivity) f.get()).getTabHost()).getCurrentTabSpec();
		Intent intent = spec == null ? null : shadowOf(spec).getContentAsIntent();
		if (intent == null) {
			return;
		}
		ActivityController<?> c = tabs.get(intent.getComponent().getClassName());
		if (c != null && c == shownTab) {
			return;
		}
		if (shownTab != null) {
			shownTab.pause();
		}
		if (c == null) {
			c = Robolectric.buildActivity(load(intent.getComponent().getClassName(), Activity.class), intent).setup();
			tabs.put(intent.getComponent().getClassName(), c);
		} else {
			c.resume();
		}
		shownTab = c;
	}

	/** The activity in front, or the current tab's activity when that is a TabActivity. */
	public Activity top() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = (Activity) activities.get(i).get();
			if (!a.isFinishing()) {
				return a instanceof TabActivity && shownTab != null ? (Activity) shownTab.get() : a;
			}
		}
		return null;
	}

	/** Stops the services that run, as the system does when the app's process ends. */
	public void stop() {
		for (ServiceController<?> c : services.values()) {
			c.destroy();
		}
		services.clear();
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> type) {
		ServiceController<?> c = services.get(type.getName());
		return c == null ? null : (T) c.get();
	}

	/** Runs the app for the given time, the main looper's clock moving with the real one. */
	public void run(long millis) {
		until(() -> false, millis);
	}

	/** Runs the app until the condition holds (checked on the main thread) or the time is up. */
	public boolean until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** One turn: the due main-looper work, then the recorded starts, stops and finishes. */
	public void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<?> c = services.get(name);
			if (c == null) {
				c = Robolectric.buildService(load(name, Service.class), intent).create();
				services.put(name, c);
			}
			c.withIntent(intent).startCommand(0, 1);
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<?> c = services.remove(intent.getComponent().getClassName());
			if (c != null) {
				c.destroy();
			}
		}
		Activity caller = top();
		List<Intent> forResult = new ArrayList<>();
		ShadowActivity.IntentForResult r;
		while (caller != null && (r = shadowOf(caller).getNextStartedActivityForResult()) != null) {
			forResult.add(r.intent);
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (intent.getComponent() == null) {
				external.add(intent);
			}
			start(intent, forResult.contains(intent) ? caller : null);
		}
		for (ActivityController<?> c : new ArrayList<>(activities)) {
			Activity a = (Activity) c.get();
			if (a.isFinishing()) {
				boolean wasFront = c == activities.get(activities.size() - 1);
				activities.remove(c);
				Activity back = callers.remove(c);
				c.pause().stop().destroy();
				if (back != null) {
					shadowOf(back).receiveResult(requests.remove(c), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				if (wasFront && front() != null) {
					front().restart().resume();
					if (front().get() instanceof TabActivity && shownTab != null) {
						shownTab.resume();
					}
				}
			}
		}
		showTab();
		print();
	}

	private void start(Intent intent, Activity caller) {
		if (intent.getComponent() == null) {
			return;
		}
		ActivityController<?> front = front();
		if (front != null) {
			if (front.get() instanceof TabActivity && shownTab != null) {
				shownTab.pause();
			}
			front.pause().stop();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				load(intent.getComponent().getClassName(), Activity.class), intent).setup();
		activities.add(c);
		if (caller != null) {
			requests.put(c, intent);
			callers.put(c, caller);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<? extends T> load(String name, Class<T> type) {
		try {
			return (Class<? extends T>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds f's row to the media store's table, as the media scanner does for a new file. */
	public static void scanned(Uri table, File f) {
		ContentValues row = new ContentValues();
		row.put("_display_name", f.getName());
		row.put("_size", f.length());
		row.put("_data", f.getAbsolutePath());
		row.put("date_modified", f.lastModified() / 1000);
		RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
	}

	/** The first view under v, v itself included, that p accepts, or null. */
	public static View find(View v, Predicate<View> p) {
		if (p.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), p);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts that the given screen shows, in view order. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private void print() {
		if (!Boolean.getBoolean("host.print")) {
			return;
		}
		Activity a = top();
		String now = a == null ? "(no screen)" : a.getClass().getSimpleName() + " " + texts(a);
		if (a != null && screen() != a) {
			now = screen().getClass().getSimpleName() + " > " + now;
		}
		if (!now.equals(shown)) {
			shown = now;
			System.out.println("[screen] " + now);
		}
	}
}
