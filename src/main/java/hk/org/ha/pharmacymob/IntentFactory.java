package hk.org.ha.pharmacymob;

import android.content.Context;
import android.content.Intent;

public final class IntentFactory {

  // Targets the generated subclass whose name ends with an underscore
  public static Intent intentFor(Context context, Class<?> clazz) {
    try {
      return new Intent(context, Class.forName(clazz.getName() + '_'));
    } catch (ClassNotFoundException e) {
      // Fails unchecked when no underscore subclass exists for the given class.
      throw new RuntimeException(e);
    }
  }
}
