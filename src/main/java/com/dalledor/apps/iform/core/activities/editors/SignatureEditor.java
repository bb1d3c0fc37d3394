/*
 * Captures a signature drawn on a SignatureView and keeps it as a bitmap. The Clear button wipes
 * the drawing, Cancel closes without saving, and Accept calls the shared onSaveClick.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.view.View;
import android.view.ViewStub;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.SignatureView;

public class SignatureEditor extends EditorBase {
    private SignatureView _signatureView;

    @Override
    public void onLayoutInflated(ViewStub stub, View inflated) {
        _signatureView = findViewById(R.id.signature_surface);
        // The view is handed the same idle timeout timer this screen uses.
        _signatureView.setIdleTimeoutTimer(mIdleTimeoutTimer);
        findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _signatureView.clear();
            }
        });

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignatureEditor.this.finish();
            }
        });

        findViewById(R.id.accept_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignatureEditor.this.onSaveClick(view);
            }
        });
    }

    @Override
    public void saveToDataObject() {
        // The bitmap is read when saving, so only the drawing present at that moment is kept.
        _dataObject = _signatureView.getBitmap();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.editor_signature;
    }

}
