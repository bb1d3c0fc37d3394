/*
 * A list row for an element that holds an HTTP request result. It shows the responseStatus icon
 * only when the data, given as a JsonObject or a JSON string, carries a statusCode of 200.
 * onFinishInflate must run first, because it finds the icon that setElementAndDataObject toggles.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCElement;

import timber.log.Timber;

public class HttpReqListViewItem extends ZCListViewItem {

    private ImageView responseStatus;

    public HttpReqListViewItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void onFinishInflate() {
        super.onFinishInflate();
        responseStatus = (ImageView)findViewById(R.id.responseStatus);
    }

    public void setElementAndDataObject(ZCElement element, Object dataObject)
    {
        super.setElementAndDataObject(element, dataObject);
        Timber.e("setElementAndDataObject() " + element.getName() + "=>" + (dataObject != null ? dataObject.getClass().getName() : "null"));

        JsonObject httpReqResObject =null;

        // Strings are parsed with Gson, and a parse failure is logged and leaves the object null.
        // Any other data type also ends up null, which hides the icon.
        if (dataObject instanceof JsonObject) {
            httpReqResObject = (JsonObject) dataObject;
        } else if (dataObject instanceof String) {
            try {
                httpReqResObject = new Gson().fromJson(dataObject.toString(), JsonObject.class);
            } catch (JsonParseException e) {
                Timber.e(e, "Response data is not a JSON object");
            }
        }

        if(httpReqResObject != null) {
            // The icon is hidden first, so a missing statusCode, or one that cannot be read as an
            // int (caught below), leaves it hidden. For example, 404 or "200x" keeps it hidden,
            // while 200 shows it.
            this.responseStatus.setVisibility(View.GONE);

            try{
                if(httpReqResObject.has("statusCode")) {
                    boolean isHttpResOK = httpReqResObject.get("statusCode").getAsInt() == 200 ? true : false;
                    this.responseStatus.setVisibility(isHttpResOK ? View.VISIBLE : View.GONE);
                }
            }catch(Throwable t){
                t.printStackTrace();
            }

        } else {
            this.responseStatus.setVisibility(View.GONE);
        }
    }
}
