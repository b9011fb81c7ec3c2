/*
 * Holds one news entry's link and message text, both empty by default.
 */
package com.obririx.android.jubeat;

public class NewsData {
    String Link = "";
    String Message = "";
}
