/*
 * Shows a dialog for inviting friends by e-mail or SMS, then starts a send-to activity that
 * carries an invite text built from the host activity's uId. callUI builds the dialog on the UI
 * thread and registers this object as the item listener, so onClick runs once the player taps a
 * choice. All texts are string resources looked up by name at run time.
 */
package com.AlsaRex.extend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.Toast;

/**
 * 邀请好友：邮件或短信
 */
public class EMailSMS implements DialogInterface.OnClickListener {
	/**
	 * Must be a YxBaseAct when onClick runs, because the invite text reads uId through a cast.
	 */
	private Activity mContext;

	public EMailSMS(Activity c) {
		mContext = c;
	}

	/**
	 * A name with no string resource gives id 0, and getString then throws
	 * Resources.NotFoundException.
	 */
	private String getStr(String name) {
		return mContext.getString(YxTool.getResId(mContext, name, "string"));
	}

	/**
	 * 显示邀请方式对话框
	 */
	public void callUI() {
		// Unity calls this from its own thread; the dialog is built and shown on the UI thread.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Wrapping the activity in Theme_Light gives the dialog and its rows the light
				// theme, whatever theme the activity has.
				Context contextTW = new ContextThemeWrapper(mContext, android.R.style.Theme_Light);
				// Index 0 is e-mail and 1 is SMS, as onClick maps them.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(contextTW, android.R.layout.simple_list_item_1, new String[] { getStr("email"), getStr("sms") });
				AlertDialog.Builder builder = new AlertDialog.Builder(contextTW);
				builder.setTitle(getStr("invite"));
				// Checked item -1 leaves nothing preselected, so the first tap reaches onClick.
				builder.setSingleChoiceItems(adapter, -1, EMailSMS.this);
				builder.setNegativeButton(getStr("cancel"), null);
				builder.show();
			}
		});
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A single-choice list does not close on a pick, so the dialog is dismissed here.
		dialog.dismiss();
		// inviteContent is a format string, and uId fills its placeholder.
		String text = mContext.getString(YxTool.getResId(mContext, "inviteContent", "string"), ((YxBaseAct) mContext).uId);
		Intent intent;
		// Any index other than 0 falls through to SMS.
		if (which == 0) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_SUBJECT, getStr("inviteSubject"));
			intent.putExtra(Intent.EXTRA_TEXT, text);
		} else {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			// SMS apps read the prefilled text from "sms_body".
			intent.putExtra("sms_body", text);
		}
		// With no app to handle the intent, startActivity throws, and a toast is shown instead.
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, getStr("NoApp"), Toast.LENGTH_SHORT).show();
		}
	}
}
