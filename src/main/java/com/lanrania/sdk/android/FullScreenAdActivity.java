/*
 * Shows one full-screen interstitial ad built from an Offer and a Config passed as Intent extras.
 * onCreate reads the extras, fixes the requested screen orientation and builds an empty
 * translucent layout. The first accelerometer reading that onSensorChanged can classify fires the
 * one-shot AdOrientation callback. That callback picks a bitmap rotation and a close-button
 * corner, attaches the views and starts loading the ad image. When the image arrives,
 * AdImageLoaderListener starts the auto-close timer, sets the image, reports the impression and
 * fades it in, then reveals the close button. Leaving the foreground, the timer, the close button
 * or a click on the ad all finish the activity, and onDestroy notifies the static listener and
 * frees resources.
 */
package com.lanrania.sdk.android;

import static android.widget.RelativeLayout.ALIGN_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_LEFT;
import static android.widget.RelativeLayout.ALIGN_RIGHT;
import static android.widget.RelativeLayout.ALIGN_TOP;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.lanrania.sdk.android.precache.SSAImageLoader;
import com.lanrania.sdk.data.Config;
import com.lanrania.sdk.data.ISRequestQueue;
import com.lanrania.sdk.data.Interstitial;
import com.lanrania.sdk.data.Offer;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanrania.sdk.volley.VolleyErrorHelper;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Activity that registers itself as the accelerometer listener between onResume and onPause.
 */
public class FullScreenAdActivity extends Activity implements SensorEventListener {

    /**
     * One-shot callback from onSensorChanged carrying the classified orientation and the raw event
     * that produced it.
     */
    public interface OnOrientationSetListener {
        void onOrientationSet(Orientation value, SensorEvent event);
    }

    /**
     * Host callbacks: failure receives a message built from the Volley error of the ad image
     * request, and end is called from onDestroy.
     */
    public interface OnInterstitialActionListener {
        public void onInterstitialFailed(String description);
        public void onInterstitialEnd();
    }

    /**
     * Intent extra keys read by getBundleParameters; several are declared here but not read in
     * this class.
     */
    public static final String AD_IMAGE_URL = "ad_image_url";
    public static final String CLOSE_BUTTON_URL = "close_button_url";
    public static final String LANDING_PAGE_URL = "landing_page_url";
    public static final String CLOSING_TIME = "closing_time";
    public static final String ROTATION = "rotation";
    public static final String SERIALIZABLE_LISTENER = "serializable_listener";
    public static final String PARCEL_OFFER = "parcel_offer";
    public static final String PARCEL_CONFIG = "parcel_config";
    public static final String ORIENTATION = "orientation";

    /**
     * Compared case-insensitively with the Config orientation to set isLandscape.
     */
    private static final String LANDSCAPE = "landscape";

    private final String TAG = FullScreenAdActivity.class.getSimpleName();

    private float mDensity;
    private int mDeviceWidht;
    private int mDeviceHight;
    private RequestQueue mISQueue;
    private ImageLoader imageLoader;
    private Activity mActivity;
    private RelativeLayout mRelativeLayout;
    private RelativeLayout mImageRelativeLayout;
    private ImageView mAdImageView;
    private ImageView mCloseButton;
    private AdCountDownTimer mAdCountDownTimer;
    /**
     * Code of the last classified tilt branch in onSensorChanged; it starts at 0, so the first
     * qualifying reading always counts as a change.
     */
    private int mOrientation;
    private OnOrientationSetListener mOrientationListener;
    private Sensor mSensor;
    private SensorManager mSensorManager;
    /**
     * Static, so it is shared by every instance and survives between ads; it is set either from
     * the Intent extra or from setOnInterstitialActionListener.
     */
    private static OnInterstitialActionListener mListener;
    private Offer mOffer;
    private Config mConfig;
    private int buttonWidthPx;
    private int buttonHeightPx;

    private String mAdImageUrl = "";
    private String mCloseButtonUrl = "";
    private String mLandingPageUrl = "";
    private String mImpressionUrl = "";
    private int mWidth;
    private int mHeight;
    private long mClosingTime;
    private boolean mShowClosingButton = false;
    private int mCloseButtonWidth;
    private int mCloseButtonHeight;
    private boolean isLandscape = false;
    private boolean isPreCahce = false;
    private boolean isImageClicked = false;

