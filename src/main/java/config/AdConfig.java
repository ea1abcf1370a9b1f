package config;

/**
 * Ad settings read from remote config. MainActivity writes them at launch; the screens read them.
 */
public class AdConfig {
    public static long banner;
    public static long interstitial;
    public static long nativeAd;
    public static long nativeBanner;
    public static long medium;
    // 0 means the back press shows an interstitial on its cadence.
    public static long backpress;
    public static boolean topStories;
}
