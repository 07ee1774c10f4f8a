/*
 * Stand-in for the SoldaVio ad network (the ad server cannot be had here): makes a house-ad page
 * for the asked display type, with a close link and an open link to the game's market page, or "1"
 * (mediation: show AdMob instead) when the manifest has no vn.soldavio.refcode.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import vn.soldavio.utils.Const;
import vn.soldavio.utils.Utils;

public class AdFetcher {

	private final Context context;

	public AdFetcher(Context context) {
		this.context = context;
	}

	String refcode() {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(Const.REFCODE_META);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public String fetch(String displayType, String param) {
		if (Utils.isEmpty(refcode())) {
			return "1";
		}
		String market = "market://details?id=" + context.getPackageName();
		return "<html><body style=\"margin:0;background:#1a2050;color:#fff;text-align:center;font-family:sans-serif\">"
				+ "<p style=\"text-align:right;margin:8px\"><a href=\"" + Const.ADNEXUS_CLOSE + "\" style=\"color:#fff\">X</a></p>"
				+ "<h2>" + displayType + "</h2>"
				+ "<p><a href=\"" + Const.ADNEXUS_OPEN + "?u=" + Uri.encode(market) + "\" style=\"color:#ffd040\">"
				+ context.getApplicationInfo().loadLabel(context.getPackageManager()) + "</a></p></body></html>";
	}
}
