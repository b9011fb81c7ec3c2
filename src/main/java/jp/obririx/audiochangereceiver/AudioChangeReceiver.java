/*
 * Turns Android headset broadcasts into calls on two optional IAudioChange callbacks. The
 * constructor registers an inner receiver on the given context for the headset-plug and
 * audio-becoming-noisy actions. HeadsetReceiver.onReceive sorts each intent and forwards it
 * through onRouteChange or onBecomingNoisy, which drop the event when no callback is set.
 * Callbacks can be set or replaced at any time, and unregister is called once when the object is
 * no longer needed.
 */
package jp.obririx.audiochangereceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

//=========================================================================
// オーディオ変化で呼ばれるレシーバ
//=========================================================================
public class AudioChangeReceiver
{
    /**
     * Registered for the whole life of the object; unregister detaches this same instance.
     */
    private HeadsetReceiver receiver;
    private Context context;
    private IntentFilter intentFilter;
    /**
     * Each slot holds at most one callback: a later register call replaces the earlier one, and
     * passing null turns that event off.
     */
    private IAudioChange routeChange; 
    private IAudioChange becomingNoisy;

    public AudioChangeReceiver(Context context)
    {
        this.context = context;

        // ヘッドホンの挿入・引き抜きを検知するレシーバを登録
        receiver = new HeadsetReceiver();
        // This literal is the value of Intent.ACTION_HEADSET_PLUG, which onReceive compares
        // against.
        intentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        this.context.registerReceiver(receiver, intentFilter);
    }

    //=========================================================================
    // 登録解除
    //=========================================================================
    public void unregister()
    {
        // A second call throws IllegalArgumentException, because the receiver is then no longer
        // registered.
        this.context.unregisterReceiver(receiver);
    }

    //=========================================================================
    // コールバックの登録
    //=========================================================================
    public void registerRouteChange(IAudioChange obj)
    {
        routeChange = obj;
    }
    public void registerBecomingNoisy(IAudioChange obj)
    {
        becomingNoisy = obj;
    }

    //=========================================================================
    // コールバック
    //=========================================================================
    // A broadcast that comes before its callback is registered (such as the sticky headset
    // broadcast right after registerReceiver) is dropped.
    private void onRouteChange(boolean connected)
    {
        if(routeChange != null) routeChange.onRouteChange(connected);
    }
    private void onBecomingNoisy()
    {
        if(becomingNoisy != null) becomingNoisy.onBecomingNoisy();
    }

    //=========================================================================
    // イヤホン着脱の検知
    //=========================================================================
    public class HeadsetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_HEADSET_PLUG))
            {
                // The state extra is 0 for unplugged and positive for plugged. A missing extra
                // reads as -1 and, like any negative value, produces no callback.
                int state = intent.getIntExtra("state", -1);
                if(state == 0)
                {
                    // ヘッドホンが引き抜かれた
                    System.out.println("ヘッドホンが外された(ACTION_HEADSET_PLUG)");
                    onRouteChange(false);
                }
                else if(state > 0)
                {
                    // ヘッドホンが装着された
                    System.out.println("ヘッドホンが装着された(ACTION_HEADSET_PLUG)");
                    onRouteChange(true);
                }
            } else if(action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            {
                // When both this broadcast and a plug broadcast with state 0 arrive for one
                // unplug, both onRouteChange(false) and onBecomingNoisy run.
                System.out.println("ヘッドホンが外された(ACTION_AUDIO_BECOMING_NOISY)");
                onBecomingNoisy();
            }
        }
    }
}
