/*
 * Runs a full-screen lock overlay from a service. onCreate registers broadcast receivers for
 * battery, power, connectivity, airplane, Bluetooth and dialog-close events, plus telephony
 * listeners for call state and signal strength. It then builds overlay window parameters, inflates
 * the lock layout and adds it to the window manager. bindViews looks up the status icons and sets
 * the wallpaper, scaled down and under a blur overlay, as the background. onDestroy cancels the
 * registrations and removes the overlay, and getInstance exposes the running service.
 */
package com.lib.common.lockscreen;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.common.R;
import com.lib.common.device.DeviceInfo;

public class LockScreenService extends Service {
  /**
   * Assigned in onCreate, so getInstance returns null until the service has been created.
   */
  private static LockScreenService instance;
  private Context context;
  private LayoutInflater inflater;
  private WindowManager windowManager;
  private WindowManager.LayoutParams windowParams;
  private View rootView;
  private TelephonyManager telephonyManager;
  private SharedPreferences prefs;
  /**
   * Fields without a modifier are package-private, so other classes in this package can reach
   * these views directly.
   */
  ImageView wifiIcon;
  ImageView planeIcon;
  ImageView bluetoothIcon;
  ImageView chargingIcon;
  private ImageView batteryIcon;
  ImageView batteryLevel1Icon;
  ImageView batteryLevel2Icon;
  ImageView batteryLevel3Icon;
  ImageView batteryLevel4Icon;
  TextView mobile_text;
  TextView text_batter;
  private RelativeLayout statusBar;
  private DeviceInfo deviceInfo;
  private ImageView backgroundImage;
  private BlurOverlayView blurringView;
  public static LockScreenService getInstance() {
    return instance;
  }

  /**
   * Turns the system wallpaper into a bitmap, falling back to a bundled drawable if getDrawable
   * throws a NullPointerException. A drawable that is not a BitmapDrawable is drawn into an ARGB
   * bitmap at its intrinsic size. A zero or negative width or height is replaced by 1, so
   * createBitmap never receives a zero dimension.
   */
  private void loadWallpaperBackground() {
    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this.context);
    Drawable drawable;
    try {
      drawable = wallpaperManager.getDrawable();
    } catch (NullPointerException e) {
      drawable = this.context.getResources().getDrawable(R.drawable.ahi1);
      e.printStackTrace();
    }
    Bitmap bitmap;
    if (drawable instanceof BitmapDrawable) {
      bitmap = ((BitmapDrawable)drawable).getBitmap();
    } else {
      int width = drawable.getIntrinsicWidth();
      if (width <= 0) {
        width = 1;
      }

      int height = drawable.getIntrinsicHeight();
      if (height <= 0) {
        height = 1;
      }
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
    }

