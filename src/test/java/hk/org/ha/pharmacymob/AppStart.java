package hk.org.ha.pharmacymob;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import hk.org.ha.pharmacymob.stub.PlayServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric (its host here) against the pharmacy stand-in, on a
 * device with the Play services stand-in, as on a user's phone. It launches MainActivity_ as
 * Android's launcher does, lets the main looper run, writes target/app-start.png and prints the
 * title, the dialog showing and the push token that the app saved. Run it with
 * mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandIn.server();
		Application app = RuntimeEnvironment.getApplication();
		PlayServices.install(app);
		SharedPreferences saved = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class, launch).setup().get();
		StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
				|| activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
		StandIn.idleUntil(() -> saved.contains("registration_id"));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String dialogText = "none";
		if (dialog != null && dialog.isShowing()) {
			View dialogView = dialog.getWindow().getDecorView();
			canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f,
					(screen.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
			TextView message = dialogView.findViewById(android.R.id.message);
			dialogText = message != null ? message.getText().toString() : dialog.toString();
		}
		File png = new File("target/app-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Title: " + activity.getActionBar().getTitle());
		System.out.println("Dialog: " + dialogText);
		System.out.println("Push token: " + saved.getString("registration_id", null));
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
