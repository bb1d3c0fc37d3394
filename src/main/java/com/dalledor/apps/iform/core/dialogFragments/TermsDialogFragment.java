/*
 * Shows a terms document loaded from a URL in a WebView inside a ScrollView. The Accept button is
 * enabled by the first scroll change. The "url" and "isPrivacy" arguments choose the document and
 * what Accept does. For the EULA it stores the "eula" flag and asks the host to load the privacy
 * agreement; for the privacy terms it stores the "privacy" flag and asks the host to close the
 * free trial activity. The host activity must implement both TermsCallback and FragmentClosed, and
 * onDetach tells it when the fragment goes away.
 */
package com.dalledor.apps.iform.core.dialogFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.util.TermsCallback;

public class TermsDialogFragment extends DialogFragment {

    //variables:
    private WebView mWebView;
    private Button mAccept;
    private ScrollView mScrollView;
    private TermsCallback mTermsCallback;
    private FragmentClosed mFragmentClosed;

    //interface
    public interface FragmentClosed {
        void onFragmentClosed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both callbacks are cast from the activity rather than the context argument, so the
        // activity must implement both interfaces.
        mTermsCallback = (TermsCallback) getActivity();
        mFragmentClosed = (FragmentClosed) getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view = inflater.inflate(R.layout.fragment_terms, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);

        mWebView = (WebView) view.findViewById(R.id.tv_document_text);
        mAccept = (Button) view.findViewById(R.id.btn_accept);
        mScrollView = (ScrollView) view.findViewById(R.id.scrollview_terms_frag);

        // Accept starts disabled and is enabled by the scroll listener below; any scroll change is
        // enough, not only reaching the end.
        mAccept.setEnabled(false);

        Bundle args = getArguments();

        String url = args.getString("url");
        // A missing isPrivacy argument reads as false, which takes the EULA path.
        final boolean isPrivacy = args.getBoolean("isPrivacy");

        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();

        mWebView.loadUrl(url);
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                mAccept.setEnabled(true);
            }
        });

        mAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPrivacy) {
                    editor.putBoolean("eula", true);
                    // commit writes the flag synchronously, so it is stored before the host loads
                    // the next document.
                    editor.commit();
                    mTermsCallback.loadPrivacyAgreement();
                    dismiss();
                } else {
                    editor.putBoolean("privacy", true);
                    editor.commit();
                    // Accepting the privacy terms is the last step, so the host is asked to close
                    // the free trial activity instead of loading another document.
                    mTermsCallback.closeFreeTrialActivity();
                    dismiss();
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This runs on every detach, including after Accept or a back press, so the host gets the
        // notice in all cases.
        mFragmentClosed.onFragmentClosed();
    }
}
