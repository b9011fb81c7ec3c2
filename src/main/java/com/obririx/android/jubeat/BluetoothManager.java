/*
 * Keeps at most one Bluetooth RFCOMM link and turns the bytes received on it into values that
 * callers poll through the synchronized getters. An accept thread listens for incoming links, a
 * connect thread dials out, and either one hands its socket to connected(), which ends the other
 * threads and starts a reader thread. The reader sorts each received burst into three kinds:
 * framed file data, which it gathers into mwritebuffer and may write to an output file, a
 * "FileHash:" text, or an integer stored in mGetData. Failures and cancellations call stop() and
 * post start() 500 ms later. start() only acts while viewState is resumed, so pause() and
 * destory() leave the manager idle.
 */
package com.obririx.android.jubeat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothManager {
	private static final String TAG = BluetoothManager.class
			.getSimpleName();
	private static final String SERVICE_NAME = "com.obririx.android.jubeat";
	private static final UUID JUBEAT_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final Handler mHandler;
	private AcceptThread mSecureAcceptThread = null;
	private ConnectThread mConnectThread = null;
	private ConnectedThread mConnectedThread = null;
	/**
	 * Holds the received file payload with its header and footer removed, and mbuffsize counts its
	 * valid bytes. Its capacity of 10240 bytes limits every transfer.
	 */
	private byte[] mwritebuffer = new byte[10240];
	/**
	 * Holds the latest burst read by the reader thread and is replaced on each read.
	 */
	private byte[] _buffer = new byte[10240];

	// View State
	private static final int VIEW_RESUME = 0;
	private static final int VIEW_PAUSE = 1;
	private static final int VIEW_DESTROY = 2;
	private static final int VIEW_NONE = -1;
	private int viewState = VIEW_NONE;

	/**
	 * Only the reader loop locks this object, so the lock does not block the manager's
	 * synchronized methods.
	 */
	private Object bluetoothLockKey = new Object();

	private final BluetoothAdapter mAdapter;
	// 0: none, 1: listening, 2: connecting, 3: connected
	private int mState;
	/**
	 * Set to -99 by the constructor and by stop(), and to 0 when a file transfer begins or
	 * cleargetData() runs. Otherwise it holds the last integer received.
	 */
	private int mGetData;
	private FileOutputStream mmfileOutStream = null;
	private String mfilename = "";
	@SuppressWarnings("unused")
	private int mfilewriteflg = 0;
	/**
	 * Set to 1 when writeOutputfile() fails.
	 */
	private int mfilewriteerror = 0;

	@SuppressWarnings("unused")
	private int mfilesendmode = 0;
	private int mbuffsize = 0;
	private String mfileHash;
	private String mGetfilehash;
	/**
	 * Counts continuation reads that arrived without the footer. When it reaches 15, the transfer
	 * is given up.
	 */
	private int m_catch_cnt;
	/**
	 * A value of 1 means a "FileData:" frame is still arriving over several reads.
	 */
	private int m_catch_mode;

	/**
	 * Becomes true once the accept loop reaches its accepting branch, and is cleared by stop().
	 */
	private boolean isListening;

	public BluetoothManager(Context context) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = 0;
		mGetData = -99;
		for (int i = 0; i < 10240; i++) {
			mwritebuffer[i] = 0;
		}

		mfileHash = "";
		mGetfilehash = "";
		m_catch_cnt = 0;
		m_catch_mode = 0;
		viewState = VIEW_RESUME;
		// A Handler created this way binds to the constructing thread's Looper, so the delayed
		// start() calls run on that thread.
		mHandler = new Handler();
		isListening = false;
	}

	/**
	 * Leaving state 3 for 0, 1 or 2 notifies native code. Transitions out of a connection must go
	 * through here to keep that notice.
	 */
	private synchronized void setState(int state) {
		if (mState == 3
				&& (state == 1 || state == 0 || state == 2)) {
			nativeSetConnectEnd();
		}
		mState = state;
	}

	public synchronized int getState() {
		return mState;
	}

	public synchronized int getData() {
		return mGetData;
	}

	public synchronized void cleargetData() {
		mGetData = 0;
	}

	/**
	 * Returns the live buffer and not a copy, so a later transfer overwrites what the caller
	 * holds.
	 */
	public synchronized byte[] getByteData() {
		return mwritebuffer;
	}

	public synchronized int getByteDataOriginalSize() {
		return mbuffsize;
	}

	public synchronized String GetFileDataHash() {
		return mfileHash;
	}

	public synchronized void ClearFileDataHash() {
		mfileHash = "";
	}

	public synchronized String GetSendFileHash() {
		return mGetfilehash;
	}

	public synchronized void ClearSendFileHash() {
		mGetfilehash = "";
	}

	public synchronized int CheckFileGetMode() {
		return m_catch_mode;
	}

	public synchronized void ClearByteData() {
		for (int i = 0; i < 10240; i++) {
			mwritebuffer[i] = 0;
		}
		mbuffsize = 0;
	}

	/**
	 * Only acts while the view is resumed. It drops any outgoing or active link, listens again,
	 * keeps an existing accept thread and closes any open output file, forgetting its name.
	 */
	public synchronized void start() {
		if (isResume()) {
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
			if (mConnectedThread != null) {
				mConnectedThread.cancel();
				mConnectedThread = null;
			}
			// The accept loop runs while mState != 3 and routes each accepted socket by state, so
			// the state is set before that thread starts.
			setState(1);
			if (mSecureAcceptThread == null) {
				mSecureAcceptThread = new AcceptThread();
				mSecureAcceptThread.start();
			}
			
			if (mmfileOutStream != null) {
				try {
					mmfileOutStream.close();
					mmfileOutStream = null;
					mfilename = "";
				} catch (IOException e1) {
				}
			}
		}
	}

	/**
	 * An existing accept thread is kept, so an incoming link can still win the race. connected()
	 * then ends whichever thread loses.
	 */
	public synchronized void connect(BluetoothDevice device) {

		if (mState == 2) {

			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		mConnectThread = new ConnectThread(device);
		mConnectThread.start();

		setState(2);
	}

	/**
	 * Every earlier thread is cancelled, including the accept thread, which may be the caller.
	 * Moving to state 3 ends the accept loop.
	 */
	public synchronized void connected(BluetoothSocket socket,
			BluetoothDevice device, final String socketType) {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		if (mSecureAcceptThread != null) {
			mSecureAcceptThread.cancel();
			mSecureAcceptThread = null;
		}

		mConnectedThread = new ConnectedThread(socket, socketType);
		mConnectedThread.start();

		setState(3);
	}

	/**
	 * Threads cancelled here call connectionLostUnlessReplaced(true). With nothing left running,
	 * that calls stop() again and posts start() 500 ms later, so listening resumes unless the view
	 * is paused or destroyed.
	 */
	public synchronized void stop() {

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		if (mSecureAcceptThread != null) {
			mSecureAcceptThread.cancel();
			mSecureAcceptThread = null;
		}

		setState(0);
		mState = 0;
		mGetData = -99;
		m_catch_mode = 0;
		isListening = false;
	}

	// Stops everything if any of the worker threads has died.
	public synchronized void check() {
		boolean error_flg = false;
		if(mConnectThread != null) {
			if(!mConnectThread.isAlive()) {
				error_flg = true;
			}
		}
		// An accept thread whose accept() failed ends without scheduling a restart, and this check
		// is how that gets noticed.
		if(mConnectedThread != null) {
			if(!mConnectedThread.isAlive()) {
				error_flg = true;
			}
		}
		if(mSecureAcceptThread != null) {
			if(!mSecureAcceptThread.isAlive()) {
				error_flg = true;
			}
		}
		if(error_flg) {
			stop();
		}
	}

	public void write(byte[] out) {
		ConnectedThread r;
		// The reference is taken under the lock and the write happens outside it, so a slow socket
		// write does not hold the manager's monitor. While not connected, the data is dropped.
		synchronized (this) {
			if (mState != 3)
				return;
			if (mConnectedThread == null)
				return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void connectionFailed() {
		stop();
		// start() runs 500 ms later and does nothing unless the view is resumed.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start();
			}
		}, 500L);
	}

	private void connectionLost() {
		stop();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start();
			}
		}, 500L);
	}

	/**
	 * A thread that ended schedules listening again, also when stop() alone cancelled it. When
	 * its cancel came from connect(), connected(), disconnect() or resume(), their newer threads
	 * are left alone.
	 */
	private synchronized void connectionLostUnlessReplaced(boolean cancelled) {
		if (!cancelled || (!isConnected() && mSecureAcceptThread == null)) {
			connectionLost();
		}
	}

	/**
	 * The same name with an open stream closes and reopens it, truncating the file. A new name
	 * closes the old stream first. Open failures are swallowed.
	 */
	public void CreateOutputfile(String filename) {
		if (mfilename.equals(filename)) {
			if (mmfileOutStream != null) {
				try {
					mmfileOutStream.close();
					mmfileOutStream = new FileOutputStream(filename);
				} catch (IOException e1) {
				}
			}
		} else {
			mfilename = filename;
			if (mmfileOutStream != null) {
				try {
					mmfileOutStream.close();
					mmfileOutStream = null;
					mmfileOutStream = new FileOutputStream(filename);
				} catch (IOException e1) {
				}
			} else {
				try {
					mmfileOutStream = new FileOutputStream(filename);
				} catch (FileNotFoundException e1) {
				}
			}
		}

	}

	/**
	 * Writes the first mbuffsize bytes of mwritebuffer, and does nothing when no file is open. The
	 * reader calls it after each complete frame.
	 */
	public void writeOutputfile() {
		if (mmfileOutStream != null) {
			try {
				mmfileOutStream.write(mwritebuffer, 0, mbuffsize);
			} catch (IOException e) {
				mfilewriteerror = 1;
			}
		}
	}

	public void CloseOutputfile() {
		// Clearing the name makes the next CreateOutputfile() open a new stream even for the same
		// name.
		mfilename = "";
		try {
			if (mmfileOutStream != null) {
				mmfileOutStream.close();
			}
		} catch (IOException e) {
		}
		mmfileOutStream = null;
	}

	private class AcceptThread extends Thread {
		private BluetoothServerSocket mmServerSocket = null;
		private String mSocketType;
		/**
		 * Holds one of the FLG_ values and is written by cancel() from another thread, so it is
		 * volatile.
		 */
		volatile int close_flg;
		private static final int FLG_OK = 0x0;
		private static final int FLG_BT_DISABLED = 0x1;
		private static final int FLG_CANCEL_FORCED = 0x2;

		public AcceptThread() {
			BluetoothServerSocket tmp = null;
			mSocketType = "Secure";
			try {
				tmp = mAdapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME,
						JUBEAT_UUID);
			} catch (IOException e) {
				Log.e(TAG, "Socket Type: " + mSocketType + " listen() failed",
						e);
			}
			mmServerSocket = tmp;
			close_flg = FLG_OK;
			// If listen failed because Bluetooth is off, the loop waits for the adapter. Once the
			// adapter is enabled, this non-OK flag leads to connectionLost(), which restarts with
			// a new accept thread.
			if (mmServerSocket == null && !mAdapter.isEnabled()) {
				close_flg = FLG_BT_DISABLED;
			}
		}

		public void run() {
			setName("AcceptThread" + mSocketType);

			BluetoothSocket socket = null;
			while (mState != 3) {
				if (close_flg == FLG_CANCEL_FORCED) {
					connectionLostUnlessReplaced(true);
					break;
				} else if (!mAdapter.isEnabled()) {
					// wait until Bluetooth is enabled
				} else if (close_flg != FLG_OK) {
					connectionLost();
					break;
				} else {
					isListening = true;
					if (socket == null) {
						try {

							if (mmServerSocket != null)
								socket = mmServerSocket.accept();

						} catch (IOException e) {
							Log.e(TAG, "Socket Type: " + mSocketType
									+ " accept() failed", e);
							break;
						}
					}
					if (socket != null) {
						// Locking the manager keeps mState from changing between this check and
						// the call to connected().
						synchronized (BluetoothManager.this) {
							switch (mState) {
							case 1:
							case 2:
								// connected() cancels this thread and sets state 3, which ends the
								// loop.
								connected(socket, socket.getRemoteDevice(),
										mSocketType);
								break;
							case 0:
							case 3:
								try {
									socket.close();
								} catch (IOException e) {
									Log.e(TAG, "Could not close unwanted socket", e);
								}
								break;
							}
						}
					}

				}
			}
		}

		/**
		 * Closing the server socket aborts a blocked accept(). The flag ends the loop on its next
		 * pass.
		 */
		public void cancel() {
			try {
				if (mmServerSocket != null) {
					mmServerSocket.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "Socket Type" + mSocketType
						+ " close() of server failed", e);

			}
			close_flg = FLG_CANCEL_FORCED;
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;
		private String mSocketType;

		public ConnectThread(BluetoothDevice device) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			mSocketType = "Secure";
			try {
				tmp = device.createRfcommSocketToServiceRecord(JUBEAT_UUID);
			} catch (IOException e) {
				Log.e(TAG, "Socket Type: " + mSocketType + " create() failed",
						e);
			}
			mmSocket = tmp;
		}

		public void run() {
			Log.i(TAG, "BEGIN mConnectThread SocketType:" + mSocketType);
			setName("ConnectThread" + mSocketType);

			// Discovery slows down a connection, so it is cancelled before connecting.
			mAdapter.cancelDiscovery();
			try {

				mmSocket.connect();
			} catch (IOException e) {
				try {

					mmSocket.close();
				} catch (IOException e2) {
					Log.e(TAG, "unable to close() " + mSocketType
							+ " socket during connection failure", e2);
				}

				// The manager stops, and listening restarts after 500 ms.
				connectionFailed();
				return;
			}

			synchronized (BluetoothManager.this) {
				// Clearing the field first keeps connected() from cancelling this thread, which
				// would close the socket it is about to use.
				mConnectThread = null;
			}

			connected(mmSocket, mmDevice, mSocketType);
		}

		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect " + mSocketType
						+ " socket failed", e);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		volatile int close_flg;
		int bytes;

		public ConnectedThread(BluetoothSocket socket, String socketType) {
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "temp sockets not created", e);
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
			close_flg = 0;
		}

		/**
		 * A file arrives as "FileData:" + payload + ":FileDataEnd". The header is 9 bytes and the
		 * footer is 12 bytes, counted as characters, which equals bytes for this ASCII text.
		 */
		public void run() {
			int flg = 0;
			String header = "FileData:";
			byte[] header_b = header.getBytes();
			String footer = ":FileDataEnd";
			byte[] footer_b = footer.getBytes();
			int header_size = header.length();
			int footer_size = footer.length();
			while (true) {
				// The lock is held across the blocking read.
				synchronized (bluetoothLockKey) {
					if (close_flg == 1) {
						// socket closed by cancel()
						connectionLostUnlessReplaced(true);
						break;
					}
					if (flg != 0) {
						continue;
					}
					if (close_flg == 1) {
						break;
					}
					flg = 1;

					bytes = 0;
					try {

						// readAll() returns whatever arrived in one burst, so bursts need not line
						// up with frames. This is why a frame can span several reads.
						_buffer = readAll(mmInStream).clone();
						bytes = _buffer.length;

					} catch (IOException e) {

						// An exception after cancel() set close_flg counts as a cancellation and
						// not as a lost link.
						connectionLostUnlessReplaced(close_flg == 1);
						bytes = 0;
						break;
					}
					if (bytes > 0) {
						String readMessage = new String(_buffer, 0, bytes);

						if (readMessage.startsWith("FileData:")
								|| m_catch_mode == 1) {
							if (m_catch_mode == 0) {
								mGetData = 0;
								ClearByteData();

								// A payload larger than mwritebuffer cannot be stored, so an error
								// hash is reported instead.
								if (bytes - header_size > mwritebuffer.length) {
									m_catch_cnt = 0;
									m_catch_mode = 0;
									mfileHash = "FileHash:ERROR HASH";
								} else if (readMessage.indexOf(":FileDataEnd") > 0) {

									// Example: a 121-byte read with 100 payload bytes copies bytes
									// 9 to 108 and gives mbuffsize 100. The hash covers the whole
									// read, including the header and footer.
									for (int ip = header_size; ip < bytes - footer_size; ip++) {
										mwritebuffer[ip - header_size] = _buffer[ip];
									}
									mbuffsize = bytes - header_size - footer_size;
									mfileHash = "FileHash:"
											+ Util.CreateHash(_buffer);
									writeOutputfile();
								} else {

									// The frame is incomplete, so its payload so far is stored and
									// catch mode is entered.
									for (int ip = header_size; ip < bytes; ip++) {
										mwritebuffer[ip - header_size] = _buffer[ip];
									}
									mbuffsize = bytes - header_size;
									m_catch_cnt = 0;
									m_catch_mode = 1;
								}
							} else {
								// continuation of a file split over several reads
								if (mbuffsize + bytes > 10240) {
									m_catch_cnt = 0;
									m_catch_mode = 0;
									mfileHash = "FileHash:ERROR HASH";
									ClearByteData();
								} else {
									for (int ip = 0; ip < bytes; ip++) {
										mwritebuffer[mbuffsize + ip] = _buffer[ip];
									}
									mbuffsize = mbuffsize + bytes;
									String readMessage2 = new String(mwritebuffer,
											0, mbuffsize);
									if (readMessage2.indexOf(":FileDataEnd") > 0) {
										if (readMessage.indexOf(":FileDataEnd") > 0) {
										}
									}

									// The footer is searched for in all bytes gathered so far,
									// because it may have arrived split or late.
									if (readMessage2.indexOf(":FileDataEnd") > 0
											|| mbuffsize - footer_size > 9216) {
										if (mbuffsize - footer_size > 9216) {
											m_catch_cnt = 0;
											m_catch_mode = 0;
											mfileHash = "FileHash:ERROR HASH";
											ClearByteData();
										} else {
											// The footer bytes at the end are removed from the
											// payload.
											for (int ip = mbuffsize - footer_size; ip < mbuffsize; ip++) {
												mwritebuffer[ip] = 0;
											}
											mbuffsize = mbuffsize - footer_size;
											// The frame is rebuilt so that its hash covers the
											// same framed bytes as in the single-read case.
											// Example: reads of 9+1000 and 500+12 bytes give
											// mbuffsize 1512, trimmed to 1500, and a buff of 1521
											// bytes.
											byte[] buff = new byte[mbuffsize
													+ header_size + footer_size];

											for (int ip = 0; ip < header_size; ip++) {
												buff[ip] = header_b[ip];
											}

											for (int ip = 0; ip < mbuffsize; ip++) {
												buff[ip + header_size] = mwritebuffer[ip];
											}

											for (int ip = 0; ip < footer_size; ip++) {
												buff[ip + header_size + mbuffsize] = footer_b[ip];
											}

											mfileHash = "FileHash:"
													+ Util.CreateHash(buff);
											m_catch_cnt = 0;
											m_catch_mode = 0;
											writeOutputfile();
										}
									} else {
										// Each continuation read without a footer counts toward
										// the limit of 15 reads.
										m_catch_cnt = m_catch_cnt + 1;

										if (m_catch_cnt >= 15) {
											m_catch_cnt = 0;
											m_catch_mode = 0;
											mfileHash = "FileHash:ERROR HASH";
										}
									}

								}
							}

						} else if (readMessage
								.startsWith("FileHash:")) {
							if (m_catch_mode == 0) {
								mGetfilehash = readMessage;
							}
						} else {
							if (m_catch_mode == 0) {
								try {
									// Any other text is taken as an integer. Text that is not a
									// number is ignored and leaves mGetData unchanged.
									mGetData = Integer.parseInt(readMessage);
								} catch (NumberFormatException e) {
								}
							}
						}

					}
					flg = 0;
				}
			}
		}

		/**
		 * Runs on the caller's thread and not on the reader thread.
		 */
		public void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				mmOutStream.flush();
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
				connectionLostUnlessReplaced(close_flg == 1);
			}
		}

		public void cancel() {
			// The flag is set before the socket is closed, so the reader sees the resulting
			// IOException as a cancellation.
			close_flg = 1;

			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
				// If the close fails, a restart is scheduled directly.
				connectionLost();
			}
		}
	}

	/**
	 * The first read blocks. After that, 1024-byte chunks are read while available() reports more
	 * data. Example: 2500 bytes already buffered come back as reads of 1024, 1024 and 452 bytes.
	 */
	public byte[] readAll(InputStream inputStream) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (true) {
			int len = inputStream.read(buffer);
			if (len >= 0)
				bout.write(buffer, 0, len);
			if (len < 0 || inputStream.available() <= 0)
				break;
		}
		return bout.toByteArray();
	}

	/**
	 * True while a connect or connected thread exists. The isListening field is separate.
	 */
	private boolean isConnected() {
		return mConnectThread != null || mConnectedThread != null;
	}

	private boolean isResume() {
		return viewState == VIEW_RESUME;
	}

	private boolean isPause() {
		return viewState == VIEW_PAUSE;
	}

	@SuppressWarnings("unused")
	private boolean isDestroy() {
		return viewState == VIEW_DESTROY;
	}

	/**
	 * Does nothing unless a connect or connected thread exists.
	 */
	public synchronized void disconnect() {
		if (isConnected()) {
			stop();
			start();
		}
	}

	public synchronized void resume() {
		viewState = VIEW_RESUME;
		stop();
		start();
	}

	public synchronized void pause() {
		// The view state is set first, so the restart that the cancelled threads schedule finds
		// start() a no-op.
		viewState = VIEW_PAUSE;
		stop();
	}

	public synchronized void destory() {
		// As with pause(), the view state is set first so that no later restart takes effect.
		viewState = VIEW_DESTROY;
		stop();
	}

	/**
	 * Reports whether the accept loop has reached its accepting branch since the last stop().
	 */
	public boolean canConnectBluetooth() {
		return isListening;
	}

	/**
	 * Called from setState() when the state leaves 3.
	 */
	private static native void nativeSetConnectEnd();
}
