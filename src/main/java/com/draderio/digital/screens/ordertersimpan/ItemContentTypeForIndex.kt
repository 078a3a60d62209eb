/*
 * Looks up the order at an index and returns the content-type function's result for it.
 */
package com.draderio.digital.screens.ordertersimpan

class ItemContentTypeForIndex(private val contentType: (SavedOrder) -> Any?, private val items: List<SavedOrder>) : (Int) -> Any?
{
	override operator fun invoke(index: Int): Any?
	{
		return contentType(items[index])
	}
}
