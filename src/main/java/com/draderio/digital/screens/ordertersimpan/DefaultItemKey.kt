/*
 * Maps any item to null, ignoring the argument it receives.
 */
package com.draderio.digital.screens.ordertersimpan

object DefaultItemKey : (Any?) -> Any?
{
	override operator fun invoke(item: Any?): Any?
	{
		return null
	}
}
