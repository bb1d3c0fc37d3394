/*
 * Re-prompts for the saved user's password and checks it by opening the app database with it. The
 * username comes from default SharedPreferences and cannot be edited. Sign-in validates the
 * password's format, opens the database if needed, tests the password, and on success hands it to
 * the host's IdleTimeoutCallback. Switch-user reports true with an empty password instead. When
 * isAppEs() is true, each failure raises an "invalid_attempts" count in preferences, with warnings
 * from the fifth failure and a wipe of the database and user media at the tenth, after which
 * onTenInvalidAttempts is called.
 */
package com.dalledor.apps.iform.core.dialogFragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.database.DatabaseHelper;
import com.dalledor.apps.iform.core.interfaces.IdleTimeoutCallback;
import com.dalledor.apps.iform.core.util.Util;

public class ChallengePasswordDialogFragment extends DialogFragment {
    /**
     * Set from the host in both onAttach overloads and called without a null check, so the host
     * must implement IdleTimeoutCallback.
     */
    private IdleTimeoutCallback mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement IdleTimeoutCallback.
        mCallback = (IdleTimeoutCallback) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Setup views
        View challengePassView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_challenge_pass, null);
        EditText usernameEditText = (EditText) challengePassView.findViewById(R.id.username);
        EditText passwordEditText = (EditText) challengePassView.findViewById(R.id.password);
        Button signInBtn = (Button) challengePassView.findViewById(R.id.btn_sign_in);
        Button switchUserBtn = (Button) challengePassView.findViewById(R.id.btn_switch_user);

        // Grab saved username from prefs
        final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Shows an empty field if no username was saved.
        usernameEditText.setText(mPreferences.getString("username", ""));
        usernameEditText.setEnabled(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(challengePassView);

        signInBtn.setOnClickListener(l -> {
            // An empty password only shows a toast and is not counted as an invalid attempt.
            if (passwordEditText.getText().toString().equals("")) {
                final String MSG_REENTER_PASS = getString(R.string.reenter_password);
                Toast.makeText(getContext(), MSG_REENTER_PASS, Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Open the database if it is not open yet
                    if (EMApplication.getInstance().getDatabaseHelper() == null) {
                        EMApplication.getInstance().openDatabase(true);
                    }

                    // Check the format of the input
                    if (!Util.validatePassword(passwordEditText.getText().toString())) {
                        // A badly formed password lands in the same catch as a wrong one, so it
                        // also counts as an attempt.
                        throw new Exception();
                    }

                    // Attempt to open the database with the entered password
                    EMApplication.getInstance().testDatabasePassword(passwordEditText.getText().toString());

                    // On success, return the entered password to the calling activity
                    mCallback.onDialogClosed(false, passwordEditText.getText().toString());
                } catch (Exception e) {
                    // When isAppEs() is false, a failure shows no toast and changes no count.
                    if (EMApplication.getInstance().isAppEs()) {
                        // On error, close the database
                        EMApplication.getInstance().closeDatabase();

                        // Get shared preferences and increment the invalid attempts counter by one
                        final SharedPreferences mPreference = PreferenceManager.getDefaultSharedPreferences(getContext());
                        // The count is kept in default preferences, so it survives re-creation of
                        // the dialog.
                        int invalidAttempts = mPreference.getInt("invalid_attempts", 0);
                        invalidAttempts++;
                        // Example: a stored count of 6 becomes 7, leaving 3.
                        int attemptsRemaining = 10 - invalidAttempts;
                        SharedPreferences.Editor mEditor = mPreference.edit();

                        // The default label is listed first, but Java matches case labels
                        // regardless of order, so default covers counts 1 to 4 and any count above
                        // 10.
                        switch (invalidAttempts) {
                            default:
                                String INVALID_USERNAME_PASS = getString(R.string.invalid_username_pass);
                                Toast.makeText(getContext(), INVALID_USERNAME_PASS, Toast.LENGTH_LONG).show();
                                mEditor.putInt("invalid_attempts", invalidAttempts);
                                mEditor.apply();
                                break;
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                // For example, the fifth failure shows "5 " followed by the
                                // attempts-remaining text.
                                String ATTEMPTS_REMAINING = attemptsRemaining + " " + getResources().getString(R.string.attempts_remaining);
                                Toast.makeText(getContext(), ATTEMPTS_REMAINING, Toast.LENGTH_LONG).show();
                                mEditor.putInt("invalid_attempts", invalidAttempts);
                                mEditor.apply();
                                break;
                            case 9:
                                // The ninth failure leaves 1, so the singular string is used.
                                String ATTEMPT_REMAINING = attemptsRemaining + " " + getResources().getString(R.string.attempt_remaining);
                                Toast.makeText(getContext(), ATTEMPT_REMAINING, Toast.LENGTH_LONG).show();
                                mEditor.putInt("invalid_attempts", invalidAttempts);
                                mEditor.apply();
                                break;
                            // The tenth failure is stored, then the count starts again at 0 once the
                            // data is wiped.
                            case 10:
                                mEditor.putInt("invalid_attempts", invalidAttempts).apply();
                                Toast.makeText(getContext(), R.string.msg_db_deleted, Toast.LENGTH_LONG).show();

                                // Delete the database and the user's media files
                                DatabaseHelper.deleteDatabase();
                                // Media files are deleted under the parent directory of the
                                // current media folder.
                                DatabaseHelper.deleteMediaFilesForUser(EMApplication.getInstance().getMediaFolder().getParentFile());
                                mEditor.putInt("invalid_attempts", 0).apply();

                                // Notify calling activity of the ten invalid attempts
                                mCallback.onTenInvalidAttempts();
                                break;
                        }
                    }
                }
            }
        });

        // No password is checked on this path; the host receives true and an empty string.
        switchUserBtn.setOnClickListener(l -> {
            // Return true to indicate that the user wants to switch users
            mCallback.onDialogClosed(true, "");
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog() can be null when the fragment is not shown as a dialog. Otherwise the
            // window is stretched to fill the screen here, once the dialog window exists.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Older attach callback; it repeats the cast so the callback is set on either attach path.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = (IdleTimeoutCallback)activity;
    }
}
