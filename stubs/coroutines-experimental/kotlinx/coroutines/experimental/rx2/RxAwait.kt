// Stand-in for kotlinx.coroutines.experimental.rx2: the old names of the served kotlinx-coroutines-rx2 awaits.
package kotlinx.coroutines.experimental.rx2

import io.reactivex.MaybeSource
import io.reactivex.ObservableSource
import io.reactivex.SingleSource
import kotlinx.coroutines.rx2.awaitSingleOrNull
import kotlinx.coroutines.rx2.await as awaitRx
import kotlinx.coroutines.rx2.awaitFirst as awaitFirstItem

/** The value, or null when the Maybe completes empty. */
suspend fun <T> MaybeSource<T>.await(): T? = awaitSingleOrNull()

suspend fun <T> SingleSource<T>.await(): T = awaitRx()

suspend fun <T> ObservableSource<T>.awaitFirst(): T = awaitFirstItem()
