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
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerApi {

	/**
	 * Adds the identity fields to the caller's params map, then calls the named callable function.
	 * Tasks.await blocks the calling thread, so this must run off the main thread.
	 */
	public static JSONObject callCloudFunction(Context context, String cloudfuncName, HashMap params) {
		String url = cloudfuncName;
		try {
			params.put("email", AppState.userEmail);
			params.put("my_package", AppState.myPackage);
			params.put("my_build_no", ""+AppState.buildNumber);
			params.put("device_id", AppDataCleaner.getDeviceId(context));

			FirebaseFunctions fbFuncs = FirebaseFunctions.getInstance(AppState.secondaryApp);
			Task<JSONObject> task = fbFuncs.getHttpsCallable(url).call(params).continueWith(new Continuation<HttpsCallableResult, JSONObject>() {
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


			// Blocks until the continuation finishes. A failed call surfaces as the exception
			// Tasks.await throws, not as a returned value.
			JSONObject res_services_list = Tasks.await(task);

			return res_services_list;
		} catch (Exception e) {
			// Rethrows checked exceptions unwrapped and undeclared, so callers may receive an
			// ExecutionException although the signature declares none.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Posts postdata as a URL-encoded form and returns the parsed JSON reply. A relative path
	 * ending in "Call" goes to the cloud function instead, with the leading slash removed:
	 * "/saveCall" calls "saveCall".
	 */
	public static JSONObject postWithRetry(Context context, String save_url, HashMap postdata)  {
		if (!save_url.startsWith("http")) {
			if(save_url.endsWith("Call")) {
				JSONObject obj_in_failover = callCloudFunction(context,save_url.startsWith("/")? save_url.substring(1):save_url,postdata);
				return obj_in_failover; // return this instead
			}
		}

		// add other major info
		postdata.put("email", AppState.userEmail);
		postdata.put("package_name", ""+AppState.adBlockState);
		postdata.put("is_gold_mem", ""+(PremiumStore.getInstance().isGoldMember()?1:0));
		postdata.put("my_package", AppState.myPackage);
		postdata.put("my_build_no", ""+AppState.buildNumber);
		postdata.put("device_id", AppDataCleaner.getDeviceId(context));

		String json_str_uri = save_url;
		JSONObject res_services_list=new JSONObject();
		Exception thrown_all_tries_hp=null;
		int try_now=0;
		// Retry budget of 10. An ordinary failure costs one try and a malformed reply costs four,
		// so three parse failures (0, 4, 8, 12) use it up.
		while(try_now<10){
			int next_try=try_now+1;
			try{
				String selected_server_addr=null;
				if (!save_url.startsWith("http"))
				{
					// With no remembered server, the manifest list is indexed by next_try modulo
					// its length. With 3 servers, next_try 1 picks index 1 and next_try 3 picks
					// index 0.
					if(AppState.serverAddress==null || AppState.serverAddress!=null && AppState.serverAddress.length()<=0) {
						String[] valid_servers = ServerConfig.getInstance().getManifestServers();
						selected_server_addr = valid_servers[next_try % valid_servers.length];
					}else{
						selected_server_addr=AppState.serverAddress;
					}

					json_str_uri = selected_server_addr + save_url;
				}
				// Installs a fresh process-wide cookie store for each attempt, so no cookies carry
				// over from earlier requests.
				CookieManager cookieManager = new CookieManager();
				CookieHandler.setDefault(cookieManager);

				// Configure the connection
				String charset = "utf-8";
				HttpURLConnection conn = (HttpURLConnection) new URL(json_str_uri).openConnection();
				conn.setUseCaches(false);
				conn.setConnectTimeout(10_000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Charset", charset);
				OutputStream os = conn.getOutputStream();
				try {
					// encodeForm drops entries with an empty or null value, so those keys never
					// reach the server.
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
					// Lines are joined without separators before parsing. A non-JSON body throws
					// JSONException and takes the costlier retry branch below.
					res_services_list = new JSONObject(sb.toString());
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

				// The server can update adBlockStatus, which later posts send under the
				// "package_name" key.
				if(res_services_list.has("ad_block_status")){
					AppState.adBlockState = res_services_list.getInt("ad_block_status");
				}

				// if it didn't crash, then use this one for future server use...
				if(selected_server_addr!=null) {
					// Only a server chosen from the manifest is remembered. An absolute URL leaves
					// serverAddress unchanged.
					AppState.serverAddress = selected_server_addr;
				}
				try_now=next_try;
				thrown_all_tries_hp=null;
				break;
			} catch (JSONException e) {
				// a malformed response uses up more of the remaining tries
				try_now+=4;
				thrown_all_tries_hp=e;

				try {
					Thread.sleep(5000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				e.printStackTrace();

			}catch(Exception e){
				try_now=next_try;
				thrown_all_tries_hp=e;
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				e.printStackTrace();

			}

		}

		// Rethrows the last recorded failure once the try budget is spent without a success.
		if(try_now>=10 && thrown_all_tries_hp!=null){
			throw sneakyThrow(thrown_all_tries_hp);
		}

		return res_services_list;

	}

	/**
	 * Returns JSON cached in the files dir under a hashed name. It downloads only when the stored
	 * version differs from version_number or the file is missing, and the download retries every 5
	 * s until it completes; an interrupt while waiting ends it with InterruptedIOException.
	 */
	public static JSONObject downloadJsonCached(Context context, String loading_url, String file_saving_name, String version_number) throws IOException, JSONException {
		String json_str_uri="";
		json_str_uri = loading_url;
		if(!json_str_uri.startsWith("http"))
		{
			json_str_uri=ServerConfig.getInstance().getAnimeDataBaseUrl()+json_str_uri;
		}

		String hp_ep_namehash = AppDataCleaner.hashName(file_saving_name);
		String db_saved_version = PreferenceStore.getString(context, file_saving_name);
		String hp_ep_file_path=context.getFilesDir()+ File.separator+hp_ep_namehash;
		File hp_ep_file=new File(hp_ep_file_path);


		if(!version_number.equals(db_saved_version) || !hp_ep_file.exists())
		{
			while(true) {
				InputStream in = null;
				OutputStream fileOutput = null;
				try {
					// Appends a timestamp query parameter: "a.json" becomes
					// "a.json?time56=<millis>", or "&time56=" if a query already exists.
					String time_uri = json_str_uri.contains("?") ? json_str_uri + "&time56=" + String.valueOf((System.currentTimeMillis())) : json_str_uri + "?time56=" + String.valueOf((System.currentTimeMillis()));
					URL url_cont = new URL(time_uri);
					URLConnection conn = url_cont.openConnection();
					CookieManager cookieManager = new CookieManager();
					HttpURLConnection urlConnection = (HttpURLConnection) conn;
					urlConnection.setUseCaches(true);
					urlConnection.setConnectTimeout(5000);
					urlConnection.setRequestMethod("GET");
					CookieHandler.getDefault();
					CookieHandler.setDefault(cookieManager);
					urlConnection.connect();

					// download the file
					in = urlConnection.getInputStream();
					fileOutput = new FileOutputStream(hp_ep_file_path);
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

		if(MainActivity.downloadReceiver != null) {
			Bundle bnd = new Bundle();
			// 101 marks completion and is sent after both a download and a cache hit, distinct
			// from any percentage 0–100.
			bnd.putInt("progress", 101);
			MainActivity.downloadReceiver.send(567, bnd);
		}

		FileInputStream from_saved_db=new FileInputStream(hp_ep_file_path);
		String json_str_servers = StreamUtils.readString(from_saved_db);
		JSONObject res_services_list = new JSONObject(json_str_servers);
		// save new version
		PreferenceStore.putString(context, file_saving_name, version_number);
		return res_services_list;
	}

	/**
	 * Loops until both the fetch and the parse succeed, sleeping 5 s between attempts. The body is
	 * held in memory and never cached.
	 */
	public static JSONObject fetchJson(String loading_url) {
		String json_str_uri="";
		while(true) {
			InputStream in = null;
			try {
				json_str_uri = loading_url;
				URLConnection conn = new URL(json_str_uri).openConnection();
				CookieManager cookieManager = new CookieManager();
				HttpURLConnection urlConnection = (HttpURLConnection) conn;
				urlConnection.setUseCaches(true);
				urlConnection.setConnectTimeout(5000);
				urlConnection.setRequestMethod("GET");
				CookieHandler.getDefault();
				CookieHandler.setDefault(cookieManager);
				urlConnection.connect();

				// download the file
				in = urlConnection.getInputStream();
				ByteArrayOutputStream fileOutput = new ByteArrayOutputStream();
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
						// Progress goes to a different receiver and code (678) than
						// downloadJsonCached (567).
						AnimeDetailActivity.downloadReceiver.send(678, bnd);
					}
					// write the data
					fileOutput.write(data, 0, count);
				}

				in.close();
				fileOutput.flush();

				ByteArrayInputStream indfffstream = new ByteArrayInputStream(fileOutput.toByteArray());
				fileOutput.close();
				String json_str_servers = StreamUtils.readString(indfffstream);
				JSONObject res_services_list = new JSONObject(json_str_servers);
				return res_services_list;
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
	 * Skips entries with a null or empty key or value, so {a="1", b=""} becomes "a=1". Pair order
	 * follows HashMap iteration. Encoding is UTF-8, with spaces as '+'.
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
		} catch(Throwable error1) {
			throw sneakyThrow(error1);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the original throwable propagates unchanged. The return type only
		// lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
