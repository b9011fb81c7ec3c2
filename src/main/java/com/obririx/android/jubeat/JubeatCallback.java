/*
 * Callbacks an implementer supplies for popups, network checks, a parameter string, support ids
 * and error popups.
 */
package com.obririx.android.jubeat;

public interface JubeatCallback
{
	public void showPopupCallback(final int type);
	public void closePopupCallback(final int from);
	public boolean NetworkConnectCheckCallback();
	public String getParameter();
	public void setSupportCallback(final int id);
	public void setErrorPopupCallback(final int type, final int from);
}
