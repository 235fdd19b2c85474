/*
 * Immutable holder for ten device and app settings values, set once by the constructor with no
 * checks, so nulls are stored as given.
 */
package app.payment;

public final class SettingsRequest {

	public final String apiKey;
	public final String deviceModel;
	public final String osVersion;
	public final String appVersion;
	public final String installationId;
	public final String locale;
	public final String timezone;
	public final String region;
	/**
	 * The only numeric field; the other nine are strings.
	 */
	public final int densityDpi;
	public final String platform;

	public SettingsRequest(String apiKey, String deviceModel, String osVersion, String appVersion, String installationId, String locale, String timezone, String region, int densityDpi, String platform) {
		this.apiKey = apiKey;
		this.deviceModel = deviceModel;
		this.osVersion = osVersion;
		this.appVersion = appVersion;
		this.installationId = installationId;
		this.locale = locale;
		this.timezone = timezone;
		this.region = region;
		this.densityDpi = densityDpi;
		this.platform = platform;
	}

}
