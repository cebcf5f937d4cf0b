/*
 * Starts a logcat process filtered to one tag and turns each log line that reports an eCPM into a
 * Firebase Analytics event and calls on registered AdListeners. A line is matched in two stages:
 * the first pattern takes the network, event name and eCPM, and the second splits the event name
 * into ad type and status. run blocks reading the process output until the stream ends or the stop
 * flag is seen. The listener list is static, so all instances notify the same listeners.
 */
package chin.chin.adlib;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AdEventDispatcher implements Runnable {

	/**
	 * Kept so destroyProcess can end the logcat child process after the loop exits or fails.
	 */
	private Process logcatProcess;

	// "<prefix>: <network> on<Event>, eCPM: <value>"
	private static final Pattern ECPM_LINE_PATTERN = Pattern.compile("^.*?:\\s(.*)\\s(on[a-zA-Z]+),\\seCPM:\\s([\\d.]+)$");
	// splits an event name into ad type and status
	private static final Pattern AD_EVENT_PATTERN = Pattern.compile("on(Banner|Interstitial|[a-zA-Z]+Video|Native|Mrec)(.*)");

	/**
	 * Static and copy-on-write, so listeners can be added or removed while run iterates over them.
	 */
	private static List<AdListener> listeners = new CopyOnWriteArrayList<>();
	private FirebaseAnalytics analytics;
	/**
	 * Volatile because stop is called from a different thread than the one running run.
	 */
	private volatile boolean stopped;

	AdEventDispatcher(FirebaseAnalytics analytics) {
		this.analytics = analytics;
	}

	@Override
	public void run() {
		try {
			logcatProcess = Runtime.getRuntime().exec("logcat -s Appodeal");
			BufferedReader reader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()));
			String line;
			int lineCount = 0;

			while ((line = reader.readLine()) != null) {
				// readLine blocks, so a stop takes effect only when the next line arrives or the
				// stream ends.
				if (stopped) break;

				try {
					Matcher matcher = ECPM_LINE_PATTERN.matcher(line);

					if (matcher.matches()) {
						String network = matcher.group(1);
						String event = matcher.group(2);
						String ecpm = matcher.group(3);

						matcher = AD_EVENT_PATTERN.matcher(event);

						if (matcher.matches()) {
							String type = matcher.group(1);
							// Example: "onRewardedVideoLoaded" gives type "RewardedVideo" and
							// status "loaded"; "onBannerShown" gives "Banner" and "shown".
							String status = matcher.group(2).toLowerCase();

							Bundle eCPMBundle = new Bundle();

							eCPMBundle.putString("network", network);
							eCPMBundle.putString("adType", type);
							// An eCPM such as "1.2.3" matches the digits-and-dots group but makes
							// parseFloat throw; the outer catch logs it and the line is skipped.
							eCPMBundle.putFloat("eCPM", Float.parseFloat(ecpm));

							//don't track failed to load
							if (!"failedtoload".equals(status)) {
								analytics.logEvent("ad_" + status, eCPMBundle);
							}

							// Statuses outside the switch, for example "expired", still reach
							// analytics as "ad_expired" but call no listener.
							for (AdListener listener : listeners) {
								if (listener != null) {
									try {
										switch (status) {
											case "loaded":
												listener.onLoaded(type);
												break;
											case "failedtoload":
												listener.onFailed(type);
												break;
											case "shown":
												listener.onShown(type, network);
												break;
											case "clicked":
												listener.onClicked(type, network);
												break;
											case "closed":
												listener.onClosed(type, network);
												break;
											case "finished":
												listener.onFinished(type, network);
												break;
										}

									} catch (Exception e) {
										Logger.logError("Liberty", e);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					Logger.logError("Liberty", e);
				} finally {
					// Every 20th line, matched or not, pauses 10 seconds. An interrupt here leaves
					// through the outer catch.
					if (++lineCount % 20 == 0) {
						Thread.sleep(10000);
					}
				}
			}

			destroyProcess();
		} catch (Exception e) {
			Logger.logError("Liberty", e);
			destroyProcess();
		}
	}

	void stop() {
		stopped = true;
	}

	private void destroyProcess() {
		try {
			if (logcatProcess != null) {
				logcatProcess.destroy();
			}
		} catch (Exception e) {}
	}

	/**
	 * Duplicates by equals are ignored, so a listener is called once per event.
	 */
	static void addListener(AdListener listener) {
		if (! listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	static void removeListener(AdListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
}
