/*
 * Mutable integer point, and Copy overwrites both coordinates from another point.
 */
package com.obririx.android.jubeat;

public class CGPoint {
	public int y;
	public int x;

	CGPoint() {
		x = 0;
		y = 0;
	}

	CGPoint(int nx, int ny) {
		x = nx;
		y = ny;
	}

	public void Copy(CGPoint p) {
		x = p.x;
		y = p.y;
	}
}