    // Shrinks each side to 80 percent, with the cast truncating: for example, 1080x1920 becomes
    // 864x1536. FIT_XY then stretches the result over the whole view, and the blur overlay is
    // pointed at this image.
    double scale = 0.8;
    int scaledWidth = (int)(bitmap.getWidth() * scale);
    int scaledHeight = (int)(bitmap.getHeight() * scale);
    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    this.backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
    this.backgroundImage.setImageBitmap(scaled);
    this.blurringView.blurSource = this.backgroundImage;
  }

  private CallStateListener phoneStateListener;
  /**
   * Each receiver is constructed with the service itself. All of them are registered in onCreate
   * and unregistered in onDestroy.
   */
  private BroadcastReceiver closeDialogsReceiver = new CloseDialogsReceiver(this);
  private BroadcastReceiver powerConnectedReceiver = new PowerConnectedReceiver(this);
  private BroadcastReceiver powerDisconnectedReceiver = new PowerDisconnectedReceiver(this);
  private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
  private BroadcastReceiver airplaneReceiver = new AirplaneReceiver(this);
  private final BroadcastReceiver bluetoothReceiver = new BluetoothReceiver(this);
  private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
  private SignalStrengthListener signalListener;

  @Override
  @Nullable
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Any receiver added here must also be unregistered in onDestroy, which releases them in the
    // same order.
    this.registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    this.registerReceiver(this.powerConnectedReceiver, new IntentFilter("android.intent.action.ACTION_POWER_CONNECTED"));
    this.registerReceiver(this.powerDisconnectedReceiver, new IntentFilter("android.intent.action.ACTION_POWER_DISCONNECTED"));
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
    this.registerReceiver(this.connectivityReceiver, filter);
    this.registerReceiver(this.airplaneReceiver, new IntentFilter("android.intent.action.AIRPLANE_MODE"));
    this.registerReceiver(this.bluetoothReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
    this.registerReceiver(this.closeDialogsReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
    this.prefs = this.getSharedPreferences("preferences_data", MODE_PRIVATE);

    this.deviceInfo = new DeviceInfo();
    this.context = this;
    instance = this;
    // Sets up a centered, full-screen, portrait, transparent window of a system type that sits
    // above ordinary app windows. The flags value is used exactly as given.
    this.windowParams = new WindowManager.LayoutParams();
    this.windowParams.gravity = Gravity.CENTER;
    this.windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    this.windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    this.windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    this.windowParams.flags = 264168;
    this.windowParams.format = PixelFormat.TRANSPARENT;
    this.windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

    // On Lollipop and later the overlay also draws behind the system bars.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      this.windowParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
    }
    if (this.windowManager == null) {
      this.windowManager = (WindowManager)this.context.getSystemService(WINDOW_SERVICE);
    }

    // Inflation must come first, because bindViews only adds the window and looks up views when
    // rootView is non-null.
    this.inflateLockView();
    this.bindViews();
    // The saved name under name_mobiphone defaults to the live carrier name. If the saved name is
    // empty and a live carrier exists, the live name is shown. If the live carrier is empty, the
    // no-SIM string is shown even when a saved name exists. Otherwise the saved name is shown.
    String lastMobileType = this.prefs.getString("name_mobiphone", DeviceInfo.getCarrierName(this));
    if (lastMobileType.equalsIgnoreCase("") && !DeviceInfo.getCarrierName(this).equalsIgnoreCase("")) {
      this.mobile_text.setText(DeviceInfo.getCarrierName(this));
    } else if (DeviceInfo.getCarrierName(this).equalsIgnoreCase("")) {
      this.mobile_text.setText(this.getResources().getString(R.string.no_sim));
    } else {
      this.mobile_text.setText(lastMobileType);
    }

    // Only the charging case is applied here. When the device is not charging, the icons keep
    // their layout defaults.
    if (DeviceInfo.isCharging(this)) {
      this.chargingIcon.setVisibility(View.VISIBLE);
      this.batteryIcon.setImageResource(android.R.drawable.ic_lock_idle_charging);
    }

    // Call state is registered through a fresh TelephonyManager lookup, and signal strength
    // through the stored one. onDestroy cancels both through the stored one.
    this.phoneStateListener = new CallStateListener(this);
    ((TelephonyManager)this.context.getSystemService(TELEPHONY_SERVICE)).listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    this.signalListener = new SignalStrengthListener(this);
    this.telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
    this.telephonyManager.listen(this.signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
  }

  /**
   * Applies a fixed system UI visibility mask to the root view, and any exception is logged and
   * ignored.
   */
  public final void hideSystemUi() {
    try {
      this.rootView.setSystemUiVisibility(1798);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Creates the inflater and root view only once, so repeat calls keep the existing view. The
   * layout is inflated with no parent because it is attached straight to the window manager.
   */
  public void inflateLockView() {
    if (this.inflater == null) {
      inflater = (LayoutInflater)this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
    }
    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.layout_lockscreen_service, null);
    }
  }

  /**
   * Does nothing unless the window manager, root view and params are all set. System UI is hidden
   * before addView. The blur overlay gets its source image and a radius of 15 before
   * loadWallpaperBackground runs, and that method relies on backgroundImage and blurringView found
   * here.
   */
  public void bindViews() {
    if (this.windowManager != null && this.rootView != null && this.windowParams != null) {
      this.hideSystemUi();
      this.windowManager.addView(this.rootView, this.windowParams);
      this.rootView.setFocusableInTouchMode(true);
      this.mobile_text = (TextView)this.rootView.findViewById(R.id.tv_mobi);
      this.text_batter = (TextView)this.rootView.findViewById(R.id.tv_batter);
      this.wifiIcon = (ImageView)this.rootView.findViewById(R.id.img_wifi);
      this.planeIcon = (ImageView)this.rootView.findViewById(R.id.img_plane);
      this.bluetoothIcon = (ImageView)this.rootView.findViewById(R.id.img_bluetooth);
      this.chargingIcon = (ImageView)this.rootView.findViewById(R.id.img_charging);
      this.batteryIcon = (ImageView)this.rootView.findViewById(R.id.img_batter);
      this.batteryLevel1Icon = (ImageView)this.rootView.findViewById(R.id.img_batt1);
      this.batteryLevel2Icon = (ImageView)this.rootView.findViewById(R.id.img_batt2);
      this.batteryLevel3Icon = (ImageView)this.rootView.findViewById(R.id.img_batt3);
      this.batteryLevel4Icon = (ImageView)this.rootView.findViewById(R.id.img_batt4);
      this.statusBar = (RelativeLayout)this.rootView.findViewById(R.id.infor_statusbar);
      this.backgroundImage = (ImageView)this.rootView.findViewById(R.id.img_backgroundLockScreen);
      this.blurringView = (BlurOverlayView) this.rootView.findViewById(R.id.blurring_view);
      this.blurringView.blurSource = this.backgroundImage;
      this.blurringView.blurScript.setRadius(15.0F);
      this.blurringView.invalidate();
      this.loadWallpaperBackground();
      // The status bar strip is 25dp tall, rounded up to whole pixels: at density 2.75 that gives
      // ceil(68.75) = 69 px.
      int statusBarHeight = (int) Math.ceil(25.0F * this.context.getResources().getDisplayMetrics().density);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
      this.statusBar.setLayoutParams(params);
    }

  }

  /**
   * Assumes onCreate set the window manager and added rootView. The receivers and phone listeners
   * that onCreate registered are released, and removeView is called before the service is torn
   * down.
   */
  @Override
  public void onDestroy() {
    this.unregisterReceiver(this.batteryReceiver);
    this.unregisterReceiver(this.powerConnectedReceiver);
    this.unregisterReceiver(this.powerDisconnectedReceiver);
    this.unregisterReceiver(this.connectivityReceiver);
    this.unregisterReceiver(this.airplaneReceiver);
    this.unregisterReceiver(this.bluetoothReceiver);
    this.unregisterReceiver(this.closeDialogsReceiver);
    this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
    this.telephonyManager.listen(this.signalListener, PhoneStateListener.LISTEN_NONE);
    this.windowManager.removeView(rootView);
    super.onDestroy();
  }
}
