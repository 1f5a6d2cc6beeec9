// Stand-in for kotlinx.coroutines.experimental: the old package name of the served kotlinx-coroutines scope.
package kotlinx.coroutines.experimental

typealias CoroutineScope = kotlinx.coroutines.CoroutineScope
