/*
 * Shared string constants for the ad SDK: request and intent keys, display ad type tokens, ad
 * server URL templates, a user agent template and the URL schemes an ad page uses to signal
 * actions. Other classes compare these strings exactly or pass them on as they are, so changing a
 * value changes what is matched or sent.
 */
package vn.soldavio.utils;

public interface Const {
	public static final String DATA = "data";
	public static final String DEVICE_WIDTH = "device_width";
	public static final String DEVICE_HEIGHT = "device_height";
	public static final String SUB_CHANNEL = "sub";
	public static final String REFCODE_META = "vn.soldavio.refcode";
	public static final String ACCESS_KEY_META = "vn.soldavio.accesskey";
	public static final String REFCODE = "refcode";
	public static final String ACCESS_KEY = "access_key";
	public static final String PLATFORM = "platform";
	public static final String DELIVER = "/v1/deliver";
	public static final String SDK_VERSION = "sdk_version";
	public static final String SDK_VERSION_VALUE = "2.3";
	public static final String DISPLAY_TYPE = "display_type";
	public static final String PACKAGE = "package";
	public static final String DEVICE_ID = "device_id";
	public static final String DEVICE_MODEL = "device_model";
	public static final String OS_VERSION = "os_version";
	public static final String LANGUAGE = "language";
	public static final String EMULATOR = "emulator";
	public static final String UTF8 = "UTF-8";
	public static final String SHOW_DIRECT = "show_direct";
	public static final String CONTEXT = "context";
	/**
	 * AdView reads its "mediation" and "admobId" layout attributes from this XML namespace.
	 */
	public static final String NAMESPACE = "http://schemas.android.com/apk/lib/vn.soldavio.utils.ads";
	// display ad type
	public static final String FLOATING = "floating";
	public static final String POPUP = "popup";
	/**
	 * SoldaVio passes this token, spelled exactly like this, to showAd.
	 */
	public static final String INTERESTIAL = "interestial";
	public static final String DOWNLOAD_CONFIRM = "Download confirm?";
	// ad server endpoints
	public static final String ADS = "http://api.adserver.example/v1/deliver";
	/**
	 * Has one %s placeholder to fill with String.format.
	 */
	public static final String FLOATING_ADS = "http://api.adserver.example/v1/publish/%s?mode=thin&housing=1&limit=3&platform=android";

	public static final String DEVICE_CARRIER = "device_carrier";
	public static final String NETWORK_TYPE = "network_type";
	public static final String PRIVATE_IP = "private_ip";
	public static final String COUNTRY_CODE = "country_code";

	// protocol
	public static final String HTTP = "http://";
	public static final String CONNECTION_TYPE_WIFI = "WIFI";
	public static final String CONNECTION_TYPE_UNKNOWN = "UNKNOWN";

	/**
	 * Takes three %s arguments, in order: image, width, height.
	 */
	public static final String MERGE_URL = "http://static.adserver.example/v2/blender?img=%s&w=%s&h=%s";
	public static final String CHECK_TYPE = "checktype";
	public static final String MANUFACTURE = "manufacture";

	// user agent
	public static final String USER_AGENT_PATTERN = "Mozilla/5.0 (Linux; U; Android %1$s; %2$s; %3$s Build/%4$s) AppleWebKit/537.36 (KHTML like Gecko) Chrome/35.0.1916.141 Safari/537.36";

	// action webview
	public static final String ADNEXUS_CLOSE = "adnexus://close";
	public static final String ADNEXUS_INSTALL = "adnexus://install";
	public static final String ADNEXUS_OPEN = "adnexus://open";
	public static final String ADNEXUS_CLOSEAPP = "adnexus://closeApp";
}
