package com.obririx.android.jubeat;

/**
 * Integer rectangle: origin (x, y) and size (width, height).
 */
public class CGRect {
	public int x;
	public int y;
	public int width;
	public int height;

	CGRect(int nx, int ny, int nwidth, int nheight) {
		x = nx;
		y = ny;
		width = nwidth;
		height = nheight;
	}
}
