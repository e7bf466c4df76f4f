package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * A utility class for detecting ad blockers.
 * <p>
 * Four checks are employed:
 * <ol>
 * <li>Looking for installed, well known ad blocker apps.</li>
 * <li>Resolving ad server hosts and checking whether they point to a local address.</li>
 * <li>Searching hosts files for ad server keywords.</li>
 * <li>Checking the availability of a test file through a local HTTP proxy.</li>
 * </ol>
 * </p>
 * Actual execution can be ran either synchronously (blocking) or asynchronously.
 */
public class AdBlockDetector {

	/**
	 * A callback interface to be implemented if asynchronous execution is desired and one wishes to use the callback
	 * mechanism of AsyncTask.
	 */
	public interface DetectionCallback {

		/**
		 * Called once detection is completed, one way or another. In case of exceptions during execution, the
		 * adBlockerDetected boolean will be false.
		 *
		 * @param adBlockerDetected whether an ad blocker was detected
		 * @param result           a result object which can be inspected for obtaining some more details about the
		 *                         execution.
		 */
		void onDetectionFinished(boolean adBlockerDetected, DetectionResult result);
	}

	/**
	 * An enumeration of detection techniques.
	 */
	public enum DetectionMethod {
		NONE,
		BY_HOSTS_FILE,
		BY_APP_NAME,
		BY_HOST_RESOLUTION,
		BY_LOCAL_PROXY;
	}

	/**
	 * List of well know ad blocker app names.
	 */
	public static final String[] adBlockerPackages = {
			"de.ub0r.android.adBlock", // AdBlock
			"org.adblockplus.android", // Adblock Plus
			"com.bigtincan.android.adfree", // Adfree
			"org.adaway", // AdAway
			"org.czzsunset.adblock", //AdBlock
			"com.pasvante.adblocker", // AdBlocker
			"com.perlapps.MyInternetSecurity", // AdBlocker HTTP Ad Filter
			"net.xdevelop.adblocker_t", // AdBlockerT
			"net.xdevelop.adblocker", // AdBlocker
			"com.jrummy.apps.ad.blocker", // Ad Blocker Pro
			"com.atejapps.advanishlite", // Ad Vanish Lite
			"com.atejapps.advanish", // Ad Vanish
			"pl.adblocker.free", // adblocker - zaimki
			"de.resolution.blockit" // BlockIt
	};

	/**
	 * Ad server hosts that are checked for resolving to a local address.
	 */
	public static final String[] adServerHosts = {
			"a.admob.com",
			"mm.admob.com",
			"p.admob.com",
			"r.admob.com",

			"l.facebook.com",
			"fcdn.fbsbx.com",

			"aax-fe-sin.amazon-adsystem.com",
			"rcm-na.amazon-adsystem.com",
			"aax-us-east.amazon-adsystem.com",
			"ir-na.amazon-adsystem.com",
			"aax-eu.amazon-adsystem.com",
	};

	/**
	 * Paths to local hosts files.
	 */
	public static final String[] hostsFilePaths = new String[] {
			"/etc/hosts",
			"/system/etc/hosts",
			"/data/data/hosts"
	};

	/**
	 * Ad server keywords searched for in the hosts file.
	 */
	public static final String[] adHostKeywords = new String[] {
			"admob", "facebook", "amazon-adsystem"
	};

	/**
	 * Test URLs for local proxy detection.
	 */
	public static final String[] proxyTestUrls = new String[]{
			"http://media.admob.com/sdk-core-v40.js"
	};

	public boolean isRunning = false;
	public boolean isCancelled = false;
	/**
	 * Context, held weakly so that it is not leaked.
	 */
	public WeakReference<Context> contextRef;

	/**
	 * Constructor.
	 *
	 * @param context context
	 */
	public AdBlockDetector(Context context) {
		contextRef = new WeakReference<>(context);
	}

	/**
	 * Execute check asynchronously using AsyncTask.
	 *
	 * @param callback instance implementing the detection callback interface.
	 */
	public void detectAsync(DetectionCallback callback) {
		DetectTask task = new DetectTask(callback);
		task.execute();
	}

