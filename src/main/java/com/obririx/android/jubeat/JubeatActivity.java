/*
 * Runs the app's native engine inside an Android activity and serves as the Java side that the
 * view and the native code call into. onCreate loads the device details, digests the names of
 * accounts of type com.google, builds a MyGLSurfaceView and runs the native init calls. The public
 * methods then start downloads, JSON requests, font and texture builds, purchases, Bluetooth
 * transfers and debug overlays. Each background job has its own field or array slot; a starter
 * creates the task on the UI thread under asyncLockKey, runs it and posts to m_AsyncCheckHandler,
 * which polls every slot, passes finished results to the view and posts itself again every 100 ms
 * while any job still runs. Sensor readings are filtered under sensorKey into two angles that
 * setRadian passes to native code, and the lifecycle callbacks pause and resume the native side,
 * Bluetooth and the sensors.
 */
package com.obririx.android.jubeat;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;

/**
 * Implements IDownloaderClient so the expansion downloader service can report state and progress
 * back through the stub created in onCreate.
 */
public class JubeatActivity extends Activity implements IDownloaderClient {

    private static final String TAG = JubeatActivity.class.getSimpleName();

    static {
        // The three native libraries load once, when the class is first initialised and before any
        // native method below can be called; a missing library throws UnsatisfiedLinkError here.
        System.loadLibrary("SLES");
        System.loadLibrary("pngJBT");
        System.loadLibrary("renderer_glesl");
    }

