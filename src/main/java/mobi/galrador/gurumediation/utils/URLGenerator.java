package mobi.galrador.gurumediation.utils;

public class URLGenerator {
    public static String settings_url = "http://mediation.example/settings"; //HTTP GET URL for placement settings

    public static String settingsURL(String packageName) {
        return settings_url + "?package=" + packageName;
    }
}
