/*
 * Combines Get and Save for PrivateCloudToken. Get takes PrivateCloudParams, and save hands back
 * the saved token, each wrapped in a LocalResponse.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud

import com.evnevia.iformdomainsdk.domain.PrivateCloudParams
import com.evnevia.iformdomainsdk.domain.repository.Get
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.Save

interface PrivateCloudTokenLocalRepository : Get<PrivateCloudParams, LocalResponse<PrivateCloudToken>>,
    Save<PrivateCloudToken, LocalResponse<PrivateCloudToken>>