    // 拡張ファイルの情報一覧
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true = メイン、false = パッチ
                    40, // ファイルのバージョン番号
                    85458034L // 拡張ファイルのバイト単位のサイズ
            ),
            new XAPKFile(
                    false, // true = メイン、false = パッチ
                    40, // ファイルのバージョン番号
                    85458034L // 拡張ファイルのバイト単位のサイズ
            )
    };

    /**
     * -1 means the support check has not reported yet. setSupport stores a reported -1 as 1, retry
     * turns the error value 99 back into -1, and dispatchKeyEvent handles the back key only while
     * this is 0.
     */
    private int m_support = -1;
    private MyGLSurfaceView view;

    /**
     * Guards onCreate so its setup runs only once per instance; it is set to 1 before any other
     * setup work and is never reset.
     */
    private int m_init = 0;
    /**
     * Set in onPause and cleared in onResume. registerSensor refuses to register while it is true,
     * and onResume reads the old value to decide whether to recheck gift downloads.
     */
    private boolean isPaused;
    /**
     * Names of com.google accounts in the order AccountManager returned them; m_save_hash holds
     * their digests at the same indexes, so index n in both lists refers to one account.
     */
    private ArrayList<String> m_save_account = new ArrayList<String>();
    private ArrayList<String> m_save_hash = new ArrayList<String>();
    /**
     * Slot for the general request started by DoAsyncTask; m_AsyncReq holds its request code, and
     * -1 tells the poll handler that no result is expected.
     */
    private AsyncNetworkTask m_AsyncNet;
    private int m_AsyncReq;

    /**
     * Each loader field holds at most one download. Starting a new one overwrites the field, and
     * the poll handler empties it once it has reported to the view.
     */
    private AsyncFileLoader m_AsyncPackIconDownloader;
    private AsyncFileLoader m_AsyncFileIconDownloader;
    private AsyncFileLoader m_AsyncIndexDownloader;
    private AsyncFileLoader m_AsyncPackFileDownloader;

    /**
     * List request whose JSON reply goes to view.createJSONDataResult under JSON_ROOT with the
     * code kept in m_AsyncPackListReq.
     */
    private AsyncNetworkTask m_AsyncPackListDownloader;
    private int m_AsyncPackListReq;
    private AsyncFileLoader m_AsyncStoreIconDownloader;

    private AsyncFileLoader m_AsyncIDFileDownloader;

    /**
     * Banner list request, delivered under JSON_BANNER with the code in m_AsyncBannerListReq.
     */
    private AsyncNetworkTask m_AsyncBannerListDownloader;
    private int m_AsyncBannerListReq;
    private AsyncFileLoader m_AsyncBannerFileDownloader;

    private String m_WidgetPackID;

    private AsyncFileLoader m_AsyncSelectIconDownloader;

    /**
     * Static lock over every task field and slot, shared by the starter Runnables, the poll
     * handler, AsyncTaskCancel and onDestroy.
     */
    private static Object asyncLockKey = new Object();
    /**
     * Created in onCreate on the UI thread, so its messages are handled there. onDestroy sets it
     * to null, and a queued poll then does not post itself again.
     */
    private Handler m_AsyncCheckHandler;

    /**
     * Set in onStart; null when the device has no Bluetooth adapter, and then onStart creates no
     * BluetoothManager.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Replaced by the adapter's set of bonded devices in CheckBondBluetooth.
     */
    private Set<BluetoothDevice> m_PairedDevices = new HashSet<>();
    private BroadcastReceiver m_receiver = null;
    private BluetoothManager mBluetoothManager = null;
    /**
     * Name and address of each bonded device, in the order CheckBondBluetooth added them.
     * RequestBluetoothConnectDevice picks a device by index into this list. CheckBondBluetooth
     * appends without clearing, so ClearBondData or ClearBluetooth has to run first to avoid
     * duplicates.
     */
    ArrayList<BluetoothDeviceData> mBondBluetoothData = new ArrayList<>();
    /**
     * Index into mBondBluetoothData of the last device a connection was asked for; ClearBluetooth
     * and ClearBondData reset it to 0.
     */
    private int mBluetoothSelectNum;
    private int mBluetoothUnbondSelectNum;
    /**
     * Last network state seen by NetworkConnectCheck; only a change of this value triggers
     * ResetNoConnect or CloseInputAlertDialog.
     */
    private boolean isConnect = false;

    private AsyncNetworkTask m_AsyncGiftListDownloader;
    private int m_AsyncGiftListReq;

    private AsyncFileLoader m_AsyncGiftCreditDownloader;
    private AsyncFileLoader m_AsyncGiftMarkerDownloader;

    /**
     * Purchase manager created in onCreate and destroyed and set to null in onDestroy; the
     * listeners below return early once it is null.
     */
    JubeatServiceManager mIABManager;
    /**
     * Item name of the last purchase started by BuyItemToMarket.
     */
    private String mPurchaseitem;

    private AsyncNetworkTask m_AsyncNewsPackListDownloader;
    private int m_AsyncNewsPackListReq;

    private AsyncNetworkTask m_AsyncCurrentDateDownloader;
    private int m_AsyncCurrentDateReq;

    /**
     * Arrays indexed by mode and sized from the Consts counts in onCreate. A non-null slot means a
     * load of that mode is running and blocks a new one of the same mode.
     */
    private AsyncTexLoader[] m_AsyncTexLoader;
    private AsyncFontLoader[] m_AsyncFontLoader;
    private AsyncGameProcessTask m_AsyncGameProcessTask;

    /**
     * The serial-code dialog now on screen, or null; finishDialog dismisses it and clears the
     * field.
     */
    private AlertDialog mInputAlertDialog;

    /**
     * Called when the inventory query from RequestRestoreTransactions completes.
     * nativeSetRestoreEnd runs before the null check, so native code learns the restore ended even
     * after mIABManager has been destroyed.
     */
    JubeatServiceManager.QueryInventoryFinishedListener mGotInventoryListener = new JubeatServiceManager.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(JubeatServiceManager.IABResult result,
                JubeatServiceManager.Inventory inventory) {
            nativeSetRestoreEnd();
            if (mIABManager == null) return;

            if (result.isFailure()) {
            } else {
            }
        }
    };

    /**
     * Called when a purchase flow from BuyItemToMarket finishes; nativeSetMarketEnd also runs
     * before the null check, for the same reason.
     */
    JubeatServiceManager.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new JubeatServiceManager.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(JubeatServiceManager.IABResult result, JubeatServiceManager.Purchase purchase) {
            nativeSetMarketEnd();

            if (mIABManager == null) return;

            if (result.isFailure()) {
            } else {
            }
        }
    };

    /**
     * Sensors looked up in onCreate. The gyroscope is only looked up when both accelerometer and
     * magnetic field sensors exist, and registerSensor skips any that are null.
     */
    private Sensor accelerometerSensor;
    private Sensor magneticFieldSensor;
    private Sensor gyroScopeSensor;

    SensorManager sensorManager;
    /**
     * Guards the listener's filter state, radian0, radian1 and the register flags, so setRadian
     * never reads one angle from one event and the other from the next.
     */
    private Object sensorKey = new Object();
    /**
     * Set from outside through setCanSensorManager; registerSensor and unregisterSensor do nothing
     * while it is false. useSensorManager records whether the listener is registered, so repeated
     * calls don't register twice.
     */
    private boolean canSensorManager = false;
    private boolean useSensorManager = false;

    /**
     * radian0 is the absolute high-passed gyroscope Z rate and radian1 a smoothed roll angle. Both
     * start at 0 and keep their last value while the sensors are unregistered.
     */
    private float radian0 = 0;
    private float radian1 = 0;

    /**
     * One listener serves all three sensors, so its filter arrays are shared state that lives as
     * long as this activity.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        /**
         * センサの精度が変更された際にコールされます。
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        // Per-axis filter state for accelerometer, magnetic field and gyroscope. The LPass arrays
        // hold a slow running average and the HPass arrays the reading minus that average; both
        // persist across events and registrations.
        private float[] amLPass = {0.0f, 0.0f, 0.0f};
        private float[] mfLPass = {0.0f, 0.0f, 0.0f};
        private float[] gsLPass = {0.0f, 0.0f, 0.0f};
        private float[] amHPass = {0.0f, 0.0f, 0.0f};
        private float[] mfHPass = {0.0f, 0.0f, 0.0f};
        private float[] gsHPass = {0.0f, 0.0f, 0.0f};
        // Latest raw reading of each sensor, null until that sensor has reported once; the reading
        // is cloned so that later events cannot overwrite it.
        private float[] accelerometerValue;
        private float[] magneticFieldValue;
        private float[] gyroScopeValue;
        // One smoothing weight for all three low-pass filters; a larger value makes them follow
        // changes faster and shrinks the high-pass output sooner.
        private float LPassFilterOffset = 0.1f;

        /**
         * センサの値が変更された際にコールされます。
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Holding sensorKey keeps setRadian from reading the angles mid-update and orders this
            // method against registerSensor and unregisterSensor.
            synchronized (sensorKey) {
                // Only the array of the reporting sensor is replaced; the others keep their stored
                // values, so every event recomputes the angles from the latest reading of each
                // sensor.
                switch (event.sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        accelerometerValue = event.values.clone();
                        break;
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        magneticFieldValue = event.values.clone();
                        break;
                    case Sensor.TYPE_GYROSCOPE:
                        gyroScopeValue = event.values.clone();
                        break;
                }

                // Once a gyroscope reading exists this filter steps on every event from any
                // sensor, so accelerometer and magnetic events also advance it, using the same
                // stored gyroscope reading.
                if (gyroScopeValue != null) {
                    for (int i = 0; i < 3; ++i) {
                        // Each step moves gsLPass by a tenth of the gap to the new reading, and
                        // gsHPass keeps the rest. For example, a first reading of 5.0 gives
                        // gsLPass 0.5 and gsHPass 4.5. A second 5.0 gives gsLPass 0.5 + (5.0 -
                        // 0.5) * 0.1 = 0.95 and gsHPass 4.05, so a steady reading fades out.
                        gsLPass[i] += (gyroScopeValue[i] - gsLPass[i]) * LPassFilterOffset;
                        gsHPass[i] = gyroScopeValue[i] - gsLPass[i];
                    }
                    // Only the Z axis is used, and the absolute value drops the direction of the
                    // turn.
                    radian0 = Math.abs(gsHPass[2]);
                }

                // The orientation needs both a gravity and a magnetic reading, so nothing below
                // runs until both sensors have reported at least once.
                if (accelerometerValue != null && magneticFieldValue != null) {
                    // getRotationMatrix accepts a 9 or 16 element array; 16 yields a 4x4 matrix
                    // that remapCoordinateSystem and getOrientation also accept.
                    float[] inR = new float[16];
                    for (int i = 0; i < 3; ++i) {
                        // These two filters likewise step on every event, whichever of the three
                        // sensors sent it.
                        amLPass[i] += (accelerometerValue[i] - amLPass[i]) * LPassFilterOffset;
                        amHPass[i] = accelerometerValue[i] - amLPass[i];
                        mfLPass[i] += (magneticFieldValue[i] - mfLPass[i]) * LPassFilterOffset;
                        mfHPass[i] = magneticFieldValue[i] - mfLPass[i];
                    }
                    // The high-passed Z value is replaced by a constant 9.8, about standard
                    // gravity in m/s², so the matrix is built with gravity along the device Z axis
                    // and only the high-passed X and Y changes added to it.
                    amHPass[2] = 9.8f;

                    // メイン処理
                    if (amHPass != null && mfHPass != null) {
                        // getRotationMatrix returns false when the vectors give no usable frame,
                        // for example when gravity and the field are parallel; radian1 then keeps
                        // its previous value.
                        if (SensorManager.getRotationMatrix(inR, null, amHPass, mfHPass)) {
                            float[] outR = new float[16];
                            int iAxisX = SensorManager.AXIS_X;
                            int iAxisY = SensorManager.AXIS_Y;

                            // Landscape or Portrait
                            if (Util.useStraightenDevice() == 1) {
                                iAxisX = SensorManager.AXIS_MINUS_Y;
                                iAxisY = SensorManager.AXIS_X;
                            }
                            SensorManager.remapCoordinateSystem(inR, iAxisX, iAxisY, outR);
                            float[] degree = new float[3];
                            // getOrientation fills azimuth, pitch and roll in radians and returns
                            // the same array, so index 2 is the roll.
                            degree = SensorManager.getOrientation(outR, degree);
                            // Moves radian1 a quarter of the way to the new roll each time.
                            // Example: from 0 with a steady roll of 0.8 it becomes 0.2, then 0.35,
                            // then 0.4625.
                            radian1 += (degree[2] - radian1) / 4;
                        }
                    }
                }
            }
        }
    };

    /**
     * Handed to JubeatSignatureCheck in checkSupport; it routes popup, support, error and network
     * requests from the check back into this activity.
     */
    private JubeatCallback jubeatCallback = new JubeatCallback() {
        @Override
        public void showPopupCallback(int flg) {
            // Each flag is tested on its own, so one call can open or close both popups.
            if (Util.checkORFlg(flg, Consts.POPUP_CHECKING)) {
                showCheckingPopup();
            }
            if (Util.checkORFlg(flg, Consts.POPUP_STORE)) {
                showStorePopup();
            }
        }

        @Override
        public void closePopupCallback(int flg) {
            if (Util.checkORFlg(flg, Consts.POPUP_CHECKING)) {
                closeCheckingPopup();
            }
            if (Util.checkORFlg(flg, Consts.POPUP_STORE)) {
                closeStorePopup();
            }
        }

        @Override
        public void setSupportCallback(int support_flg) {
            setSupport(support_flg);
        }

        @Override
        public void setErrorPopupCallback(int category, int error_flg) {
            setErrorPopup(category, error_flg);
        }

        @Override
        public boolean NetworkConnectCheckCallback() {
            return NetworkConnectCheck();
        }

        // Each part starts with "&", so the result is meant to be added to an existing query
        // string. When mUserHash is null, StringBuffer appends the text "null". The device values
        // are URL-encoded, since a model name may hold spaces or "&".
        @Override
        public String getParameter() {
            StringBuffer msgbuf = new StringBuffer();

            msgbuf.append("&uuid=").append(mUserHash);
            msgbuf.append("&model=").append(Uri.encode(mModel));
            msgbuf.append("&os=").append(Uri.encode(mOS));
            msgbuf.append("&locale=").append(Uri.encode(mLocale));

            return msgbuf.toString();
        }
    };

    /**
     * Native entry points in the libraries loaded by the static block; a missing symbol throws
     * UnsatisfiedLinkError on the first call.
     */
    private static native void ResetNoConnect();

    private static native String GetUpdateType();

    private static native String Geterrorcode();

    private static native void SetSeekOffsetFlg(int flg);

    private static native void nativeSetRestoreEnd();

    private static native void nativeSetMarketEnd();

    private static native void nativeSetMarketStart();

    private static native void nativeTouchBackButton();

    private static native void nativeSetProgress(long totalProgress, long totalMax);

    private static native void nativeSetPause(int isPause);

    private static native void nativeInit();

    private static native void nativePreInit();

    private static native int nativeSetCheckingDevice(int isStart);

    private static native void nativeSetAccountHash(char[] hash, int len);

    private static native int nativeIsGame();

    private static native void nativeSetFontCreatEnd();

    private static native void nativeSetRadian(float radian0, float radian1);

    public boolean CheckPaused() {
        return this.isPaused;
    }

    /**
     * Digests target with the algorithm named by the native GetUpdateType and returns lower-case
     * hex, two characters per byte, so a 20-byte digest gives 40 characters. getBytes uses the
     * platform default charset. If the algorithm is unknown the result is an empty string.
     */
    private static String UpdateString(String target) {
        StringBuffer buf = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance(GetUpdateType());
            md.update(target.getBytes());
            byte[] digest = md.digest();
            for (int i = 0; i < digest.length; i++) {
                // Formatting a negative Byte with %x adds 256, so -1 prints as ff with no sign and
                // every byte gives exactly two digits.
                buf.append(String.format("%02x", digest[i]));
            }
        } catch (NoSuchAlgorithmException e) {
        }
        return buf.toString();
    }

    /**
     * -1 until showDeviceData first reads the display density; later calls reuse the cached value.
     */
    private int mDensityDpi = -1;

    /**
     * Filled in onCreate and handed to the purchase manager and the view; getParameter also
     * appends them to outgoing parameters.
     */
    private String mLocale;
    private String mModel;
    private String mOS;
    private String mUserHash;
    /**
     * Started in onCreate and stopped and cleared in onDestroy.
     */
    private RedrawHandler2 mRedrawHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A second onCreate on the same instance only calls super, because m_init is never reset.
        if (m_init != 1) {
            m_init = 1;
            Account[] accounts;
            WindowManager wm;
            Display disp;
            int width;
            int height;
            int ac = 0;

            wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            disp = wm.getDefaultDisplay();
            // The default display's size depends on the current orientation; it is stored in Util
            // before the view is built with the same width and height.
            width = disp.getWidth();
            height = disp.getHeight();
            Util.setJubeatDevice(this, width, height);

            // requestWindowFeature has to run before setContentView, which comes later in this
            // method, or the platform throws AndroidRuntimeException.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The keep-screen-on flag is cleared again in onDestroy.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (Util.isFullScreenDevice()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            view = new MyGLSurfaceView(this, width, height);

            // The purchase manager exists before the user parameters are passed to it further down
            // in this method.
            mIABManager = new JubeatServiceManager(this);
            mIABManager.Init(new JubeatServiceManager.OnIABFinishedListener() {
                @Override
                public void onIABFinished(JubeatServiceManager.IABResult result) {
                    if (!result.isSuccess() || mIABManager == null) {
                        return;
                    }
                }
            });

            // The native calls surround view.SetSetting: nativePreInit runs before the view's
            // settings are applied and nativeInit after them.
            nativePreInit();
            view.SetSetting();
            nativeInit();

            // getAccounts can return an empty array; then both account lists stay empty and
            // mUserHash stays null, which GetUUID then returns.
            accounts = AccountManager.get(this).getAccounts();
            for (Account account : accounts) {
                // Google アカウントの場合のみ、アドレスを取得する
                if (account.type.equals("com.google")) {
                    // Each com.google account adds its name and the digest of its name at the same
                    // index of the two lists.
                    this.m_save_account.add(account.name);
                    this.m_save_hash.add(UpdateString(account.name));

                    // 最初のアカウントからユーザハッシュを作成
                    if (ac == 0) {
                        // The native Geterrorcode string is put in front of the first account's
                        // name before digesting, and later accounts never change mUserHash.
                        mUserHash = UpdateString(Geterrorcode() + account.name);
                        ac += 1;
                    }
                    // Every com.google account's digest, as chars with its length, is sent to
                    // native code, not only the first one's.
                    nativeSetAccountHash(UpdateString(account.name).toCharArray(), UpdateString(account.name).length());
                }
            }

            // ユーザ情報の取得
            mLocale = getResources().getConfiguration().locale.toString();
            mModel = Build.MODEL;
            mOS = Build.VERSION.RELEASE;

            if (mIABManager != null) {
                mIABManager.SetUserParam(mLocale, mUserHash, mModel, mOS);
            }
            view.SetUserParam(mLocale, mUserHash, mModel, mOS);
            // SDK_INT is the API level number, while mOS above holds the release name string.
            view.SetOSVersion(Build.VERSION.SDK_INT);

            // A model in more than one list gets SetSeekOffsetFlg called once per list, in the
            // order 1, 2, 3, 4; for example a model in both the third and fourth lists gets 3 and
            // then 4.
            String model = Build.MODEL;
            if (model.equals("SO-04E")) {
                SetSeekOffsetFlg(1);
            }
            // equals is case-sensitive, so each spelling that should match has to be listed.
            if (model.equals("SOL24") || model.equals("SGP412")
                    || model.equals("C6802") | model.equals("C6833")
                    || model.equals("c6802") | model.equals("c6833")) {
                SetSeekOffsetFlg(2);
            }
            if (model.equals("SO-03F") || model.equals("SO-04F") || model.equals("SO-05F")
                    || model.equals("SOL25") || model.equals("SOT21")
                    || model.equals("SGP511") || model.equals("SGP512") || model.equals("SGP521")) {
                SetSeekOffsetFlg(3);
            }
            if (model.equals("SO-05F")
                    || model.equals("SGP511") || model.equals("SGP512") || model.equals("SGP551") || model.equals("SGP521")
                    || model.equals("SOT21")) {
                SetSeekOffsetFlg(4);
            }

            isPaused = false;

            mRedrawHandler = new RedrawHandler2(30, view);
            mRedrawHandler.start();

            // All task slots start empty; the poll handler treats null as idle.
            m_AsyncNet = null;
            m_AsyncPackIconDownloader = null;
            m_AsyncFileIconDownloader = null;
            m_AsyncIndexDownloader = null;
            m_AsyncPackFileDownloader = null;
            m_AsyncPackListDownloader = null;
            m_AsyncStoreIconDownloader = null;
            m_AsyncIDFileDownloader = null;
            m_AsyncBannerListDownloader = null;
            m_AsyncBannerFileDownloader = null;
            m_AsyncSelectIconDownloader = null;
            m_AsyncGiftListDownloader = null;
            m_AsyncGiftCreditDownloader = null;
            m_AsyncGiftMarkerDownloader = null;
            m_AsyncNewsPackListDownloader = null;
            m_AsyncCurrentDateDownloader = null;
            m_AsyncTexLoader = null;
            m_AsyncFontLoader = null;
            m_AsyncGameProcessTask = null;

            mBluetoothSelectNum = 0;
            mBluetoothUnbondSelectNum = 0;

            // Slot lengths come from the Consts counts, and modes passed to DoAsyncFontLoadTask
            // and DoAsyncTexLoadTask must lie below them or the array access throws.
            m_AsyncFontLoader = new AsyncFontLoader[Consts.ASYNC_CREATE_FONT_TYPE_NUM];
            for (int i = 0; i < Consts.ASYNC_CREATE_FONT_TYPE_NUM; ++i) {
                m_AsyncFontLoader[i] = null;
            }
            m_AsyncTexLoader = new AsyncTexLoader[Consts.ASYNC_CREATE_TEXTURE_TYPE_NUM];
            for (int i = 0; i < Consts.ASYNC_CREATE_TEXTURE_TYPE_NUM; ++i) {
                m_AsyncTexLoader[i] = null;
            }

            // A code of -1 means no result is expected; the JSON branches of the poll handler wait
            // while their code is -1.
            m_AsyncReq = -1;
            m_AsyncPackListReq = -1;

            m_AsyncBannerListReq = -1;

            m_AsyncGiftListReq = -1;

            m_AsyncNewsPackListReq = -1;

            m_AsyncCurrentDateReq = -1;

            // Each message makes one pass over every slot. A cancelled task is emptied, a finished
            // one is delivered to the view and emptied, and one still running adds to send_msg.
            // While any task runs the handler posts itself again after 100 ms, so a starter only
            // needs to send one message to begin polling.
            m_AsyncCheckHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Counts tasks still running in this pass; only zero versus non-zero matters.
                    int send_msg = 0;

                    // Each slot is checked in its own synchronized block, so a thread waiting in
                    // AsyncTaskCancel waits for at most one slot's delivery.
                    synchronized (asyncLockKey) {
                        if (m_AsyncNet != null) {
                            // isCancelled is checked before the status, so a cancelled task is
                            // dropped without calling get, which would throw
                            // CancellationException.
                            if (m_AsyncNet.isCancelled()) {
                                m_AsyncNet = null;
                            } else {
                                if (m_AsyncNet.getStatus() == AsyncTask.Status.FINISHED && m_AsyncReq != -1) {
                                    try {
                                        // get does not block here because the status is already
                                        // FINISHED. Interrupted and failed gets are swallowed, so
                                        // the view gets no result for this request, but the slot
                                        // is still emptied.
                                        view.createJSONDataResult(Consts.JSON_ROOT, m_AsyncNet.get(), m_AsyncReq);
                                    } catch (InterruptedException e) {
                                    } catch (ExecutionException e) {
                                    }
                                    m_AsyncReq = -1;
                                    m_AsyncNet = null;
                                } else {
                                    ++send_msg;
                                }
                            }
                        }
                    }

                    synchronized (asyncLockKey) {
                        if (m_AsyncPackListDownloader != null) {
                            if (m_AsyncPackListDownloader.isCancelled()) {
                                m_AsyncPackListDownloader = null;
                            } else {
                                if (m_AsyncPackListDownloader.getStatus() == AsyncTask.Status.FINISHED) {
                                    try {
                                        // This JSON slot does not wait for a request code, so a
                                        // finished list is delivered even while its code is -1.
                                        view.createJSONDataResult(Consts.JSON_ROOT, m_AsyncPackListDownloader.get(), m_AsyncPackListReq);
                                    } catch (InterruptedException e) {
                                    } catch (ExecutionException e) {
                                    }
                                    m_AsyncPackListDownloader = null;
                                    m_AsyncPackListReq = -1;
                                } else {
                                    send_msg += 1;
                                }
                            }
                        }
                    }

                    synchronized (asyncLockKey) {
                        if (m_AsyncPackIconDownloader != null
                                ) {
                            // A cancelled task and a false result both report failure to the view;
                            // an exception from get reports nothing for this slot.
                            if (m_AsyncPackIconDownloader.isCancelled()) {
                                m_AsyncPackIconDownloader = null;
                                view.FailLoadPackARTWorkRequest();
                            } else {
                                if (m_AsyncPackIconDownloader.getStatus() == AsyncTask.Status.FINISHED) {
                                    try {
                                        if (m_AsyncPackIconDownloader.get()) {
                                            view.LoadPackARTWorkRequest();
                                        } else {
                                            view.FailLoadPackARTWorkRequest();
                                        }
                                    } catch (InterruptedException e) {
                                    } catch (ExecutionException e) {
                                    }
                                    m_AsyncPackIconDownloader = null;
                                } else {
                                    send_msg += 1;
                                }
                            }
                        }
                    }

                    synchronized (asyncLockKey) {
                        if (m_AsyncFileIconDownloader != null
                                ) {
                            if (m_AsyncFileIconDownloader.isCancelled()) {
                                view.FailLoadARTWorkRequest();
                                m_AsyncFileIconDownloader = null;
                            } else {
                                if (m_AsyncFileIconDownloader.getStatus() == AsyncTask.Status.FINISHED) {
                                    try {
                                        if (m_AsyncFileIconDownloader.get()) {
                                            view.LoadARTWorkRequest();
                                        } else {
                                            view.FailLoadARTWorkRequest();
                                        }
                                    } catch (InterruptedException e) {
                                    } catch (ExecutionException e) {
                                    }
                                    m_AsyncFileIconDownloader = null;
                                } else {
                                    send_msg += 1;
                                }
                            }
                        }
                    }

                    synchronized (asyncLockKey) {
                        if (m_AsyncIndexDownloader != null
                                ) {
                            // The index download reports failure for every outcome other than
                            // success, including interrupted and failed gets.
                            if (m_AsyncIndexDownloader.isCancelled()) {
                                m_AsyncIndexDownloader = null;
                                view.FailLoadSoundRequest();
                            } else {
                                if (m_AsyncIndexDownloader.getStatus() == AsyncTask.Status.FINISHED) {
                                    try {
                                        if (m_AsyncIndexDownloader.get()) {
                                            view.LoadSoundRequest();
                                        } else {
                                            view.FailLoadSoundRequest();
                                        }
                                    } catch (InterruptedException e) {
                                        view.FailLoadSoundRequest();
                                    } catch (ExecutionException e) {
                                        view.FailLoadSoundRequest();
                                    }
                                    m_AsyncIndexDownloader = null;
                                } else {
                                    send_msg += 1;
                                }
                            }
                        }
                    }

                    synchronized (asyncLockKey) {
                        if (m_AsyncPackFileDownloader != null) {
                            if (m_AsyncPackFileDownloader.isCancelled()) {
                                m_AsyncPackFileDownloader = null;
                                view.FailMusicRequest();
                            } else {
                                if (m_AsyncPackFileDownloader.getStatus() == AsyncTask.Status.FINISHED) {
                                    try {
                                        // The network is checked again on completion, so a
                                        // download that returned true after the connection dropped
                                        // still counts as failed. Because && short-circuits, get
                                        // is not called without a connection. The check also
                                        // updates isConnect and may reset the native no-connect
                                        // state or close the input dialog.
                                        boolean connect = NetworkConnectCheck();
                                        if (connect && m_AsyncPackFileDownloader.get()) {
                                            view.ReloadMusicList();
                                        } else {
                                            view.FailMusicRequest();
                                        }
                                    } catch (InterruptedException e) {
                                        view.FailMusicRequest();
                                    } catch (ExecutionException e) {
                                        view.FailMusicRequest();
                                    }
                                    m_AsyncPackFileDownloader = null;
                                } else {
                                    send_msg += 1;
                                }
                            }
                        }
                    }

                    synchronized (asyncLockKey) {
                        if (m_AsyncIDFileDownloader != null) {
                            if (m_AsyncIDFileDownloader.isCancelled()) {
                                m_AsyncIDFileDownloader = null;
                                view.FailMusicID();
                            } else {
                                if (m_AsyncIDFileDownloader.getStatus() == AsyncTask.Status.FINISHED) {
                                    try {
                                        // This slot also serves the two-file loader started by the
                                        // five-argument DoAsyncMusicIDFileDownloadTask, so one
                                        // result reports both downloads.
                                        if (m_AsyncIDFileDownloader.get()) {
                                            view.ReloadMusicID();
                                        } else {
                                            view.FailMusicID();
                                        }
                                    } catch (InterruptedException e) {
                                        view.FailMusicID();
                                    } catch (ExecutionException e) {
                                        view.FailMusicID();
                                    }
                                    m_AsyncIDFileDownloader = null;
                                } else {
                                    send_msg += 1;
                                }
                            }
                        }
                    }

                    synchronized (asyncLockKey) {
                        if (m_AsyncStoreIconDownloader != null) {
                            if (m_AsyncStoreIconDownloader.isCancelled()) {
                                m_AsyncStoreIconDownloader = null;
                                view.FailLoadStoreIconRequest();
                            } else {
                                if (m_AsyncStoreIconDownloader.getStatus() == AsyncTask.Status.FINISHED) {
                                    try {
                                        if (m_AsyncStoreIconDownloader.get()) {
                                            view.LoadStoreIconRequest();
                                        } else {
                                            view.FailLoadStoreIconRequest();
                                        }
                                    } catch (InterruptedException e) {
                                        view.FailLoadStoreIconRequest();
                                    } catch (ExecutionException e) {
                                        view.FailLoadStoreIconRequest();
                                    }
                                    m_AsyncStoreIconDownloader = null;
                                } else {
                                    send_msg += 1;
                                }
                            }
                        }
                    }

                    synchronized (asyncLockKey) {
                        if (m_AsyncBannerListDownloader != null) {
                            if (m_AsyncBannerListDownloader.isCancelled()) {
                                m_AsyncBannerListDownloader = null;
                            } else {
                                // Same delivery rule as the general request, but tagged
                                // JSON_BANNER with its own request code.
                                if (m_AsyncBannerListDownloader.getStatus() == AsyncTask.Status.FINISHED
                                        && m_AsyncBannerListReq != -1) {
                                    try {
                                        view.createJSONDataResult(Consts.JSON_BANNER, m_AsyncBannerListDownloader.get(), m_AsyncBannerListReq);
                                    } catch (InterruptedException e) {
                                    } catch (ExecutionException e) {
                                    }
                                    m_AsyncBannerListReq = -1;
                                    m_AsyncBannerListDownloader = null;
                                } else {
                                    send_msg += 1;
                                }
                            }
                        }
                    }

                    synchronized (asyncLockKey) {
                        if (m_AsyncBannerFileDownloader != null) {
                            if (m_AsyncBannerFileDownloader.isCancelled()) {
                                view.FailLoadBannerRequest();
                                m_AsyncBannerFileDownloader = null;
                            } else {
                                if (m_AsyncBannerFileDownloader.getStatus() == AsyncTask.Status.FINISHED) {
                                    try {
                                        if (m_AsyncBannerFileDownloader.get()) {
                                            view.LoadBannerRequest();
                                        } else {
                                            view.FailLoadBannerRequest();
                                        }
                                    } catch (InterruptedException e) {
                                        view.FailLoadBannerRequest();
                                    } catch (ExecutionException e) {
                                        view.FailLoadBannerRequest();
                                    } catch (CancellationException e) {
                                        view.FailLoadBannerRequest();
                                    }
                                    m_AsyncBannerFileDownloader = null;
                                } else {
                                    send_msg += 1;
                                }
                            }
                        }
                    }

                    synchronized (asyncLockKey) {
                        if (m_AsyncSelectIconDownloader != null
                                ) {
                            // A cancelled select-icon download is dropped without telling the
                            // view.
                            if (m_AsyncSelectIconDownloader.isCancelled()) {
                                m_AsyncSelectIconDownloader = null;
                            } else {
                                if (m_AsyncSelectIconDownloader.getStatus() == AsyncTask.Status.FINISHED) {
                                    try {
                                        if (m_AsyncSelectIconDownloader.get()) {
                                            view.LoadSelectIconRequest();
                                        } else {
                                            view.FailLoadSelectIconRequest();
                                        }
                                    } catch (InterruptedException e) {
                                    } catch (ExecutionException e) {
                                    }
                                    m_AsyncSelectIconDownloader = null;
                                } else {
                                    send_msg += 1;
                                }
                            }
                        }
                    }

                    // Texture and font loaders return no value to deliver; reaching FINISHED is
                    // enough. Only the select-icon texture mode triggers a follow-up in the view.
                    for (int i = 0; i < Consts.ASYNC_CREATE_TEXTURE_TYPE_NUM; ++i) {
                        synchronized (asyncLockKey) {
                            if (m_AsyncTexLoader[i] != null) {
                                if (m_AsyncTexLoader[i].isCancelled()) {
                                    m_AsyncTexLoader[i] = null;
                                } else {
                                    if (m_AsyncTexLoader[i].getStatus() == AsyncTask.Status.FINISHED) {
                                        m_AsyncTexLoader[i] = null;
                                        if (i == Consts.ASYNC_CREATE_TEXTURE_TYPE_SELECT_ICON) {
                                            view.CheckSelectIconTexture();
                                        }
                                    } else {
                                        ++send_msg;
                                    }
                                }
                            }
                        }
                    }

                    // Each finished or cancelled font load calls nativeSetFontCreatEnd, so native
                    // code learns the creation ended either way. Three modes then build more fonts
                    // in the view, and the page mode first marks page creation as ended.
                    for (int i = 0; i < Consts.ASYNC_CREATE_FONT_TYPE_NUM; ++i) {
                        synchronized (asyncLockKey) {
                            if (m_AsyncFontLoader[i] != null) {
                                if (m_AsyncFontLoader[i].isCancelled()) {
                                    m_AsyncFontLoader[i] = null;
                                    nativeSetFontCreatEnd();
                                } else {
                                    if (m_AsyncFontLoader[i].getStatus() == AsyncTask.Status.FINISHED) {
                                        m_AsyncFontLoader[i] = null;
                                        nativeSetFontCreatEnd();

                                        if (i == Consts.ASYNC_CREATE_FONT_TYPE_MUSIC_SELECT) {
                                            view.CreateSelectMusicFont();
                                        } else if (i == Consts.ASYNC_CREATE_FONT_TYPE_ARTIST_SELECT) {
                                            view.CreateSelectArtistFont();
                                        } else if (i == Consts.ASYNC_CREATE_FONT_TYPE_PAGE) {
                                            view.SetCreatePageEnd();
                                            view.CreateSelectMusicPageFont();
                                        }
                                    } else {
                                        ++send_msg;
                                    }
                                }
                            }
                        }
                    }

                    // Gift list replies are delivered under JSON_GIFT with the code in
                    // m_AsyncGiftListReq.
                    synchronized (asyncLockKey) {
                        if (m_AsyncGiftListDownloader != null) {
                            if (m_AsyncGiftListDownloader.isCancelled()) {
                                m_AsyncGiftListDownloader = null;
                            } else {
                                if (m_AsyncGiftListDownloader.getStatus() == AsyncTask.Status.FINISHED
                                        && m_AsyncGiftListReq != -1) {
                                    try {
                                        view.createJSONDataResult(Consts.JSON_GIFT, m_AsyncGiftListDownloader.get(), m_AsyncGiftListReq);
                                    } catch (InterruptedException e) {
                                    } catch (ExecutionException e) {
                                    }
                                    m_AsyncGiftListReq = -1;
                                    m_AsyncGiftListDownloader = null;
                                } else {
                                    send_msg += 1;
                                }
                            }
                        }
                    }

                    synchronized (asyncLockKey) {
                        if (m_AsyncGiftCreditDownloader != null
                                ) {
                            // A cancelled gift credit download is dropped without telling the
                            // view; a false result or a failed get reports failure.
                            if (m_AsyncGiftCreditDownloader.isCancelled()) {
                                m_AsyncGiftCreditDownloader = null;
                            } else {
                                if (m_AsyncGiftCreditDownloader.getStatus() == AsyncTask.Status.FINISHED) {
                                    try {
                                        if (m_AsyncGiftCreditDownloader.get()) {
                                            view.LoadGiftCreditRequest();
                                        } else {
                                            view.FailLoadGiftCreditRequest();
                                        }
                                    } catch (InterruptedException e) {
                                        view.FailLoadGiftCreditRequest();
                                    } catch (ExecutionException e) {
                                        view.FailLoadGiftCreditRequest();
                                    }
                                    m_AsyncGiftCreditDownloader = null;
                                } else {
                                    send_msg += 1;
                                }
                            }
                        }
                    }

                    synchronized (asyncLockKey) {
                        if (m_AsyncGiftMarkerDownloader != null
                                ) {
                            if (m_AsyncGiftMarkerDownloader.isCancelled()) {
                                m_AsyncGiftMarkerDownloader = null;
                            } else {
                                if (m_AsyncGiftMarkerDownloader.getStatus() == AsyncTask.Status.FINISHED) {
                                    try {
                                        // As with pack files the connection is checked again;
                                        // without it the marker request is reset instead of
                                        // loaded.
                                        boolean connect = NetworkConnectCheck();
                                        if (connect && m_AsyncGiftMarkerDownloader.get()) {
                                            view.LoadMarker();
                                        } else {
                                            view.ResetMarkerRequest();
                                        }
                                    } catch (InterruptedException e) {
                                        view.ResetMarkerRequest();
                                    } catch (ExecutionException e) {
                                        view.ResetMarkerRequest();
                                    }
                                    m_AsyncGiftMarkerDownloader = null;
                                } else {
                                    send_msg += 1;
                                }
                            }
                        }
                    }

                    // The game process task has no result to deliver; its slot is polled only so
                    // it is emptied once the task ends.
                    synchronized (asyncLockKey) {
                        if (m_AsyncGameProcessTask != null) {
                            if (m_AsyncGameProcessTask.isCancelled()) {
                                m_AsyncGameProcessTask = null;
                            } else {
                                if (m_AsyncGameProcessTask.getStatus() == AsyncTask.Status.FINISHED) {
                                    m_AsyncGameProcessTask = null;
                                } else {
                                    send_msg += 1;
                                }
                            }
                        }
                    }

                    // News list replies go out under JSON_NEWS and current-date replies below
                    // under JSON_DATE, each with its own request code.
                    synchronized (asyncLockKey) {
                        if (m_AsyncNewsPackListDownloader != null) {
                            if (m_AsyncNewsPackListDownloader.isCancelled()) {
                                m_AsyncNewsPackListDownloader = null;
                            } else {
                                if (m_AsyncNewsPackListDownloader.getStatus() == AsyncTask.Status.FINISHED
                                        && m_AsyncNewsPackListReq != -1) {
                                    try {
                                        view.createJSONDataResult(Consts.JSON_NEWS, m_AsyncNewsPackListDownloader.get(), m_AsyncNewsPackListReq);
                                    } catch (InterruptedException e) {
                                    } catch (ExecutionException e) {
                                    }
                                    m_AsyncNewsPackListReq = -1;
                                    m_AsyncNewsPackListDownloader = null;
                                } else {
                                    send_msg += 1;
                                }
                            }
                        }
                    }

                    synchronized (asyncLockKey) {
                        if (m_AsyncCurrentDateDownloader != null) {
                            if (m_AsyncCurrentDateDownloader.isCancelled()) {
                                m_AsyncCurrentDateDownloader = null;
                            } else {
                                if (m_AsyncCurrentDateDownloader.getStatus() == AsyncTask.Status.FINISHED
                                        && m_AsyncCurrentDateReq != -1) {
                                    try {
                                        view.createJSONDataResult(Consts.JSON_DATE, m_AsyncCurrentDateDownloader.get(), m_AsyncCurrentDateReq);
                                    } catch (InterruptedException e) {
                                    } catch (ExecutionException e) {
                                    }
                                    m_AsyncCurrentDateReq = -1;
                                    m_AsyncCurrentDateDownloader = null;
                                } else {
                                    send_msg += 1;
                                }
                            }
                        }
                    }

                    // Posting again only while work remains lets the handler go idle once every
                    // slot is empty; the next starter's message wakes it. Several starters can
                    // each send a message, so more than one polling chain can run, but a delivered
                    // slot is empty on the next pass, so nothing is delivered twice.
                    if (send_msg != 0) {
                        if (m_AsyncCheckHandler != null) {
                            m_AsyncCheckHandler.sendEmptyMessageDelayed(0, 100);
                        }
                    }

                    super.handleMessage(msg);
                }
            };

            // setContentView runs after requestWindowFeature, as the platform requires.
            setContentView(view);

            m_support = -1;
            // Created on the UI thread, so the work posted by checkSupport runs there.
            mHandler = new Handler();

            // The debug overlay is added after the GL view, so it is drawn over it.
            createDrawSystemData();

            // The hardware volume keys then adjust the music stream while this activity is in
            // front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // センサー関連
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            accelerometerSensor = null;
            magneticFieldSensor = null;
            // With either accelerometer or magnetic sensor missing, all three sensor fields stay
            // null and registerSensor registers nothing.
            if (sensorManager != null && sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0
                    && sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0) {
                accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                // getDefaultSensor returns null when the device has no gyroscope; the rest still
                // works without it.
                gyroScopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }

            // The stub is created here but connects only in onResume and disconnects in onStop;
            // progress and state reach onDownloadProgress and onDownloadStateChanged through it.
            mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, jubeatDownloaderService.class);
        }
    }

    /**
     * Returns 2 when every expansion file is already present at its expected size, 1 when the
     * download service had to be started, and 0 when no download turned out to be needed or the
     * package lookup failed. setSupport passes the result to the view.
     */
    private int OBBDownloadSet() {
        int ret = 0;
        if (!expansionFilesDelivered()) {
            try {
                Intent launchIntent = JubeatActivity.this.getIntent();
                // The notification intent reopens this activity with the action and categories it
                // was launched with; NEW_TASK and CLEAR_TOP bring the existing task to the front.
                Intent intentToLaunchThisActivityFromNotification =
                        new Intent(JubeatActivity.this,
                                JubeatActivity.this.getClass());
                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }

                // FLAG_UPDATE_CURRENT keeps a single pending intent for request code 0 and
                // refreshes its extras on each call.
                PendingIntent pendingIntent = PendingIntent.getActivity(JubeatActivity.this,
                        0, intentToLaunchThisActivityFromNotification,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                int startResult = DownloaderClientMarshaller
                        .startDownloadServiceIfRequired(JubeatActivity.this,
                                pendingIntent, jubeatDownloaderService.class);

                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    ret = 1;
                }

            } catch (PackageManager.NameNotFoundException e) {
            }
        } else {
            ret = 2;
        }

        return ret;
    }

    /**
     * Returns true only when an active network reports connected. It also tracks changes in
     * isConnect: going from disconnected to connected calls ResetNoConnect, and each of the three
     * no-network branches closes the serial-code dialog on the way down. Repeated calls in the
     * same state change nothing.
     */
    boolean NetworkConnectCheck() {
        boolean is_connect = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm == null) {
            if (isConnect) {
                isConnect = false;
                // CloseInputAlertDialog runs its work through runOnUiThread, so this method can be
                // called off the UI thread.
                CloseInputAlertDialog();
            }
        } else {
            NetworkInfo nw_info = cm.getActiveNetworkInfo();
            if (nw_info == null) {
                if (isConnect) {
                    isConnect = false;
                    CloseInputAlertDialog();
                }
            } else {
                if (nw_info.isConnected()) {
                    if (!isConnect) {
                        isConnect = true;
                        ResetNoConnect();
                    }
                    is_connect = true;
                } else {
                    if (isConnect) {
                        isConnect = false;
                        CloseInputAlertDialog();
                    }
                }
            }
        }

        return is_connect;
    }

    /**
     * Returns the user hash built in onCreate, or null when no com.google account was found.
     */
    String GetUUID() {
        return mUserHash;
    }

    /**
     * True only when the main and the patch file described in xAPKS both exist at exactly their
     * listed byte size; the first missing or wrong-sized file returns false. The false argument
     * tells the helper not to delete a file whose size does not match.
     */
    boolean expansionFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }

    private void prependLogEntry(CharSequence cs) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
        ssb.append('\n');
    }

    private void logProductActivity(String product, String activity) {
        SpannableStringBuilder contents = new SpannableStringBuilder();
        contents.append(Html.fromHtml("<b>" + product + "</b>: "));
        contents.append(activity);
        prependLogEntry(contents);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The adapter is fetched on every start, and a new BluetoothManager is created each time
        // an adapter exists.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothManager = new BluetoothManager(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Disconnecting the stub stops download callbacks while the activity is hidden; onResume
        // connects it again.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }

        // Native code is paused in both onStop and onPause, and requestRender asks for one more
        // frame after the pause flag is set.
        nativeSetPause(1);
        view.requestRender();
    }

    @Override
    public void onDestroy() {
        int i;

        // Teardown runs in this order: view and redraw loop, purchase manager, Bluetooth, every
        // task slot under asyncLockKey, sensors, overlay and the screen flag.
        view.Exit();
        view = null;

        mRedrawHandler.stop();
        mRedrawHandler = null;

        if (mIABManager != null) {
            mIABManager.destroy();
        }
        mIABManager = null;

        m_PairedDevices = null;
        // The receiver is unregistered only if one was registered; unregistering an unknown
        // receiver throws IllegalArgumentException.
        if (m_receiver != null) unregisterReceiver(m_receiver);
        m_receiver = null;
        if (mBluetoothAdapter != null) mBluetoothAdapter.cancelDiscovery();
        mBluetoothAdapter = null;
        if (mBluetoothManager != null) {
            mBluetoothManager.destory();
        }
        mBluetoothManager = null;
        if (mBondBluetoothData != null) {
            mBondBluetoothData.clear();
        }
        mBondBluetoothData = null;
        m_PairedDevices = null;

        m_AsyncCheckHandler = null;
        // Network, file and game-process tasks stop through cancelForced, while font and texture
        // loaders use AsyncTask.cancel(true), which interrupts their worker thread.
        synchronized (asyncLockKey) {
            if (m_AsyncNet != null) {
                m_AsyncNet.cancelForced();
            }
            m_AsyncNet = null;
            if (m_AsyncPackIconDownloader != null) {
                m_AsyncPackIconDownloader.cancelForced();
            }
            m_AsyncPackIconDownloader = null;
            if (m_AsyncFileIconDownloader != null) {
                m_AsyncFileIconDownloader.cancelForced();
            }
            m_AsyncFileIconDownloader = null;
            if (m_AsyncIndexDownloader != null) {
                m_AsyncIndexDownloader.cancelForced();
            }
            m_AsyncIndexDownloader = null;
            if (m_AsyncPackFileDownloader != null) {
                m_AsyncPackFileDownloader.cancelForced();
            }
            m_AsyncPackFileDownloader = null;
            if (m_AsyncPackListDownloader != null) {
                m_AsyncPackListDownloader.cancelForced();
            }
            m_AsyncPackListDownloader = null;
            if (m_AsyncStoreIconDownloader != null) {
                m_AsyncStoreIconDownloader.cancelForced();
            }
            m_AsyncStoreIconDownloader = null;
            if (m_AsyncIDFileDownloader != null) {
                m_AsyncIDFileDownloader.cancelForced();
            }
            m_AsyncIDFileDownloader = null;
            if (m_AsyncBannerListDownloader != null) {
                m_AsyncBannerListDownloader.cancelForced();
            }
            m_AsyncBannerListDownloader = null;
            if (m_AsyncBannerFileDownloader != null) {
                m_AsyncBannerFileDownloader.cancelForced();
            }
            m_AsyncBannerFileDownloader = null;
            if (m_AsyncSelectIconDownloader != null) {
                m_AsyncSelectIconDownloader.cancelForced();
            }
            m_AsyncSelectIconDownloader = null;
            if (m_AsyncGiftListDownloader != null) {
                m_AsyncGiftListDownloader.cancelForced();
            }
            m_AsyncGiftListDownloader = null;
            if (m_AsyncGiftCreditDownloader != null) {
                m_AsyncGiftCreditDownloader.cancelForced();
            }
            m_AsyncGiftCreditDownloader = null;
            if (m_AsyncGiftMarkerDownloader != null) {
                m_AsyncGiftMarkerDownloader.cancelForced();
            }
            m_AsyncGiftMarkerDownloader = null;

            for (i = 0; i < Consts.ASYNC_CREATE_FONT_TYPE_NUM; ++i) {
                if (m_AsyncFontLoader[i] != null) {
                    m_AsyncFontLoader[i].cancel(true);
                }
                m_AsyncFontLoader[i] = null;
            }
            for (i = 0; i < Consts.ASYNC_CREATE_TEXTURE_TYPE_NUM; ++i) {
                if (m_AsyncTexLoader[i] != null) {
                    m_AsyncTexLoader[i].cancel(true);
                }
                m_AsyncTexLoader[i] = null;
            }
            m_AsyncFontLoader = null;

            if (m_AsyncGameProcessTask != null) {
                m_AsyncGameProcessTask.cancelForced();
            }
            m_AsyncGameProcessTask = null;
        }

        // unregisterSensor acts only when the listener was registered through registerSensor; the
        // unregisterListener call after it removes the listener from every sensor whatever the
        // flags say.
        if (sensorManager != null) {
            unregisterSensor();
            sensorManager.unregisterListener(mSensorEventListener);
        }
        sensorManager = null;
        accelerometerSensor = null;
        accelerometerSensor = null;

        removeDrawSystemData();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();

        // System.exit ends the whole process, so no background task or native state outlives this
        // activity.
        System.exit(0);
        finish();
    }

    /**
     * Consumes every back key event, down and up, whatever the state; only a down event acts, and
     * only when the support value is 0 and the view reports no store download. During a game it
     * asks native code to pause with value 2, otherwise it passes a back-button press to native
     * code. All other keys use the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean rtn = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (m_support == 0 && view.CheckStoreDownload() == 0) {
                if (nativeIsGame() == 1) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        nativeSetPause(2);
                    }
                } else {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        nativeTouchBackButton();
                    }
                }
            }
        } else {
            rtn = super.dispatchKeyEvent(event);
        }

        return rtn;
    }

    /**
     * Starts the general request on the UI thread. Request codes 1, 2, 3 and 12 also call
     * checkHeader before execute. The code is stored after execute, but the poll message cannot be
     * handled before this Runnable ends because both run on the UI thread, so the poll always sees
     * the code.
     */
    public void DoAsyncTask(
            final String urlString,
            final String msgbuf,
            final int req, final int ispost
    ) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    m_AsyncNet = new AsyncNetworkTask(urlString, msgbuf, ispost);
                    switch (req) {
                        case 1:
                        case 2:
                        case 3:
                        case 12:
                            m_AsyncNet.checkHeader();
                            break;
                    }
                    m_AsyncNet.execute();
                    m_AsyncCheckHandler.sendEmptyMessage(0);
                    m_AsyncReq = req;
                } catch (RejectedExecutionException ex) {
                    // execute throws RejectedExecutionException when the executor refuses the
                    // task; emptying the slot keeps the poll handler from waiting on a task that
                    // never started.
                    if (m_AsyncNet != null) {
                        m_AsyncNet.cancelForced();
                        m_AsyncNet = null;
                    }
                }
            }
        });
    }

    /**
     * Downloads into work.png in the parent of the files directory, using the pack-icon slot. A
     * previous pack-icon download is cancelled and its slot emptied first, so only the newest
     * request reports back. The directory and file objects are made on the calling thread and the
     * task starts on the UI thread.
     */
    public void DoAsyncFileTask(final String urlString, final int req) {
        AsyncTaskCancel(Consts.ASYNC_CANCEL_PACKICON);

        // mkdir is attempted only when the directory is missing, and its result is not checked.
        File dir = new File(this.getFilesDir().getParentFile().getPath() + "/");
        if (!dir.exists()) dir.mkdir();
        final File outputFile = new File(dir, "work.png");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (asyncLockKey) {
                    try {
                        m_AsyncPackIconDownloader = new AsyncFileLoader(urlString, outputFile, 0);
                        m_AsyncPackIconDownloader.execute();
                        m_AsyncCheckHandler.sendEmptyMessage(0);
                    } catch (RejectedExecutionException ex) {
                        if (m_AsyncPackIconDownloader != null) {
                            m_AsyncPackIconDownloader.cancelForced();
                            m_AsyncPackIconDownloader = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the file-icon slot and work2.png, so its results reach LoadARTWorkRequest or
     * FailLoadARTWorkRequest. Cancelling the previous file-icon download first also reports that
     * one to the view as failed.
     */
    public void DoAsyncPackIconTask(
            final String urlString, final int req) {
        AsyncTaskCancel(Consts.ASYNC_CANCEL_FILEICON);

        File dir = new File(this.getFilesDir().getParentFile().getPath() + "/");
        if (!dir.exists()) dir.mkdir();
        final File outputFile = new File(dir, "work2.png");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (asyncLockKey) {
                    try {
                        m_AsyncFileIconDownloader = new AsyncFileLoader(urlString, outputFile, 1);
                        m_AsyncFileIconDownloader.execute();
                        m_AsyncCheckHandler.sendEmptyMessage(0);
                    } catch (RejectedExecutionException ex) {
                        if (m_AsyncFileIconDownloader != null) {
                            m_AsyncFileIconDownloader.cancelForced();
                            m_AsyncFileIconDownloader = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes to a file named index in the private data directory, with loader mode 2; its outcome
     * reaches LoadSoundRequest or FailLoadSoundRequest.
     */
    public void DoAsyncMusicIndexnTask(final String urlString, final int req) {

        File dir = new File(this.getFilesDir().getParentFile().getPath() + "/");
        if (!dir.exists()) dir.mkdir();
        final File outputFile = new File(dir, "index");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (asyncLockKey) {
                    try {
                        m_AsyncIndexDownloader = new AsyncFileLoader(urlString, outputFile, 2);
                        m_AsyncIndexDownloader.execute();
                        m_AsyncCheckHandler.sendEmptyMessage(0);
                    } catch (RejectedExecutionException ex) {
                        if (m_AsyncIndexDownloader != null) {
                            m_AsyncIndexDownloader.cancelForced();
                            m_AsyncIndexDownloader = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Pack files go to Android/data/<package name> on external storage. FileName is joined as
     * given, so a name containing a slash lands in a subdirectory. mkdir creates only the last
     * directory level.
     */
    public void DoAsyncMusicFileDownloadTask(
            final String urlString, final String FileName, final int req) {

        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + this.getPackageName() + "/");
        if (!dir.exists()) dir.mkdir();
        final File outputFile = new File(dir, FileName);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (asyncLockKey) {
                    try {
                        m_AsyncPackFileDownloader = new AsyncFileLoader(urlString, outputFile, 0);
                        m_AsyncPackFileDownloader.execute();
                        m_AsyncCheckHandler.sendEmptyMessage(0);
                    } catch (RejectedExecutionException ex) {
                        if (m_AsyncPackFileDownloader != null) {
                            m_AsyncPackFileDownloader.cancelForced();
                            m_AsyncPackFileDownloader = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Passes 0 as the third argument of AsyncNetworkTask, where DoAsyncTask passes its ispost
     * value.
     */
    public void DoAsyncMusicFileListDownloadTask(
            final String urlString,
            final String msgbuf,
            final int req) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (asyncLockKey) {
                    try {
                        m_AsyncPackListDownloader = new AsyncNetworkTask(urlString, msgbuf, 0);
                        m_AsyncPackListDownloader.execute();
                        m_AsyncCheckHandler.sendEmptyMessage(0);
                        m_AsyncPackListReq = req;
                    } catch (RejectedExecutionException ex) {
                        if (m_AsyncPackListDownloader != null) {
                            m_AsyncPackListDownloader.cancelForced();
                            m_AsyncPackListDownloader = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Single-file ID download into the same external directory as pack files, with loader mode 2.
     */
    public void DoAsyncMusicIDFileDownloadTask(
            final String urlString, final String FileName, final int req) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + this.getPackageName() + "/");
        if (!dir.exists()) dir.mkdir();
        final File outputFile = new File(dir, FileName);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (asyncLockKey) {
                    try {
                        m_AsyncIDFileDownloader = new AsyncFileLoader(urlString, outputFile, 2);
                        m_AsyncIDFileDownloader.execute();
                        m_AsyncCheckHandler.sendEmptyMessage(0);
                    } catch (RejectedExecutionException ex) {
                        if (m_AsyncIDFileDownloader != null) {
                            m_AsyncIDFileDownloader.cancelForced();
                            m_AsyncIDFileDownloader = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Overload that fetches two files with one loader in one slot, so the poll handler reports a
     * single outcome for both.
     */
    public void DoAsyncMusicIDFileDownloadTask(
            final String urlString, final String FileName,
            final String urlString2, final String FileName2, final int req) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + this.getPackageName() + "/");
        if (!dir.exists()) dir.mkdir();
        final File outputFile = new File(dir, FileName);
        final File outputFile2 = new File(dir, FileName2);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (asyncLockKey) {
                    try {
                        m_AsyncIDFileDownloader = new AsyncFileLoader(
                                urlString, outputFile, urlString2, outputFile2, 2);
                        m_AsyncIDFileDownloader.execute();
                        m_AsyncCheckHandler.sendEmptyMessage(0);
                    } catch (RejectedExecutionException ex) {
                        if (m_AsyncIDFileDownloader != null) {
                            m_AsyncIDFileDownloader.cancelForced();
                            m_AsyncIDFileDownloader = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Store icon download into work3.png with loader mode 4; the outcome reaches
     * LoadStoreIconRequest or FailLoadStoreIconRequest.
     */
    public void DoAsyncStoreIconFileDownloadTask(
            final String urlString, final int req) {
        File dir = new File(this.getFilesDir().getParentFile().getPath() + "/");
        if (!dir.exists()) dir.mkdir();
        final File outputFile = new File(dir, "work3.png");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (asyncLockKey) {
                    try {
                        m_AsyncStoreIconDownloader = new AsyncFileLoader(urlString, outputFile, 4);
                        m_AsyncStoreIconDownloader.execute();
                        m_AsyncCheckHandler.sendEmptyMessage(0);
                    } catch (RejectedExecutionException ex) {
                        if (m_AsyncStoreIconDownloader != null) {
                            m_AsyncStoreIconDownloader.cancelForced();
                            m_AsyncStoreIconDownloader = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Banner list request; the reply goes out under JSON_BANNER with req as its code.
     */
    public void DoBannerAsyncTask(
            final String urlString,
            final String msgbuf,
            final int req) {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              synchronized (asyncLockKey) {
                                  try {
                                      m_AsyncBannerListDownloader =
                                              new AsyncNetworkTask(urlString, msgbuf, 0);
                                      m_AsyncBannerListDownloader.execute();
                                      m_AsyncCheckHandler.sendEmptyMessage(0);
                                      m_AsyncBannerListReq = req;
                                  } catch (RejectedExecutionException ex) {
                                      if (m_AsyncBannerListDownloader != null) {
                                          m_AsyncBannerListDownloader.cancelForced();
                                          m_AsyncBannerListDownloader = null;
                                      }
                                  }
                              }
                          }
                      }
        );
    }

    /**
     * Banner image download into work4.png with loader mode 5.
     */
    public void DoAsyncBannerFileDownloadTask(
            final String urlString, final int req) {
        File dir = new File(this.getFilesDir().getParentFile().getPath() + "/");
        if (!dir.exists()) dir.mkdir();
        final File outputFile = new File(dir, "work4.png");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (asyncLockKey) {
                    try {
                        m_AsyncBannerFileDownloader = new AsyncFileLoader(urlString, outputFile, 5);
                        m_AsyncBannerFileDownloader.execute();
                        m_AsyncCheckHandler.sendEmptyMessage(0);
                    } catch (RejectedExecutionException ex) {
                        if (m_AsyncBannerFileDownloader != null) {
                            m_AsyncBannerFileDownloader.cancelForced();
                            m_AsyncBannerFileDownloader = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Cancels and drops any earlier select-icon download without telling the view, then starts the
     * new one into work5.png with loader mode 6.
     */
    public void DoAsyncSelectIconDownloadTask(final String urlString, final int req) {
        AsyncTaskCancel(Consts.ASYNC_CANCEL_SELECTICON);

        File dir = new File(this.getFilesDir().getParentFile().getPath() + "/");
        if (!dir.exists()) dir.mkdir();
        final File outputFile = new File(dir, "work5.png");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (asyncLockKey) {
                    try {
                        m_AsyncSelectIconDownloader = new AsyncFileLoader(urlString, outputFile, 6);
                        m_AsyncSelectIconDownloader.execute();
                        m_AsyncCheckHandler.sendEmptyMessage(0);
                    } catch (RejectedExecutionException ex) {
                        if (m_AsyncSelectIconDownloader != null) {
                            m_AsyncSelectIconDownloader.cancelForced();
                            m_AsyncSelectIconDownloader = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * The slot is checked twice: once on the calling thread to skip posting while a load of this
     * mode runs, and again under the lock on the UI thread, since another request may have filled
     * it in between. mode must lie below ASYNC_CREATE_TEXTURE_TYPE_NUM.
     */
    public void DoAsyncTexLoadTask(final int mode) {
        if (m_AsyncTexLoader[mode] == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (asyncLockKey) {
                        if (m_AsyncTexLoader[mode] == null) {
                            try {
                                m_AsyncTexLoader[mode] = new AsyncTexLoader(mode);
                                m_AsyncTexLoader[mode].execute();
                                m_AsyncCheckHandler.sendEmptyMessage(0);
                            } catch (RejectedExecutionException ex) {
                                if (m_AsyncTexLoader[mode] != null) {
                                    m_AsyncTexLoader[mode].cancel(true);
                                    m_AsyncTexLoader[mode] = null;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Cancels and empties the slot at once, so the poll handler never sees this load and
     * CheckSelectIconTexture is not called for it.
     */
    public void CancelAsyncTexLoadTask(final int mode) {
        synchronized (asyncLockKey) {
            if (m_AsyncTexLoader[mode] != null) {
                m_AsyncTexLoader[mode].cancel(true);
                m_AsyncTexLoader[mode] = null;
            }
        }
    }

    /**
     * A request for a mode that is already loading is dropped, text and style included, not
     * queued. mode must lie below ASYNC_CREATE_FONT_TYPE_NUM.
     */
    public void DoAsyncFontLoadTask(
            final int mode, final String str, final int fsize, final int fcolor, final int ftype) {
        final JubeatActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (asyncLockKey) {
                    if (m_AsyncFontLoader[mode] == null) {
                        try {
                            m_AsyncFontLoader[mode] = new AsyncFontLoader(mode, activity, str, fsize, fcolor, ftype);
                            m_AsyncFontLoader[mode].execute();
                            m_AsyncCheckHandler.sendEmptyMessage(0);
                        } catch (RejectedExecutionException ex) {
                            if (m_AsyncFontLoader[mode] != null) {
                                m_AsyncFontLoader[mode].cancel(true);
                                m_AsyncFontLoader[mode] = null;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Cancels the task slot chosen by cancel_code. The codes are: 0 general request, 1
     * m_AsyncPackIconDownloader, 2 m_AsyncFileIconDownloader, 3 index, 4 pack file, 5 ID file, 6
     * store icon, 7 banner file, 8 select icon, 10 gift list, 20 gift credit, 30 gift marker, 50
     * current date, 3000 game process. Any other value does nothing. Cases 0 and 3 to 7 leave the
     * task in its slot for the poll handler to clear, and for 3 to 7 the handler reports the
     * failure to the view. The other cases empty the slot here, so the poll handler never sees the
     * task.
     */
    public void AsyncTaskCancel(int cancel_code) {
        synchronized (asyncLockKey) {
            switch (cancel_code) {
                case Consts.ASYNC_CANCEL_NETWORK:
                    if (m_AsyncNet != null) {
                        m_AsyncNet.cancelForced();
                    }
                    // The code is cleared even when no task exists, so the poll handler will not
                    // deliver the result of the cancelled request.
                    m_AsyncReq = -1;
                    break;
                case Consts.ASYNC_CANCEL_PACKICON:
                    if (m_AsyncPackIconDownloader != null) {
                        m_AsyncPackIconDownloader.cancelForced();
                        m_AsyncPackIconDownloader = null;
                    }
                    break;
                case Consts.ASYNC_CANCEL_FILEICON:
                    if (m_AsyncFileIconDownloader != null) {
                        m_AsyncFileIconDownloader.cancelForced();
                        m_AsyncFileIconDownloader = null;
                        // Only this case tells the view about the cancel, since the slot is
                        // emptied here and the poll handler cannot report it.
                        view.FailLoadARTWorkRequest();
                    }
                    break;
                case Consts.ASYNC_CANCEL_INDEX:
                    if (m_AsyncIndexDownloader != null) {
                        m_AsyncIndexDownloader.cancelForced();
                    }
                    break;
                case Consts.ASYNC_CANCEL_PACKFILE:
                    if (m_AsyncPackFileDownloader != null) {
                        m_AsyncPackFileDownloader.cancelForced();
                    }
                    break;
                case Consts.ASYNC_CANCEL_IDFILE:
                    if (m_AsyncIDFileDownloader != null) {
                        m_AsyncIDFileDownloader.cancelForced();
                    }
                    break;
                case Consts.ASYNC_CANCEL_STOREICON:
                    if (m_AsyncStoreIconDownloader != null) {
                        m_AsyncStoreIconDownloader.cancelForced();
                    }

                    break;
                case Consts.ASYNC_CANCEL_BANNERFILE:
                    if (m_AsyncBannerFileDownloader != null) {
                        m_AsyncBannerFileDownloader.cancelForced();
                    }
                    break;
                case Consts.ASYNC_CANCEL_SELECTICON:
                    if (m_AsyncSelectIconDownloader != null) {
                        m_AsyncSelectIconDownloader.cancelForced();
                        m_AsyncSelectIconDownloader = null;
                    }
                    break;
                case Consts.ASYNC_CANCEL_GIFTLIST:
                    if (m_AsyncGiftListDownloader != null) {
                        m_AsyncGiftListDownloader.cancelForced();
                        m_AsyncGiftListDownloader = null;
                    }
                    break;
                case Consts.ASYNC_CANCEL_GIFTCREDIT:
                    if (m_AsyncGiftCreditDownloader != null) {
                        m_AsyncGiftCreditDownloader.cancelForced();
                        m_AsyncGiftCreditDownloader = null;
                    }
                    break;
                case Consts.ASYNC_CANCEL_GIFTMARKER:
                    if (m_AsyncGiftMarkerDownloader != null) {
                        m_AsyncGiftMarkerDownloader.cancelForced();
                        m_AsyncGiftMarkerDownloader = null;
                    }
                    break;
                case Consts.ASYNC_CANCEL_CURRENTDATE:
                    if (m_AsyncCurrentDateDownloader != null) {
                        m_AsyncCurrentDateDownloader.cancelForced();
                        m_AsyncCurrentDateDownloader = null;
                    }
                    break;
                case Consts.ASYNC_CANCEL_GAMEPROCESS:
                    if (m_AsyncGameProcessTask != null) {
                        m_AsyncGameProcessTask.cancelForced();
                        m_AsyncGameProcessTask = null;
                    }
                    break;

            }
        }
    }

    /**
     * finish leads to onDestroy, which ends the process.
     */
    public void GameEnd() {
        finish();
    }

    public int GetAccountNum() {
        return this.m_save_account.size();
    }

    /**
     * Returns null for an index outside 0 to size-1 instead of throwing.
     */
    public String GetAccountString(int no) {
        if (no < 0 || no >= this.m_save_account.size()) {
            return null;
        }

        return this.m_save_account.get(no);
    }

    public int GetAccountHashNum() {
        return this.m_save_hash.size();
    }

    /**
     * Same bounds rule as GetAccountString; the digest at index n belongs to the account name at
     * n.
     */
    public String GetAccountHashString(int no) {
        if (no < 0 || no >= this.m_save_hash.size()) {
            return null;
        }

        return this.m_save_hash.get(no);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause order: native pause and one more frame, then the flag, Bluetooth and sensors;
        // isPaused is set first so registerSensor cannot register again until onResume.
        nativeSetPause(1);
        view.requestRender();

        isPaused = true;

        if (mBluetoothManager != null) {
            mBluetoothManager.pause();
        }

        unregisterSensor();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.connect(this);
        }

        // isPaused is still true when returning from onPause, so gift downloads are rechecked on a
        // real resume but not on the first resume after onCreate, where it is false.
        if (isPaused && view != null) {
            view.checkGiftDownload(2);
        }
        nativeSetPause(0);
        isPaused = false;

        if (mBluetoothManager != null) {
            // Bluetooth is resumed only while its state is NONE, not while a connection is being
            // made or is open.
            if (mBluetoothManager.getState() == Consts.BLUETOOTH_CONNECTSTATE_NONE) {
                mBluetoothManager.resume();
            }
        }

        // Comes after isPaused is cleared; called earlier, registerSensor would do nothing.
        registerSensor();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // The proxy lets this client hand over its own messenger, so the service can send progress
        // and state updates back.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Only completion is acted on; the view receives 0, the same flag setSupport sends when it
        // does not consult OBBDownloadSet.
        if (newState == IDownloaderClient.STATE_COMPLETED) {
            view.SetOBBDownload(0);
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Overall progress and total are passed on unchanged.
        nativeSetProgress(progress.mOverallProgress, progress.mOverallTotal);
    }

    private IStub mDownloaderClientStub;
    private IDownloaderService mRemoteService;

    public void BuyItemToMarket(String ItemName, String payload) {
        mPurchaseitem = ItemName;
        // 10000 is the request code given to the purchase flow; the outcome arrives in
        // mPurchaseFinishedListener.
        mIABManager.launchPurchaseFlow(this, ItemName, 10000, mPurchaseFinishedListener, payload);
    }

    public void RequestRestoreTransactions() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The query starts on the UI thread; mGotInventoryListener then tells native code
                // the restore ended.
                mIABManager.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    public int GetPayloadClearFlg() {
        return mIABManager.GetPayloadClearFlg();
    }

    public void ClearPayloadClearFlg() {
        mIABManager.SetPayloadClearFlg(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Util.Log.d("IAB", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        if (mIABManager == null) return;

        // Results the purchase manager handles skip the default processing.
        if (mIABManager.handleActivityResult(requestCode, resultCode, data)) {
            Util.Log.d("IAB", "onActivityResult handled by IABUtil.");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Returns 0 when there is no adapter, otherwise BLUETOOTH_ENABLE or BLUETOOTH_DISABLE; callers
     * compare against these constants.
     */
    public int CheckBluetooth() {
        // アダプタの状態を返す
        int ret = 0;
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                ret = Consts.BLUETOOTH_DISABLE;
            } else {                    //　有効になってる
                ret = Consts.BLUETOOTH_ENABLE;
            }
        } else {
            ret = 0;
        }
        return ret;
    }

    /**
     * Returns 0 when no BluetoothManager exists, otherwise its connection state.
     */
    public int CheckConnectDevice() {
        int state = 0;
        if (mBluetoothManager != null) {
            state = mBluetoothManager.getState();
        }
        return state;
    }

    public void CheckConnectEnd() {
        if (mBluetoothManager != null) {
            mBluetoothManager.check();
        }
    }

    public void ClearReadFileData() {
        if (mBluetoothManager != null) {
            mBluetoothManager.ClearByteData();
        }
    }

    /**
     * Adds every bonded device to mBondBluetoothData and passes it to the view, in the set's
     * iteration order; nothing happens unless the adapter is enabled.
     */
    public void CheckBondBluetooth() {
        if (CheckBluetooth() == Consts.BLUETOOTH_ENABLE) {
            m_PairedDevices = mBluetoothAdapter.getBondedDevices();
            if ((m_PairedDevices != null) && (m_PairedDevices.size() > 0)) {
                for (BluetoothDevice pairDevice : m_PairedDevices) {
                    BluetoothDeviceData bond_bluetooth_data = new BluetoothDeviceData();
                    String pairDeviceName = pairDevice.getName().toString();
                    String pairDeviceID = pairDevice.getAddress().toString();
                    bond_bluetooth_data.name = pairDeviceName;
                    bond_bluetooth_data.address = pairDeviceID;
                    mBondBluetoothData.add(bond_bluetooth_data);

                    view.SetBluetoothData(bond_bluetooth_data);
                }
            }
        }
    }

    /**
     * Connects only when bonded data exists and the manager is neither connecting nor connected.
     * no must be a valid index into mBondBluetoothData or get throws IndexOutOfBoundsException,
     * and mBluetoothManager must exist.
     */
    public void RequestBluetoothConnectDevice(int no) {
        // 接続中(2)・接続済み(3)でなければ接続を開始
        if ((mBondBluetoothData.size() > 0) &&
                (mBluetoothManager.getState() != Consts.BLUETOOTH_CONNECTSTATE_CONNECTING) &&
                (mBluetoothManager.getState() != Consts.BLUETOOTH_CONNECTSTATE_CONNECTED)) {
            mBluetoothSelectNum = no;
            String address = mBondBluetoothData.get(mBluetoothSelectNum).address;
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            mBluetoothManager.connect(device);
        }
    }

    public void RequestBluetoothConnectClose() {
        mBluetoothManager.stop();
    }

    /**
     * Enables only when the adapter reports disabled; with no adapter CheckBluetooth returns 0 and
     * nothing happens.
     */
    public void EnableBluetooth() {
        if (CheckBluetooth() == Consts.BLUETOOTH_DISABLE) {
            mBluetoothAdapter.enable();
        }
    }

    /**
     * Opens the system Bluetooth settings screen on top of this activity.
     */
    public void BluetoothSetting() {
        // 設定
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    /**
     * Acts when bonded data exists or a connection is open: it disconnects, clears the list and
     * both indexes, and closes any output file being written.
     */
    public void ClearBluetooth() {
        if ((mBondBluetoothData.size() > 0) || (CheckConnectDevice() == Consts.BLUETOOTH_CONNECTSTATE_CONNECTED)) {
            mBluetoothManager.disconnect();
            if (mBondBluetoothData.size() > 0) {
                mBondBluetoothData.clear();
            }
            mBluetoothSelectNum = 0;
            mBluetoothUnbondSelectNum = 0;

            CloseOutStream();
        }
    }

    public void ClearBondData() {
        if (mBondBluetoothData.size() > 0) {
            mBondBluetoothData.clear();
        }
        mBluetoothSelectNum = 0;
        mBluetoothUnbondSelectNum = 0;
    }

    /**
     * Null or empty messages are ignored. getBytes uses the platform default charset, so the
     * receiving side has to decode with the same one.
     */
    public void sendMessage(String message) {
        if (message == null || message.length() <= 0) return;
        byte[] send = message.getBytes();
        mBluetoothManager.write(send);
    }

    public void sendData(byte[] stream) {
        if (stream == null || stream.length <= 0) return;
        mBluetoothManager.write(stream);
    }

    /**
     * -99 means no BluetoothManager exists; otherwise the manager's current data value is
     * returned.
     */
    public int GetConnectData() {
        int state = -99;
        if (mBluetoothManager != null) {
            state = mBluetoothManager.getData();
        }
        return state;
    }

    public void ClearConnectData() {
        if (mBluetoothManager != null) {
            mBluetoothManager.cleargetData();
        }
    }

    /**
     * Returns null both without a manager and when the manager holds no bytes, so callers only
     * need a null check.
     */
    public byte[] GetConnectFileData() {
        byte[] data;
        if (mBluetoothManager != null) {
            if (mBluetoothManager.getByteData().length > 0) {
                data = mBluetoothManager.getByteData();
            } else {
                data = null;
            }
        } else {
            data = null;
        }
        return data;
    }

    /**
     * Returns the hash only while received bytes are held, otherwise an empty string;
     * GetSendFileHash below follows the same rule.
     */
    public String GetFileDataHash() {
        String data;
        if (mBluetoothManager != null) {
            if (mBluetoothManager.getByteData().length > 0) {
                data = mBluetoothManager.GetFileDataHash();
            } else {
                data = "";
            }
        } else {
            data = "";
        }
        return data;
    }

    public void ClearFileDataHash() {
        if (mBluetoothManager != null) {
            mBluetoothManager.ClearFileDataHash();
        }
    }

    public String GetSendFileHash() {
        String data;
        if (mBluetoothManager != null) {
            if (mBluetoothManager.getByteData().length > 0) {
                data = mBluetoothManager.GetSendFileHash();
            } else {
                data = "";
            }
        } else {
            data = "";
        }
        return data;
    }

    public void ClearSendFileHash() {
        if (mBluetoothManager != null) {
            mBluetoothManager.ClearSendFileHash();
        }
    }

    /**
     * Without a BluetoothManager this returns 0, as CheckFileGetMode below also does.
     */
    public int GetConnectFileDataOriginalSize() {
        int size;
        if (mBluetoothManager != null) {
            size = mBluetoothManager.getByteDataOriginalSize();
        } else {
            size = 0;
        }
        return size;
    }

    public int CheckFileGetMode() {
        int mode;
        if (mBluetoothManager != null) {
            mode = mBluetoothManager.CheckFileGetMode();
        } else {
            mode = 0;
        }
        return mode;
    }

    /**
     * Without a BluetoothManager these file calls do nothing.
     */
    public void CreateFileStream(String filename) {
        if (mBluetoothManager != null) {
            mBluetoothManager.CreateOutputfile(filename);
        }
    }

    public void CloseOutStream() {
        if (mBluetoothManager != null) {
            mBluetoothManager.CloseOutputfile();
        }
    }

    public boolean canConnectBluetooth() {
        if (mBluetoothManager != null) {
            return mBluetoothManager.canConnectBluetooth();
        }
        return false;
    }

    /**
     * Sends both angles under sensorKey, so they come from the same sensor event; while the
     * sensors are off they keep their last values, or 0 if none arrived.
     */
    public void setRadian() {
        synchronized (sensorKey) {
            nativeSetRadian(radian0, radian1);
        }
    }

    public void setCanSensorManager(boolean flg) {
        canSensorManager = flg;
    }

    /**
     * Registers the listener for each sensor that exists, at UI rate, only when sensor use is
     * allowed, a manager exists, the listener is not already registered and the activity is not
     * paused. useSensorManager then stays true until unregisterSensor, so repeated calls register
     * once.
     */
    public void registerSensor() {
        synchronized (sensorKey) {
            if (canSensorManager && sensorManager != null && !useSensorManager && !isPaused) {
                if (accelerometerSensor != null) {
                    sensorManager.registerListener(
                            mSensorEventListener,
                            accelerometerSensor,
                            SensorManager.SENSOR_DELAY_UI);
                }
                if (magneticFieldSensor != null) {
                    sensorManager.registerListener(
                            mSensorEventListener,
                            magneticFieldSensor,
                            SensorManager.SENSOR_DELAY_UI);
                }
                if (gyroScopeSensor != null) {
                    sensorManager.registerListener(
                            mSensorEventListener,
                            gyroScopeSensor,
                            SensorManager.SENSOR_DELAY_UI);
                }
                Util.Log.d("SenSor", "*** registerSensor");
                useSensorManager = true;
            }
        }
    }

    /**
     * Acts only while canSensorManager is true and the listener is registered, then clears
     * useSensorManager so registerSensor can register again.
     */
    public void unregisterSensor() {
        synchronized (sensorKey) {
            if (canSensorManager && sensorManager != null && useSensorManager) {
                if (accelerometerSensor != null) {
                    sensorManager.unregisterListener(
                            mSensorEventListener, accelerometerSensor);
                }
                if (magneticFieldSensor != null) {
                    sensorManager.unregisterListener(
                            mSensorEventListener, magneticFieldSensor);
                }
                if (gyroScopeSensor != null) {
                    sensorManager.unregisterListener(
                            mSensorEventListener, gyroScopeSensor);
                }
                Util.Log.d("SenSor", "*** unregisterSensor");
                useSensorManager = false;
            }
        }
    }

    private Handler mHandler;
    /**
     * Replaced by a new check object on every checkSupport call.
     */
    private JubeatSignatureCheck mJubeatSignatureCheck;

    /**
     * Posts the device check to mHandler, so it runs on the UI thread after the current message;
     * results come back through jubeatCallback, mainly to setSupport and setErrorPopup.
     */
    public void checkSupport() {
        final JubeatActivity activity = this;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mJubeatSignatureCheck = new JubeatSignatureCheck(activity, jubeatCallback);
                mJubeatSignatureCheck.checkDevice();
            }
        });
    }

    /**
     * Holds the view's monitor while updating, as setErrorPopup does. A reported -1 is stored as
     * 1. Only 0 runs the expansion-file check; any other value sends 0 as the download flag.
     * Example: setSupport(0) with both files present stores 0 and sends 2, while setError passes
     * 99, stored as is with flag 0.
     */
    public void setSupport(int s) {
        synchronized (view) {
            if (s == -1) {
                s = 1;
            }
            m_support = s;
            view.SetSupport(s);

            int obb_flg = 0;
            if (s == 0) {
                // check OBB
                obb_flg = OBBDownloadSet();
            }
            view.SetOBBDownload(obb_flg);
        }
    }

    /**
     * Closes the error popup and resets the error value 99 to -1 before checking again; the back
     * key stays ignored until a new result of 0 arrives.
     */
    public void retry() {
        closeErrorPopup();
        if (m_support == 99) m_support = -1;
        checkSupport();
    }

    public void showStorePopup() {
        nativeSetMarketStart();
    }

    public void closeStorePopup() {
        nativeSetMarketEnd();
    }

    public void showCheckingPopup() {
        // 1 and 0 mark the native checking state as started and ended; the returned int is not
        // used.
        nativeSetCheckingDevice(1);
    }

    public void closeCheckingPopup() {
        nativeSetCheckingDevice(0);
    }

    public void setErrorPopup(int category, int error_flg) {
        synchronized (view) {
            view.setErrorCode(category, error_flg);
        }
    }

    /**
     * Stores 99 as the support value, which blocks the back key and makes retry start over, and
     * shows the error under category -10000.
     */
    private void setError(int error_flg) {
        setSupport(99);
        setErrorPopup(-10000, error_flg);
    }

    /**
     * Category 0 with flag 0 marks the error popup as closed.
     */
    public void closeErrorPopup() {
        setErrorPopup(0, 0);
    }

    /**
     * Like DoAsyncTask but for the gift list slot, under asyncLockKey; ispost is passed through.
     */
    public void DoGiftAsyncTask(final String urlString, final String msgbuf, final int req, final int ispost) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (asyncLockKey) {
                    try {
                        m_AsyncGiftListDownloader = new AsyncNetworkTask(urlString, msgbuf, ispost);
                        m_AsyncGiftListDownloader.execute();
                        m_AsyncCheckHandler.sendEmptyMessage(0);
                        m_AsyncGiftListReq = req;
                    } catch (RejectedExecutionException ex) {
                        if (m_AsyncGiftListDownloader != null) {
                            m_AsyncGiftListDownloader.cancelForced();
                            m_AsyncGiftListDownloader = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Cancels and drops any earlier gift credit download, then writes the new one to work20.png
     * with loader mode 20.
     */
    public void DoAsyncGiftCreditDownloadTask(final String urlString, int req) {
        AsyncTaskCancel(Consts.ASYNC_CANCEL_GIFTCREDIT);

        File dir = new File(this.getFilesDir().getParentFile().getPath() + "/");
        if (!dir.exists()) dir.mkdir();
        final File outputFile = new File(dir, "work20.png");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (asyncLockKey) {
                    try {
                        m_AsyncGiftCreditDownloader = new AsyncFileLoader(urlString, outputFile, 20);
                        m_AsyncGiftCreditDownloader.execute();
                        m_AsyncCheckHandler.sendEmptyMessage(0);
                    } catch (RejectedExecutionException ex) {
                        if (m_AsyncGiftCreditDownloader != null) {
                            m_AsyncGiftCreditDownloader.cancelForced();
                            m_AsyncGiftCreditDownloader = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Markers go to an mkr subdirectory of the external package directory, with loader mode 3.
     * mkdir creates only mkr, so the package directory has to exist already, for example from a
     * pack-file download.
     */
    public void DoAsyncGiftMarkerDownloadTask(
            final String urlString, final String FileName) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + this.getPackageName() + "/mkr/");
        if (!dir.exists()) dir.mkdir();
        final File outputFile = new File(dir, FileName);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (asyncLockKey) {
                    try {
                        m_AsyncGiftMarkerDownloader = new AsyncFileLoader(urlString, outputFile, 3);
                        m_AsyncGiftMarkerDownloader.execute();
                        m_AsyncCheckHandler.sendEmptyMessage(0);
                    } catch (RejectedExecutionException ex) {
                        if (m_AsyncGiftMarkerDownloader != null) {
                            m_AsyncGiftMarkerDownloader.cancelForced();
                            m_AsyncGiftMarkerDownloader = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns false without starting anything when the purchase manager is gone or no name is
     * given; true only means the flow was launched.
     */
    public boolean DownloadGift(String ItemName) {
        if (mIABManager == null || ItemName == null) return false;
        mIABManager.launchGiftFlow(ItemName);

        return true;
    }

    /**
     * News list request; the reply goes out under JSON_NEWS with req as its code.
     */
    public void DoNewsPackAsyncTask(
            final String urlString, final String msgbuf, final int req) {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              synchronized (asyncLockKey) {
                                  try {
                                      m_AsyncNewsPackListDownloader =
                                              new AsyncNetworkTask(urlString, msgbuf, 0);
                                      m_AsyncNewsPackListDownloader.execute();
                                      m_AsyncCheckHandler.sendEmptyMessage(0);
                                      m_AsyncNewsPackListReq = req;
                                  } catch (RejectedExecutionException ex) {
                                      if (m_AsyncNewsPackListDownloader != null) {
                                          m_AsyncNewsPackListDownloader.cancelForced();
                                          m_AsyncNewsPackListDownloader = null;
                                      }
                                  }
                              }
                          }
                      }
        );
    }

    /**
     * Current-date request; the reply goes out under JSON_DATE with req as its code.
     */
    public void DoCurrentDateAsyncTask(
            final String urlString, final String msgbuf, final int req) {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              synchronized (asyncLockKey) {
                                  try {
                                      m_AsyncCurrentDateDownloader =
                                              new AsyncNetworkTask(urlString, msgbuf, 0);
                                      m_AsyncCurrentDateDownloader.execute();
                                      m_AsyncCheckHandler.sendEmptyMessage(0);
                                      m_AsyncCurrentDateReq = req;
                                  } catch (RejectedExecutionException ex) {
                                      if (m_AsyncCurrentDateDownloader != null) {
                                          m_AsyncCurrentDateDownloader.cancelForced();
                                          m_AsyncCurrentDateDownloader = null;
                                      }
                                  }
                              }
                          }
                      }
        );
    }

    /**
     * Builds a new dialog on the UI thread each time and keeps it in mInputAlertDialog. The
     * visible-password input type shows the typed characters. OK sends the typed text, while
     * Cancel and a back-key cancel send an empty string through finishDialog, so every way of
     * closing it reaches view.setInput.
     */
    public void ShowInputAlertDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText editView = new EditText(JubeatActivity.this);
                editView.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                AlertDialog.Builder dialog = new AlertDialog.Builder(JubeatActivity.this);
                dialog.setTitle("シリアルコード入力");
                dialog.setMessage("シリアルコードを入力して下さい。");
                dialog.setView(editView);

                dialog.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finishDialog(editView.getText().toString());
                            }
                        }
                );
                dialog.setNegativeButton(
                        "キャンセル",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finishDialog();
                            }
                        }
                );
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishDialog();
                    }
                });
                mInputAlertDialog = dialog.create();
                mInputAlertDialog.show();
            }
        });
    }

    /**
     * Also called by NetworkConnectCheck when the connection is lost; it calls view.setInput with
     * an empty string even when no dialog is open.
     */
    public void CloseInputAlertDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishDialog();
            }
        });
    }

    /**
     * Dismisses the dialog only if it is still showing, clears the field, then hands the code to
     * the view; the no-argument form sends an empty string.
     */
    private void finishDialog(String code) {
        if (mInputAlertDialog != null && mInputAlertDialog.isShowing()) {
            mInputAlertDialog.dismiss();
        }
        mInputAlertDialog = null;

        view.setInput(code);
    }

    private void finishDialog() {
        finishDialog("");
    }

    /**
     * Runs nativeGameProcess on a background thread. It holds no asyncLockKey, so the task
     * starters, the poll handler and AsyncTaskCancel on the UI thread never wait for the native
     * call.
     */
    private class AsyncGameProcessTask extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            nativeGameProcess(params[0]);
            return true;
        }

        /**
         * cancel(true) interrupts the worker thread, but a native call already running continues
         * until it returns.
         */
        public boolean cancelForced() {
            return cancel(true);
        }
    }

    /**
     * Cancels and empties any running game-process task first, then starts a new one with flg; any
     * exception from execute, not only RejectedExecutionException, empties the slot.
     */
    public void DoAsyncGameProcessTask(final int flg) {
        AsyncTaskCancel(Consts.ASYNC_CANCEL_GAMEPROCESS);

        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              synchronized (asyncLockKey) {
                                  try {
                                      m_AsyncGameProcessTask = new AsyncGameProcessTask();
                                      m_AsyncGameProcessTask.execute(flg);
                                      m_AsyncCheckHandler.sendEmptyMessage(0);
                                  } catch (Exception ex) {
                                      if (m_AsyncGameProcessTask != null) {
                                          m_AsyncGameProcessTask.cancelForced();
                                          m_AsyncGameProcessTask = null;
                                      }
                                  }

                              }
                          }
                      }
        );
    }

    private static native void nativeGameProcess(int flg);

    private TextView mOverlayView;

    /**
     * Describes one expansion file, main or patch, with its version and exact byte size, as
     * matched by expansionFilesDelivered.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * The overlay exists only when Util.canShowSystemData is true, and every show method below
     * checks the same flag before it touches mOverlayView.
     */
    private void createDrawSystemData() {
        if (Util.canShowSystemData()) {
            mOverlayView = new TextView(this);
            mOverlayView.setBackgroundColor(Color.argb(210, 196, 196, 196));  // 半透明のグレー背景にセット
            mOverlayView.setPadding(5, 5, 5, 5);
            mOverlayView.setTextColor(Color.BLACK);
            mOverlayView.setTextSize(11.0f);
            // Full width and wrapped height, added over the GL view as extra content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addContentView(mOverlayView, params);
            setDrawSystemData();
        }
    }

    private void setDrawSystemData() {
        if (!Util.canShowSystemData() || mOverlayView == null) {
            return;
        }

        String mString = "";
        mString += "*** Debug View ***\n";
        mString += "wait...";

        mOverlayView.setText(mString);
    }

    private void removeDrawSystemData() {
        if (Util.canShowSystemData()) {
            mOverlayView = null;
        }
    }

    /**
     * Views may only change on the UI thread, so the change is posted there; any exception is
     * swallowed so the debug overlay cannot stop the app.
     */
    public void closeDrawSystemData() {
        if (Util.canShowSystemData()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mOverlayView != null) {
                            mOverlayView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Each offset is rounded half-up to three decimals before use. The adjusted offset is s minus
     * d, the total is s plus a, and the level is the adjusted offset divided by 0.05. Example: s
     * 0.1234, d 0.05 and a 0.02 give s 0.123, adjusted 0.073, total 0.143 and level 1.46, shown as
     * +1.5.
     */
    public void showOffset(final float s_offset, final float d_offset,
                           final float a_offset, final boolean isshow) {
        if (Util.canShowSystemData()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isshow) {
                            // new BigDecimal(float) takes the exact binary value, so rounding here
                            // removes float noise such as 0.1f being 0.100000001.
                            BigDecimal s = new BigDecimal(s_offset).setScale(3, BigDecimal.ROUND_HALF_UP);
                            BigDecimal d = new BigDecimal(d_offset).setScale(3, BigDecimal.ROUND_HALF_UP);
                            BigDecimal a = new BigDecimal(a_offset).setScale(3, BigDecimal.ROUND_HALF_UP);
                            float ofs = s.subtract(d).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
                            float ttl = s.add(a).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
                            BigDecimal lv = new BigDecimal(ofs / 0.05f).setScale(3, BigDecimal.ROUND_HALF_UP);

                            String mString = "";
                            mString += "*** Debug View ***\n\n";
                            mString += String.format("    基準オフセット値： %+.3f\n", d.floatValue());
                            mString += String.format("    調整オフセット値： %+.3f\n", ofs);
                            mString += String.format("    補正オフセット値： %+.3f （※補正オフセットLV×0.05）\n\n", a.floatValue());
                            mString += String.format("    現在のオフセットLV： %+.1f （0.05刻みの場合）\n", lv.floatValue());
                            mString += String.format("    現在のオフセット値： %+.3f\n", ttl);

                            mOverlayView.setText(mString);
                            mOverlayView.setVisibility(View.VISIBLE);
                        } else {
                            mOverlayView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * The percentage is pos over size times 100; for example 512 of 2048 shows 25.00%. A size of 0
     * or less hides the overlay instead of dividing by zero.
     */
    public void showProgressRate(final float size, final float pos, final boolean isshow) {
        if (Util.canShowSystemData()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isshow && size > 0.0f) {
                            float progress = (pos / size) * 100.0f;

                            String mString = "";
                            mString += "*** Debug View ***\n";
                            mString += String.format("    Bluetooth転送率： %.2f％", progress);

                            mOverlayView.setText(mString);
                            mOverlayView.setVisibility(View.VISIBLE);
                        } else {
                            mOverlayView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Needs at least seven values: 0 and 1 the drawing view size, 2 and 3 the real resolution, 4
     * and 5 the main and sub screen types, and 6 the side margin in pixels. With fewer, the
     * overlay is left unchanged. The density is read once on the calling thread and cached.
     */
    public void showDeviceData(final int... devices) {
        if (Util.canShowSystemData()) {
            if (mDensityDpi == -1) {
                Resources res = this.getResources();
                DisplayMetrics metrics = res.getDisplayMetrics();
                mDensityDpi = metrics.densityDpi;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int len = ((devices != null) ? devices.length : 0);
                        if (len < 7) {
                            return;
                        }

                        String mString = "";
                        mString += "*** Debug View ***\n";
                        mString += String.format("    モデル名：［%s］\n", Build.MODEL);
                        mString += String.format("    自動判定：%s\n", ((Util.isTabletDevice() ? "タブレット" : "スマートフォン")));
                        mString += String.format("    ピクセル密度：%ddpi\n", mDensityDpi);
                        mString += String.format("    スクリーンタイプ(メイン-サブ)：%d-%d\n", devices[4], devices[5]);
                        mString += String.format("    描画ビューサイズ(横x縦)：%dx%d\n", devices[0], devices[1]);
                        mString += String.format("    実際の画面解像度(横x縦)：%dx%d\n", devices[2], devices[3]);
                        mString += String.format("    画面横マージン：%dpx\n", devices[6]);
                        mOverlayView.setText(mString);
                        mOverlayView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Debug text built by showFPS and appendDebugString and shown by updateDebugMessage; it grows
     * until clearDebugMessage resets it.
     */
    private String message = "";

    public void clearDebugMessage() {
        message = "";
    }

    /**
     * Shows the text as it stands when the Runnable runs on the UI thread, not when this method is
     * called.
     */
    public void updateDebugMessage(final boolean isshow) {
        if (Util.canShowSystemData()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isshow) {
                            mOverlayView.setText(message);
                            mOverlayView.setVisibility(View.VISIBLE);
                        } else {
                            mOverlayView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Smoothed frames per second, kept across calls.
     */
    private float mFPS = 0.0f;

    public void showFPS(float fps, boolean isshow) {
        String mString = "";
        mString += "*** Debug View ***\n";

        // Each call moves the average a tenth of the way to the new reading. Example: from 0, a
        // steady 60 gives 6, then 11.4, then 16.26.
        mFPS += (fps - mFPS) / 10.0f;
        mString += String.format("    %.2fFPS | ", mFPS);
        // The bar has 30 cells, and the first int(mFPS) are filled, capped at 30; every fifth and
        // tenth cell uses its own mark. At 24.7 FPS, 24 cells are filled and 6 are empty.
        int max = (int) mFPS;
        if (max > 30) {
            max = 30;
        }

        for (int i = 1; i <= 30; i++) {
            if (i <= max) {
                mString += (i % 10 == 0) ? "★" : (i % 5 == 0) ? "◆" : "■";
            } else {
                mString += (i % 10 == 0) ? "☆" : (i % 5 == 0) ? "◇" : "□";
            }
        }

        // Appends rather than replaces, so each call adds another header and bar to message until
        // clearDebugMessage runs.
        this.message += mString;
    }

    public void appendDebugString(String mes) {
        // Each entry starts on a new line of message.
        this.message += "\n" + mes;
    }

}
