// Stand-in for the Mobclix ad banner, which is not served: it shows a plain solid box and loads no ads.
package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MobclixMMABannerXLAdView extends View {

	public MobclixMMABannerXLAdView(Context context, AttributeSet attrs){
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
	}

	public void pause(){
	}

	public void resume(){
	}
}
