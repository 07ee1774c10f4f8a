/*
 * Stand-in for the SoldaVio ad SDK's FloatingActivity: lists the floating campaigns it is given;
 * a campaign opens its link.
 */
package vn.soldavio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.soldavio.utils.Const;
import vn.soldavio.utils.Logger;
import vn.soldavio.utils.Utils;

public class FloatingActivity extends Activity {

	LinearLayout list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		try {
			JSONArray campaigns = new JSONArray(new JSONObject(getIntent().getStringExtra(Const.DATA)).getString("campaigns"));
			for (int i = 0; i < campaigns.length(); i++) {
				final JSONObject campaign = campaigns.getJSONObject(i);
				Button button = new Button(this);
				button.setText(campaign.getString("title"));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Utils.startBrowser(FloatingActivity.this, campaign.optString("url"));
						finish();
					}
				});
				list.addView(button);
			}
		} catch (Exception e) {
			Logger.e("FloatingActivity", "campaigns " + e);
		}
		setContentView(list);
	}
}
