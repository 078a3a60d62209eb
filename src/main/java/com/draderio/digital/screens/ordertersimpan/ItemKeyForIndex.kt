package com.draderio.digital.screens.ordertersimpan

public class ItemKeyForIndex(private val key: Function1<com.draderio.digital.screens.ordertersimpan.SavedOrder, Any>, private val items: List<com.draderio.digital.screens.ordertersimpan.SavedOrder>) : Function1<Int, Any>
{
	/**
	 * Index must lie within items, or the lookup throws.
	 */
	override operator fun invoke(index: Int): Any
	{
		return key(items[index])
	}
}
