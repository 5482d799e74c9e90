/*
 * Shows one workstore's name, address, service hours, remark and photo in the device language, and
 * can open its location on a map. setupContent fills the views and expects workstore, the view
 * fields and receiverFactory to be set first. While the activity is resumed, it listens for the
 * push notification broadcast through a receiver registered in onResume and removed in onPause. If
 * the history repository is empty on resume, the activity goes back to MainActivity instead.
 */
package hk.org.ha.pharmacymob.biz.workstore;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.MainActivity;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.ServerConfig;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.PushNotificationHandler;
import hk.org.ha.pharmacymob.vo.Workstore;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;

import java.util.Locale;

public class WorkstoreDetailActivity extends FragmentActivity {
	private static final String TAG = WorkstoreDetailActivity.class.getSimpleName();

	ImageView imageView;

	TextView nameView;

	TextView addressView;

	TextView serviceHourView;

	TextView remarkView;

	/**
	 * The workstore on display: every text, the photo and the map position come from it.
	 */
	Workstore workstore;

	/**
	 * Used only to ask whether history is empty, in onResume.
	 */
	WorkstoreHistory sessionRepository;

	BroadcastReceiver notificationReceiver;

	Resources resources;

	PushNotificationHandler receiverFactory;

	ActionBar actionBar;

	/**
	 * The image loader library's shared instance; setupContent calls init on it before displaying.
	 */
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	@Override
	protected void attachBaseContext(Context context) {
		// Wraps the base context with the app's chosen locale before resources are read, so
		// getResources in setupContent returns localized strings.
		super.attachBaseContext(LocaleHelper.applyLocale(context));
	}

	void setupContent() {
		resources = getResources();
		// Created here, but registered only while the activity is resumed.
		notificationReceiver = receiverFactory.createNotificationReceiver(this);

		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(androidx.core.content.ContextCompat.getColor(this, R.color.action_bar)));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder configBuilder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this);
		// The memory cache holds 2 * 1024 * 1024 = 2097152 bytes and drops the least recently used
		// images first.
		configBuilder.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024));
		configBuilder.memoryCacheSize(2 * 1024 * 1024); // 2 Mb
		com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = configBuilder.build();

		com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
		// Images are stretched to the exact view size, with no_image shown for an empty URI and
		// caching in both memory and disk.
		optionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED);
		optionsBuilder.showImageForEmptyUri(R.drawable.no_image);
		optionsBuilder.cacheInMemory(true);
		optionsBuilder.cacheOnDisk(true);
		com.nostra13.universalimageloader.core.DisplayImageOptions options = optionsBuilder.build();

		imageLoader.init(config);

		Locale locale = LocaleHelper.getLocale(resources.getConfiguration());
		// Only English and Chinese fill the texts; under any other language the views keep what
		// the layout gives them.
		if ("en".equals(locale.getLanguage())) {
			addressView.setText(workstore.getAddress());
			nameView.setText(workstore.getName());
			serviceHourView.setText(workstore.getServiceHour());
			remarkView.setText(workstore.getRemark());
		} else if ("zh".equals(locale.getLanguage())) {
			addressView.setText(workstore.getAddressTc());
			nameView.setText(workstore.getNameTc());
			serviceHourView.setText(workstore.getServiceHourTc());
			remarkView.setText(workstore.getRemarkTc());
		}

		// Relative image paths are resolved against the configured server host
		String imageUrl = null;
		if (workstore.getImageUrl() != null) {
			if (workstore.getImageUrl().startsWith("http")) {
				imageUrl = workstore.getImageUrl();
			} else if (workstore.getImageUrl().startsWith("/")) {
				imageUrl = ("https://" + ServerConfig.host + workstore.getImageUrl());
			} else {
				imageUrl = ("https://" + ServerConfig.host + "/pms-mob-iqds/images/" + workstore.getImageUrl());
			}
		}
		// A null URL is passed on as it is; the options above map an empty URI to the no_image
		// drawable.
		imageLoader.displayImage(imageUrl, imageView, options);

		setTitle(resources.getString(R.string.pharamacy_info));
	}

	void navigateUp() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no history the activity hands over to MainActivity, clearing activities above it,
		// and never registers the receiver.
		if (sessionRepository.isEmpty()) {
			startActivity(IntentFactory.intentFor(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			return;
		}

		IntentFilter filter = new IntentFilter("hk.org.ha.pharmacymob.fcm.notification.receive");
		this.registerReceiver(notificationReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Unregistering a receiver that was never registered, as after the early return in
			// onResume, throws IllegalArgumentException; the exception is logged and ignored.
			this.unregisterReceiver(notificationReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Fail to unregisterReceiver");
		}
	}

	void openMap(View view) {
		final double lat = this.workstore.getLatitude();
		final double lng = this.workstore.getLongitude();

		// Locale.ENGLISH keeps a dot as the decimal mark. For example, lat 22.3 and lng 114.17
		// give geo:22.300000,114.170000?z=18 at zoom level 18.
		String uri = String.format(Locale.ENGLISH, "geo:%.6f,%.6f?z=18", lat, lng);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

		// resolveActivity returns null when no installed app handles the geo intent.
		if (intent.resolveActivity(getPackageManager()) != null) {
			this.startActivity(intent);
		} else {
			// No app handles geo: URIs, so open the map in a browser instead
			String url = String.format(Locale.ENGLISH, "https://www.google.com/maps/@%.6f,%.6f,18z", lat, lng);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.startActivity(intent);
		}
	}
}
