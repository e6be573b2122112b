/*
 * Stand-in for the ad network that the app loads its banner and its house ad from. The network is
 * an outside service and is not rebuilt: this plain stand-in serves one placeholder house ad, the
 * image house_ad.png beside this file and a link, and no banner.
 */
package adnetwork;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class AdNetwork {

    public static final String HOUSE_AD_LINK = "https://example.com/";

    private AdNetwork() { }

    public static Bitmap houseAdImage() {
        return BitmapFactory.decodeStream(AdNetwork.class.getResourceAsStream("house_ad.png"));
    }

    /** The stand-in has no banner to show. */
    public static void showBanner(Activity activity) { }
}