	/**
	 * Execute check synchronously.
	 *
	 * @param result a modifiable result object with fields that will hold the outcome of the detection run.
	 */
	public boolean detect(DetectionResult result) {
		// Resets a reused result so a previous run's match cannot leak through. When nothing
		// matches, method stays NONE.
		if (result != null) {
			result.method = DetectionMethod.NONE;
			result.matchedName = "";
			result.evidence = "";
		}

		// The first matching check wins and alone fills the result; later checks are skipped. Host
		// resolution and the proxy probe do network I/O, so this must not run on the main thread.
		if (checkAdBlockerApps(result)) return true;
		if (checkHostResolution(result)) return true;
		if (checkHostsFile(result)) return true;
		if (checkLocalProxy(result)) return true;

		return false;
	}

	/**
	 * Perform detection check with well known ad blocking apps.
	 *
	 * @param outResult instance getting the result
	 * @return true if ad blocker is detected, false otherwise
	 */
	public final boolean checkAdBlockerApps(DetectionResult outResult) {
		// If the context has been collected, isPackageInstalled returns false for every package
		// and this check finds nothing.
		if (contextRef != null) {
			for (String packageName : adBlockerPackages) {
				if (isPackageInstalled(packageName)) {
					if (outResult != null) {
						outResult.method = DetectionMethod.BY_APP_NAME;
						outResult.matchedName = packageName;
					}
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Perform detection check on host resolution
	 *
	 * @param outResult instance getting the result
	 * @return true if ad blocker is detected, false otherwise
	 */
	public final boolean checkHostResolution(DetectionResult outResult) {
		for (String domain : adServerHosts) {
			// A lookup failure counts as not blocked. Only a local, link-local or loopback answer
			// counts as a match.
			String address = resolveLocalAddress(domain);
			if (address != null) {
				if (outResult != null) {
					outResult.method = DetectionMethod.BY_HOST_RESOLUTION;
					outResult.matchedName = domain;
					outResult.evidence = address;
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Checks the first readable hosts file for lines mentioning ad servers.
	 *
	 * @param outResult instance getting the result
	 * @return true if ad blocker is detected, false otherwise
	 */
	public final boolean checkHostsFile(DetectionResult outResult) {
		File file = null;

		// Only the first readable path is scanned. Later files are ignored even if they hold ad
		// entries.
		for (String filePath : hostsFilePaths) {
			File testFile = new File(filePath);
			if (testFile.canRead()) {
				file = testFile;
				break;
			}
		}

		if (file == null || !file.canRead()) {
			return false;
		}

		boolean found = false;
		BufferedReader reader = null;
		try {
			// try to find the host line pointing to the ad server from a text file
			String hostFileLine;

			reader = new BufferedReader(new FileReader(file));
			while ((hostFileLine = reader.readLine()) != null) {
				hostFileLine = hostFileLine.trim();
				if (hostFileLine.length() <= 0 || hostFileLine.charAt(0)=='#')
					continue;

				for (String adHostKeyword : adHostKeywords) {
					if (hostFileLine.contains(adHostKeyword)) {
						found = true;

						break;
					}
				}

				if (found) {
					break;
				}
			}

			// if we found at least one that indicates ad server inclusion...
			if (found) {
				// then add this as a possible value
				if (outResult != null) {
					outResult.method = DetectionMethod.BY_HOSTS_FILE;
					outResult.matchedName = file.getAbsolutePath();
					// Still holds the matching line, because the loop broke before reading
					// another.
					outResult.evidence = hostFileLine;
				}

				return true;
			}
		} catch (Exception ex) {
			// Any read error counts as no detection.
			return false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// Nothing to do here really
				}
			}
		}

		return false;
	}

	/**
	 * Perform detection check on local proxy check
	 *
	 * @param outResult instance getting the result
	 * @return true if ad blocker is detected, false otherwise
	 */
	public final boolean checkLocalProxy(DetectionResult outResult) {
		String proxyAddress = "";
		boolean localProxyFound = false;

		ProxySelector ps = ProxySelector.getDefault();
		if (ps != null) {
			// Asks the default proxy selector about the test URL. Only an HTTP proxy on a loopback
			// or wildcard address counts as local; an unresolved proxy address does not.
			List<Proxy> proxies = ps.select(URI.create(proxyTestUrls[0]));
			if (proxies != null) {
				for (Iterator<Proxy> iter = proxies.iterator(); iter.hasNext(); ) {
					Proxy prx = iter.next();

					if (prx == Proxy.NO_PROXY) {
						continue;
					}

					if (prx.type() == Proxy.Type.HTTP && prx.address() instanceof InetSocketAddress) {
						InetSocketAddress proxyAdd = (InetSocketAddress) prx.address();
						InetAddress inetAdd = proxyAdd.getAddress();

						if (inetAdd != null && (inetAdd.isLoopbackAddress() || inetAdd.isAnyLocalAddress())) {
							proxyAddress = inetAdd.toString();
							localProxyFound = true;
							break;
						}
					}
				}
			}
		}

		if (localProxyFound) {
			for (String testUrl : proxyTestUrls) {
				// A local proxy alone is not enough; the test URL must also come back almost empty
				// through it.
				if (probeUrl(testUrl)) {
					if (outResult != null) {
						outResult.method = DetectionMethod.BY_LOCAL_PROXY;
						outResult.matchedName = testUrl;
						outResult.evidence = proxyAddress;
					}

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Utility method. Connect to URL and return true if both file is found and reponse size is less than 4 bytes;
	 * false otherwise.
	 *
	 * @param urlStr the URL to tests
	 * @return true if test passes, false if not.
	 */
	public final boolean probeUrl(String urlStr) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			int code = conn.getResponseCode();
			// Any 2xx or 3xx status counts as a response; other codes return false.
			boolean blockedSatusCodes = (200 <= code && code <= 399);

			if (blockedSatusCodes) {
				try (InputStream is = conn.getInputStream()) {
					byte[] buffer = new byte[8];
					int readBytes = is.read(buffer);

					// Fewer than 4 bytes from the first read counts as blanked. An empty 200 reply
					// reads -1 and so returns true.
					return readBytes < 4;
				}
			}
		} catch (IOException e) {
			// We can easily get a UnknownHostException here when resolving the host fails.
			// This is a good sign and we do not need to do anything here.
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return false;
	}

	/**
	 * Utility method. Check whether the given package is installed or not.
	 *
	 * @param packageName a String with the package name or URI requesting the package to be checked.
	 * @return true if the package is installed, false otherwise.
	 */
	public final boolean isPackageInstalled(String packageName) {
		boolean installed = false;
		try {
			Context context = contextRef.get();
			if (context != null) {
				// getPackageInfo throws NameNotFoundException for an absent package, which the
				// catch turns into false.
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				installed = (packageInfo != null);
			}
		} catch (Exception e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Utility method. Resolve a local address if available.
	 *
	 * @param host the host name to look up
	 * @return IP address as String if host can be resolved locally, or {@code null} if not.
	 */
	public final String resolveLocalAddress(String host) {
		String address = null;

		try {
			InetAddress add = InetAddress.getByName(host);
			if (add != null && (add.isAnyLocalAddress() || add.isLinkLocalAddress() || add.isLoopbackAddress())) {
				// If host resolves to a local address, ad blocker intercepts traffic and returns a local IP address
				// from either the WIFI or the 3G interface.
				address = add.getHostAddress();
			}
		} catch (Exception e) {
			// We can easily get a UnknownHostException here when resolving the host fails.
			// This is a good sign and we do not need to do anything here.
		}

		return address;
	}

	/**
	 * Encapsulates details about the result of the adblocker detection run.
	 */
	public static class DetectionResult {

		public DetectionMethod method;
		public String matchedName;
		public String evidence;
	}

	/**
	 * Implementation of AsyncTask. Detection runs in doInBackground and the outcome is handed to the callback on the
	 * main thread.
	 */
	public class DetectTask extends AsyncTask<Void, Boolean, Boolean> {

		/**
		 * Held weakly so a pending task does not keep the listener alive. If it is collected, the
		 * outcome is dropped.
		 */
		public WeakReference<DetectionCallback> listenerRef;
		public DetectionResult result;

		public DetectTask(DetectionCallback listener) {
			listenerRef = new WeakReference<>(listener);
		}

		@Override
		public Boolean doInBackground(Void...voids) {
			// Catching Throwable reports false instead of failing the background thread. The
			// result may then be partly filled.
			try {
				result = new DetectionResult();
				return detect(result);
			} catch (Throwable t) {
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			// Runs on the main thread, so the callback may touch views.
			DetectionCallback listener = listenerRef != null ? listenerRef.get() : null;
			if (result != null && listener != null) {
				listener.onDetectionFinished(result, this.result);
			}
		}
	}
}
