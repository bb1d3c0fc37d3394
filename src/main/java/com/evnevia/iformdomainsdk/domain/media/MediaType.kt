/*
 * Closed set of media sources the SDK can download. Each variant carries what is needed to locate
 * its file, such as a page, element, option, plain URL or drawing attributes.
 */
package com.evnevia.iformdomainsdk.domain.media

import com.evnevia.iformdomainsdk.domain.repository.DynamicAttribute
import com.evnevia.iformdomainsdk.domain.repository.element.Element
import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.Option
import com.evnevia.iformdomainsdk.domain.repository.page.Page

sealed class MediaType{

    class PageIcon(
        val page: Page
    ) : MediaType() {
        val max = 300
    }

    class LabelElement(val element: Element, val baseUrl: String) : MediaType()

    class Attachment(val element: Element): MediaType()

    class OptionIcon(
        val option: Option,
        val baseUrl: String
    ): MediaType(){
        val max = 300
    }
    class Datafield(
        val url: String
    ): MediaType()

    /**
     * Unlike the URL-bearing variants, this is identified by page and element ids plus dynamic
     * attributes.
     */
    class DrawingElementBackground(
        val pageId: Long,
        val elementId: Long,
        val attributes: List<DynamicAttribute>
    ): MediaType()

    class DrawingElementIcon(
        val url: String
    ): MediaType(){
        companion object{
            /**
             * A shared, mutable list of icon file names held on the companion, so a change made
             * anywhere is seen by all code that reads it.
             */
            val STANDARD_ICONS = mutableListOf(
                "grade.png",
                "person.png",
                "build.png",
                "location_on.png",
                "add.png",
                "forward.png",
                "home.png",
                "cancel.png",
                "search.png",
                "check_box_outline.png"
            )
        }
    }
}
