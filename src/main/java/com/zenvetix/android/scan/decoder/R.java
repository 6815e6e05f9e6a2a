package com.zenvetix.android.scan.decoder;

public final class R {
	private R() {}
}
