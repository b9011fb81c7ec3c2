/*
 * Wraps an in-memory audio byte array as an ExoPlayer MediaSource. CreateMediaSourceFromByteArray
 * opens a ByteArrayDataSource against a placeholder URI from getUri. It then gives
 * ExtractorMediaSource a factory that returns that opened source. Release clears the path and
 * frees any held source; the constructor calls it with a null listener to set the initial state.
 */
package jp.obririx.iidxum.musicplayer;

import android.net.Uri;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.ByteArrayDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class MediaData
{

	String				m_filePath;

	MediaSource			m_mediaSource;


	// コンストラクター
	public MediaData()
	{
		Release(null);
	}

	// 初期化・終了処理
	public void Release(MediaSource.SourceInfoRefreshListener listener)
	{
		m_filePath = "";
		// 終了処理
		if (null != m_mediaSource)
		{
			// The listener is passed straight to releaseSource; the field is then nulled so a
			// second Release does nothing.
			m_mediaSource.releaseSource(listener);
			m_mediaSource = null;
		}
	}

	/**
	 * バイトデータから MediaSourceを生成します.
	 */
	public void CreateMediaSourceFromByteArray(final byte[] data) throws IOException {
		 final ByteArrayDataSource byteArrayDataSource = new ByteArrayDataSource(data);
		 final Uri uri = getUri(data);
		 final DataSpec dataSpec = new DataSpec(uri);
		 try {
			// The source is opened here, before the factory hands it out; an IOException is logged
			// and rethrown to the caller.
			byteArrayDataSource.open(dataSpec);
		} catch (final IOException e) {
			e.printStackTrace();
			throw e;
		}
		final DataSource.Factory factory = new DataSource.Factory() {
			@Override
			public DataSource createDataSource() {
				// Each call returns the same opened instance instead of a new source.
				return byteArrayDataSource;
			}
		};
		m_mediaSource = new ExtractorMediaSource.Factory(factory).createMediaSource(uri);
	}

	/**
	 * ダミー用のURLを生成し、URIを変換します.
	 */
	Uri getUri(final byte[] data)
	{
		try {
			// The handler ties the URL to the byte data through openConnection, but only the
			// converted URI string is returned.
			final URL url = new URL(null, "bytes:///audio", new BytesHandler(data));
			final String str = url.toURI().toString();
			return Uri.parse(str);
		} catch (final MalformedURLException e) {
			throw new RuntimeException(e);
		} catch (final URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * URLのフックを定義します.
	 *
	 */
	class BytesHandler extends URLStreamHandler {
		byte[] mData;
		public BytesHandler(final byte[] data) {
			this.mData = data;
		}
		@Override
		protected URLConnection openConnection(final URL u) throws IOException {
			return new ByteUrlConnection(u, this.mData);
		}
	}

	/**
	 * バイトデータを読み出すURL接続.
	 */
	class ByteUrlConnection extends URLConnection {
		byte[] mData;
		public ByteUrlConnection(final URL url, final byte[] data) {
			super(url);
			this.mData =data;
		}
		@Override
		public void connect() throws IOException {
		}
		/**
		 * Each call returns a new stream positioned at the start of the array.
		 */
		@Override
		public InputStream getInputStream() throws IOException {
			return new ByteArrayInputStream(mData);
		}
	}

}
