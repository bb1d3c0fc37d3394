/*
 * Attaches a bearer token to HTTP connections. It asks a listener for a fresh token whenever none
 * is cached or the cached one is near expiry. The client keeps one token across calls, so a single
 * refresh serves later requests until that token ages out. The token class stores an absolute
 * expiry in epoch seconds, computed from a lifetime measured from construction.
 */
package com.dalledor.apps.iform.core.util.api;

import android.content.Context;

import com.dalledor.apps.iform.core.R;

import java.net.HttpURLConnection;

public class OAuth2Client {
	private OnAccessTokenExpiresListener mAccessTokenExpiresListener;
	private OAuth2AccessToken mAccessToken = null;
	private Context mContext;

	public OAuth2Client(Context context, OnAccessTokenExpiresListener onAccessTokenExpiresListener) {
		mContext = context;
		mAccessTokenExpiresListener = onAccessTokenExpiresListener;
	}

	/**
	 * Call this before conn.connect(), because request properties cannot be set on a connected
	 * HttpURLConnection. A null token from the listener becomes an AccessTokenRefreshException
	 * with a localized message.
	 */
	public void addAuthorization(HttpURLConnection conn) throws AccessTokenRefreshException {
		if (mAccessToken == null || !mAccessToken.isAccessTokenValid()) {
			mAccessToken = mAccessTokenExpiresListener.onAccessTokenExpires();
			if(mAccessToken == null) {
				throw new AccessTokenRefreshException(mContext);
			}
		}
		conn.setRequestProperty("Authorization", "Bearer " + mAccessToken.getAccessToken());
	}

	public static interface OnAccessTokenExpiresListener {
		public OAuth2AccessToken onAccessTokenExpires();
	}

	public static class OAuth2AccessToken {
		private String mAccessToken;
		private long mAccessTokenExpirationTime = UNEXPIRING_TOKEN;
		public static final long UNEXPIRING_TOKEN = -1;

		public OAuth2AccessToken(String accessToken, long expireTime) {
			mAccessToken = accessToken;
			if (expireTime != UNEXPIRING_TOKEN) {
				// The lifetime is in seconds: a token created at epoch second 1000 with expireTime
				// 3600 expires at 4600.
				mAccessTokenExpirationTime = System.currentTimeMillis()/1000 + expireTime;
			}
		}

		public String getAccessToken() {
			return mAccessToken;
		}

		/**
		 * With an expiry of 4600, the token counts as valid only before second 4500.
		 */
		public boolean isAccessTokenValid() {
			// Provide safety margin of 100 seconds for token expiration.
			return mAccessTokenExpirationTime == UNEXPIRING_TOKEN || System.currentTimeMillis()/1000 < (mAccessTokenExpirationTime - 100);
		}

		public String toString() {
			return mAccessToken;
		}
	}

	public static class AccessTokenRefreshException extends Exception {
		private static final long serialVersionUID = 1L;

		public AccessTokenRefreshException(Context context) {
			super(context.getResources().getString(R.string.media_error_refresh_access_token));
		}
	}
}
