/*
 * Looks up the order at an index and returns the key function's result; the index must be in
 * range.
 */
package com.draderio.digital.screens.ordertersimpan

class ItemKeyForIndex(private val key: (SavedOrder) -> Any, private val items: List<SavedOrder>) : (Int) -> Any
{
	override operator fun invoke(index: Int): Any
	{
		return key(items[index])
	}
}
