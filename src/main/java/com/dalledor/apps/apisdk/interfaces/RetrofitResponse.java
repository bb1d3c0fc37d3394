/*
 * Callback contract: success passes any number of result objects; failure passes none.
 */
package com.dalledor.apps.apisdk.interfaces;

public interface RetrofitResponse {
    void onSuccessfulResponse(Object... responseObject);
    void onFailureResponse();
}
