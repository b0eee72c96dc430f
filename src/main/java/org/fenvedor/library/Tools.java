/*
 * Static, stateless Android helpers with no shared fields. They check whether a package owns the
 * foreground task, open a map app on a geo URI, log the top activities, test the locale, and turn
 * coordinates into an address through an HTTP geocoding request with a JSON reply. Logging goes
 * through DEBUG under one tag, and the HTTP client comes from FlashHttpClient.
 */
package org.fenvedor.library;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.net.FlashHttpClient;
import org.json.JSONObject;

public class Tools {
    private static final String TAG = "Tools";

    /**
     * Reads at most the two most recent tasks. Returns true when the first task's top activity
     * belongs to packageName, or when the messaging package is in front and the second task
     * belongs to packageName.
     */
    static public boolean isTopActivity(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> taskList = activityManager.getRunningTasks(2);

        // An empty task list gives false.
        if (taskList.size() > 0) {
            RunningTaskInfo taskInfo = taskList.get(0);
            String top = taskInfo.topActivity.getPackageName();

            if (packageName.equals(top))
                return true;
            // While the messaging app is in front, the task beneath it is counted as the top.
            if (top.equals("com.android.mms")) {
                if (taskList.size() > 1) {
                    RunningTaskInfo taskInfoPre = taskList.get(1);

                    if (taskInfoPre.topActivity.getPackageName().equals(packageName))
                        return true;
                }
            }
        }
        return false;
    }

	// geo:latitude,longitude
	static public int viewMapThirdparty(Context context, double latitude, double longitude) {
		// Double concatenation uses Double.toString, so latitude 31.2 and longitude 121.5 give
		// "geo:31.2,121.5?q=31.2,121.5".
		String geoUri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude;
		DEBUG.i(TAG, "try viewMapThirdparty");
		Intent geoMap = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		geoMap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Returns 0 once the intent is started and -1 when startActivity throws, for example when
		// no installed app handles geo URIs.
		try {
			context.startActivity(geoMap);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	static public void printTopActivity(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> taskList = activityManager.getRunningTasks(2);

		// Index 0 is the most recent task.
		int i = 0;
		for (RunningTaskInfo taskInfo : taskList) {
			DEBUG.i(TAG, "task " + i + " " + taskInfo.topActivity.getClassName());
			i ++;
		}
	}

	static public boolean isLocalZh_cn(Context context) {
		// Only an exact match with zh_CN counts, so zh_TW, or zh with no country, gives false.
		return Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE);
	}

	/**
	 * Returns the formatted_address of the first result, or "" on any failure.
	 */
	public static String getLocationInfo(double la, double lo, String local) { 
		String address = "";
		StringBuilder builder = new StringBuilder();
		try {
			String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ "%f,%f&sensor=true&language=%s";

			// The %f conversion writes six decimals, so 31.2 becomes 31.200000. Locale.US keeps the
			// decimal point whatever the device's language.
			url = String.format(Locale.US, url, la, lo, local);
			DEBUG.i(TAG, "get from " + url);

			HttpGet      get      = new HttpGet(url);
			HttpClient   client   = FlashHttpClient.getHttpClient();
			HttpResponse response = client.execute(get);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			// The response body is read line by line and joined with no separators.
			String output = reader.readLine();

			while (output != null) {
				builder.append(output);
				output = reader.readLine();
			}

			JSONObject json = new JSONObject(builder.toString());
			// A reply with no "results" key or an empty array throws here, so it ends in the catch
			// and returns "".
			address = json.getJSONArray("results")
					.getJSONObject(0).getString("formatted_address");
			if (address == null) 
				address = "";
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			// The log includes whatever body text was read before the failure.
			DEBUG.e(TAG, e.toString() + '\n' + builder.toString());
			address = "";
		}
		return address;
	}

	/**
	 * Any code not listed, such as 404, maps to "Generic error".
	 */
	public static String getGeocodeError(int id) {
		String ret = "";
		switch (id) {
		case 400:
			ret = "Bad request";
			break;
		case 500:
			ret =  "Server error";
			break;
		case 601:
			ret =  "Missing query";
			break;
		case 602:
			ret =  "Unknown address";
			break;
		case 603:
			ret =  "Unavailable address";
			break;
		case 604:
			ret =  "Unknown directions";
			break;
		case 610:
			ret =  "Bad API key";
			break;
		case 620:
			ret =  "Too many queries";
			break;	    
		default:
			ret = "Generic error";
			break;
		}

		return ret;
	}
}
