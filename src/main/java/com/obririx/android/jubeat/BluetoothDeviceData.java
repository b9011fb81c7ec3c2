/*
 * Mutable holder for a device's name, address and two integer flags.
 */
package com.obririx.android.jubeat;

public class BluetoothDeviceData {
    public String name = "";
    public String address = "";
    public int tex_create = 0;
    public int pair = 0;

    BluetoothDeviceData(){}
}
