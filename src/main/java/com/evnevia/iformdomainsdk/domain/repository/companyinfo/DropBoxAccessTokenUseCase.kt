/*
 * Replaces a long stored Dropbox access token with a fresh one from the media connector token use
 * case. It reads company info locally, checks the token length, requests a connector token for the
 * requester, and writes the result back into the company row. Any failed read or token request
 * ends the call with nothing changed.
 */
package com.evnevia.iformdomainsdk.domain.repository.companyinfo

import android.content.ContentValues
import android.util.Log
import com.evnevia.iformdomainsdk.domain.MediaConnectorParams
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia.MediaToken

class DropBoxAccessTokenUseCase constructor(private val connectorTokenUseCase: ApiUseCase<in MediaConnectorParams, MediaToken>,
                                                    private val companyInfoLocalRepository: CompanyInfoLocalRepository, private val requester: String)

    : UseCase<Void?, Unit> {

    /**
     * Log tag for the Log.e length messages below.
     */
    private val TAG = "DropBoxTokenUseCase"

        override suspend fun execute(params: Void?) {

            // Unit is the key because company info is stored without one.
            val response = companyInfoLocalRepository.get(Unit)
            if (response is LocalResponse.Success<CompanyInfo>) {
                var accessToken = response.data.dropboxAccessToken
                // Logs only the length, never the token; a null token logs as "null".
                Log.e(TAG, "accessToken length: " + accessToken?.length)
                // Short (or missing) tokens are left untouched
                if (accessToken == null || accessToken.length < 100) {
                    return
                }
                else
                    {
                    // requester comes from the constructor.
                    val params = MediaConnectorParams(requester, 2)
                        val connectorTokenResponse = connectorTokenUseCase.execute(params)
                    if (connectorTokenResponse is LocalResponse.Success<MediaToken>) {
                        accessToken = connectorTokenResponse.data.token
                        Log.e(TAG, "accessToken length: " + accessToken?.length)
                        val name = response.data.name
                        // Initial capacity of one, since exactly one column is written.
                        val values = ContentValues(1)
                        values.put("DROPBOX_ACCESS_TOKEN", accessToken)
                        // The row is found by the name from the first read. For example, a
                        // 120-character stored token reaches this update, while a 99-character one
                        // returned earlier.
                        companyInfoLocalRepository.updateCompanyData(name, values)
                    }
                }
            }


    }

}
