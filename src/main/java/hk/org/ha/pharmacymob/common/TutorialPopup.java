/*
 * Shows a full-screen popup of swipeable tutorial images with page dots, a don't-show-again box
 * and an OK button. show stores the calling Activity as context, sizes the ViewPager from the
 * first image, builds the dots and fades the popup in. OK fades it out, dismisses it, records the
 * preference if the box is ticked, and calls the listener. viewPager, indicators and context are
 * replaced on each show call and read by the dot and resize helpers. visible stays true from show
 * until the fade-out ends.
 */
package hk.org.ha.pharmacymob.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;

import hk.org.ha.pharmacymob.R;

import java.util.ArrayList;
import java.util.List;

public class TutorialPopup {

    /**
     * Fade durations in milliseconds, used by the ViewPropertyAnimator calls in show.
     */
    private static int fadeInDuration = 500;
    private static int fadeOutDuration = 300;

    private ViewPager viewPager;
    private List<ImageView> indicators;
    private Context context;
    /**
     * Set by show and cleared only when the fade-out finishes, so isShowing still reports true
     * while the popup fades out.
     */
    private boolean visible;

    // Scales the bitmap to 80% of the screen width or height
    private Bitmap scaleToScreen(Context context, Bitmap bmp) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        double fromWidth;
        double fromHeight = bmp.getHeight();

        fromWidth = bmp.getWidth();

        int toWidth;
        int toHeight;

        // Width drives the scaling on portrait or square screens when the image is at least screen
        // height, and whenever the image is wider for its height than the screen, so that it
        // fits. Example: screen 1080x1920 and image 1000x2000 give 864x1728, keeping the aspect
        // ratio.
        if ((size.x <= size.y && !(fromHeight < size.y)) || fromWidth / fromHeight > (double) size.x / size.y) {
            toWidth = (int) (size.x * 0.8);
            // Dividing by the shrink factor fromWidth/toWidth keeps the aspect ratio; the int
            // casts truncate any fraction.
            toHeight = (int) (fromHeight / (fromWidth / toWidth));
        } else {
            // Otherwise height drives the scaling. A 1920x1080 landscape screen with a 1000x1000
            // image gives 864x864, and a 1080x1920 screen with a 500x1000 image gives 768x1536, so
            // small images are enlarged as well.
            toHeight = (int) (size.y * 0.8);
            toWidth = (int) (fromWidth / (fromHeight / toHeight));
        }

        // With filter set to true, the scaled bitmap is smoothed rather than sampled pixel by
        // pixel.
        return Bitmap.createScaledBitmap(bmp, toWidth, toHeight, true);
    }

    /**
     * Builds one dot per page with 8-pixel side margins and marks the first; count must be at
     * least 1, since the first dot is read.
     */
    private void createIndicators(int count) {
        indicators = new ArrayList<ImageView>();

        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(context);
            indicator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_default_indicator));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);
            indicator.setLayoutParams(params);

            indicators.add(indicator);
        }
        indicators.get(0).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_selected_indicator));
    }

    /**
     * Resets every dot before marking the selected one, so exactly one dot is marked after each
     * page change.
     */
    private void updateIndicator(int position) {
        for (ImageView indicator : indicators) {
            indicator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_default_indicator));
        }
        indicators.get(position).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_selected_indicator));
    }

    /**
     * The pager takes the scaled size of this one image, so every page shares it; the drawable
     * must be a BitmapDrawable or the cast fails.
     */
    private void resizePager(int imageResId) {
        BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(context, imageResId);
        Bitmap bmp = drawable.getBitmap();

        bmp = scaleToScreen(context, bmp);
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight()));
    }

    /**
     * imageResIds must hold at least one id, and descriptions at least as many entries, since the
     * first image sizes the pager and the adapter reads descriptions by page. context must be an
     * Activity, because its window anchors the popup.
     */
    public void show(final Context context, int[] imageResIds, String[] descriptions, final String dontShowAgainKey, final OnDismissListener listener) {
        this.context = context;
        this.visible = true;

        // Inflate the layout
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.tutorial_image_layout, null);
        // Starts fully transparent so the fade-in at the end runs from invisible.
        popupView.setAlpha(0);

        // Construct and show the PopupWindow
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.viewPager = popupView.findViewById(R.id.tutorialViewPager);
        // Being focusable lets the focus event sent after the fade-in land on the pager.
        this.viewPager.setFocusable(true);

        ImagePagerAdapter adapter = new ImagePagerAdapter(this.context,
                imageResIds, descriptions);
        this.viewPager.setAdapter(adapter);
        resizePager(imageResIds[0]);
        // onPageSelected marks the dot for the newly selected page. The first dot is marked when the dots are
        // created, since no callback fires for the initial page.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });

        // The dots are created after the listener is attached; the listener fires only on later
        // page changes, by which point the list exists.
        createIndicators(imageResIds.length);
        LinearLayout layout = popupView.findViewById(R.id.indicatorLayout);
        for (ImageView indicator : indicators) {
            layout.addView(indicator);
        }

        // With a single image the dot row is hidden; INVISIBLE keeps its space in the layout.
        if (imageResIds.length <= 1) {
            layout.setVisibility(View.INVISIBLE);
        }

        final CheckBox dontShowAgain = popupView.findViewById(R.id.dontShowAgainViewCbx);

        final Button okButton = popupView.findViewById(R.id.okBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dontShowAgain.isChecked()) {
                    // Stores false under the caller's key only when the box is ticked; apply
                    // writes the change asynchronously.
                    PreferenceManager.getDefaultSharedPreferences(TutorialPopup.this.context).edit().putBoolean(dontShowAgainKey, false).apply();
                }

                okButton.setClickable(false); // Prevent double tapping

                popupView.animate().alpha(0).setDuration(fadeOutDuration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared here rather than on click so that isShowing covers the fade-out;
                        // the listener is called only after the popup is dismissed.
                        TutorialPopup.this.visible = false;
                        popupWindow.dismiss();

                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                });
            }
        });

        popupWindow.showAtLocation(((Activity) this.context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popupWindow.showAsDropDown(popupView, 0, 0, Gravity.CENTER);

        // Once the popup is fully shown, a focus event on the pager lets accessibility services
        // announce the current image.
        popupView.animate().alpha(1).setDuration(fadeInDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                TutorialPopup.this.viewPager.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        });
    }

    public boolean isShowing() {
        return this.visible;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Creates one ImageView per page on demand, giving it the description at the same index as its
     * accessibility label.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private Context context;
        private int[] imageResIds;
        private String[] descriptions;

        private ImagePagerAdapter(Context context, int[] imageResIds, String[] descriptions) {
            this.context = context;
            this.imageResIds = imageResIds;
            this.descriptions = descriptions;
        }

        @Override
        public int getCount() {
            // The page count follows imageResIds, so descriptions must not be shorter.
            return this.imageResIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(this.context);
            imageView.setTag(Integer.valueOf(position));
            imageView.setImageDrawable(ContextCompat.getDrawable(this.context, this.imageResIds[position]));
            imageView.setContentDescription(this.descriptions[position]);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // destroyItem removes the page's view when the pager discards it.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so an identity check matches a page to its
            // view.
            return view == object;
        }
    }
}
