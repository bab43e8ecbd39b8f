package com.valdato.intercitybusclientapp.commom;

import android.app.Activity;
import android.view.View;

import com.valdato.intercitybusclientapp.R;

/**
 * Base of every screen: the title bar's left part closes the screen unless the screen sets its own
 * listener after setContentView.
 */
public class BaseActivity extends Activity {
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View back = findViewById(R.id.layouttop_img_lef);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
