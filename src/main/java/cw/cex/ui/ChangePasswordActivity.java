/*
 * Lets the user change the password for the current CEX number. A save click compares the MD5 of
 * the typed old password with the stored value and validates the new text. It then asks the
 * connection director to change it, passing the activity as the IChangePassword callback. The
 * answer arrives in OnChangePasswordResponse, which stores the new hash on success. A waiting
 * popup covers the request, a 15-second timer gives up if nothing has closed it, and every outcome
 * is shown through showMessage.
 */
package cw.cex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelberix.cex.module.R;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IChangePassword;
import cw.cex.integrate.IPreference;
import cw.cex.integrate.IStatistics;
import cw.cex.integrate.KeyValuePair;
import cw.cex.ui.util.MD5Tool;
import cw.cex.ui.util.WaitingPop;

public class ChangePasswordActivity extends Activity implements
		IChangePassword {
	private Button saveBtn;
	private Button cancelBtn;
	private EditText oldPassword;
	private EditText newPassword;
	private EditText confirmPassword;
	/**
	 * Filled on each save click; newString is read again by OnChangePasswordResponse to hash the
	 * value it stores, so it must still hold the text of the pending request.
	 */
	private String currentPassword;
	private String oldString;
	private String newString;
	private String confirmString;
	private WaitingPop mpWaitDialog;
	private IStatistics iStatistics;
	private Dialog mdialog;
	private WaitingPop mpMessage;
	/**
	 * Last result handed to OnChangePasswordResponse.
	 */
	private boolean mstate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_password);

		((TextView) findViewById(R.id.TextTitle)).setText(getResources()
				.getString(R.string.title_Change_Password));
		((ImageButton) this.findViewById(R.id.btnHome))
				.setVisibility(View.INVISIBLE);

		oldPassword = (EditText) findViewById(R.id.oldPassword);
		newPassword = (EditText) findViewById(R.id.newPassword);
		confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		saveBtn = (Button) findViewById(R.id.savePasswordBtn);
		cancelBtn = (Button) findViewById(R.id.cancelPasswordBtn);
		saveBtn.setOnClickListener(listener);
		cancelBtn.setOnClickListener(listener);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Looked up once for the current CEX number; onPause and onResume use it without a null
		// check, which holds because onCreate always runs before them.
		iStatistics = CEXContext.getIStatistics(CEXContext
				.getCurrentCexNumber());

	}

	@Override
	protected void onPause() {
		super.onPause();
		iStatistics.setOnPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		iStatistics.setOnResume(this);
	}


	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.savePasswordBtn) {
				// Checks run in a fixed order and stop at the first failure, so only one message
				// is shown: wrong old password, mismatched confirmation, empty, shorter than 6,
				// then missing letter or digit. For example "abcdef" passes the length check but
				// fails passwordCheck, while "abc123" passes all of them.
				currentPassword = CEXContext
						.getPreference(CEXContext.getCurrentCexNumber())
						.getPreference(IPreference.KEY_PASSWORD).getValue();
				
				// The stored password is an MD5 hash
				oldString = MD5Tool.md5(oldPassword
						.getText().toString());
				
				newString = newPassword.getText().toString();
				confirmString = confirmPassword.getText().toString();

				if (!oldString.equals(currentPassword)) {
					showMessage(getString(R.string.old_password_error));					
					return;
				}
				
				if (!confirmString.equals(newString)) {
					showMessage(getString(R.string.enter_password_fail));					
					return;
				}
				if (newString.equals("")) {
					showMessage(getString(R.string.password_not_null));					
					return;
				}

				// New password must be at least 6 characters
				if (newString.length() < 6) {
					
					showMessage(getString(R.string.password_less_6));					
					return;
				}
				if (!passwordCheck(newString)) {
					showMessage(getString(R.string.new_password_error));					
					return;
				}

				if ((confirmString.equals(newString))
						&& (oldString.equals(currentPassword))
						&& (!newString.equals(""))
						&& (passwordCheck(newString))) {

					// The popup is shown before the request so the timeout starts with it. When
					// the call returns false no response is expected, so the popup is closed here
					// and failure shown. Both old and new values are sent as MD5 hashes.
					showProgressDialog();
					boolean isChange = CEXContext
							.getConnectionDirector()
							.requestServerChangePassword(
									ChangePasswordActivity.this,
									oldString,
									MD5Tool.md5(newString));
					if (!isChange) {
						if (mpWaitDialog != null && mpWaitDialog.isShowing()) {
							mpWaitDialog.cancel();
						}
						showMessage(getString(R.string.change_password_fail));
					}
				}
			} else if (id == R.id.cancelPasswordBtn) {
				finish();
			}
		}
	};

	// Requires at least one digit and at least one ASCII letter
	private boolean passwordCheck(String password) {
		// Only ASCII ranges count, so accented letters or other scripts set neither flag; an empty
		// string leaves both false and returns false.
		boolean isdigital = false;
		boolean isletters = false;
		for (int i = 0; i < password.length(); i++) {
			if ((password.charAt(i) <= '9') && (password.charAt(i) >= '0')) {
				isdigital = true;
			}
			if (((password.charAt(i) <= 'Z') && (password.charAt(i) >= 'A'))
					|| ((password.charAt(i) <= 'z') && (password.charAt(i) >= 'a'))) {
				isletters = true;
			}
		}

		return (isdigital && isletters);
	}

	@Override
	protected void onDestroy() {
		// Popups are closed before super.onDestroy so none stays shown over the finished activity.
		if (mdialog != null && mdialog.isShowing()) {
			mdialog.dismiss();
		}
		if (mpWaitDialog != null && mpWaitDialog.isShowing()) {
			mpWaitDialog.cancel();
		}
		if (mpMessage != null && mpMessage.isShowing()) {
			mpMessage.cancel();
		}
		super.onDestroy();
	}

	private void showProgressDialog() {
		mpWaitDialog = new WaitingPop(this);
		mpWaitDialog.showProgressBar();
		mpWaitDialog.hiddenBtnCancel();
		mpWaitDialog.showAsDropDown(findViewById(R.id.btnBack));
		Handler handler = new Handler();
		// After 15000 ms a still-showing popup means no response has closed it, so the request is
		// cancelled and failure reported; if a response already closed it, this does nothing.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mpWaitDialog != null && mpWaitDialog.isShowing()) {
					mpWaitDialog.cancel();
					CEXContext.getConnectionDirector()
							.requestCancelChangePassword(ChangePasswordActivity.this);
					showMessage(getString(R.string.change_password_fail));
				}
			}
		}, 15000);
	}

	@Override
	public void OnChangePasswordResponse(boolean state) {
		mstate = state;
		if (mstate) {
			// The stored password becomes the MD5 of the new text, so the next change compares the
			// old password against it.
			KeyValuePair kvp = new KeyValuePair();
			kvp.setKey(IPreference.KEY_PASSWORD);
			kvp.setValue(MD5Tool.md5(newString));
			CEXContext.getPreference(CEXContext.getCurrentCexNumber())
					.setPreference(kvp);

			if (mpWaitDialog != null && mpWaitDialog.isShowing()) {
				mpWaitDialog.cancel();
			}
			showMessage(getString(R.string.change_password_sucess));
		} else {
			if (mpWaitDialog != null && mpWaitDialog.isShowing()) {
				mpWaitDialog.cancel();
			}
			showMessage(getString(R.string.change_password_fail));
		}
	}
	
	
	private void showMessage(String text) {
		// Each call builds a new popup and replaces the field, so onDestroy can cancel only the
		// most recent message.
		mpMessage = new WaitingPop(this);
		mpMessage.hiddenProgressBar();
		mpMessage.hiddenProgressBarHorizontal();
		mpMessage.setButton(getString(R.string.net_sure), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mpMessage.cancel();
			}
		});
		mpMessage.setTitle(text);
		mpMessage.showAsDropDown(findViewById(R.id.btnBack));
	}	
}
