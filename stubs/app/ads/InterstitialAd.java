package ads;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for an ad network's interstitial ad, which is not rebuilt here: it shows a plain
 * "Advertisement" toast where the network would show a full-screen ad.
 */
public class InterstitialAd {
    public static void show(Context context) {
        Toast.makeText(context, "Advertisement", Toast.LENGTH_SHORT).show();
    }
}
