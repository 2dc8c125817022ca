// Stand-in for the Mobclix ad SDK, which is not served: the ad service is not rebuilt, these calls do nothing.
package com.mobclix.android.sdk;

import android.app.Activity;

public class Mobclix {

	public static void onCreate(Activity activity){
	}

	public static void onStop(Activity activity){
	}
}
