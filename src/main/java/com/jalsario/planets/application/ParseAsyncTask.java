/*
 * Runs on the background thread. It fetches the Wallpaper results and then the Images results,
 * builds the wallpapers first and indexes them by objectId, so each image links to the shared
 * object its wallpaper pointer names. The application's lists are replaced only after both
 * responses parse, so a network or JSON failure leaves the earlier lists as they were and is only
 * logged.
 */
package com.jalsario.planets.application;

import android.os.AsyncTask;
import android.util.Log;

import com.windmill.wallpaper.library.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Loads the cross-promotion from the promo server (Parse's REST interface): the wallpapers, and
 * the images that point at them, each paired with the same ParseWallpaper object. It fills the
 * application's lists and publishes progress once they are loaded; without the server it leaves
 * them as they are.
 */
public class ParseAsyncTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = ParseAsyncTask.class.getSimpleName();
	/**
	 * Used as both the connect timeout and the read timeout of each request.
	 */
	private static final int TIMEOUT_MS = 5000;

	@Override
	protected Void doInBackground(Void... params) {
		FishApplication application = FishApplication.getInstance();
		// The class paths are appended directly, so this address must end with a path separator.
		String server = application.getString(R.string.parse_server_url);
		try {
			JSONArray wallpaperObjects = readResults(server + "classes/Wallpaper");
			JSONArray imageObjects = readResults(server + "classes/Images");

			Map<String, ParseWallpaper> wallpapersById = new HashMap<String, ParseWallpaper>();
			List<ParseWallpaper> wallpapers = new ArrayList<ParseWallpaper>();
			for (int i = 0; i < wallpaperObjects.length(); i++) {
				JSONObject object = wallpaperObjects.getJSONObject(i);
				ParseWallpaper wallpaper = new ParseWallpaper(object.getString("name"), object.getString("packageName"));
				wallpapersById.put(object.getString("objectId"), wallpaper);
				wallpapers.add(wallpaper);
			}
			List<ParseImages> images = new ArrayList<ParseImages>();
			for (int i = 0; i < imageObjects.length(); i++) {
				JSONObject object = imageObjects.getJSONObject(i);
				// An image whose wallpaper id is not among the loaded wallpapers gets a null
				// wallpaper. A missing field throws JSONException, which stops the whole load.
				ParseWallpaper wallpaper = wallpapersById.get(object.getJSONObject("wallpaper").getString("objectId"));
				images.add(new ParseImages(wallpaper, object.getJSONObject("image").getString("url")));
			}

			application.getWallpapers().clear();
			application.getWallpapers().addAll(wallpapers);
			application.getImages().clear();
			application.getImages().addAll(images);
			// No values are passed, so the call only signals on the UI thread that the lists are
			// ready.
			publishProgress();
		} catch (IOException | JSONException e) {
			Log.w(TAG, "No cross-promotion: " + e);
		}
		return null;
	}

	private JSONArray readResults(String address) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		try {
			// For an error status, getInputStream throws IOException, which the caller logs.
			InputStream is = connection.getInputStream();
			try {
				// The \A delimiter makes the whole body one token, and the body must be a JSON
				// object with a results array.
				return new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next()).getJSONArray("results");
			} finally {
				is.close();
			}
		} finally {
			// Runs even when reading fails, so the connection is always released.
			connection.disconnect();
		}
	}
}
