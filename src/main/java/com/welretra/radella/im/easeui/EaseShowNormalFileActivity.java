/*
 * Downloads the file attachment of the message passed as the "msg" parcelable extra and shows its
 * progress. On success it opens the file and closes the activity. A status callback is attached to
 * the message before downloadAttachment is called, so progress, success and failure all reach it.
 * Each callback switches to the main thread with runOnUiThread because it touches views or the
 * activity. Messages without a file body are rejected with a toast.
 */
package com.welretra.radella.im.easeui;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.FileUtils;
import com.welretra.radella.im.R;

import java.io.File;

public class EaseShowNormalFileActivity extends EaseBaseActivity {
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ease_activity_show_file);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The intent must carry "msg"; without it the getBody() call fails.
		EMMessage message = getIntent().getParcelableExtra("msg");


		if (message.getBody() instanceof EMFileMessageBody) {
			final File file = new File(((EMFileMessageBody) message.getBody())
					.getLocalUrl());
			message.setMessageStatusCallback(new EMCallBack() {

				@Override
				public void onSuccess() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A failure to open the file is only printed; the activity closes
							// either way.
							try {
								// open files
								FileUtils.openFile(file, EaseShowNormalFileActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
							finish();
						}
					});
				}

				@Override
				public void onError(int code, String error) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On failure, any file at the local path is deleted, and the SDK's
							// error text is appended to the localized message.
							if (file != null && file.exists() && file.isFile()) {
								file.delete();
							}
							String failedMessage = getResources().getString(R.string.Failed_to_download_file);
							Toast.makeText(EaseShowNormalFileActivity.this, failedMessage + error, Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				}

				@Override
				public void onProgress(final int progress, String status) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressBar.setProgress(progress);
						}
					});
				}
			});
			EMClient.getInstance().chatManager().downloadAttachment(message);

		} else {
			Toast.makeText(this, "Unsupported message body", Toast.LENGTH_SHORT).show();
			finish();
		}

	}



}
