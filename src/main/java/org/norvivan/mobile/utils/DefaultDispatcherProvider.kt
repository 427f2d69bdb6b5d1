/*
 * Maps each DispatcherProvider role to the matching shared kotlinx Dispatchers instance, so code
 * written against the interface can be handed other dispatchers instead.
 */
package org.norvivan.mobile.utils

import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Keep // for ProGuard -   do not remove or modify!
class DefaultDispatcherProvider : DispatcherProvider {
    override val mainDispatcher: CoroutineDispatcher
        get() = Dispatchers.Main
    override val ioDispatcher: CoroutineDispatcher
        get() = Dispatchers.IO
    override val defaultDispatcher: CoroutineDispatcher
        get() = Dispatchers.Default
}
