package org.norvivan.mobile.utils

import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Callers that take this instead of Dispatchers can be given other implementations.
 */
@Keep // for ProGuard -   do not remove or modify!
interface DispatcherProvider {
    val mainDispatcher: CoroutineDispatcher
    val ioDispatcher: CoroutineDispatcher
    val defaultDispatcher: CoroutineDispatcher
}
