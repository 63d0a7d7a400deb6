package com.huawei.vrvirtualscreen.utils

/**
 * Bind two variables null-safe.
 *
 * @param T1 The type of first variable
 * @param T2 The type of second variable
 * @param R The return type.
 */
inline fun <T1, T2, R> multiLet(first: T1?, second: T2?, block: (T1, T2) -> R): R? {
    // Both values must be non-null. If either is null, the block is never run and null is
    // returned.
    if (first != null && second != null) {
        return block(first, second)
    }
    // A null here is the same whether an input was null or the block itself returned null.
    return null
}
