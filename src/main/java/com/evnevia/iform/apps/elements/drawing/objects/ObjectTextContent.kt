/*
 * Narrows Modification to a CharSequence value for an object's text content.
 */
package com.evnevia.iform.apps.elements.drawing.objects

interface ObjectTextContent : Modification<CharSequence>
