/*
 * Talks to the backend through HTTP POSTs and Firebase callable functions, and downloads JSON
 * documents. postWithRetry adds identity fields to the caller's map. It then either routes names
 * ending in Call to callCloudFunction, or form-encodes the map through encodeForm and POSTs it to
 * a server taken from AppState or the manifest list, under a budget of ten tries.
 * downloadJsonCached keeps a versioned copy of a JSON file in the files directory, while fetchJson
 * fetches one without caching; both report progress to static activity receivers. Every method
 * blocks its caller, and the HTTP requests replace the process-wide CookieHandler with a fresh
 * CookieManager.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.evrozo.app.MainActivity;
import com.evrozo.app.home.AnimeDetailActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerApi {

	/**
	 * Writes the identity fields into the caller's own params map, then blocks until the callable
	 * returns and gives back its data as a JSONObject.
	 */
	public static JSONObject callCloudFunction(Context context, String functionName, HashMap params) {
		try {
			params.put("email", AppState.userEmail);
			params.put("my_package", AppState.myPackage);
			params.put("my_build_no", ""+AppState.buildNumber);
			params.put("device_id", AppDataCleaner.getDeviceId(context));

			FirebaseFunctions functions = FirebaseFunctions.getInstance(AppState.secondaryApp);
			// The continuation turns the result data, cast to Map, into a JSONObject, and rethrows
			// the task's exception so a failed call also fails the awaited task.
			Task<JSONObject> task = functions.getHttpsCallable(functionName).call(params).continueWith(new Continuation<HttpsCallableResult, JSONObject>() {
				@Override
				public JSONObject then(@NonNull Task<HttpsCallableResult> task) throws Exception {
					if (task.isSuccessful()) {
						return new JSONObject((Map) task.getResult().getData());
					}else{
						throw task.getException();
					}
				}
			}).addOnFailureListener( new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
				}
			}) .addOnCompleteListener(new OnCompleteListener<JSONObject>() {
				@Override
				public void onComplete(Task<JSONObject> task) {
				}
			});


			// Tasks.await rejects calls on the main thread and reports a failed task as an
			// ExecutionException wrapping the cause; callers must run this in the background and
			// unwrap that exception.
			return Tasks.await(task);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Returns the parsed reply or throws the last failure once the try budget is spent; postdata
	 * is modified in place.
	 */
	public static JSONObject postWithRetry(Context context, String url, HashMap postdata)  {
		if (!url.startsWith("http")) {
			// A relative name ending in Call goes to the cloud function path instead, minus a
			// leading slash ("/getDataCall" calls "getDataCall"). That path adds only its own four
			// identity fields.
			if(url.endsWith("Call")) {
				return callCloudFunction(context,url.startsWith("/")? url.substring(1):url,postdata);
			}
		}

		// add other major info
		postdata.put("email", AppState.userEmail);
		// Sends the ad-block status that earlier replies stored from their ad_block_status field.
		postdata.put("package_name", ""+AppState.adBlockState);
		postdata.put("is_gold_mem", ""+(PremiumStore.getInstance().isGoldMember()?1:0));
		postdata.put("my_package", AppState.myPackage);
		postdata.put("my_build_no", ""+AppState.buildNumber);
		postdata.put("device_id", AppDataCleaner.getDeviceId(context));

		String json_str_uri = url;
		JSONObject result=new JSONObject();
		Exception lastError=null;
		int triesUsed=0;
		// An ordinary failure costs 1 try and a JSONException costs 4, each followed by a 5 s
		// pause. Ten network failures make ten attempts, while three malformed replies (4, 8, 12)
		// end the loop after three.
		while(triesUsed<10){
			int nextTry=triesUsed+1;
			try{
				String serverAddress=null;
				if (!url.startsWith("http"))
				{
					// With no remembered server, the manifest list is indexed by nextTry modulo
					// its length. With 3 servers, nextTry 1 picks index 1 and nextTry 3 picks
					// index 0.
					if(AppState.serverAddress==null || AppState.serverAddress!=null && AppState.serverAddress.length()<=0) {
						String[] manifestServers = ServerConfig.getInstance().getManifestServers();
						serverAddress = manifestServers[nextTry % manifestServers.length];
					}else{
						// Nothing here clears a remembered server, so it is used for every later
						// request, including retries after failures.
						serverAddress=AppState.serverAddress;
					}

					json_str_uri = serverAddress + url;
				}
				// Each attempt installs a new, empty CookieManager as the process-wide default, so
				// cookies from earlier attempts are not sent.
				CookieManager cookieManager = new CookieManager();
				CookieHandler.setDefault(cookieManager);

				// Configure the connection
				String charset = "utf-8";
				HttpURLConnection conn = (HttpURLConnection) new URL(json_str_uri).openConnection();
				conn.setUseCaches(false);
				// Only connecting has a timeout; reads keep HttpURLConnection's default of 0,
				// which waits indefinitely.
				conn.setConnectTimeout(10_000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Charset", charset);
				OutputStream os = conn.getOutputStream();
				try {
					// encodeForm drops entries whose key or value is null or empty, so such fields
					// are never sent.
					byte[] data = encodeForm(postdata).getBytes(StandardCharsets.UTF_8);
					os.write(data);
					os.flush();
				}catch (Exception e){
					throw e;
				}finally {
					os.close();
				}

				InputStream in = null;
				try
				{
					in = conn.getInputStream(); // This will throw IOException for 400
					StringBuilder sb = new StringBuilder();
					String line;
					BufferedReader br = new BufferedReader(new InputStreamReader(in));
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					// A reply that is not valid JSON throws JSONException here, which costs 4
					// tries.
					result = new JSONObject(sb.toString());
				}catch(IOException e){
					throw e;
				}finally {
					if(in!=null) {
						try {
							in.close();
						} catch (IOException e) {
							// closing failure is ignored
						}
					}
					conn.disconnect();
				}

				if(result.has("ad_block_status")){
					AppState.adBlockState = result.getInt("ad_block_status");
				}

				// if it didn't crash, then use this one for future server use...
				if(serverAddress!=null) {
					// Full URLs leave serverAddress null, so only a server picked for a relative
					// path gets remembered.
					AppState.serverAddress = serverAddress;
				}
				// Success clears lastError, so the check after the loop does not throw.
				triesUsed=nextTry;
				lastError=null;
				break;
			} catch (JSONException e) {
				// a malformed response uses up more of the remaining tries
				triesUsed+=4;
				lastError=e;

				try {
					// An interrupt during the pause is only printed, and the loop carries on.
					Thread.sleep(5000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				e.printStackTrace();

			}catch(Exception e){
				triesUsed=nextTry;
				lastError=e;
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				e.printStackTrace();

			}

		}

		// Rethrows the last recorded failure once the try budget is spent without a success.
		if(triesUsed>=10 && lastError!=null){
			throw sneakyThrow(lastError);
		}

		// This is reached only after a successful reply, because the loop otherwise ends with
		// lastError set.
		return result;

	}

	/**
	 * Returns JSON cached in the files dir under a hashed name. It downloads only when the stored
	 * version differs from version_number or the file is missing, and the download retries every 5
	 * s until it completes; an interrupt while waiting ends it with InterruptedIOException.
	 */
	public static JSONObject downloadJsonCached(Context context, String loading_url, String file_saving_name, String version_number) throws IOException, JSONException {
		String json_str_uri = loading_url;
		if(!json_str_uri.startsWith("http"))
		{
			// Relative paths are appended to the anime database base URL from ServerConfig.
			json_str_uri=ServerConfig.getInstance().getAnimeDataBaseUrl()+json_str_uri;
		}

		// The file is named by a hash of file_saving_name, while its version is kept in
		// preferences under the raw name.
		String nameHash = AppDataCleaner.hashName(file_saving_name);
		String savedVersion = PreferenceStore.getString(context, file_saving_name);
		String cacheFilePath=context.getFilesDir()+ File.separator+nameHash;
		File cacheFile=new File(cacheFilePath);


		// Downloads when no version is stored yet, when the stored version differs, or when the
		// file is missing.
		if(!version_number.equals(savedVersion) || !cacheFile.exists())
		{
			while(true) {
				InputStream in = null;
				OutputStream fileOutput = null;
				try {
					// Adds the current milliseconds as time56, joined with & when a query already
					// exists: "a.json" becomes "a.json?time56=..." and "a.json?v=2" becomes
					// "a.json?v=2&time56=...".
					String time_uri = json_str_uri.contains("?") ? json_str_uri + "&time56=" + String.valueOf((System.currentTimeMillis())) : json_str_uri + "?time56=" + String.valueOf((System.currentTimeMillis()));
					HttpURLConnection urlConnection = (HttpURLConnection) new URL(time_uri).openConnection();
					CookieManager cookieManager = new CookieManager();
					urlConnection.setUseCaches(true);
					urlConnection.setConnectTimeout(5000);
					urlConnection.setRequestMethod("GET");
					CookieHandler.getDefault();
					CookieHandler.setDefault(cookieManager);
					urlConnection.connect();

					// download the file
					in = urlConnection.getInputStream();
					// Writes straight into the cache file, which FileOutputStream truncates, so
					// each retry starts from an empty file.
					fileOutput = new FileOutputStream(cacheFilePath);
					byte data[] = new byte[1024];

					int count;
					long bytes = 0;
					long total = urlConnection.getContentLength();
					// writing file
					while ((count = in.read(data)) != -1) {
						bytes += count;
						// report progress as a percentage of the content length
						if(MainActivity.downloadReceiver != null && total > 0) {
							Bundle bnd = new Bundle();
							// Progress as a percentage of Content-Length: 512 of 2048 bytes gives
							// 25. Without a Content-Length none is reported.
							bnd.putInt("progress", (int) (100 * bytes / total));
							MainActivity.downloadReceiver.send(567, bnd);
						}
						// write the data
						fileOutput.write(data, 0, count);
					}

					in.close();
					fileOutput.flush();
					fileOutput.close();
					break;
				}  catch (Exception e) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						throw new InterruptedIOException();
					}
					e.printStackTrace();
				} finally {
					try {
						if (in != null) in.close();
						if (fileOutput != null) fileOutput.close();
					} catch (IOException e) {
						// closing failure is ignored
					}
				}
			}
		}

		// Reports 101, beyond the 0 to 100 download range, whether or not a download took place.
		if(MainActivity.downloadReceiver != null) {
			Bundle bnd = new Bundle();
			bnd.putInt("progress", 101);
			MainActivity.downloadReceiver.send(567, bnd);
		}

		FileInputStream cachedInput=new FileInputStream(cacheFilePath);
		String jsonText = StreamUtils.readString(cachedInput);
		JSONObject result = new JSONObject(jsonText);
		// save new version
		PreferenceStore.putString(context, file_saving_name, version_number);
		return result;
	}

	/**
	 * Returns only once a body parses. Any failure, including a body that never parses, is retried
	 * after 5 s with no limit, and an interrupt during the pause is only printed.
	 */
	public static JSONObject fetchJson(String loading_url) {
		while(true) {
			InputStream in = null;
			try {
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(loading_url).openConnection();
				CookieManager cookieManager = new CookieManager();
				urlConnection.setUseCaches(true);
				urlConnection.setConnectTimeout(5000);
				urlConnection.setRequestMethod("GET");
				CookieHandler.getDefault();
				CookieHandler.setDefault(cookieManager);
				urlConnection.connect();

				// download the file
				in = urlConnection.getInputStream();
				ByteArrayOutputStream bodyOutput = new ByteArrayOutputStream();
				byte data[] = new byte[1024];

				int count;
				long bytes = 0;
				long total = urlConnection.getContentLength();
				while ((count = in.read(data)) != -1) {
					bytes += count;
					// report progress as a percentage of the content length
					if(AnimeDetailActivity.downloadReceiver != null && total > 0) {
						Bundle bnd = new Bundle();
						bnd.putInt("progress", (int) (100 * bytes / total));
						AnimeDetailActivity.downloadReceiver.send(678, bnd);
					}
					// write the data
					bodyOutput.write(data, 0, count);
				}

				in.close();
				bodyOutput.flush();

				// The whole body is held in memory before StreamUtils turns it into text.
				ByteArrayInputStream bodyInput = new ByteArrayInputStream(bodyOutput.toByteArray());
				bodyOutput.close();
				String jsonText = StreamUtils.readString(bodyInput);
				return new JSONObject(jsonText);
			}  catch (Exception e) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// closing failure is ignored
					}
				}
			}
		}
	}

	/**
	 * Builds a form body with UTF-8 URLEncoder: {a="x y", b=""} gives "a=x+y" because empty values
	 * are skipped. Pair order follows HashMap iteration, which is unspecified.
	 */
	public static String encodeForm(HashMap<String, String> map) {
		boolean firstElem = true;
		StringBuilder result = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry.getKey() != null && entry.getKey().length() > 0 && (entry.getValue() != null && entry.getValue().length() > 0)) {
					if (firstElem == true) {
						firstElem = false;
					} else {
						result.append("&");
					}

					result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
					result.append("=");
					result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			return result.toString();
		} catch(Throwable error) {
			// Rethrows unchanged, for example a ClassCastException when a raw map holds non-String
			// keys or values.
			throw sneakyThrow(error);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
