/*
 * Shows the description passed in the launching Intent's "des" extra and, when the download button
 * is tapped, hands the "url" extra to the system as an ACTION_VIEW Intent, so whichever app
 * handles that address opens it.
 */
package com.norletix.www.kouyuxiu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 新版本说明页面:显示新版本的描述,按钮打开下载地址
 */
public class VersionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		final String url = getIntent().getStringExtra("url");
		TextView des = (TextView) findViewById(R.id.version_des);
		des.setText(getIntent().getStringExtra("des"));
		Button download = (Button) findViewById(R.id.btn_download);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}
}
