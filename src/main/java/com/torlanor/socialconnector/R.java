package com.torlanor.socialconnector;

public final class R {

	private R() {
	}

	public static final class xml {
		private xml() {
		}

		public static final int filepaths = 0x7f0d0001;
	}
}
