package hk.org.ha.pharmacymob;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceInfo {

  // A random id made on first use and kept in private preferences, so it stays the same for
  // the life of this installation.
  public static synchronized String getDeviceUuid(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(DeviceInfo.class.getSimpleName(),
        Context.MODE_PRIVATE);
    String uuid = prefs.getString("deviceUuid", null);
    if (uuid == null) {
      uuid = UUID.randomUUID().toString();
      prefs.edit().putString("deviceUuid", uuid).commit();
    }
    return uuid;
  }
}
