/*
 * Each function only forwards to the LifecycleOwner extension of the same name, with the owner
 * moved from the argument to the receiver. Behaviour, including any null handling in
 * observeIfNotNull, is the extension's.
 */
package at.torvaria.baselibrary.extenstion

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

// The forms that take the owner as an argument (own file: same JVM signatures as the extensions).

fun <T, L : LiveData<T>> observe(owner: LifecycleOwner, liveData: L, body: (T) -> Unit) =
    owner.observe(liveData, body)

fun <T, L : LiveData<T>> observeIfNotNull(owner: LifecycleOwner, liveData: L, body: (T) -> Unit) =
    owner.observeIfNotNull(liveData, body)
