/*
 * Sends msgbuf to an HTTP or HTTPS URL on an AsyncTask worker thread and parses the reply body as
 * a JSONObject, which doInBackground returns. The constructors fix the URL, body and method, and
 * SetKey or checkHeader may pick a signature check on the X-JBT-RES-SIG header before the task
 * runs. doInBackground then configures and connects, writes the body, reads the reply, cuts
 * anything before the first '{', parses it, and clears the result if the signature check fails.
 * cancelForced may run on another thread: it shares the syncHttp lock and the stream and
 * connection fields with the worker, and closes them to break the worker out of blocking I/O.
 */
package com.obririx.android.jubeat;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncNetworkTask extends AsyncTask<Void, Void, JSONObject>
{
    private final static String TAG = AsyncNetworkTask.class.getSimpleName();

    private String urlString;
    private String msgbuf;
    /**
     * 0 selects GET; any other value selects POST.
     */
    private int is_post;
    /**
     * 0 means no signature check, 1 is set by SetKey, 2 is set by checkHeader.
     */
    private int header_check;
    private String key;
    private int _totalByte = 0;
    private int _currentByte = 0;
    /**
     * After a read, holds the whole body with the line breaks dropped.
     */
    private String parsedText = "exit";
    /**
     * Both timeouts are in milliseconds: 30 s to read and 15 s to connect.
     */
    private final int TIMEOUT_READ = 30000;
    private final int TIMEOUT_CONNECT = 15000;
    private HttpURLConnection httpConnection = null;
    private InputStream inputStream = null;

	/**
	 * Returns the digest algorithm name that both MessageDigest.getInstance and
	 * Util.getDigestByString are given.
	 */
	private static native String GetUpdateType();
	private static native String GetErrorInfo();
	private static native String GetErrorCheck();
	/**
	 * Lock shared by connection setup, disconnect and closeHttp, so a forced cancel never runs in
	 * the middle of them.
	 */
	private Object syncHttp          = new Object();




    //!!--------------------------------------------------------------------------------------------------------
    //!! 機能   ：文字列のダイジェスト値を16進数の文字列で返す
    //!!--------------------------------------------------------------------------------------------------------
    private static String UpdateString(String target)
    {
        // Hashes target's bytes in the platform default charset and writes each digest byte as two
        // lowercase hex digits, so a 16-byte digest gives 32 characters. If the algorithm is
        // unknown, the trace is printed and an empty string is returned.
        StringBuffer buf = new StringBuffer();

        try {
            MessageDigest md = MessageDigest.getInstance(GetUpdateType());

            // ここでダイジェスト値を算出しますが、ダイジェスト値はbyte[]型になっているため
            md.update(target.getBytes());
            byte[] digest = md.digest();

            // byte[]型のダイジェスト値を16進数のString型に変換します。
            for (int i = 0; i < digest.length; i++) {
                // "%02x" pads and treats a Byte as unsigned: 10 gives "0a" and -1 gives "ff".
                buf.append(String.format("%02x", digest[i]));
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        }
        return buf.toString();
    }


    //!!--------------------------------------------------------------------------------------------------------
    //!! 機能   ：コンストラクタ
    //!!--------------------------------------------------------------------------------------------------------
    public AsyncNetworkTask(String _urlString, String _msgbuf)
    {
        // Defaults to GET with no signature check.
        super();
        urlString = _urlString;
        msgbuf = _msgbuf;
        is_post = 0;
        header_check = 0;
        key = "";
    }

    public AsyncNetworkTask(String _urlString, String _msgbuf, int _is_post)
    {
        super();
        urlString = _urlString;
        msgbuf = _msgbuf;
        is_post = _is_post;
        header_check = 0;
        key = "";
    }

    /**
     * Selects check mode 1, which mixes newKey into the hash. Call it before execute(). Whichever
     * of SetKey or checkHeader runs last decides the mode.
     */
    public void SetKey(String newKey){
        key = newKey;
        header_check = 1;
    }
    /**
     * Selects check mode 2, which does not use key.
     */
    public void checkHeader(){
        header_check = 2;
    }

    //!!--------------------------------------------------------------------------------------------------------
    //!! 機能   ：onPreExecuteの呼び出し後、別スレッドにて処理をかさどる
    //!! 引数  ：Void
    //!! 返値   ：JSONObject -> result OR null
    //!!--------------------------------------------------------------------------------------------------------
    @Override
    protected JSONObject doInBackground(Void... params)
    {
        // Stays null unless a body is parsed and passes any selected check.
        JSONObject result = null;

        // A task cancelled before it starts returns without connecting.
        if (isCancelled()) {
            return result;
        }

         httpConnection = null;
         inputStream = null;
        PrintStream out = null;


        try {

            // URLの文字列から、URLオブジェクトURLを生成
            URL url = new URL(urlString);

            /*　指定のURLのプロトコルが「https」であるか「http」であるかを識別
             * URL.openConnectionメソッド呼び出し時に、プロトコルのスキームに応じて
             * そして自動的にそれらしいURLConnectionのインスタンスを生成
             例） http -> java.net.HttpURLConnection
             https -> javax.net.ssl.HttpsURLConnection
             以上の処理を URL.openConectionが行っている */
            String prot = url.getProtocol();

            // Any other scheme returns null at once; finally still runs closeHttp.
            if ("http".equals(prot) || "https".equals(prot)) {

                // 通信プロトコルがhttpまたはhttpsのどちらか
                // 生成されたインスタンスをここでHttpURLConnectionにキャスト
                httpConnection = (HttpURLConnection) url.openConnection();

                if (isCancelled() || (httpConnection == null)) {
                    return result;
                }
                // Configures the connection under the lock, so cancelForced cannot disconnect it
                // halfway through.
                synchronized (syncHttp)
                {
                    // PostかGetクエリかを設定
                    if (is_post == 0)
                    {
                        httpConnection.setRequestMethod("GET");
                    }
                    else
                    {
                        httpConnection.setRequestMethod("POST");
                    }

                    httpConnection.setReadTimeout(TIMEOUT_READ);
                    httpConnection.setConnectTimeout(TIMEOUT_CONNECT);
                    httpConnection.setUseCaches(false);
                    httpConnection.setDoInput(true);
                    // Output is enabled for both methods because msgbuf is always written.
                    httpConnection.setDoOutput(true);
                }

                if (isCancelled()) {
                    return result;
                }
                // Getting the output stream connects. PrintStream encodes msgbuf in the default
                // charset.
                out = new PrintStream(httpConnection.getOutputStream());

                if (!isCancelled() && (out != null)) {

                    out.print(msgbuf);
                    out.flush();
                    // The body is closed before the response code is read, so the request is
                    // complete first.
                    out.close();
                    out = null;
                } else {
                    return result;
                }

                // 4xx / 5xx のレスポンスコードは特に処理しない
                final int responseCode = httpConnection.getResponseCode();
                if (responseCode/100 == 4) {
                } else if (responseCode/100 == 5) {
                }

                // For 4xx and 5xx statuses, HttpURLConnection throws an IOException here, which is
                // caught below and leaves the result null.
                inputStream = httpConnection.getInputStream();

                if (isCancelled() || (inputStream == null)) {
                    return result;
                }

                // httpURLConnectionからのjsonString読み込みはBufferedReaderを使う
                BufferedReader reader = null;

                // web配下のjsonStringを読み込む
                reader = new BufferedReader(new InputStreamReader(inputStream));

                if (isCancelled() || (reader == null)) {
                    return result;
                }

                String line = "";
                StringBuffer bufStr = new StringBuffer();

                // readLine drops line terminators, so "ab\ncd" is joined as "abcd". Both signature
                // modes hash this joined text.
                while ((line = reader.readLine()) != null) {
                    bufStr.append(line);
                }
                parsedText = bufStr.toString();

                if (parsedText != null) {
                    // JSONObjectクラスのコンストラクタの引数はJSONString
                    // 最初の「{」より前にあるデータは取り除く
                    int first = 0;
                    // Finds the first '{'. For example, "xx{\"a\":1}" gives first = 2, and the
                    // delete leaves {"a":1}. If there is no brace, or it is at index 0, first
                    // stays 0 and the text is passed on unchanged.
                    for (int i = 0; i < bufStr.length(); i++) {
                        if (parsedText.charAt(i) == '{') {
                            first = i;
                            break;
                        }
                    }
                    // 「{」が無い場合、取り敢えずそのままでJSONObjectに渡す
                    if (first > 0) {
                        bufStr.delete(0, first);
                    }

                    // A body that is not a JSON object throws JSONException, which is caught below
                    // with the result still null.
                    result = new JSONObject(bufStr.toString());

                    // レスポンス署名ヘッダを検証する
                    if (header_check == 1) {
                        Map headers = httpConnection.getHeaderFields();
                        // Mode 1 hashes the untrimmed parsedText. The header's value list is
                        // rendered by List.toString, hence the brackets: one value "abc" gives
                        // "[abc]". A missing header gives "null", a mismatch.
                        String checkkeys = "[" + UpdateString(GetErrorInfo() + key + parsedText) + "]";
                        String keys = String.valueOf(headers.get("X-JBT-RES-SIG"));
                        if (!keys.equals(checkkeys)) {
                            result = null;
                        }
                    } else if(header_check == 2) {
                        // Mode 2 hashes the trimmed body, prefixed with GetErrorCheck(), and
                        // compares it with the plain header string, not with a bracketed list.
                        String checkCode = httpConnection.getHeaderField("X-JBT-RES-SIG");
                        String responseBody = bufStr.toString();
                        String code = getCode(GetErrorCheck(), responseBody);
                        if(checkCode == null || code == null || !checkCode.equals(code)) {
                            // レスポンス署名の値がないか一致しなかったらエラー扱い
                            result = null;
                        }
                    }

                    // On this path the connection is released here, so closeHttp in finally only
                    // closes the input stream.
                    synchronized (syncHttp)
                    {
                        httpConnection.disconnect();
                        httpConnection = null;
                    }
                }
            } else {
                return result;    // http/https以外は何もせず終了
            }
            //----------------------------------------------------------------------------------------
            // 例外
            //----------------------------------------------------------------------------------------
        }catch(MalformedURLException ex){// URLのフォーマットエラー
            // These handlers only log to stderr; a JSON error is ignored silently. In each case
            // the task goes on to return result.
            System.err.println("Invalid URL format: " + urlString);

        }catch(SSLException ex3){ // SSL err
        	System.err.println("Can't connect to " + urlString);

        }catch(IOException ex2){// ストリームの書き込みエラー(connect:refused)
            System.err.println("Can't connect to " + urlString);

        }catch(JSONException ex5){ // JSON err

        }finally{
            // Closes a PrintStream left open when cancellation struck between creating it and
            // writing. closeHttp(0) then releases what is left and clears the fields.
            synchronized (syncHttp)
            {
                if (out != null)
                {
                	out.close();
                }

         		closeHttp(0);
            }
        }

        // Cancellation overrides a parsed result, so a cancelled task always returns null.
        if (isCancelled()){
            return null;
        }
		return result;
	}

    //!!--------------------------------------------------------------------------------------------------------
    //!! 機能   ：強制キャンセル時の処理
    //!!--------------------------------------------------------------------------------------------------------
    public boolean cancelForced()
    {
        // Closes the stream and connection under the lock so a worker blocked in I/O fails
        // promptly. cancel(true) then marks the task cancelled and interrupts it.
        synchronized (syncHttp)
        {
            closeHttp(-1);
        }
        return cancel(true);
    }

    //!!--------------------------------------------------------------------------------------------------------
    //!! 機能   ：入力ストリームとHTTP接続を閉じる
    //!!--------------------------------------------------------------------------------------------------------
    /**
     * The worker (fail 0) also drops its references. A forced cancel (fail -1) from another thread
     * only closes them, so the worker never meets a null connection midway; it fails on the closed
     * connection and drops them in its finally.
     */
    private void closeHttp( int fail )
    {
        if ( inputStream != null )
        {
        	// A failed close is ignored, so disconnect still runs.
        	try { inputStream.close(); } catch (IOException e)
        	{
        		// クローズ失敗は無視する
        	}
        	if ( fail == 0 ) inputStream = null;
        }

        if ( httpConnection != null )
        {
            httpConnection.disconnect();
            if ( fail == 0 ) httpConnection  = null;
        }
    }
    /**
     * Digests GetErrorCheck() followed by the body using Util and the GetUpdateType algorithm. A
     * null body gives null, which makes mode 2 reject the reply.
     */
    private String getCode(String errorCheck, String responseBody) {
        String code;
        if(responseBody == null) {
            code = null;
        } else {
            StringBuilder codeBuf = new StringBuilder(errorCheck);
            codeBuf.append(responseBody);
            code = Util.getDigestByString(codeBuf.toString(), GetUpdateType());
        }
        return code;
    }
}
