package com.dalledor.apps.iform.core.interfaces;

import retrofit2.Response;

/**
 * interface responsible for getting info about request to server.
 * Contains two method: in case of successful response obtained and in case of mistake at request send.
 */
public interface RetrofitResponseListener {
    /**
     * The response type is a wildcard, so implementers cast the body themselves.
     */
    void onSuccessfulResponse(Response<?> response);
    void onResponseFailure(Throwable t);
}
