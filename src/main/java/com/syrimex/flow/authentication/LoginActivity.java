/*
 * Login screen. It prefills the last typed username, validates both fields as they change, and
 * sends credentials to the presenter, which reports back through `loginSuccessfully`, the snackbar
 * methods and `showProgressDialog`. The username "setup" with password "none" opens settings
 * instead of logging in. `launch` and `clearPref` reset the stored session and cached list before
 * returning here.
 */
package com.syrimex.flow.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.syrimex.flow.R;
import com.syrimex.flow.home.MainActivity;
import com.syrimex.flow.instrumentation.CheckedListHelper;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.settings.SettingsActivity;
import com.syrimex.flow.ui.BaseActivity;
import com.syrimex.flow.ui.parts_management.PartsMainActivity;

public class LoginActivity extends BaseActivity implements LoginContract.View {

	private TextInputLayout textInputLayoutEmail, textInputLayoutPassword;
	private EditText editTextEmail, editTextPassword;
	private Button buttonLogin;
	private View buttonPartsMode;
	private MaterialDialog dialog;
	private LoginContract.Presenter presenter;

	/**
	 * Clears the session first, then uses `NEW_TASK` so any context can start it. `CLEAR_TOP`
	 * drops activities stacked above an existing `LoginActivity`.
	 */
	public static void launch(Context context) {
		clearPref(context);
		Intent intent = new Intent(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Logout state is the literal string "null" for the username and an empty token. The login
	 * screen treats "null" the same as empty when reading "record_user_name".
	 */
	public static void clearPref(Context context) {
		CheckedListHelper.getInstance().freeMemory();
		PreferencesHelper.putString("username", "null", context);
		PreferencesHelper.putBoolean("handHeld", false, context);
		PreferencesHelper.putString("PREF_TOKEN_ACCESS", "", context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setupToolbar("");

		// These preferences are reset on every creation of the screen, whether or not a login
		// follows.
		PreferencesHelper.putBoolean("PREF_TOAST_ENABLED", true, LoginActivity.this);
		PreferencesHelper.putString(PreferencesHelper.PREF_LAST_APP_VERSION_SAVED,
				String.valueOf(75), LoginActivity.this);
		PreferencesHelper.putBoolean(PreferencesHelper.PREF_NEED_TO_LOGIN_AGAIN, false, this);

		initializingLayoutComponents();

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}

		editTextEmail.addTextChangedListener(new MyTextWatcher(editTextEmail));
		editTextPassword.addTextChangedListener(new MyTextWatcher(editTextPassword));
		// On Enter key-up, the login click runs only when both fields are filled. `&&` skips the
		// password check when the username is empty, so only the username error shows. Returning
		// false leaves the key event unconsumed.
		editTextPassword.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
					if (validateUser() && validatePassword()) {
						buttonLogin.callOnClick();
					}
				}
				return false;
			}
		});

		// A missing, empty or "null" remembered username all prefill an empty field.
		String userName = PreferencesHelper.getString("record_user_name", LoginActivity.this);
		if(userName != null) {
			if(userName.equals("null") || userName.isEmpty()) {
				userName = "";
			}
		} else {
			userName = "";
		}
		editTextEmail.setText(userName);

		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed username is remembered before validation, so it is saved even for
				// failed or setup logins.
				PreferencesHelper.putString("record_user_name",
						editTextEmail.getText().toString(), LoginActivity.this);
				if (validateUserRoot()) {
					//Launch Settings Activity
					SettingsActivity.launchForResult(LoginActivity.this, false);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				} else {
					// `presenter` is assigned only through `setPresenter`, so this relies on the
					// presenter created in `onResume` having registered itself.
					presenter.doLogin(getApplicationContext(),
							editTextEmail.getText().toString(), editTextPassword.getText().toString());
				}
			}
		});

        buttonPartsMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartsMainActivity.launchActivity(LoginActivity.this);
            }
        });
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new presenter is built on every resume and replaces the previous one.
		new LoginPresenter(this);
	}

	@Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Deprecated
	private void requestFocus(View view) {

	}

	/**
	 * Re-validates the field it was attached to after each edit, choosing the check by the view's
	 * ID, so errors appear and clear while typing.
	 */
	private class MyTextWatcher implements TextWatcher {

		private View view;

		private MyTextWatcher(View view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		public void afterTextChanged(Editable editable) {
			switch (view.getId()) {
				case R.id.editTextEmail:
					validateUser();
					break;
				case R.id.editTextPassword:
					validatePassword();
					break;
			}
		}
	}

	private void initializingLayoutComponents() {
		textInputLayoutEmail = findViewById(R.id.textInputEmail);
		textInputLayoutPassword = findViewById(R.id.textInputPassword);
		editTextEmail = findViewById(R.id.editTextEmail);
		editTextPassword = findViewById(R.id.editTextPassword);
		buttonLogin = findViewById(R.id.buttonLogin);
		buttonPartsMode = findViewById(R.id.btn_parts_management_mode);
	}

	/**
	 * Matches exact text, with no trimming. On a match it clears the password and both error
	 * states so the screen is clean when returning from settings.
	 */
	public boolean validateUserRoot() {
		if (editTextEmail.getText().toString().equals("setup")) {
			if (editTextPassword.getText().toString().equals("none")) {
				editTextPassword.setText(null);
				textInputLayoutEmail.setErrorEnabled(false);
				textInputLayoutPassword.setErrorEnabled(false);
				return true;
			}
		}
		return false;
	}

	@Override
	public void setPresenter(LoginContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void loginSuccessfully() {
		showProgressDialog(false);
		MainActivity.launch(this);
		finish();
	}

	@Override
	public void showErrorMessageInSnackBar(int message) {
		showProgressDialog(false);
		hideKeyboard();
		showMessageOnSnackBarLongWithoutAction(buttonLogin, message);
	}

	@Override
	public void showErrorMessageInSnackBar(String message) {
		showProgressDialog(false);
		hideKeyboard();
		showMessageOnSnackBarIndefiniteWithoutAction(buttonLogin, message);
	}

	@Override
	public boolean validateUser() {
		if (editTextEmail.getText().toString().trim().isEmpty()) {
			textInputLayoutEmail.setError(getString(R.string.field_required));
			requestFocus(editTextEmail);
			return false;
		} else {
			textInputLayoutEmail.setErrorEnabled(false);
		}
		return true;
	}

	@Override
	public boolean validatePassword() {
		if (editTextPassword.getText().toString().trim().isEmpty()) {
			textInputLayoutPassword.setError(getString(R.string.field_required));
			requestFocus(editTextPassword);
			return false;
		} else {
			textInputLayoutPassword.setErrorEnabled(false);
		}
		return true;
	}

	@Override
	public void showProgressDialog(boolean status) {
		hideKeyboard();
		// The dialog is created lazily and the builder's `show()` displays it at once. A first
		// call with false therefore shows and then immediately dismisses it. It is not cancelable,
		// so only a later false call hides it.
		if (dialog == null) {
			dialog = new MaterialDialog.Builder(this)
					.title(R.string.login)
					.content(R.string.please_wait)
					.progress(true, 0)
					.cancelable(false)
					.progressIndeterminateStyle(true)
					.show();
		}

		if (status) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}

	@Override
	public void finish() {
		LOGH.d("LoginActivity", "finish()");
		super.finish();
	}

	@Override
	public boolean isActive() {
		return true;
	}

}
