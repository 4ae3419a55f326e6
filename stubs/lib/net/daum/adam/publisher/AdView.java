/*
 * Stand-in for Daum's Ad@m SDK, which no package registry serves here: a banner view that shows
 * nothing, takes no room on the screen and asks for nothing.
 */
package net.daum.adam.publisher;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setClientId(String clientId) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void destroy() {
	}
}
