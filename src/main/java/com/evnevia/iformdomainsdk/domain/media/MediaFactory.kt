/*
 * Chooses the Media implementation for download parameters; the use-case factory defaults to
 * UseCasesFactoryImp.
 */
package com.evnevia.iformdomainsdk.domain.media

import com.evnevia.iformdomainsdk.data.UseCasesFactoryImp
import com.evnevia.iformdomainsdk.domain.UseCasesFactory

interface MediaFactory{
    fun getMedia(params: MediaDownloadParams, factory: UseCasesFactory = UseCasesFactoryImp): Media
}
