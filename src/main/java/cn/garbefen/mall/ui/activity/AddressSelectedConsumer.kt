package cn.garbefen.mall.ui.activity

import cn.garbefen.mall.model.Address
import cn.garbefen.mall.model.AddressSelectedEvent
import cn.garbefen.mall.util.RxBus
import io.reactivex.functions.Consumer

class AddressSelectedConsumer<T> : Consumer<T>
{
	// Posts the first default address from the received list as the selected one
	override fun accept(t: T)
	{
		// The element type is unchecked: a non-Address element throws ClassCastException in
		// firstOrNull.
		val list = t as List<Address>
		// Posts nothing when no address is default; only the first default counts.
		list.firstOrNull { it.isDefault() }?.let {
			RxBus.postSticky(AddressSelectedEvent(it))
		}
	}
}
