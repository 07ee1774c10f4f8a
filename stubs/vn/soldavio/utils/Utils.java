/*
 * Stand-in for the SoldaVio ad SDK's Utils: answers the advertise listener, confirms, resolves,
 * opens and downloads ad links with Android's intents, AlertDialog and DownloadManager.
 */
package vn.soldavio.utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

import vn.soldavio.utils.action.ResponseAction;

public class Utils {

	public static void responseCallback(ResponseAction action) {
		if (GlobalVariable.advertiseListener != null) {
			GlobalVariable.advertiseListener.onResponse(action);
		}
	}

	public static AlertDialog.Builder createConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, yes).setNegativeButton(android.R.string.cancel, no);
	}

	/**
	 * Follows the link's redirects to the file it leads to; "" when it cannot be reached.
	 */
	public static String loadGoogle(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod("HEAD");
			connection.getResponseCode();
			String target = connection.getURL().toString();
			connection.disconnect();
			return target;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Opens the link in the app that handles it, such as the store; throws when none does.
	 */
	public static void loadGoogle(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void startDownload(Context context, String url, String title) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}

	public static void startBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}
}
