/*
 * Plays encrypted audio files from a playlist through ExoPlayer, with every member static so
 * callers on the Unity side reach it without an instance. Init builds the shared state, takes
 * audio focus, registers a headset receiver and starts a 32 ms timer. The timer posts each tick to
 * a Handler, which runs UpdateSubThread, a state machine over STATUS. Public calls such as
 * PlayRequest, Pause, ForwardMusic and BackMusic mostly set m_playRequest, the current index or a
 * change request, and the next tick turns these into loading, playing, pausing or switching
 * tracks. Load reads a whole file, decrypts it and prepares the player; Term releases everything.
 */
package jp.obririx.iidxum.musicplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainController
{
    /**
     * States of the tick-driven machine. IDLE waits for a request, LOAD prepares the current
     * track, LOADING waits for the player, PLAYING and PAUSE follow m_playRequest, and CHANGE
     * stops playback before another track is loaded.
     */
    enum STATUS
    {
        UNINITIALIZED,
        IDLE,
        LOAD,
        LOADING,
        PLAYING,
        PAUSE,
        CHANGE,
    };
    /**
     * Written by Init, Term, ResetStatus and UpdateSubThread; Init returns true only if this is
     * IDLE at its end.
     */
    static STATUS m_status = STATUS.UNINITIALIZED;        // コントローラーの状態

    static AudioManager m_audioManager = null;                          // AudioManager
    static AudioManager.OnAudioFocusChangeListener m_afChangeListener = null; // フォーカスのリスナー
    static SimpleExoPlayer m_exoPlayer = null;            // ExoPlayerオブジェクト
    static Context m_context = null;                      // コンテキスト
    static MediaData m_mediaData = null;                  // 再生用データ
    static Timer m_timer = null;                          // タイマ
    /**
     * Created in Init on the calling thread, so every UpdateSubThread call runs on that thread's
     * Looper rather than on the Timer thread.
     */
    static Handler m_handler = null;                      // ハンドラ
    /**
     * The play intent. PlayRequest sets it; Pause and the error paths clear it; the timer reads it
     * to move between IDLE, PLAYING and PAUSE.
     */
    static boolean m_playRequest = false;                 // 再生リクエスト
    static PlayList m_playList = null;                    // プレイリスト管理オブジェクト
    /**
     * Needed by ReadAudioFile and EncriptAudioFile, so both depend on Init having run.
     */
    static Crypter m_cripter = null;                      // 暗号化オブジェクト
    static MusicPlayerHeadsetReceiver m_receiver = null; // ヘッドホン着脱レシーバ

    public static boolean Init(Context context, byte[] key, byte[] iv)
    {
        // Releasing first lets Init be called again without keeping a player, timer or receiver
        // from an earlier call.
        Term();
        try
        {
            // Audio focus is taken through the Unity activity, while the player and the headset
            // receiver use the context passed in.
            Activity unityActivity = UnityPlayer.currentActivity;

            // 暗号化オブジェクトの作成
            m_cripter = new Crypter();
            m_cripter.Init(key, iv);

            // オーディオフォーカスリスナー生成
            m_afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange)
                {
                    ChangedAudioFocus(focusChange);
                }
            };
            // 専有スピーカー優先、AudioFocusを取得、他の音を止める、Duckするオプションはなし
            m_audioManager = (AudioManager)unityActivity.getSystemService(Context.AUDIO_SERVICE);
            // The result of this first focus request is not checked. Play asks again each time
            // playback starts and starts the player only when that request is granted.
            m_audioManager.requestAudioFocus(m_afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            m_exoPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());
            m_context = context;
            m_mediaData = new MediaData();
            // Timer and Handler are created together. Term nulls both, and UpdateSubThread treats
            // a null timer as uninitialized.
            m_timer= new Timer();
            m_handler = new Handler();
            m_playList = new PlayList();
            m_playList.Init();
            m_playRequest = false;

            m_timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // The timer thread only posts work; UpdateSubThread runs on the Handler's
                    // thread, so the player and the state are driven from one thread.
                    m_handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            UpdateSubThread();
                        }
                    });
                }
            }, 0, 32); // 32ms ごとに実行

            // IDLE is set before the receiver is registered. If registration throws, the catch
            // runs Term, which resets the status, so Init still returns false.
            m_status = STATUS.IDLE;

            // イヤホン状態変化コールバック設定
            m_receiver = new MusicPlayerHeadsetReceiver();
            IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            m_context.registerReceiver(m_receiver, filter);
        }
        catch(Exception ex)
        {
            // Any failure undoes the partial setup; the status is then UNINITIALIZED and Init
            // returns false.
            Term();
        }
        return m_status == STATUS.IDLE;
    }

    //=========================================================================
    // 解放(終了処理)
    //=========================================================================
    public static void Term()
    {
        // Set first, so a tick posted before teardown that runs afterwards does no work.
        m_status = STATUS.UNINITIALIZED;

        if(m_receiver != null)
        {
            try
            {
                m_context.unregisterReceiver(m_receiver);
                m_receiver = null;
            }
            catch(IllegalArgumentException ex)
            {
                // レシーバ未登録の場合、例外が発生する。特に対処不要
            }
        }

        // cancel stops further scheduling. Runnables already posted still run and stop at the
        // null-timer check in UpdateSubThread.
        if(m_timer != null)
        {
            m_timer.cancel(); // キャンセル
            m_timer = null;
        }
        m_handler = null;

        // The player is stopped and released before the media data it was prepared with is
        // released.
        if(m_exoPlayer != null)
        {
            m_exoPlayer.stop();
            m_exoPlayer.release();
            m_exoPlayer = null;
        }
        if(m_mediaData != null)
        {
            m_mediaData.Release(null);
            m_mediaData = null;
        }
        // Gives back the focus taken in Init or Play, using the same listener, before the listener
        // reference is dropped.
        if(m_audioManager != null)
        {
            m_audioManager.abandonAudioFocus(m_afChangeListener);
            m_audioManager = null;
        }
        if(m_afChangeListener != null)
        {
            m_afChangeListener = null;
        }
        if(m_playList != null)
        {
            m_playList.Term();
            m_playList = null;
        }
    }

    //=========================================================================
    // 状態を初期状態に戻す
    //=========================================================================
    public static void ResetStatus()
    {
        // Before Init the playlist is null, so returning here avoids touching it.
        if(m_status == STATUS.UNINITIALIZED)
        {
            return;
        }
        // Jumps straight to IDLE and skips PAUSE. The explicit setPlayWhenReady(false) below is
        // needed because no PLAYING tick will run to stop the player.
        m_status = STATUS.IDLE;
        m_playRequest = false;
        m_playList.ResetIndex();
        if(IsPlaying())
        {
            m_exoPlayer.setPlayWhenReady(false);
        }
    }


    //=========================================================================
    // 他アプリとの領域調整のコールバック関数
    //=========================================================================
    static void ChangedAudioFocus(int focusChange)
    {
        // Every kind of loss, including the one that allows ducking, ends in Pause. Pause only
        // clears m_playRequest, and the next PLAYING tick then stops the player and moves to
        // PAUSE. Gaining focus back does not resume playback.
        switch(focusChange)
        {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if(IsPlaying())
                {
                    Pause();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // 本プレイヤーではDuckはさせない
                // 他アプリでAudioFocusを要求された場合はポーズする
                if(IsPlaying())
                {
                    Pause();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                if(IsPlaying())
                {
                    Pause();
                }
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
            default:
                // 今のところは処理なし
                break;
        }
    }

    //=========================================================================
    // 状態に応じてリクエストを処理するタイマ処理
    //=========================================================================
    static void UpdateSubThread()
    {
        // After Term nulls the timer, a runnable already posted can still arrive; this keeps it
        // from driving the player.
        if(m_timer == null)
        {
            m_status = STATUS.UNINITIALIZED;
            return;
        }
        switch(m_status)
        {
        case UNINITIALIZED: // 未初期化状態
            {
            }
            break;

        case IDLE: // アイドル状態
            {
                // Only a request moves the machine out of IDLE. The index to load is read in LOAD
                // on the next tick.
                if(m_playRequest)
                {
                    m_status = STATUS.LOAD;
                }
            }
            break;

        case LOAD: // ロード待ち
            {
                // An invalid current index or a failed Load both drop the request and return to
                // IDLE with the index reset, so playback needs a new request.
                if(m_playList.IsCurrentIndexEnable())
                {
                    // 現在のインデックスからファイルパスを取り出す
                    String musicPath = m_playList.GetCurrentMusicPath();
                    if(Load(musicPath))
                    {
                        m_status = STATUS.LOADING;
                    }
                    else
                    {
                        // リクエストエラー
                        m_exoPlayer.seekTo(0);
                        m_exoPlayer.setPlayWhenReady(false);
                        m_playRequest = false;
                        m_playList.ResetIndex();
                        m_status = STATUS.IDLE;
                    }
                }
                else
                {
                    // リクエストエラー
                    m_playRequest = false;
                    m_playList.ResetIndex();
                    m_status = STATUS.IDLE;
                }
            }
            break;

        case LOADING: // ロード中
            {
                // 状態の監視(ロードが終わったかどうか)
                switch(m_exoPlayer.getPlaybackState())
                {
                // BUFFERING just waits; the next tick checks again. After prepare the player
                // leaves IDLE, so IDLE here means the source failed: the request is dropped as a
                // failed Load is.
                case ExoPlayer.STATE_IDLE:
                    {
                        m_playRequest = false;
                        m_playList.ResetIndex();
                        m_status = STATUS.IDLE;
                    }
                    break;

                case ExoPlayer.STATE_BUFFERING:
                    {
                    }
                    break;

                // Play asks for audio focus again. When focus is refused, the request is dropped
                // rather than retried on later ticks.
                case ExoPlayer.STATE_READY:
                    {
                        if(Play())
                        {
                            m_status = STATUS.PLAYING;
                        }
                        else
                        {
                            // 最初の初回再生リクエストでプレイヤのオーディオ制御エラー
                            // BGMを鳴らせないにしても予期しない間違いかもしれない。プレーヤーを停止状態に戻す
                            m_playRequest = false;
                            m_playList.ResetIndex();
                            m_status = STATUS.IDLE;
                        }
                    }
                    break;

                case ExoPlayer.STATE_ENDED:
                    {
                        // Ending while still in LOADING rewinds the track. The state stays
                        // LOADING, so a later READY starts the track from its beginning.
                        m_exoPlayer.seekTo(0);
                    } 
                    break;

                default:
                    {
                    }
                    break;
                }
            }
            break;

        case PLAYING: // 再生中
            {
                // A pending change request is checked before the end of the track, and both checks
                // run only while the request stands.
                if(m_playRequest)
                {
                    if(m_playList.HasChangeRequest())
                    {
                        m_status = STATUS.CHANGE;
                    }
                    else
                    {
                        // Example with 3 tracks: if ForwardEnableIndex returns 1, index 1 is set
                        // and loaded on the next tick; if it returns 3, the request is cleared and
                        // the machine returns to IDLE. With REPEAT_MODE_ONE the player loops the
                        // track itself, so this branch is not reached.
                        if(m_exoPlayer.getPlaybackState() == ExoPlayer.STATE_ENDED)
                        {
                            // 再生すべき曲がもう再生されているのであれば、次に移動
                            int nextIndex = m_playList.ForwardEnableIndex();
                            if(nextIndex < m_playList.GetMusicCount())
                            {
                                // 次のインデックスはある
                                m_playList.SetCurrentIndex(nextIndex);
                                m_status = STATUS.LOAD;
                            }
                            else
                            {
                                // もう次の曲はない。停止状態に戻す
                                m_playRequest = false;
                                m_status = STATUS.IDLE;
                            }
                        }
                    }
                }
                else
                {
                    // 止める
                    m_exoPlayer.setPlayWhenReady(false);
                    m_status = STATUS.PAUSE;
                }
            }
            break;

        case PAUSE: // 一時停止
            {
                // A change request is handled even while paused. After the switch, m_playRequest
                // decides whether the new track loads or the machine returns to IDLE.
                if(m_playList.HasChangeRequest())
                {
                    // 曲の変更依頼
                    m_status = STATUS.CHANGE;
                }
                else if(m_playRequest)
                {
                    // 再開
                    if(Play())
                    {
                        m_status = STATUS.PLAYING;
                    }
                    else
                    {
                        // 初回再生リクエストでプレイヤのオーディオ制御エラー
                        // BGMを鳴らせないにしても予期しない間違いかもしれない。プレーヤーを停止状態に戻す
                        m_playRequest = false;
                        m_playList.ResetIndex();
                        m_status = STATUS.IDLE;
                    }
                }
            }
            break;

        case CHANGE: // 再生曲変更
            {
                m_playList.ChangeRequest();

                // 現在再生しているので、まず停止させる
                if(IsPlaying())
                {
                    // While the player is playing, a switch takes at least two ticks: this tick
                    // pauses the player, and the next tick, seeing it not playing, moves on to
                    // LOAD or IDLE.
                    m_exoPlayer.setPlayWhenReady(false);
                }
                else
                {
                    if(m_playRequest)
                    {
                        // ロードとリクエストは継続する
                        m_status = STATUS.LOAD;
                    }
                    else
                    {
                        // IDLE状態に戻す
                        m_status = STATUS.IDLE;
                        // Without a request the new track is not loaded, so this rewind applies to
                        // the file the player still holds.
                        SetCurrentPosition(0);
                    }
                }
            }
            break;

        default:
            {
            }
            break;
        }
    }

    //=========================================================================
    // ロード処理
    //=========================================================================
    static boolean Load(String filePath)
    {
        boolean result = false;
        try
        {
            // A missing file fails the load without an exception. Any exception from reading,
            // decryption or prepare is swallowed and also yields false.
            if(new File(filePath).exists())
            {
                // Requesting the file that is already prepared only rewinds it and skips a second
                // read and decryption; LOADING then follows the player state as usual.
                if(m_mediaData.m_filePath.equals(filePath))
                {
                    SetCurrentPosition(0);
                }
                else
                {
                    // ファイルからロード
                    m_mediaData.Release(null);
                    byte[] audioData = ReadAudioFile(filePath);
                    m_mediaData.CreateMediaSourceFromByteArray(audioData);
                    m_exoPlayer.prepare(m_mediaData.m_mediaSource);
                    // Recorded once prepare has been called; the same-file check above compares
                    // against this path.
                    m_mediaData.m_filePath = new String(filePath);
                }
                result = true;
            }
        }
        catch(Exception ex)
        {
        }
        return result;
    }

    //=========================================================================
    // オーディオファイルの読み込み
    //=========================================================================
    static byte[] ReadAudioFile(String fileName) throws IOException, GeneralSecurityException
    {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        try
        {
            fis = new FileInputStream(fileName);
            bis = new BufferedInputStream(fis);
            baos = new ByteArrayOutputStream();

            // The whole file is copied into memory in 1024-byte reads before decryption, because
            // Decrypt takes the complete byte array. Memory use therefore grows with the file
            // size.
            byte[] buf = new byte[1024];
            int size = bis.read(buf);
            while(size != -1)
            {
                baos.write(buf, 0, size);
                size = bis.read(buf);
            }
            byte[] encrypted = baos.toByteArray();
            // Decryption errors propagate as GeneralSecurityException, which Load catches.
            byte[] decrypted = m_cripter.Decrypt(encrypted);
            return decrypted;
        }
        finally
        {
            // The finally block closes each stream that was opened, on success and on failure
            // alike.
            if(fis != null)
            {
                fis.close(); // FileInputStreamを閉じる
            }
            if(bis != null)
            {
                bis.close(); // BufferedInputStreamを閉じる
            }
            if(baos != null)
            {
                baos.close(); // ByteArrayOutputStreamを閉じる
            }
        }
    }

    //=========================================================================
    // CSVから取り出した文字列の配列をプレイリストの再生順として登録する
    //=========================================================================
    public static void SetPlayList(String str)
    {
        // Null means stop. Pause clears the request, so the next PLAYING tick stops the player,
        // and the list is reset.
        if(str == null)
        {
            // 文字列がない場合は再生を止めてプレイリストをリセットする
            Pause();
            m_playList.ResetPlayList();
        }
        else
        {
            // Example: "a.dat,b.dat,c.dat" gives three entries. String.split drops trailing empty
            // strings, so "a,b," gives two entries, while "a,,b" keeps an empty middle entry.
            String[] orderStr = str.split(",");
            m_playList.SetPlayList(orderStr);
        }
    }

    //=========================================================================
    // プレイリストの数を返す
    //=========================================================================
    public static int GetMusicListLength()
    {
        return m_playList.GetMusicCount();
    }

    //=========================================================================
    // 再生順をカンマ区切り文字列として取得する
    //=========================================================================
    public static String GetPlayOrder()
    {
        // Example: tracks with paths p0, p1 and p2 give "p0,p1,p2"; an empty list gives an empty
        // string.
        StringBuffer sb = new StringBuffer();
        int length = m_playList.GetMusicCount();
        for(int i = 0; i < length; ++i)
        {
            if(i > 0)
            {
                sb.append(",");
            }
            sb.append(m_playList.GetMusicPath(i));
        }
        return sb.toString();
    }

    //=========================================================================
    // 再生リクエストを出す
    //=========================================================================
    public static boolean PlayRequest(String filePath)
    {
        // 曲変更リクエストをクリア
        m_playList.SetChangeRequest(-1);
        
        // 最大再生数を取得、0の場合は無視
        int maxCount = m_playList.GetMusicCount();
        // Returns before m_playRequest is touched, so a request made with an empty list leaves the
        // play state as it was, apart from the cleared change request.
        if(maxCount <= 0)
        {
            return false; // 再生曲がない場合は再生リクエストを維持できない
        }

        // With no path, playback continues at the current index if it is valid; otherwise a new
        // pass starts.
        if(filePath == null)
        {
            // 再生すべき曲が未決定の場合
            if(m_playList.IsCurrentIndexEnable() == false)
            {
                if(m_playList.m_shuffleMode)
                {
                    // シャッフル有効時は配列をシャッフルする
                    Random rand = new Random(); 
                    // Example with 5 tracks: a random value from 0 to 4 is passed to Shuffle and
                    // then to GetPlayOrder, whose result becomes the current index.
                    int targetIndex = rand.nextInt(maxCount);
                    m_playList.Shuffle(targetIndex);

                    // インデックスを最初の曲に
                    targetIndex = m_playList.GetPlayOrder(targetIndex);
                    m_playList.SetCurrentIndex(targetIndex);
                }
                else
                {
                    // インデックスを最初の曲に
                    m_playList.SetCurrentIndex(0);
                }
            }
            // インデックスからファイルパスを取り出す
            int currentIndex = m_playList.m_currentIndex;
            // A missing file at the current index sends the search forward. The request fails only
            // when the index returned lies outside 0 to count-1.
            boolean ret = IsMusicFileExist(currentIndex);
            if(ret == false)
            {
                // 現在のインデックスが無効な場合は有効なインデックスを探す(ファイル単位の無効)
                int nextIndex = m_playList.ForwardEnableIndex();
                if(nextIndex < 0 || maxCount <= nextIndex)
                {
                    // 再生リストが作れない場合は、再生リクエストを失敗させる
                    return false;
                }
                m_playList.SetCurrentIndex(nextIndex);
            }
            // Outside IDLE the player may hold another file. A change request is issued only when
            // the current path differs from the loaded one, so asking for the same track lets
            // PAUSE simply resume it.
            if(m_status != STATUS.IDLE)
            {
                // 変更リクエストを出すため、インデックスからファイルパスを取り出す
                currentIndex = m_playList.m_currentIndex;
                String musicPath = m_playList.GetMusicPath(currentIndex);
                if(m_mediaData.m_filePath.equals(musicPath) == false)
                {
                    // 変更すべきファイル
                    m_playList.SetChangeRequest(currentIndex);
                }
            }
        }
        else
        {
            int requestTarget = -1;
            if(m_playList.m_shuffleMode)
            {
                // シャッフル有効時は配列をシャッフルする
                requestTarget = m_playList.GetTrackNo(filePath);
                m_playList.Shuffle(requestTarget);
            }
            requestTarget = m_playList.GetPlayOrder(filePath);
            if(requestTarget < 0)
            {
                return false; // 再生曲リストにない場合は再生リクエストを取り消す
            }
            // In IDLE the LOAD tick reads the current index, so setting it is enough. In other
            // states the switch goes through the CHANGE state.
            if(m_status == STATUS.IDLE)
            {
                // インデックスは直ちに変わらなくていい
                m_playList.SetCurrentIndex(requestTarget);
            }
            else
            {
                m_playList.SetChangeRequest(requestTarget);
            }
        }
        // Falls back to the first entry when the index is still not valid.
        if(m_playList.IsCurrentIndexEnable() == false)
        {
            // 最初の曲を再生する
            m_playList.SetCurrentIndex(0);
        }

        // 再生リクエストONにする
        m_playRequest = true;
        return true;
    }

    /**
     * Asks for audio focus on every start. Only a granted request starts playback; any other
     * answer returns false, and the caller then drops the request.
     */
    static boolean Play()
    {
        int ret = m_audioManager.requestAudioFocus(m_afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if(ret ==  AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            m_exoPlayer.setPlayWhenReady(true);
            
             return true;
         }
         return false;
    }

    //=========================================================================
    // 一時停止
    //=========================================================================
    public static void Pause()
    {
        // Only the flag changes here. The player is stopped by the next PLAYING tick, so IsPlaying
        // can still report true for up to one tick.
        m_playRequest = false;
    }

    //=========================================================================
    // 次の曲に行く。ファイルパスを返す。
    //=========================================================================
    public static String ForwardMusic()
    {
        // 曲変更リクエストをクリア
        m_playList.SetChangeRequest(-1);

        try
        {
            // 最大再生数を取得、0の場合は無視
            int maxCount = m_playList.GetMusicCount();
            if(maxCount <= 0)
            {
                return "";
            }
            // 次の仮インデックスを取得
            int nextIndex = m_playList.m_currentIndex;
            // Scans forward from the current index, skipping entries whose file is missing, until
            // an existing file is found or the end is passed.
            while(true)
            {
                ++nextIndex;
                // Example: 3 tracks, current 1, file 2 missing. Index 2 is skipped, 3 reaches the
                // end, and with OFF the index stays 1, so the track is paused and rewound instead
                // of changed.
                if(maxCount <= nextIndex)
                {
                    // 次のインデックスがない(***LOOPにかかわらず！***)
                    int repeatMode = m_playList.GetRepeatMode();
                    // Past the end, the repeat mode decides. ONE and OFF stay on the current
                    // index; ALL takes the index from ForwardEnableIndex, falling back to the
                    // current one. The loop then ends with that choice.
                    switch(repeatMode)
                    {
                    case ExoPlayer.REPEAT_MODE_ONE: // 同じ曲を再生
                    case ExoPlayer.REPEAT_MODE_OFF: // 全曲リピートなしの場合も、同じ曲を再生
                        {
                            nextIndex = m_playList.m_currentIndex;
                        }
                        break;
                    case ExoPlayer.REPEAT_MODE_ALL: // 全曲をリピート
                        {
                            // 次に有効なインデックスを取得
                            nextIndex = m_playList.ForwardEnableIndex();
                            if(nextIndex < 0 || maxCount <= nextIndex)
                            {
                                // 有効なインデックスはない(dataListがゼロの可能性があるため)
                                nextIndex = m_playList.m_currentIndex;
                            }
                        }
                        break;
                    default: // 全曲シャッフルリピートなど、予期しないリピートモードが設定された場合は、Offに戻す
                        {
                            // Any other mode is stored as OFF, and the current path is returned
                            // with no index change and no pause.
                            m_playList.SetRepeatMode(ExoPlayer.REPEAT_MODE_OFF);
                            return m_playList.GetCurrentMusicPath();
                        }
                    }
                    break;
                }
                if(IsMusicFileExist(nextIndex))
                {
                    // 有効なインデックスである
                    break;
                }
            }
            // 現在のインデックスと同じならば、Pauseする
            if(m_playList.m_currentIndex == nextIndex)
            {
                // dataListが減っている可能性があるため、Pauseする
                Pause();

                // インデックスはそのまま、位置を最初に
                SetCurrentPosition(0);
            }
            else
            {
                // インデックスを設定/変更要求を出す
                if(m_status == STATUS.IDLE)
                {
                    // インデックスは直ちに変わらなくていい
                    m_playList.SetCurrentIndex(nextIndex);
                }
                else
                {
                    // Outside IDLE the switch is left to the CHANGE state. The returned path is
                    // the target's, not that of the track still playing.
                    m_playList.SetChangeRequest(nextIndex);
                }
            }
            return m_playList.GetMusicPath(nextIndex);
        }
        catch (Exception ex)
        {
            // On any exception the change request is cleared again, and an empty string tells the
            // caller that nothing changed.
            m_playList.SetChangeRequest(-1);
            return "";
        }
    }

    //=========================================================================
    // 前の曲に戻る。ファイルパスを返す。
    //=========================================================================
    public static String BackMusic()
    {
        // 曲変更リクエストをクリア
        m_playList.SetChangeRequest(-1);

        try
        {
            // 最大再生数を取得、0の場合は無視
            int maxCount = m_playList.GetMusicCount();
            if(maxCount <= 0)
            {
                return "";
            }
            // 前の仮インデックスを取得
            int beforeIndex = m_playList.m_currentIndex;
            // Scans backward, skipping missing files; reaching -1 means there is no earlier
            // playable track.
            while(true)
            {
                --beforeIndex;
                if(beforeIndex < 0)
                {
                    // 前のインデックスがない
                    break;
                }
                if(IsMusicFileExist(beforeIndex))
                {
                    // 前のインデックスは見つかった
                    break;
                }
            }

            // 前のインデックスがないか、2秒を超えて再生している場合は先頭に戻す
            if(beforeIndex < 0 || 2000 < GetCurrentPosition())
            {
                // インデックスはそのまま、位置を最初に
                SetCurrentPosition(0);
                // The restart keeps the index and returns the current path.
                return m_playList.GetCurrentMusicPath();
            }

            // インデックスを設定
            if(m_status == STATUS.IDLE)
            {
                // インデックスは直ちに変わらなくていい
                m_playList.SetCurrentIndex(beforeIndex);
            }
            else
            {
                m_playList.SetChangeRequest(beforeIndex);
            }
            // Example: at 3500 ms the current track restarts even if index 1 exists; at 1500 ms
            // with current index 2 and index 1 present, index 1 becomes the target.
            return m_playList.GetMusicPath(beforeIndex);
        }
        catch (Exception ex)
        {
            m_playList.SetChangeRequest(-1);
            return "";
        }
    }

    //=========================================================================
    // 再生/停止/シーク/位置取得/音量の設定・取得
    //=========================================================================
    public static boolean IsPlaying()
    {
        // Idle, buffering or ended count as not playing, even while playback is requested.
        if(m_exoPlayer == null || m_exoPlayer.getPlaybackState() != ExoPlayer.STATE_READY)
        {
            return false;
        }
        return (m_exoPlayer.getPlayWhenReady() == true);
    }

    // 再生リクエストが出されているかを返す
    public static boolean IsPlayRequested()
    {
        return m_playRequest;
    }

    public static int GetDuration()
    {
        // 0 before Init and while the duration is unknown. Milliseconds are narrowed to int,
        // enough for about 24 days.
        return m_exoPlayer == null || m_exoPlayer.getDuration() == C.TIME_UNSET ? 0 : (int)m_exoPlayer.getDuration();
    }

    public static int GetCurrentPosition()
    {
        // Milliseconds narrowed to int; 0 before Init.
        return m_exoPlayer == null ? 0 : (int)m_exoPlayer.getCurrentPosition();
    }

    public static void SetCurrentPosition(int millSeconds)
    {
        if(m_exoPlayer == null)
        {
            return;
        }
        // Before Init the seek is ignored; otherwise it also applies while paused or ended.
        m_exoPlayer.seekTo(millSeconds);
    }

    public static void SetVolume(float volume)
    {
        if(m_exoPlayer == null)
        {
            return;
        }
        // Before Init the value is dropped, and GetVolume then reports 1.0.
        m_exoPlayer.setVolume(volume);
    }

    public static float GetVolume()
    {
        return m_exoPlayer == null ? 1.0f : m_exoPlayer.getVolume();
    }

    public static void SetRepeatMode(int mode)
    {
        if(m_exoPlayer == null)
        {
            return;
        }
        // Only ONE is passed on to the player. For ALL the player is set to OFF, because moving
        // through the list is done by the PLAYING tick when a track ends. Unknown modes are stored
        // as OFF.
        switch(mode)
        {
        case ExoPlayer.REPEAT_MODE_ALL:
            {
                m_exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
            }
            break;
        case ExoPlayer.REPEAT_MODE_ONE:
            {
                m_exoPlayer.setRepeatMode(mode);
            }
            break;
        case ExoPlayer.REPEAT_MODE_OFF:
            {
                m_exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
            }
            break;
        default:
            {
                m_exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                mode = ExoPlayer.REPEAT_MODE_OFF;
            }
            break;
        }
        // Not reached before Init because of the early return above. ForwardMusic reads the mode
        // back from the playlist.
        m_playList.SetRepeatMode(mode);
    }

    //=========================================================================
    // シャッフルモードを設定(このまま並ぶ or ランダム再生)
    //=========================================================================
    public static void SetShuffleMode(boolean shuffle)
    {
        // When the index is valid, the current track is passed to Shuffle as its anchor; -1 means
        // there is no current track.
        int targetIndex = -1;
        if(m_playList.IsCurrentIndexEnable())
        {
            targetIndex = m_playList.GetCurrentTrackNo();
        }
        m_playList.SetShuffleMode(shuffle);
        m_playList.Shuffle(targetIndex);
    }

    //=========================================================================
    // 再生中の曲のパスを取得
    //=========================================================================
    public static String GetCurrentMusic()
    {
        return m_playList.GetCurrentMusicPath();
    }

    //=========================================================================
    // オーディオファイルの暗号化
    //=========================================================================
    public static boolean EncriptAudioFile(byte[] data, String encFile)
    {
        try
        {
            // Missing parent directories are created before writing.
            File file = new File(new File(encFile).getParent()); 
            if(!file.exists())
            {
                file.mkdirs();
            }

            // The encrypted bytes overwrite any file already at encFile. Errors print a stack
            // trace and return false.
            byte[] encrypted = m_cripter.Encrypt(data);

            FileOutputStream fos = new FileOutputStream(encFile);
            try {
                fos.write(encrypted);
            } finally {
                fos.close();
            }
            return true;
        }
        catch (GeneralSecurityException e)
        {
            e.printStackTrace();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    //=========================================================================
    // 再生リスト中の指定インデックスの曲が存在するか
    //=========================================================================
    static boolean IsMusicFileExist(int index)
    {
        String filePath = m_playList.GetMusicPath(index);
        // Only existence on disk is checked, not whether the file decrypts.
        return new File(filePath).exists();
    }

    //=========================================================================
    // 内部の状態を取得する
    //=========================================================================
    public static String GetMusicPlayerStatus()
    {
        // Enum constant name for display, for example "PLAYING".
        return m_status.name();
    }
    public static int GetChangeTargetIndex()
    {
        // Callers in this class clear the change request by setting it to -1.
        return m_playList.m_changeTargetIndex;
    }
    public static int GetCurrentIndex()
    {
        return m_playList.m_currentIndex;
    }

    /**
     * Maps the player state to its constant name for display.
     */
    public static String GetExoPlayerStatus()
    {
        switch(m_exoPlayer.getPlaybackState())
        {
        case ExoPlayer.STATE_IDLE:
            {
                return "STATE_IDLE";
            }
        case ExoPlayer.STATE_BUFFERING:
            {
                return "STATE_BUFFERING";
            }
        case ExoPlayer.STATE_READY:
            {
                return "STATE_READY";
            }
        case ExoPlayer.STATE_ENDED:
            {
                return "STATE_ENDED";
            }
        default:
            {
                return "UNKNOWN";
            }
        }
    }

    public static String GetMusicPaths()
    {
        // Example: two tracks with paths a and b give "a\nb\n", each path followed by a newline.
        String data = "";
        for(int i = 0; i < m_playList.GetMusicCount(); ++i)
        {
            data += m_playList.GetMusicPath(i);
            data += "\n";
        }
        return data;
    }

    //=========================================================================
    // ヘッドホンの着脱をイベントとして取得する
    //=========================================================================
    public static class MusicPlayerHeadsetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_HEADSET_PLUG))
            {
                int state = intent.getIntExtra("state", -1);
                // Unplugging (state 0) and the becoming-noisy broadcast both pause through Pause;
                // plugging in (state 1) does not resume playback.
                switch(state)
                {
                case 0:
                    {
                        // ヘッドホンが引き抜かれた
                        if(IsPlaying())
                        {
                            Pause();
                        }
                    }
                    break;
                case 1:
                    {
                        // ヘッドホンが装着された
                    }
                    break;
                }
            }
            else if(action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            {
                if(IsPlaying())
                {
                    Pause();
                }
            }
        }
    }

    //=========================================================================
    // テスト関数
    //=========================================================================
    public static String Hello()
    {
        // Returns a fixed string and changes no state.
        return "Hello ExoPlayer.";
    }
}
