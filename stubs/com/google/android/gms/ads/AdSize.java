// Stand-in for Google's ad sizes (ad services are not rebuilt here): only the banner size the app names.
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * This stub size carries no width or height, unlike the real SMART_BANNER.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
