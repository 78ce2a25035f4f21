// Stand-in for the Android support library's LocalBroadcastManager (not served by any registry reached here): only the members this project calls.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalBroadcastManager {
	private static LocalBroadcastManager s_instance;

	private final Context m_context;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final Map<BroadcastReceiver, List<IntentFilter>> m_receivers = new LinkedHashMap<>();

	private LocalBroadcastManager(Context app_context) { m_context = app_context; }

	/** One manager per application context (a new Application, e.g. in the next test, gets a fresh one). */
	public static synchronized LocalBroadcastManager getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// This replaces the manager whenever the application context differs, whereas the support
		// library keeps its first instance for the whole process.
		if (s_instance == null || s_instance.m_context != app) s_instance = new LocalBroadcastManager(app);
		return s_instance;
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		synchronized (m_receivers) {
			List<IntentFilter> filters = m_receivers.get(receiver);
			if (filters == null) m_receivers.put(receiver, filters = new ArrayList<>());
			filters.add(filter);
		}
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		synchronized (m_receivers) { m_receivers.remove(receiver); }
	}

	/** Queues the intent for every receiver with a matching filter; delivery happens later on the main looper. */
	public boolean sendBroadcast(final Intent intent) {
		final List<BroadcastReceiver> targets = new ArrayList<>();
		String type = intent.resolveTypeIfNeeded(m_context.getContentResolver());
		synchronized (m_receivers) {
			for (Map.Entry<BroadcastReceiver, List<IntentFilter>> e : m_receivers.entrySet())
				for (IntentFilter f : e.getValue())
					if (f.match(intent.getAction(), type, intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
						targets.add(e.getKey());
						break;
					}
		}
		if (targets.isEmpty()) return false;
		m_handler.post(new Runnable() {
			@Override public void run() {
				for (BroadcastReceiver r : targets) {
					boolean still_registered;
					synchronized (m_receivers) { still_registered = m_receivers.containsKey(r); }
					if (still_registered) r.onReceive(m_context, intent);
				}
			}
		});
		return true;
	}
}
