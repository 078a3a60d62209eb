package com.draderio.digital.screens.ordertersimpan

public object DefaultItemKey : Function1<Any?, Any?>
{
	/**
	 * Returns null for every item.
	 */
	override operator fun invoke(item: Any?): Any?
	{
		return null
	}
}
