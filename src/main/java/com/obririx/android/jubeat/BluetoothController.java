/*
 * Runs a polled Bluetooth two-player link between the activity, which owns the socket and the last
 * value received from the peer, and a native game layer that it reads and writes through numbered
 * integer slots. Each call to check publishes adapter and connection state, handles resets and
 * disconnect handshakes, and runs a host-side file send or a guest-side file receive. It then
 * negotiates the roles, syncs the selected song id and relays game-sync codes. The send and
 * receive switches each advance at most one step per call, so check must be called repeatedly.
 * readFile must load a file before readByte builds a packet.
 */
package com.obririx.android.jubeat;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BluetoothController {
	private static  final String TAG = BluetoothController.class.getSimpleName();

	/**
	 * Used only to build the SD-card data path and to create the ResourcesManager for device-name
	 * textures.
	 */
	private Context mContext = null;
	/**
	 * Adapter-enable progress: 1 after EnableBluetooth is requested, 2 after bonded devices are
	 * checked, and 0 again after clearStatus or a native set_req of 2.
	 */
	private int m_bluetooth_enable_req = 0;
	/**
	 * 1 when this side requested the connection (set at 850) or finished the host handshake (set
	 * at 660), which makes it the file sender; 0 otherwise.
	 */
	private int m_bluetooth_host =	0;
	/**
	 * Connection phase, mirrored into native slot 103: 0 reset, 10 host waiting for the guest, 20
	 * guest, 22 guest status exchange (adopted from native), 30 both sides ready.
	 */
	private int m_bluetooth_connect_flg = 0;
	private int m_bluetooth_gamestatus = 0;
	/**
	 * Latch set when the host receives -1 from the guest; it is consumed in the same pass that
	 * moves the host to phase 30.
	 */
	private int m_bluetooth_getdataflg = 0;
	private int m_bluetooth_getdata = 0;
	private int m_bluetooth_sendfile_flg = 0;
	/**
	 * Sender step, 0 idle through 7 done; each value is handled by one case of the host switch in
	 * check.
	 */
	private int m_bluetooth_sendfile_step = 0;
	private int m_bluetooth_getfile_flg = 0;
	/**
	 * Receiver step, 0 idle through 5 finished; each value is handled by one case of the guest
	 * switch in check.
	 */
	private int m_bluetooth_getfile_step = 0;
	/**
	 * Selected song id, always at least 100000000 when set and 0 otherwise; the sender uses it to
	 * name the file it reads.
	 */
	private int m_bluetooth_file_id = 0;
	private int m_bluetooth_wait_cnt = 0;

	/**
	 * Bonded devices added by setData; each gets its name texture built once in check, and the
	 * list is emptied on any reset.
	 */
	private List<BluetoothDeviceData> mBondBluetoothData = Collections.synchronizedList(new ArrayList<BluetoothDeviceData>());

	
	/**
	 * Total bytes of the loaded file; together with the position it drives the end-of-transfer
	 * test and the progress value.
	 */
	private long m_bluetooth_file_size;
	/**
	 * Offset of the current chunk in m_bluetooth_file_original, advanced by one chunk on each
	 * acknowledgement from the receiver.
	 */
	private long m_bluetooth_file_pos;
	private long m_bluetooth_chunk_size;
	/**
	 * Current framed packet (header, payload, footer) that is handed to activity.sendData.
	 */
	private byte[] m_bluetooth_file_buffer;
	/**
	 * The whole file read into memory; packets are cut from it by position and chunk size.
	 */
	private byte[] m_bluetooth_file_original;
	private FileInputStream m_bluetooth_send_file = null;
	private File m_bluetooth_file = null;
	/**
	 * "FileHash:" plus the hash of the current packet, compared against the reply from the
	 * receiver in send step 4.
	 */
	private String m_bluetooth_file_hash;
		
		
		
	/**
	 * The explicit zeroing repeats Java defaults; clearFile is what sets the starting chunk size
	 * of 9216.
	 */
	public BluetoothController(Context context){
		this.mContext = context;
		m_bluetooth_enable_req	= 0;
		m_bluetooth_host		= 0;
		m_bluetooth_connect_flg	= 0;
		m_bluetooth_gamestatus	= 0;
		m_bluetooth_getdataflg	= 0;
		m_bluetooth_getdata		= 0;
		m_bluetooth_sendfile_flg	= 0;
		m_bluetooth_sendfile_step	= 0;
		m_bluetooth_getfile_flg		= 0;
		m_bluetooth_getfile_step	= 0;
		m_bluetooth_file_id		= 0;
		m_bluetooth_wait_cnt		= 0;
		m_bluetooth_send_file	= null;
		m_bluetooth_file		= null;
		
		clearFile();
	}
	
	/**
	 * Latch that makes the disconnect reset run once per disconnect, instead of on every call
	 * while native still reports the end.
	 */
	private boolean isDisconnected = false;
	
	/**
	 * One polling pass. r_state 2 clears native slot 160, and g_state 1 together with native slot
	 * 130 set to 1 enables the pairing and settings section at the end. Several branches return
	 * early, which skips that section for this call.
	 */
	public void check(JubeatActivity activity, int r_state, int g_state) { 	
		
		int enable_req_flg = -1;
		// Native slot 120 set to 1 means the adapter should be enabled; it is read before anything
		// else and is acted on near the end of the pass.
		enable_req_flg = nativeGetBluetoothData(120);
		// Every pass publishes adapter state to slot 100 and connection state to slot 101 so that
		// native sees fresh values.
		nativeSetBluetoothData( 100, activity.CheckBluetooth());
		nativeSetBluetoothData( 101, activity.CheckConnectDevice());
		
		//デバイスの取得状況 && BLUETOOTHが無効の場合
		if ( enable_req_flg != 1 && activity.CheckBluetooth() != 2 ){	
			
			// ペアリングしているデバイスリストをリセット
			if( mBondBluetoothData.size() > 0 )
			{
				// The adapter is off and no enable was requested, so bonded data and textures are
				// dropped. An open link is closed only if the host phase was 10 or 30.
				mBondBluetoothData.clear();
			}
			
			// ペアリングデータ削除
			activity.ClearBondData();
			
			// ペアリングするデバイスのテクスチャを削除
			nativeClearBluetoothTexture();
			
			// 通信中の場合コネクト切る
			if( (m_bluetooth_connect_flg == 30 && activity.CheckConnectDevice() != 3 )
					|| ( activity.CheckConnectDevice() != 3 && m_bluetooth_connect_flg == 10 ) )
			{
				// This runs only when the connection state is no longer 3 while this side is in
				// host phase 10 or 30.
				m_bluetooth_connect_flg = 0;
				m_bluetooth_host = 0;
				
				nativeSetBluetoothData( 103, m_bluetooth_connect_flg );
				
				activity.RequestBluetoothConnectClose();
				
				// ステータスリセット
				clearData();
				clearStatus();
				
				// 時間リセット
				activity.ClearBluetooth();
				
				// ステータスリセット
				nativeClearBluetoothData();
			}
		}
		//デバイスの取得状況 || BLUETOOTHが有効の場合
		else
		{
			// ネイティブ側からリセットが来ていた場合、ネイティブ側からの設定待ち
			if( activity.CheckConnectDevice() == 0 || activity.CheckConnectDevice() == 1 || nativeGetBluetoothData( 200 ) == 1 )
			{
				m_bluetooth_host = 0;
			}
			
			// An idle link triggers a full reset unless native slot 130 is 1, which leaves the
			// pairing screen state alone.
			if( ( activity.CheckConnectDevice() == 0 || activity.CheckConnectDevice() == 1 ) && nativeGetBluetoothData( 130 ) != 1 )
			{
				// ステータスリセット
				clearData();
				clearStatus();
				
				// 時間リセット
				activity.ClearBluetooth();
				
				// ステータスリセット
				nativeClearBluetoothData();
			}
			
			// コネクトが切れた場合
			if( nativeCheckBluetoothConnectEnd() == 1 || nativeGetBluetoothData( 200 ) == 1 )
			{
				if( isDisconnected == false)
				{
					// ステータスリセット
					clearData();
					clearStatus();
					
					// 時間リセット
					activity.ClearBluetooth();
					
					// ステータスリセット
					nativeClearBluetoothData();
					isDisconnected = true;
				}
			}
			else
			{
				isDisconnected = false;
			}
			
			// When native slot 102 is -25, the received value is copied to slot 160 and echoed to
			// the peer, and all other connection handling is skipped this pass.
			if( nativeGetBluetoothData( 102 ) == -25 )
			{
				nativeSetBluetoothData(160, activity.GetConnectData()); //接続情報取得
				activity.sendMessage(String.valueOf(nativeGetBluetoothData(160)));
			}
			else
			{
				if( r_state == 2){
					nativeSetBluetoothData(160, 0);
				}
					
					
				// Native slot 103 can order a close (21) or the guest status phase (22); a close
				// resets everything and returns before the pairing section.
				int connect_flg = nativeGetBluetoothData( 103 );
				if( connect_flg == 21 )
				{
					m_bluetooth_connect_flg = 0;
					m_bluetooth_host = 0;
					nativeSetBluetoothData( 103, m_bluetooth_connect_flg );
					activity.RequestBluetoothConnectClose();
					
					// ステータスリセット
					clearData();
					clearStatus();
					
					// 時間リセット
					activity.ClearBluetooth();
					
					// ステータスリセット
					nativeClearBluetoothData();
					// Returning here also skips the pairing section and ClearConnectData for this
					// pass.
					return;
				}
				else if( ( m_bluetooth_connect_flg == 30 && activity.CheckConnectDevice() != 3 )
							|| ( activity.CheckConnectDevice() != 3 && m_bluetooth_connect_flg == 10 ))
				{
					m_bluetooth_connect_flg = 0;
					m_bluetooth_host = 0;
					
					// ステータス送信
					nativeSetBluetoothData( 103, m_bluetooth_connect_flg );
					
					// 接続解除
					activity.RequestBluetoothConnectClose();
					
					// ステータスリセット
					clearData();
					clearStatus();
					
					// 時間リセット
					activity.ClearBluetooth();
					
					// ステータスリセット
					nativeClearBluetoothData();
					return;
				}
				else if( connect_flg == 22 )
				{
					// Guest phase 22 starts here; it is processed further down in the status
					// section.
					m_bluetooth_connect_flg = 22;
					nativeSetBluetoothData( 103, 22 );
				}
				
				// 切断確認
				// 呼び出し側からの切断
				if( activity.CheckConnectDevice() == 3 )
				{
					// Disconnect handshakes: the native code is sent to the peer, and native slot
					// 102 advances only once the peer echoes a matching code.
					if( nativeGetBluetoothData( 102 ) == -21 || nativeGetBluetoothData(102) == -22)
					{
						// ネイティブ設定用の切断処理
						activity.sendMessage(String.valueOf(-22));
						if( activity.GetConnectData() == -22 )
						{
							nativeSetBluetoothData( 102, -22 );
						}
					}
					if( nativeGetBluetoothData( 102 ) == -31 || nativeGetBluetoothData(102) == -32)
					{
						// ネイティブ設定用の切断処理
						activity.sendMessage(String.valueOf(-31));
						// A peer reply of -11, or of -31/-32, stops any transfer on this side; the
						// -31/-32 path then overwrites slot 102 with -32.
						if( activity.GetConnectData() == -11 )
						{
							// ファイル送受信の初期化
							nativeSetBluetoothData( 102, -11 );
							nativeSetBluetoothData( 180, 0 );
							m_bluetooth_sendfile_flg = 0;
							m_bluetooth_sendfile_step = 0;
							m_bluetooth_getfile_flg = 0;
							m_bluetooth_getfile_step = 0;
						}
						if( activity.GetConnectData() == -31 || activity.GetConnectData() == -32 )
						{
							// ファイル送受信の初期化
							nativeSetBluetoothData( 102, -11 );
							nativeSetBluetoothData( 180, 0 );
							m_bluetooth_sendfile_flg = 0;
							m_bluetooth_sendfile_step = 0;
							m_bluetooth_getfile_flg = 0;
							m_bluetooth_getfile_step = 0;
							m_bluetooth_wait_cnt = 0;
							
							nativeSetBluetoothData(102, -32);
						}
					}
					// -23 is answered by moving slot 102 to -24 once the peer confirms -23.
					if( nativeGetBluetoothData(102) == -23)
					{
						// ネイティブ設定用の切断処理
						activity.sendMessage(String.valueOf(-23));
						if( activity.GetConnectData() == -23 )
						{
							nativeSetBluetoothData( 102, -24 );
						}
					}
				}
				
						// ---------------------------------------------------------------------------------------------------
				// 呼び出し側
				// メインエントリー
				
				// file送信エントリー
				if( activity.CheckConnectDevice() == 3 )
				{
					
					// host
					if( m_bluetooth_host == 1 )
					{
						// 送信要求中
						if( activity.GetConnectData() == -12 || activity.GetConnectData() == -14 )
						{
							// The host serves a request (-12 or -14) only while native slot 170 is
							// not -212 and slot 102 is not -11; otherwise it tells the guest -11
							// and drops any loaded file.
							if( nativeGetBluetoothData( 170 ) != -212 && nativeGetBluetoothData( 102 ) != -11 )
							{
								if( activity.GetConnectData() == -14)
								{
								}
								else
								{
									activity.sendMessage(String.valueOf(-15));
									// The step guard keeps a repeated -12 from restarting a
									// transfer already under way; slot 170 is set to -211 for
									// native to acknowledge.
									if( m_bluetooth_sendfile_step == 0 )
									{
										m_bluetooth_sendfile_flg = 1;		// 使用フラグ
										m_bluetooth_sendfile_step = 1;		// ステップ加算
										nativeSetBluetoothData( 170, -211);
									}
								}
							}
							else
							{
								// ネイティブ設定用の切断処理
								activity.sendMessage(String.valueOf(-11));
								if( m_bluetooth_sendfile_flg != 0 )
								{
									// ステータスリセット
									clearFile();
									m_bluetooth_sendfile_flg = 0;
									m_bluetooth_sendfile_step = 0;
								}
							}
						}
						
						// ファイル送受信完了flgの初期化
						if( nativeGetBluetoothData( 102 ) == -11 && m_bluetooth_sendfile_step >= 1 )
						{
							// Native slot 102 set to -11 cancels an active send; the guest is told
							// -11 so it drops its partial file too.
							if( m_bluetooth_sendfile_flg != 0 )
							{
								// ネイティブ設定用の切断処理
								nativeSetBluetoothData( 170, 0 );
								nativeSetBluetoothData( 102, -11 );
								
								// ステータスリセット
								clearFile();
								m_bluetooth_sendfile_flg = 0;
								m_bluetooth_sendfile_step = 0;
			
								// けいたい側へ完了の設定
								activity.sendMessage(String.valueOf(-11));
							}
						}
						// ファイル送信ステップ
						switch( m_bluetooth_sendfile_step )
						{
							case 1:
								// Waits for native to move slot 170 to -213, then loads the song
								// file; for example id 100000123 reads ".../data/100000123.jbt".
								if( nativeGetBluetoothData( 170 ) == -213 )
								{
									// ファイルリード
									String filename = Util.getSDPath(mContext,"data/") + String.valueOf(m_bluetooth_file_id) + ".jbt";
									readFile( filename );
									
									// ステップ加算
									m_bluetooth_sendfile_step = 2;
								}
								break;
								
							case 2:
								// Sends -16 on each pass until the guest echoes it, which means
								// the guest has opened its output stream (guest step 1).
								if( activity.GetConnectData() == -16 )
								{
									m_bluetooth_sendfile_step = 3;
								}
								else
								{
									activity.sendMessage(String.valueOf(-16));
								}
								break;
								
							case 3:
								
								// Byte読み出し 
								readByte( );
								// The step moves to 4 before sending, so the packet is sent once
								// and the next pass waits for its hash.
								m_bluetooth_sendfile_step = 4;
								
								// データ送信
								activity.sendData( m_bluetooth_file_buffer );
								
								break;
								
							
								
							case 4:
			
								// Hash値の受信待ち
								String hash_data = activity.GetSendFileHash();
								if( hash_data != null )
								{
									if( hash_data.length() > 10 )
									{
										if( m_bluetooth_file_hash.equals(hash_data) )
										{
											m_bluetooth_sendfile_step = 5;
										}
									}
								}
								break;
								
							case 5:
								
								// 返答待ち
								if( activity.GetConnectData() == -17 )
								{
									// 次のデータ読み込み
									m_bluetooth_file_pos += m_bluetooth_chunk_size;
									if( m_bluetooth_file_size <= ( m_bluetooth_file_pos + m_bluetooth_chunk_size ) )
									{
										m_bluetooth_chunk_size = ( m_bluetooth_file_size - m_bluetooth_file_pos );
									}
									
									// データを読み込みきったら終了
									if( m_bluetooth_chunk_size <= 0 )
									{
										m_bluetooth_sendfile_step = 6;
									}
									else
									{
										// まだデータがあるのでデータの読み込みへ
										m_bluetooth_sendfile_step = 3;
									}
								}
								else
								{
									activity.sendMessage(String.valueOf(-17));
								}
								break;
								
							case 6:
								// -18 marks the end of the file; it is resent on each pass until
								// the guest echoes it.
								if( activity.GetConnectData() == -18 )
								{
									// ステップ加算
									m_bluetooth_sendfile_step = 7;
								}
								else
								{
									activity.sendMessage(String.valueOf(-18));
								}
								break;
								
							case 7:

								// Clearing slot 170 ends the transfer on the native side and stops
								// progress reporting.
								m_bluetooth_sendfile_flg = 0;
								m_bluetooth_sendfile_step = 0;
								nativeSetBluetoothData( 170, 0 );
								break;
								
						}
						
						// 転送割合
						float per = 0.0f;
						// Progress is pos/size rounded to 4 places, for example 9216/20000 gives
						// 0.4608; it is 0 outside an active send or for an empty file.
						if( nativeGetBluetoothData( 170 ) == -213 && m_bluetooth_file_size > 0 )
						{
							BigDecimal bi = new BigDecimal((float)m_bluetooth_file_pos / (float)m_bluetooth_file_size);
							per = bi.setScale(4, BigDecimal.ROUND_HALF_UP).floatValue();
						}
						nativeSetProgress(per);
	
					}
					else
					{
						// ファイル受信エントリー
						
						//接続解除
						if( activity.GetConnectData() == -11 )
						{
							// A -11 from the host during a receive drops the partial file, closes
							// the output stream and resets the native transfer slots.
							if( m_bluetooth_getfile_step >= 1 )
							{
								m_bluetooth_getfile_flg = 0;
								m_bluetooth_getfile_step = 0;
								clearFile();
								activity.CloseOutStream( );
								nativeSetBluetoothData( 180, 0 );
								nativeSetBluetoothData( 102, -11 );
								nativeSetBluetoothData( 170, 0 );
								nativeSetBluetoothData( 111, -11 );
								nativeSetBluetoothData( 190, 0 );
							}
						}
						
						// -15 from the host starts a receive; -14 is the reply, and native slot
						// 102 records it.
						if( activity.GetConnectData() == -15 )
						{
							// 最初の曲要求
							activity.sendMessage(String.valueOf(-14));
							nativeSetBluetoothData( 102, -14 );
							m_bluetooth_getfile_flg = 1;
							m_bluetooth_getfile_step = 1;
						}
						
						// 異常発生
						if( activity.GetConnectData() == -11 && nativeGetBluetoothData(102) == -14 )
						{
							m_bluetooth_getfile_flg = 0;
							m_bluetooth_getfile_step = 0;
							nativeSetBluetoothData( 180, 0 );
							nativeSetBluetoothData( 102, -11 );
							nativeSetBluetoothData( 170, 0 );
						}
						
						// 途中で曲が変わった場合
						int connect_data = 0;
						connect_data = activity.GetConnectData();
						// A new song id (at least 100000000 and different from the current one) or
						// a -11 aborts a receive in progress.
						if( ( m_bluetooth_file_id != connect_data && connect_data >= 100000000 ) || connect_data == -11 )
						{
							if( m_bluetooth_getfile_flg != 0 )
							{
								clearFile();
								m_bluetooth_getfile_flg = 0;	// ステップ初期化
								m_bluetooth_getfile_step = 0;	// ステップ初期化
								nativeSetBluetoothData( 102, -11 );
								nativeSetBluetoothData( 180, 0 );
							}
						}
						
						switch( m_bluetooth_getfile_step )
						{
							case 1:
								if( activity.GetConnectData() == -16 )
								{
									// Every received file is written to the same fixed path,
									// whatever song it is.
									String filename = Util.getSDPath(mContext,"data/") + "Bluetooth.jbt";
									activity.CreateFileStream(filename);
									m_bluetooth_getfile_step = 2;
								}
								break;
								
								
							case 2:
								// Native slot 190 stays 1 while packets arrive and is set back to
								// 0 in step 5.
								nativeSetBluetoothData( 190, 1 );
								if( activity.GetConnectData() == -18 )	// 終了検出
								{
									m_bluetooth_getfile_step = 4;
								}
								else
								{
									// Hash値
									if( activity.CheckFileGetMode() == 0 )
									{
										if( activity.GetConnectData() == -17 )
										{
											m_bluetooth_getfile_step = 3;
										}
										else if( activity.GetConnectData() == -16 )
										{
											activity.sendMessage(String.valueOf(-16));
										}
										
										String hash_data = activity.GetFileDataHash();
										// 返り値
										if( hash_data != null )
										{
											if( hash_data.length() > 10 )
											{
												activity.sendMessage(hash_data);
											}
										}
									}
								}
								break;
				
							case 3:
								// -17 is echoed until the host moves on; the step then returns to
								// 2 for the next packet, or goes to 4 on -18.
								if( activity.GetConnectData() == -17 )
								{
									activity.sendMessage(String.valueOf(-17));
								}
								else
								{
									if( activity.GetConnectData() == -18 )
									{
										m_bluetooth_getfile_step = 4;
									}
									else
									{
										m_bluetooth_getfile_step = 2;
									}
								}
								break;
		
							case 4:
								// -18 is echoed until the host stops sending it; then the stream
								// is closed and native slot 180 is set to -301.
								if( activity.GetConnectData() == -18 )
								{
									activity.sendMessage(String.valueOf(-18));
								}
								else
								{
									m_bluetooth_getfile_step = 5;
									activity.CloseOutStream( );
									nativeSetBluetoothData( 180, -301 );
								}
								break;
								
							case 5:
								nativeSetBluetoothData( 190, 0 );
								// Flag 2 keeps the -12 request below from being sent again after a
								// finished file.
								m_bluetooth_getfile_flg = 2;
								break;
								
							// 受信待ち
							case 0:
								break;
						}
						
						// 曲要求を送る
						if( m_bluetooth_getfile_flg == 0 && nativeGetBluetoothData( 102 ) == -12 )
						{
							activity.sendMessage(String.valueOf(-12));
						}
					}
				}
	
				// ---------------------------------------------------------------------------------------------------
				// 呼び出し側
				// ステータス送信
				if( activity.CheckConnectDevice() == 3 )
				{
					// マルチ準備中
					if( m_bluetooth_connect_flg != 30 )
					{
						
						
						// 接続完了
						if(m_bluetooth_connect_flg == 0 )
						{
							// 親機
							if( m_bluetooth_host == 1 )
							{
								// Phase 0 branches by role: 10 for the host and 20 for the guest.
								// The guest reaches 22 only through native slot 103.
								m_bluetooth_connect_flg = 10;
							}
							// 子機
							else
							{
								m_bluetooth_connect_flg = 20;
							}
							nativeSetBluetoothData( 103, m_bluetooth_connect_flg );
						}
						
						// 子機::ステータス情報受信
						if( m_bluetooth_connect_flg == 22 )
						{
							// The guest sends -1 on each pass until the host answers -100, then
							// enters phase 30; slot 150 reports it as not host.
							m_bluetooth_getdata = activity.GetConnectData();
							
							if( m_bluetooth_getdata == -100 )
							{
								m_bluetooth_gamestatus = -11;
								m_bluetooth_connect_flg = 30;
								nativeSetBluetoothData( 103, m_bluetooth_connect_flg );
								
							}
							else
							{
								m_bluetooth_gamestatus = -1;
								activity.sendMessage(String.valueOf(m_bluetooth_gamestatus));
								
							}
							
							m_bluetooth_host = 0;
							nativeSetBluetoothData( 150, m_bluetooth_host );
						}
								
						// 親機::ステータス情報受信
						if( m_bluetooth_connect_flg == 10 )
						{
							m_bluetooth_getdata = activity.GetConnectData();
							// The host answers the first -1 from the guest with -100 and enters
							// phase 30 as host.
							if( m_bluetooth_getdata == -1 )
							{
								m_bluetooth_getdataflg = 1;
							}
							
							if( m_bluetooth_getdataflg == 1 )
							{
								m_bluetooth_gamestatus = -100;
								activity.sendMessage(String.valueOf(m_bluetooth_gamestatus));
								
								m_bluetooth_connect_flg = 30;
								nativeSetBluetoothData( 103, m_bluetooth_connect_flg );
								m_bluetooth_getdataflg = 0;
								m_bluetooth_host = 1;
							}
								
							nativeSetBluetoothData( 150, m_bluetooth_host );
						}
						
						// 曲変更制御
						nativeSetBluetoothData( 111, -99);
						int rcv_song_id = 0;
						// A song id received before both sides are ready also moves straight to
						// phase 30 and records the id.
						rcv_song_id = activity.GetConnectData();
						if( rcv_song_id >= 100000000 )
						{
							if( rcv_song_id >= 100000000 )
							{
								m_bluetooth_file_id = rcv_song_id;
							}
							else
							{
								m_bluetooth_file_id = 0;
							}
							m_bluetooth_connect_flg = 30;
							nativeSetBluetoothData( 103, m_bluetooth_connect_flg );
						}
					}
					else
					{
			
						// マルチ準備完了
						// 親機
						if( m_bluetooth_host == 1 )
						{
							// 送信要求中
							if( m_bluetooth_sendfile_flg == 0 )
							{
								// 接続情報取得
								connect_flg = 0;
								// The ready host reads the selected song from native slot 102. A
								// new id or -11 cancels any send and clears peer disconnect codes
								// -21 to -32. The value is then sent to the guest on each pass.
								connect_flg = nativeGetBluetoothData( 102 );
								if( ( connect_flg >= 100000000 || connect_flg == -11 ) )	// IDの解析
								{									
									
									
									if( ( connect_flg >= 100000000 && m_bluetooth_file_id != connect_flg ) || connect_flg == -11 )	// 別の曲が選択された場合
									{
										if( m_bluetooth_sendfile_step != 0 )
										{
											m_bluetooth_sendfile_flg = 0;
											m_bluetooth_sendfile_step = 0;
											
											
											// ネイティブ設定用の切断処理
											activity.CloseOutStream( );
											nativeSetBluetoothData( 102, -11 );
											nativeSetBluetoothData( 111, 0 );
										}
										
										int rcv_data = activity.GetConnectData();
										// Only received codes in the range -32 to -21 are cleared
										// here.
										if(rcv_data <= -21 && rcv_data >= -32){		
											activity.ClearConnectData();
											nativeSetBluetoothData( 102, -11 );
										}
									}
									
									if( connect_flg >= 100000000 )
									{
										m_bluetooth_file_id = connect_flg;
									}
									else
									{
										m_bluetooth_file_id = 0;
									}
									// 要求データの送信
									activity.sendMessage(String.valueOf(connect_flg));
								}
								else
								{
									// Any other value of -19 or above, such as 0, is sent to the
									// guest as -11.
									if( connect_flg >= -19 )
									{
										activity.sendMessage(String.valueOf(-11));
									}
								}
							}
						}
						// 子機
						else
						{
							// ファイル処理
							int rcv_data = 0;
							// The guest mirrors the host's song id into native slot 111. A changed
							// id or -11 resets the receive and returns native to song select.
							rcv_data = activity.GetConnectData();
							if( rcv_data >= 100000000 || rcv_data == -11 )	// IDの解析
							{
								if( rcv_data >= 100000000 )
								{
									if( m_bluetooth_file_id != rcv_data )
									{
										// 途中で曲が変わった場合
										m_bluetooth_getfile_flg = 0;
										m_bluetooth_getfile_step = 0;
										nativeSetBluetoothData( 111, -11 );
										nativeSetBluetoothData( 180, 0 );
										nativeSetBluetoothData( 102, -11 );
										nativeSetBluetoothData( 170, 0 );
										nativeSetMusicSelectModeSet();
									}
									m_bluetooth_file_id = rcv_data;
								}
								else
								{
									m_bluetooth_file_id = 0;
									m_bluetooth_getfile_flg = 0;
									m_bluetooth_getfile_step = 0;
									nativeSetMusicSelectModeSet();
									nativeSetBluetoothData( 111, -11 );
									nativeSetBluetoothData( 180, 0 );
									nativeSetBluetoothData( 102, -11 );
									nativeSetBluetoothData( 170, 0 );
								}
								// ファイル送信要求
								nativeSetBluetoothData( 111, rcv_data );
							}
						}
						
						int data = 0;
						data = activity.GetConnectData();
						// A received 0 puts -24 into native slot 102.
						if( data == 0 )
						{
							// clear時
							nativeSetBluetoothData( 102, -24 );
						}
					}
				}
	
				// ---------------------------------------------------------------------------------------------------
				// 呼び出し側
				// メインエントリー
				if( activity.CheckConnectDevice() == 3 && m_bluetooth_connect_flg == 30 )
				{
					// Game-sync codes pass through native slot 10000. The host stores
					// -10001/-10011 only when the slot is 0 or -10032, and -10031 only after
					// -10002.
					int data = 0;
					data = activity.GetConnectData();
					
					if( m_bluetooth_host == 1 )
					{
						
						if( data == -10001 || data == -10011 )
						{
							if( nativeGetBluetoothData( 10000 ) == 0 || nativeGetBluetoothData( 10000 ) == -10032 )
							{
								nativeSetBluetoothData( 10000, data );
							}
						}
						else if( data == -10031 )
						{
							if( nativeGetBluetoothData( 10000 ) == -10002 )
							{
								nativeSetBluetoothData( 10000, data );
							}
						}
					}
					else
					{
						// The guest forwards each native code once and then moves the slot to its
						// next value, for example -10001 is sent and the slot becomes -10002.
						if( nativeGetBluetoothData( 10000 ) == -10001 )
						{
							activity.sendMessage(String.valueOf(-10001));
							nativeSetBluetoothData( 10000, -10002 );
						}
						else if( nativeGetBluetoothData( 10000 ) == -10011 )
						{
							activity.sendMessage(String.valueOf(-10011));
							nativeSetBluetoothData( 10000, -10012 );
						}
						else if( nativeGetBluetoothData( 10000 ) == -10031 )
						{
							activity.sendMessage(String.valueOf(-10031));
							nativeSetBluetoothData( 10000, -10032 );
						}
					}
				}
			}
	
	
			// ---------------------------------------------------------------------------------------------------
			// 呼び出し処理なし
			
			if( g_state == 1 && nativeGetBluetoothData( 130 ) == 1 )
			{
				int selno = 0;
				// Native slot 140 holds the chosen device index, or -1 for none; if a connection
				// is not allowed, slot 200 is set to 1 instead.
				selno = nativeGetBluetoothData( 140 );
				if( selno != -1 )
				{
					if (activity.canConnectBluetooth()) {
						activity.RequestBluetoothConnectDevice( selno );
						m_bluetooth_host = 1;
					}
					else
					{
						nativeSetBluetoothData( 200, 1 );						
					}
				}
				nativeSetBluetoothData( 150, m_bluetooth_host );
				
				//ペアリが解除されている場合は最初に初期化から
				if (m_bluetooth_enable_req == 1 && activity.CheckBluetooth() == 2)
				{
					// Once the requested enable has taken effect (state 2), bonded devices are
					// checked once.
					m_bluetooth_enable_req = 2;
					
					activity.CheckBondBluetooth();
					
				}
				
				// Native slot 121: 1 opens the Bluetooth settings, and 2 (handled below) forces a
				// full reset.
				int set_req = nativeGetBluetoothData( 121 );
				
				if( set_req == 1 )
				{
					activity.BluetoothSetting();
				}
					
				// 最初に通信機能有効化要求
				if( enable_req_flg == 1 )
				{
					// The enable request is repeated on each pass while native slot 120 stays 1.
					activity.EnableBluetooth();
					m_bluetooth_enable_req = 1;
				}
				else
				{
					// BTの有効化が出来ている場合(コントローラーの有効)					
					if( m_bluetooth_enable_req == 0 && activity.CheckBluetooth() == 2 )
					{
						m_bluetooth_enable_req = 2;
						activity.CheckBondBluetooth();
					}
				}
				
				// テクスチャ作成
				ResourcesManager res = null;
				// Each bonded device gets its name texture built once; ResourcesManager is created
				// only if at least one texture is missing.
				if( mBondBluetoothData.size() > 0 )
				{
					for( int i = 0; i < mBondBluetoothData.size(); i++ )
					{
						if( mBondBluetoothData.get(i).tex_create == 0 )
						{
							if( res == null )
							{
								res = new ResourcesManager(mContext);
							}
							res.FontDataJBT( mBondBluetoothData.get(i).name, 24, -1, 141 );
							mBondBluetoothData.get(i).tex_create = 1;
						}
					}
				}
				
				if( set_req == 2 )
				{
					// ステータスリセット
					clearData();
					clearStatus();
					// 時間リセット
					activity.ClearBluetooth();
					// ステータスリセット
					nativeClearBluetoothData();
					m_bluetooth_enable_req = 0;
				}
				
				// コネクト情報リセット
				activity.ClearConnectData();
			}
		}
	}

	
	// ステータスのクリア
	public void clearStatus()
	{
		// Resets only the integer state; file buffers, the device list and isDisconnected are left
		// alone, so callers pair it with clearData.
		m_bluetooth_enable_req	= 0;
		m_bluetooth_host		= 0;
		m_bluetooth_gamestatus	= 0;
		m_bluetooth_getdataflg	= 0;
		
		m_bluetooth_sendfile_flg	= 0;
		m_bluetooth_sendfile_step	= 0;
		m_bluetooth_getfile_flg		= 0;
		m_bluetooth_getfile_step	= 0;
		
		m_bluetooth_file_id		= 0;
		
		m_bluetooth_connect_flg = 0;
		m_bluetooth_getdata = 0;
		m_bluetooth_wait_cnt = 0;
	}
	
	
	// ファイルリード
	public void readFile(String filename)
	{
		// Resets the position to 0 and the chunk size to 9216 before loading, so a new file is
		// always sent from its first byte. A file shorter than one chunk is sent in one.
		clearFile();
		
		try {
			m_bluetooth_file = new File(filename);
			// File.length returns 0 for a missing file, and the FileInputStream constructor then
			// throws FileNotFoundException.
			m_bluetooth_file_size = m_bluetooth_file.length();
			m_bluetooth_chunk_size = Math.min(m_bluetooth_chunk_size, m_bluetooth_file_size);
			m_bluetooth_file = null;
			
			m_bluetooth_send_file = new FileInputStream(filename);
			m_bluetooth_file_original = new byte[(int)m_bluetooth_file_size];
			// The whole file is loaded into memory at once, with its size cast to int and a single
			// read call.
			m_bluetooth_send_file.read( m_bluetooth_file_original, 0, (int)m_bluetooth_file_size );
			m_bluetooth_send_file.close();
			m_bluetooth_send_file = null;
		} catch (FileNotFoundException e){
			// A missing or unreadable file cancels the send, as the user's cancel does.
			nativeSetBluetoothData( 102, -11 );
		} catch (IOException e) {
			nativeSetBluetoothData( 102, -11 );
		}
	}
		
	// 送信Byte取得
	public void readByte( )
	{
		// ヘッダー
		String header = "FileData:";
		// Both markers are encoded with the platform default charset.
		byte[] header_b = header.getBytes();
		
		// フッター
		String footer = ":FileDataEnd";
		byte[] footer_b = footer.getBytes();
		int footer_size = footer.length();
		
		int header_size = header.length();
		
		if( m_bluetooth_file_buffer != null )
		{
			m_bluetooth_file_buffer = null;
		}
		// Each packet is the 9-byte "FileData:" header, then m_bluetooth_chunk_size payload
		// bytes, then the 12-byte ":FileDataEnd" footer. A full 9216-byte chunk gives 9237 bytes.
		// String.length() matches the byte count here only because both markers are ASCII.
		m_bluetooth_file_buffer = new byte[(int)( m_bluetooth_chunk_size + header_size + footer_size )];
		
		for( int i = 0; i < header_size; i++ )
		{
			m_bluetooth_file_buffer[ i ] = header_b[ i ];
		}
		
		// The payload is copied from the loaded file at the current position; the second full
		// packet takes bytes 9216 to 18431.
		for( int i = 0; i < m_bluetooth_chunk_size; i++ )
		{
			m_bluetooth_file_buffer[ i + header_size ] = m_bluetooth_file_original[ (int)( i + m_bluetooth_file_pos ) ];
		}
		
		int index = 0;
		for( int i = 0; i < footer_size; i++ )
		{
			// The footer starts right after the payload. The hash computed next covers the whole
			// framed packet, and send step 4 checks it against the receiver's reply.
			index = i + header_size + (int)m_bluetooth_chunk_size;
			m_bluetooth_file_buffer[ index ] = footer_b[ i ];
		}
		
		// Hash値取得
		m_bluetooth_file_hash = "FileHash:" + Util.CreateHash( m_bluetooth_file_buffer );
	}
	
	
	// データクリア
	public void clearData( )
	{
		// Drops the bonded devices and the file state but keeps the integer status; see
		// clearStatus.
		if( this.mBondBluetoothData.size() > 0 )
		{
			this.mBondBluetoothData.clear();
		}

		clearFile();
	}
	
	// ファイルクリア
	public void clearFile( )
	{
		// The stream is normally already closed by readFile; this covers an exception thrown
		// between opening and closing it.
		if( m_bluetooth_send_file != null )
		{
			try {
				m_bluetooth_send_file.close();
			} catch (IOException e) {
			}
			m_bluetooth_send_file = null;
		}
		
		m_bluetooth_file_original = null;
		m_bluetooth_file = null;
		m_bluetooth_file_size = 0;
		m_bluetooth_file_pos = 0;
		// Payload bytes per packet at the start of a transfer. readFile and case 5 only ever shrink
		// this value, so every file starts again from 9216 after clearFile.
		m_bluetooth_chunk_size = 9216;
		m_bluetooth_file_buffer = null;
	}
	
	// デバイスセット
	public void setData( BluetoothDeviceData data )
	{
		// テクスチャ未生成
		data.tex_create = 0;
		// tex_create 0 makes the next pairing pass in check build this device's name texture.
		this.mBondBluetoothData.add( data );
	}
	
	// マルチプレイホストかどうか
	public int getHost()
	{
		// 1 for the side that sends files, 0 otherwise.
		return m_bluetooth_host;
	}
	
	// ファイルSIZE
	public long getFileSize()
	{
		// Stays 0 until readFile loads a file and goes back to 0 after clearFile.
		return m_bluetooth_file_size;
	}
	
	// ファイル位置
	public long getFilePos()
	{
		// Payload offset already acknowledged by the receiver.
		return m_bluetooth_file_pos;
	}

	/**
	 * ネイティブ側へ処理状態を設定する
	 * @param id
	 * @param value
	 */
	private static native void nativeSetBluetoothData( final int id, final int value );
	/**
	 * Receives the send fraction in the range 0 to 1, rounded to four decimals.
	 */
	private static native void nativeSetProgress( final float value );
	
	 // ネイティブ側へ処理状態を取得する
	private static native int nativeGetBluetoothData( final int id );
	
    // クリア
    private static native void nativeClearBluetoothData();
    
    // 曲選択画面に戻す
    private static native void nativeSetMusicSelectModeSet();
    /**
     * check treats a return of 1 as a finished connection.
     */
    private static native int nativeCheckBluetoothConnectEnd();
	/**
	 * Called when the adapter is off, so the bonded-device name textures go away along with the
	 * list.
	 */
	private static native void nativeClearBluetoothTexture();
}
