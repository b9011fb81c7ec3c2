package jp.obririx.jubeat;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.MessageForwardingService;

import jp.obririx.android.common.iab.KonamiIabUnityPlayerActivity;

/**
 * Activity class for Jubeat app.
 */
public class JubeatAppActivity extends KonamiIabUnityPlayerActivity {
	
	@Override
	protected void onNewIntent(Intent intent) {
	      // To support deep linking, we need to make sure that the client can get access to
        // the last sent intent. The clients access this through a JNI api that allows them
        // to get the intent set on launch. To update that after launch we have to manually
        // replace the intent with the one caught here.
		super.onNewIntent(intent);
        // Extra parameters to redelivering the message

        if (intent.getExtras() != null) {
        	// プッシュ通知データの取得
        	final Bundle data = intent.getExtras();
            final String from = data.getString(EXTRA_FROM);
            String messageId = data.getString(EXTRA_MESSAGE_ID_KEY);
            if (messageId == null)
                messageId = data.getString(EXTRA_MESSAGE_ID_KEY_SERVER);
            // Only intents carrying both values are forwarded as a RECEIVE action, with their
            // extras and data copied.
            if (from != null && messageId != null) {
                Intent forwardIntent = new Intent(this, MessageForwardingService.class);
                forwardIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
                forwardIntent.putExtras(intent);
                forwardIntent.setData(intent.getData());
                MessageForwardingService.enqueueWork(this, forwardIntent);
            }
        }
        setIntent(intent);

        // This runs for every new intent; a null data URI is ignored downstream.
        reportReengagement(intent.getData());
		}
	//-------------------------------------
	// Fields
	//-------------------------------------

	// Adjust スキーム名
	private String adjustUrlScheme = null;


	// Firebase プッシュ通知関連 固定値
	private static final String EXTRA_FROM = "from";
	private static final String EXTRA_MESSAGE_ID_KEY = "google.message_id";
	private static final String EXTRA_MESSAGE_ID_KEY_SERVER = "message_id";

	//-------------------------------------
	// Overridden  Method
	//-------------------------------------

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Log.d("[jubeat] JubeatAppActivity","onCreate called!");

		super.onCreate(savedInstanceState);

		// Adjustのトラッキング
		// スキームをマニフェストのメタデータから読み込んでおく。
		try {
			// Any failure here is only logged, and adjustUrlScheme can stay null. That turns off
			// Adjust deep-link reporting.
			ApplicationInfo appinfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle retBundle = appinfo.metaData;
			adjustUrlScheme = retBundle.getString("url_scheme_adjust");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Adjust開始
        reportReengagement(getIntent().getData());
	}
  
  private void trySendingTheDeeplink(Uri deeplink) {
	    // Retries every 3 seconds on a background thread until Adjust is enabled, with no retry
	    // limit. An interrupt silently ends the retries.
	    if (Adjust.isEnabled()) {
	      Adjust.appWillOpenUrl(deeplink, getApplicationContext());
	    } else {
	      // Adjust may not be enabled yet; try again after some time.
	      AsyncTask.execute(new Runnable() {
	        @Override public void run() {
	          try {
	            Thread.sleep(3000);
	            trySendingTheDeeplink(deeplink);
	          } catch (InterruptedException e) {

	          }
	        }
	      });
	    }
	  }

	  private void reportReengagement(Uri deeplink) {
	    if (deeplink != null) {
	      Log.d(TAG, "deep_link=" + deeplink.toString());
	      if (adjustUrlScheme != null && deeplink.toString().startsWith(adjustUrlScheme) == true) {
	    	  Log.d(TAG, "THIS SCHEME is ADJUST");
		      try {
		        trySendingTheDeeplink(deeplink);
		    	  Log.d(TAG, "Adjust.appWillOpenUrl CALLED");
		      }
		      catch (Exception e) {
		    	  Log.d(TAG, "Adjust.appWillOpenUrl ERROR:"+e.toString());
		      }
	      }
	    }
	  }


}