    /**
     * Rotation in degrees chosen by AdOrientation and applied to the ad bitmap by
     * AdImageLoaderListener, so it must be set before the image request starts.
     */
    private int mDegrees = 0;

    /**
     * Held only so onDestroy can recycle them.
     */
    private Bitmap responseBM;
    private Bitmap rotatedBitmap;
    private Bitmap scaledBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "onCreate()");
        // Shared queue used for the impression request; onDestroy cancels requests on it tagged
        // with this activity.
        mISQueue = ISRequestQueue.getInstance(this).getQueue();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;

        // mDensity from these metrics converts the ad's width and height into pixels in initViews.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mDensity = displaymetrics.density;
        mDeviceWidht = displaymetrics.widthPixels;
        mDeviceHight = displaymetrics.heightPixels;

        // Must run before the button sizes and initViews: it fills mCloseButtonWidth/Height and
        // isLandscape and calls setRequestedOrientation, which initViews reads back through
        // getRequestedOrientation.
        getBundleParameters(getIntent());

        // Converts dp to pixels, e.g. a 40 dp button at density 1.5 gives (int) 60.0 = 60 px;
        // AdOrientation uses these for the close button's layout params.
        buttonWidthPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mCloseButtonWidth,
                getResources().getDisplayMetrics());
        buttonHeightPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mCloseButtonHeight,
                getResources().getDisplayMetrics());

        // Only the root layout is attached here; the ad image and close button are added later by
        // AdOrientation.
        initViews();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        // Because onSensorChanged clears this listener after one dispatch, view attachment and
        // image loading happen at most once per activity instance, and only after a qualifying
        // sensor reading.
        setOnOrientationSetListener(new AdOrientation());
        // Registration is deferred to onResume so the listener is released again in onPause.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    private void initViews() {
        // Padding around the image equals half the close-button width in dp, using integer
        // division first, e.g. width 31 gives 15 dp, which is 30 px at density 2, so the button
        // can sit over the padded edge.
        int imageMarginSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (mCloseButtonWidth / 2), getResources().getDisplayMetrics());
        mRelativeLayout = new RelativeLayout(this);
        // Translucent black backdrop filling the whole screen behind the ad.
        mRelativeLayout.setBackgroundColor(Color.parseColor("#AA000000"));

        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRelativeLayout.setLayoutParams(mainLayoutParams);

        // Wrap-content container centered on screen that will hold the ad image and the close
        // button together.
        mImageRelativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mImageRelativeLayout.setLayoutParams(rlLayoutParams);
        mImageRelativeLayout.setVisibility(View.VISIBLE);

        mAdImageView = new ImageView(this);
        // Id 1 is the anchor referenced by every ALIGN_* rule in AdOrientation, so the close
        // button is positioned against this view.
        mAdImageView.setId(1);
        mAdImageView.setOnClickListener(new AdImageClickListener());
        mAdImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The Config size is treated as dp, e.g. 320x480 at density 2 gives 640x960 px.
        float scaledWidth = mDensity * mWidth;
        float scaledHeight = mDensity * mHeight;

        // Swaps width and height when the ad's orientation disagrees with the requested screen
        // orientation: a landscape ad on a portrait screen, or a portrait ad on either landscape.
        // With the example above, 640x960 becomes 960x640.
        if ((isLandscape && (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) ||
                !isLandscape && (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) ||
                !isLandscape && (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
            float temp = scaledWidth;
            scaledWidth = scaledHeight;
            scaledHeight = temp;
        }

        LayoutParams layoutParams = new LayoutParams((int) scaledWidth, (int) scaledHeight);
        mAdImageView.setPadding(imageMarginSize, imageMarginSize, imageMarginSize, imageMarginSize);
        mAdImageView.setLayoutParams(layoutParams);

        mCloseButton = new ImageView(this);
        // Starts hidden and disabled; the fade-in end reveals it and enables it only when the
        // Config asks for the close button.
        mCloseButton.setVisibility(ImageView.INVISIBLE);
        mCloseButton.setEnabled(false);
        mCloseButton.setOnClickListener(new CloseButtonClickListener());

        setContentView(mRelativeLayout, mainLayoutParams);
    }

    @Override
    protected void onStop() {
        // Finishing on stop means the ad is never resumed after the user leaves it, e.g. after the
        // landing page opens or the app goes to the background.
        super.onStop();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops accelerometer callbacks while not in the foreground; mSensorManager is set in
        // onCreate, which always runs before this.
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers on every resume at the normal delay.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    @SuppressWarnings("deprecation")
    private void getBundleParameters(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey(SERIALIZABLE_LISTENER)) {
                // Stored into the static field, so it replaces any listener set earlier through
                // the static setter.
                mListener = (OnInterstitialActionListener) bundle.getSerializable(SERIALIZABLE_LISTENER);
            }
            if (bundle.containsKey(PARCEL_OFFER)) {
                mOffer = bundle.getParcelable(PARCEL_OFFER);
                mLandingPageUrl = mOffer.getClickUrl();
                Interstitial interstitial = mOffer.getInterstitial();
                mAdImageUrl = interstitial.getUrl();
                mImpressionUrl = interstitial.getCountImpression();
                mWidth = interstitial.getWidth();
                mHeight = interstitial.getHeight();
            }
            if (bundle.containsKey(PARCEL_CONFIG)) {
                mConfig = bundle.getParcelable(PARCEL_CONFIG);
                mClosingTime = mConfig.getTimerMilliseconds();
                mShowClosingButton = mConfig.isShowX();
                mCloseButtonUrl = mConfig.getCloseButtonUrl();
                // Any Config orientation other than "landscape" in any case leaves the ad treated
                // as portrait.
                if (LANDSCAPE.equalsIgnoreCase(mConfig.getOrientation())) {
                    isLandscape = true;
                }
                isPreCahce = mConfig.isPreCache();
                mCloseButtonUrl = mConfig.getCloseButtonUrl();
                mCloseButtonWidth = mConfig.getCloseButtonWidth();
                mCloseButtonHeight = mConfig.getCloseButtonHeight();
            }
            if (bundle.containsKey(ORIENTATION)) {
                // The extra must be stored as an Integer, because the value is cast and unboxed
                // directly.
                final int orientation = (Integer) bundle.get(ORIENTATION);
                // The value 1 forces portrait. Any other value picks a landscape variant from
                // ROTATION: ROTATION_270 gives reverse landscape, and ROTATION_90, any other
                // rotation or no rotation extra gives landscape.
                if (orientation == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    if (bundle.containsKey(ROTATION)) {
                        final int rotation = bundle.getInt(ROTATION);
                        if (rotation == Surface.ROTATION_90) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (rotation == Surface.ROTATION_270) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        Logger.i(TAG, "onDestroy()");
        // Drops the two images from the loader's cache and cancels its pending loads so no
        // callback reaches this destroyed activity.
        SSAImageLoader.removeCacheKey(mAdImageUrl);
        SSAImageLoader.removeCacheKey(mCloseButtonUrl);
        SSAImageLoader.cancelAll();
        mISQueue.cancelAll(this);
        // Cancelling prevents onFinish from calling finish after destruction.
        if (mAdCountDownTimer != null) {
            mAdCountDownTimer.cancel();
        }
        // The end callback fires on every destroy, including after a load failure or before any
        // image was shown.
        if(mListener != null) {
            mListener.onInterstitialEnd ();
        }

        // Recycles the rotated or scaled copy and the loader's original bitmap.
        if(rotatedBitmap != null){
            rotatedBitmap.recycle();
            rotatedBitmap = null;
        }
        if(scaledBitmap != null){
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        if(responseBM != null){
            responseBM.recycle();
            responseBM = null;
        }
        super.onDestroy();
    }

    /**
     * REPORTING IMPRESSION
     ************************************************************************************************************************/
    private void reportImpression(String url) {
        if(!TextUtils.isEmpty(url)){
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                    });
            mISQueue.add(jsObjRequest);
        }
    }

    /**
     * INTERSTITIAL LISTENER
     ************************************************************************************************************************/
    public static void setOnInterstitialActionListener(OnInterstitialActionListener listener) {
        mListener = listener;
    }

    /**
     * LISTENERS
     ************************************************************************************************************************/
    private class AdCountDownTimer extends CountDownTimer {
        public AdCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            Logger.i(TAG, "Time's Up -> closing Interstitial Ad");
            FullScreenAdActivity.this.finish();
        }
        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Only reachable once the button has been enabled in the fade-in end callback, since disabled
     * views receive no clicks.
     */
    private class CloseButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FullScreenAdActivity.this.finish();
        }
    }

    private class AdImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The flag makes a second tap a no-op, so the landing page opens only once even if
            // taps arrive before finish takes effect.
            if(!isImageClicked){
                isImageClicked = true;
                Logger.i(TAG, "onClick");
                Uri uri = Uri.parse(mLandingPageUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                FullScreenAdActivity.this.finish();
            }
        }
    }

    /**
     * Receives the ad image. With Volley's ImageLoader, onResponse can run twice: first
     * immediately with a null bitmap when the image is not cached, then again with the loaded
     * bitmap.
     */
    private class AdImageLoaderListener implements ImageListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.i(TAG, "AdImageLoaderListener: onErrorResponse(" + error.getMessage() + ")");
            // Only reports the failure; the activity stays open until stopped or closed.
            if (mListener != null) {
                mListener.onInterstitialFailed(VolleyErrorHelper.getMessage(error));
            }
        }

        @Override
        public void onResponse(ImageContainer response, boolean isImmediate) {
            Logger.i(TAG, "Ad Image: " + isImmediate);

            // Restarted on each onResponse call, so the previous timer is cancelled first and the
            // countdown effectively starts from the last call. A closing time of 0 or less
            // disables auto-close.
            if (mClosingTime > 0) {
                if (mAdCountDownTimer != null) {
                    mAdCountDownTimer.cancel();
                }
                mAdCountDownTimer = new AdCountDownTimer(mClosingTime, 1000);
                mAdCountDownTimer.start();
            }

            if (response.getBitmap() != null) {
                try{

                    responseBM = response.getBitmap();

                    // Rotates about the origin; createBitmap re-fits the result, so a 90 or -90
                    // rotation of a 600x400 bitmap yields 400x600.
                    if(mDegrees != 0){
                        Matrix matrix = new Matrix();

                        matrix.postRotate(mDegrees);

                        rotatedBitmap = Bitmap.createBitmap(responseBM, 0, 0, responseBM.getWidth(), responseBM.getHeight(), matrix, true);

                        mAdImageView.setImageBitmap(rotatedBitmap);
                    }
                    else{
                        // Same-size copy, so the view always shows a bitmap distinct from the
                        // loader's.
                        scaledBitmap = Bitmap.createScaledBitmap(responseBM, responseBM.getWidth(), responseBM.getHeight(), true);
                        mAdImageView.setImageBitmap(scaledBitmap);
                    }
                    // Reached only when a bitmap was set without an exception, so the empty
                    // immediate callback never counts an impression.
                    reportImpression(mImpressionUrl);
                }
                catch(Exception e){
                    if(e!=null){
                        Logger.i(TAG, e.getMessage());
                    }
                }
            } else {
                Logger.i(TAG, "Response Bitmap is null");
            }

            // Fades the image in over one second on every onResponse call, including the one with
            // no bitmap.
            AlphaAnimation alpha = new AlphaAnimation( 0, 1 );
            alpha.setDuration(1000);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mAdImageView.setVisibility(View.VISIBLE);
                    // The button becomes visible in every case, but it gets an image and click
                    // handling only when mShowClosingButton is true.
                    mCloseButton.setVisibility(View.VISIBLE);
                    if (mShowClosingButton) {
                        mCloseButton.setEnabled(true);
                        // imageLoader was set by AdOrientation before the ad request, so it is
                        // non-null here.
                        imageLoader.get(mCloseButtonUrl, new CloseImageLoaderListener());
                    }
                }
            });
            mAdImageView.startAnimation(alpha);
        }
    }

    private class CloseImageLoaderListener implements ImageListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.i(TAG, "CloseImageLoaderListener: onErrorResponse(" + error.getMessage() + ")");
        }

        @Override
        public void onResponse(ImageContainer response, boolean isImmediate) {
            Logger.i(TAG, "Button Image: " + isImmediate);
            // On an immediate callback the bitmap may be null, which leaves the button blank until
            // the loaded bitmap arrives.
            mCloseButton.setImageBitmap(response.getBitmap());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if ((event.values[0] < 4 && event.values[0] > -4)) {
                // Both Y branches dispatch UpSideDown; mOrientation only stops the same branch
                // from firing twice in a row.
                if (event.values[1] > 0 && mOrientation != 6) {
                    mOrientation = 6;
                    Logger.i(TAG, "UP");
                    if (mOrientationListener != null) {
                        mOrientationListener.onOrientationSet(Orientation.UpSideDown, event);
                        // Clearing the listener makes the dispatch one-shot, so later tilts only
                        // update mOrientation and log.
                        mOrientationListener = null;
                    } else {
                        Logger.i(TAG, "1");
                    }
                } else if (event.values[1] < 0 && mOrientation != 3) {
                    mOrientation = 3;
                    Logger.i(TAG, "UP SIDE DOWN - UN-CLOCKWISE");
                    if (mOrientationListener != null) {
                        mOrientationListener.onOrientationSet(Orientation.UpSideDown, event);
                        mOrientationListener = null;
                    } else {
                        Logger.i(TAG, "2");
                    }
                } else {
                    Logger.i(TAG, "3");
                }
            } else if ((event.values[1] < 4 && event.values[1] > -4)) {
                if (event.values[0] > 0 && mOrientation != 1) {
                    mOrientation = 1;
                    Logger.i(TAG, "LEFT");
                    if (mOrientationListener != null) {
                        mOrientationListener.onOrientationSet(Orientation.Left, event);
                        mOrientationListener = null;
                    } else {
                        Logger.i(TAG, "4");
                    }
                } else if (event.values[0] < 0 && mOrientation != 8) {
                    mOrientation = 8;
                    Logger.i(TAG, "RIGHT");
                    if (mOrientationListener != null) {
                        mOrientationListener.onOrientationSet(Orientation.Right, event);
                        mOrientationListener = null;
                    } else {
                        Logger.i(TAG, "5");
                    }
                } else {
                    Logger.i(TAG, "6");
                }
            }
        } else {
            Logger.i(TAG, "SENSOR NO TYPE ACCELEROMETER");
        }
    }

    /**
     * Replacing the listener after its first dispatch would re-arm onSensorChanged and repeat the
     * layout and loading steps.
     */
    public void setOnOrientationSetListener(OnOrientationSetListener listener) {
        mOrientationListener = listener;
    }

    public enum Orientation {
        Up,
        UpSideDown,
        Left,
        Right
    }

    /**
     * Chooses mDegrees from three inputs: the ad's orientation (isLandscape), the sensed tilt and
     * the requested screen orientation. In every branch the button corner is where the unrotated
     * image's top-right corner ends up after rotating by mDegrees: 0 gives top-right, 90
     * bottom-right, 180 bottom-left, and -90 or 270 top-left.
     */
    private class AdOrientation implements OnOrientationSetListener {
        @Override
        public void onOrientationSet(Orientation value, SensorEvent event) {

            RelativeLayout.LayoutParams buttonlayoutParams = new RelativeLayout.LayoutParams(buttonWidthPx, buttonHeightPx);

            // Landscape ad. For example, a Left tilt on a portrait screen rotates the ad 90
            // degrees and puts the button at the bottom-right of view 1.
            if(isLandscape){
                if(value == Orientation.Left){
                    if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                        mDegrees = 90;
                        buttonlayoutParams.addRule(ALIGN_BOTTOM, 1);
                        buttonlayoutParams.addRule(ALIGN_RIGHT, 1);
                    }
                    else{
                        mDegrees = 0;
                        buttonlayoutParams.addRule(ALIGN_TOP, 1);
                        buttonlayoutParams.addRule(ALIGN_RIGHT, 1);
                    }
                }
                else if(value == Orientation.Right){
                    if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                        mDegrees = -90;
                        buttonlayoutParams.addRule(ALIGN_TOP, 1);
                        buttonlayoutParams.addRule(ALIGN_LEFT, 1);
                    }
                    else if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                        mDegrees = 180;
                        buttonlayoutParams.addRule(ALIGN_BOTTOM, 1);
                        buttonlayoutParams.addRule(ALIGN_LEFT, 1);
                    }
                    else if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
                        mDegrees = 0;
                        buttonlayoutParams.addRule(ALIGN_TOP, 1);
                        buttonlayoutParams.addRule(ALIGN_RIGHT, 1);
                    }
                    else{
                        mDegrees = 180;
                        buttonlayoutParams.addRule(ALIGN_BOTTOM, 1);
                        buttonlayoutParams.addRule(ALIGN_LEFT, 1);
                    }
                }
                else if(value == Orientation.UpSideDown){
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        mDegrees = -90;
                        buttonlayoutParams.addRule(ALIGN_TOP, 1);
                        buttonlayoutParams.addRule(ALIGN_LEFT, 1);
                    }
                    else{
                        mDegrees = 0;
                        buttonlayoutParams.addRule(ALIGN_TOP, 1);
                        buttonlayoutParams.addRule(ALIGN_RIGHT, 1);
                    }
                }
                else{
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        mDegrees = -90;
                        buttonlayoutParams.addRule(ALIGN_TOP, 1);
                        buttonlayoutParams.addRule(ALIGN_LEFT, 1);
                    }
                    else{
                        mDegrees = 270;
                        buttonlayoutParams.addRule(ALIGN_TOP, 1);
                        buttonlayoutParams.addRule(ALIGN_LEFT, 1);
                    }
                }
            }
            else{
                if(value == Orientation.Left){
                    if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                        mDegrees = 0;
                        buttonlayoutParams.addRule(ALIGN_TOP, 1);
                        buttonlayoutParams.addRule(ALIGN_RIGHT, 1);
                    }
                    else{
                        mDegrees = -90;
                        buttonlayoutParams.addRule(ALIGN_TOP, 1);
                        buttonlayoutParams.addRule(ALIGN_LEFT, 1);
                    }
                }
                else if(value == Orientation.Right){
                    if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                        mDegrees = 0;
                        buttonlayoutParams.addRule(ALIGN_TOP, 1);
                        buttonlayoutParams.addRule(ALIGN_RIGHT, 1);
                    }
                    else if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                        mDegrees = -90;
                        buttonlayoutParams.addRule(ALIGN_TOP, 1);
                        buttonlayoutParams.addRule(ALIGN_LEFT, 1);
                    }
                    else if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
                        mDegrees = 90;
                        buttonlayoutParams.addRule(ALIGN_BOTTOM, 1);
                        buttonlayoutParams.addRule(ALIGN_RIGHT, 1);
                    }
                    else{
                        mDegrees = -90;
                        buttonlayoutParams.addRule(ALIGN_TOP, 1);
                        buttonlayoutParams.addRule(ALIGN_LEFT, 1);
                    }
                }
                else if(value == Orientation.UpSideDown){
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        mDegrees = 0;
                        buttonlayoutParams.addRule(ALIGN_TOP, 1);
                        buttonlayoutParams.addRule(ALIGN_RIGHT, 1);
                    }
                    else{
                        mDegrees = -90;
                        buttonlayoutParams.addRule(ALIGN_TOP, 1);
                        buttonlayoutParams.addRule(ALIGN_LEFT, 1);
                    }
                }
                else{
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        mDegrees = -90;
                        buttonlayoutParams.addRule(ALIGN_TOP, 1);
                        buttonlayoutParams.addRule(ALIGN_LEFT, 1);
                    }
                    else{
                        mDegrees = 270;
                        buttonlayoutParams.addRule(ALIGN_TOP, 1);
                        buttonlayoutParams.addRule(ALIGN_LEFT, 1);
                    }
                }
            }

            Logger.i(TAG, "onOrientationSet() Degrees = " + mDegrees);
            // Order matters here. The image is added before the button so the button draws on top,
            // and the image request starts only after mDegrees is final, because the listener
            // reads it.
            mCloseButton.setLayoutParams(buttonlayoutParams);
            mRelativeLayout.addView(mImageRelativeLayout);
            mImageRelativeLayout.addView(mAdImageView);
            mImageRelativeLayout.addView(mCloseButton);

            // Kept in a field so the fade-in end callback can reuse it to load the close-button
            // image.
            imageLoader = SSAImageLoader.getImageLoader(mActivity);
            imageLoader.get(mAdImageUrl, new AdImageLoaderListener());
        }
    }
}
