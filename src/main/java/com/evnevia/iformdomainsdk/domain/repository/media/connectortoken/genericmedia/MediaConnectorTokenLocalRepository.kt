/*
 * Combines Get and Save for MediaToken. Get takes MediaConnectorParams, and save hands back the
 * saved MediaToken, each wrapped in a LocalResponse.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia

import com.evnevia.iformdomainsdk.domain.MediaConnectorParams
import com.evnevia.iformdomainsdk.domain.repository.Get
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.Save

interface MediaConnectorTokenLocalRepository : Get<MediaConnectorParams, LocalResponse<MediaToken>>,
    Save<MediaToken, LocalResponse<MediaToken>>
