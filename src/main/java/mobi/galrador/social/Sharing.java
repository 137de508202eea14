package mobi.galrador.social;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mobi.galrador.tools.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sharing {

    /**
     * Colon-separated, e.g. "TWITTER:OTHERS:WHATSAPP" when the messaging app is installed,
     * otherwise "TWITTER:OTHERS".
     */
    public static String supportedApps() {
        ArrayList<String> apps = new ArrayList<String>();

        apps.add("TWITTER");
        apps.add("OTHERS");

        if (isAppInstalled("com.whatsapp")) {
            apps.add("WHATSAPP");
        }

        return TextUtils.join(":", apps.toArray());
    }

    /**
     * NameNotFoundException from the package manager yields false.
     */
    public static boolean isAppInstalled(String targetPackage) {
        PackageManager pm = UnityPlayer.currentActivity().getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return installed;
    }

    public static void launchApp(String targetPackage) {
        try {
            Intent launchIntent = UnityPlayer.currentActivity().getPackageManager()
                    .getLaunchIntentForPackage(targetPackage);

            UnityPlayer.currentActivity().startActivity(launchIntent);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Both values are URL-encoded first, so "a b&c" becomes "a+b%26c". An installed app whose
     * package starts with com.twitter gets the intent directly. Otherwise any handler, such as a
     * browser, may open it.
     */
    public static void shareOnTwitter(String tweetText, String url) {
        final String TWEET_INTENT = "https://twitter.com/intent/tweet?text=%s&url=%s";
        String tweetUrl = String.format(TWEET_INTENT, urlEncode(tweetText), urlEncode(url));
        Uri uri = Uri.parse(tweetUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> matches = UnityPlayer.currentActivity().getPackageManager().queryIntentActivities(intent, 0);
        // If several packages match, the last one found wins.
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                intent.setPackage(info.activityInfo.packageName);
            }
        }
        UnityPlayer.currentActivity().startActivity(intent);
    }

    /**
     * Any failure, including the target app not being installed, is swallowed.
     */
    public static void shareOnWhatsapp(String text) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setType("text/plain");
            UnityPlayer.currentActivity().startActivity(sendIntent);
        } catch (Exception e) {
        }
    }

    /**
     * No package is set, so the system picks the receiving app or asks the user.
     */
    public static void shareOnOthers(String text) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            UnityPlayer.currentActivity().startActivity(sendIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the phone contacts to the game as "contactsSynced", a JSON array of {"name","number"},
     * when READ_CONTACTS is granted and their number differs from the count stored at the last
     * sync. The count is stored only when the game is there to get them.
     */
    public static void syncContactsIfNeeded(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("galrador", Context.MODE_PRIVATE);
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[] {Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
        if (cursor == null) {
            return;
        }
        JSONArray contacts = new JSONArray();
        try {
            if (cursor.getCount() == prefs.getInt("contactsCount", -1)) {
                return;
            }
            while (cursor.moveToNext()) {
                contacts.put(new JSONObject().put("name", cursor.getString(0)).put("number", cursor.getString(1)));
            }
        } catch (JSONException e) {
            return;
        } finally {
            cursor.close();
        }
        if (UnityPlayer.currentActivity() != null) {
            UnityPlayer.unitySendMessage("contactsSynced", contacts.toString());
            prefs.edit().putInt("contactsCount", contacts.length()).apply();
        }
    }

    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d("GalradorSharing", "UTF-8 should always be supported");
            return "";
        }
    }
}
