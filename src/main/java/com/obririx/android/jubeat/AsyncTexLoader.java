/*
 * Runs one of four native PNG-loading routines on an AsyncTask worker thread, chosen by the mode
 * passed to the constructor: 0, 1, 2 or 11. Any other mode runs nothing. Each wrapper is static
 * synchronized, so loads from all instances take turns on the class lock. The task always returns
 * true, and its UI-thread callbacks do nothing.
 */
package com.obririx.android.jubeat;

import android.os.AsyncTask;

public class AsyncTexLoader extends AsyncTask<Void, Void, Boolean> 
{ 

    /**
     * 0 runs the request PNG load, 1 the icon load, 2 the tune load and 11 the marker load.
     */
    int _mode = 0;
 
    public AsyncTexLoader(int mode) 
    { 
        this._mode = mode;
    }

    @Override 
    protected Boolean doInBackground(Void... params) 
    { 
        if(_mode == 0){
        //ダウンロードファイルを読み込む
        AsyncTexLoader.nativeLoadPNGRequestWrapper();
        }
        else if(_mode == 1){
            AsyncTexLoader.nativeLoadIconPNGWrapper();
        }
        else if(_mode == 2){
        	AsyncTexLoader.nativeLoadTunePNGWrapper();
        }
        else if(_mode == 11){
        	AsyncTexLoader.nativeLoadTuneMarkerPNGWrapper();
        }

        return true;
    }

    @Override 
    protected void onPreExecute() 
    { 
    } 
 
    @Override 
    protected void onProgressUpdate(Void... progress) 
    { 
    } 
 
    @Override 
    protected void onPostExecute(Boolean flg) 
    { 
    } 
    
    /**
     * Static synchronized wrappers lock the class, so no two native loads run at once, even from
     * separate tasks.
     */
    private static synchronized void nativeLoadPNGRequestWrapper()
    {
    	nativeLoadPNGRequest();
    }
    
    private static synchronized void nativeLoadIconPNGWrapper()
    {
    	nativeLoadIconPNG();
    }

    private static synchronized void nativeLoadTunePNGWrapper()
    {
    	nativeLoadTunePNG();
    }
    
    private static synchronized void nativeLoadTuneMarkerPNGWrapper()
    {
    	nativeLoadMarkerPNG();
    }
    
    private static native void nativeLoadPNGRequest();

    private static native void nativeLoadIconPNG();
    
    private static native void nativeLoadTunePNG();
    
    private static native void nativeLoadMarkerPNG();
}
