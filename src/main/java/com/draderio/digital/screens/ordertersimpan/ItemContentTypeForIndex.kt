package com.draderio.digital.screens.ordertersimpan

public class ItemContentTypeForIndex(private val contentType: Function1<com.draderio.digital.screens.ordertersimpan.SavedOrder, Any?>, private val items: List<com.draderio.digital.screens.ordertersimpan.SavedOrder>) : Function1<Int, Any?>
{
	/**
	 * The order's content type for that index; it may be null.
	 */
	override operator fun invoke(index: Int): Any?
	{
		return contentType(items[index])
	}
}
