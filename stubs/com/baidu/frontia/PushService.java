// Stand-in for the push service, a server that commands devices: it hands the app a token for this
// device, made once and kept in preferences, and never pushes anything.
package com.baidu.frontia;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushService {
	public interface TokenListener {
		void onToken(String deviceToken);
	}

	public static void start(Context context, TokenListener listener) {
		SharedPreferences prefs = context.getSharedPreferences("push", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).commit();
		}
		listener.onToken(token);
	}
}
