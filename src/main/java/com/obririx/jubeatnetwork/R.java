package com.obririx.jubeatnetwork;

public final class R {

	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int icon_notification = 0x7f040016;
	}

	public static final class integer {
		private integer() {
		}

		public static final int google_play_services_version = 0x7f060000;
	}

	public static final class raw {
		private raw() {
		}

		public static final int cert_kb_ngfw_root_ca = 0x7f090000;
	}

	public static final class xml {
		private xml() {
		}

		public static final int network_security_config = 0x7f0d0002;
	}
}
