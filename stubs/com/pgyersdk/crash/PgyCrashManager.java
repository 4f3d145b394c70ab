// Stand-in for the Pgyer crash reporter (no crash server here: nothing is reported).
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {
	public static void register(Context context) {
	}
}
