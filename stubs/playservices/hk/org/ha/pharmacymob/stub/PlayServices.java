/*
 * Stand-in for Google Play services, the device's host program, which a phone has and Robolectric
 * (the app's host here) lacks (test support, not app code). install() puts on the Robolectric
 * device what a phone with Play services has when the app starts:
 * - the Play services and Play Store packages, signed with the Google certificate that
 *   play-services-basement itself checks against, so its real availability check answers SUCCESS;
 * - the token service that firebase-iid binds to (com.google.android.c2dm.intent.REGISTER), which
 *   answers each token request with a token computed from the request;
 * - a registered Firebase installation, so firebase-installations makes no outside call;
 * - the app's manifest providers created as at a process start (FirebaseInitProvider).
 */
package hk.org.ha.pharmacymob.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public final class PlayServices {

    private static final String GMS = "com.google.android.gms";
    private static final String PLAY_STORE = "com.android.vending";
    private static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
    private static final String TOKEN_REQUEST = "com.google.iid.TOKEN_REQUEST";
    private static final String SEND = "com.google.android.c2dm.permission.SEND";

    private final List<String> tokens = new ArrayList<>();

    private PlayServices() {
    }

    /** Installs Play services on the device of app and starts the app's process as a phone does. */
    public static PlayServices install(Application app) throws Exception {
        PlayServices playServices = new PlayServices();
        Signature google = new Signature(googleCertificate());
        PackageInfo gms = packageInfo(GMS, google);
        gms.requestedPermissions = new String[] {SEND};
        gms.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf(app.getPackageManager()).installPackage(packageInfo(PLAY_STORE, google));

        // firebase-iid looks for this receiver to know that Play services make its tokens.
        ComponentName tokenReceiver = new ComponentName(GMS, GMS + ".iid.TokenRequestReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(tokenReceiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(tokenReceiver, new IntentFilter(TOKEN_REQUEST));
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), playServices::answer));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(REGISTER).setPackage(GMS), new ComponentName(GMS, GMS + ".iid.TokenService"),
                messenger.getBinder());

        registerInstallation(app);
        // A new process: no FirebaseApp yet; the manifest's providers are created before any screen.
        FirebaseApp.clearInstancesForTest();
        PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : own.providers) {
            ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority);
            client.close();
        }
        return playServices;
    }

    /** The tokens handed out so far, one per token request. */
    public List<String> tokens() {
        return tokens;
    }

    /** The release certificate that play-services-basement holds and checks Google's packages against. */
    private static byte[] googleCertificate() throws ClassNotFoundException {
        Object[] certificates = ReflectionHelpers.getStaticField(
                Class.forName("com.google.android.gms.common.zzi"), "zza");
        return ReflectionHelpers.callInstanceMethod(certificates[0], "zza");
    }

    private static PackageInfo packageInfo(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        info.signatures = new Signature[] {signature};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        return info;
    }

    /**
     * Answers a token request: arg1 is the request id, replyTo the caller, and the bundle "data"
     * the request (sender, appid = the installation id, scope, ...). The reply carries the same
     * arg1 and a bundle "data" with the token as registration_id.
     */
    private boolean answer(Message request) {
        Bundle asked = request.getData().getBundle("data");
        if (request.getData().getBoolean("oneWay") || asked == null) {
            return true;
        }
        String token = asked.getString("appid") + ":" + digest(asked.getString("sender") + "|"
                + asked.getString("scope") + "|" + asked.getString("gmp_app_id"));
        tokens.add(token);
        Bundle answer = new Bundle();
        answer.putString("registration_id", token);
        Bundle data = new Bundle();
        data.putBundle("data", answer);
        Message reply = Message.obtain();
        reply.arg1 = request.arg1;
        reply.setData(data);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /**
     * Saves the default app's installation as registered with a fresh id and auth token, as the
     * installations server would have answered.
     */
    private static void registerInstallation(Application app) throws Exception {
        String key = FirebaseApp.getPersistenceKey(FirebaseApp.DEFAULT_APP_NAME, FirebaseOptions.fromResource(app));
        File file = new File(app.getFilesDir(), "PersistedInstallation." + key + ".json");
        byte[] id = new byte[16];
        new SecureRandom().nextBytes(id);
        id[0] = (byte) (0x70 | (id[0] & 0x0f));
        String fid = Base64.encodeToString(id, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 22);
        JSONObject installation = new JSONObject()
                .put("Fid", fid)
                .put("Status", 3)
                .put("AuthToken", digest("auth|" + fid))
                .put("RefreshToken", digest("refresh|" + fid))
                .put("TokenCreationEpochInSecs", System.currentTimeMillis() / 1000)
                .put("ExpiresInSecs", 7 * 24 * 3600);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(installation.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
