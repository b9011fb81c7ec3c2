/*
 * Callbacks that AudioChangeReceiver calls: onRouteChange with the new headset connected state,
 * and onBecomingNoisy with no arguments.
 */
package jp.obririx.audiochangereceiver;

//=========================================================================
// オーディオの変化があった場合に呼ばれるコールバック
//=========================================================================
public interface IAudioChange
{
    void onRouteChange(boolean connect);
    void onBecomingNoisy();
}
