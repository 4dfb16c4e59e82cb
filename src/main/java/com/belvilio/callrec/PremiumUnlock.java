/*
 * Creates one shared instance on first use and keeps the Context from that first getInstance call;
 * contexts passed later are ignored.
 */
package com.belvilio.callrec;

import android.content.Context;

public class PremiumUnlock {
	private static PremiumUnlock instance = null;
	Context m_ctx;

	PremiumUnlock(Context ctx) {
		m_ctx = ctx;
	}

	public static PremiumUnlock getInstance(Context ctx) {
		if (instance == null) {
			instance = new PremiumUnlock(ctx);
		}
		return instance;
	}

	public void unlock() {

	}

}
