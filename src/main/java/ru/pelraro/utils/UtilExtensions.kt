/*
 * Helpers that run a lambda only when every argument is non-null, move a list element in place,
 * and give a View's bounds in screen coordinates.
 */
package ru.pelraro.utils

import android.graphics.Point
import android.graphics.Rect
import android.view.View

inline fun <T : Any, P : Any, R> runIfBothNonNull(x: T?, y: P?, block: (T, P) -> R): R? {
    return if (x != null && y != null) {
        block(x, y)
    } else {
        null
    }
}

inline fun <T : Any, P : Any, K : Any, R> runIfAllNonNull(x: T?, y: P?, z: K?, block: (T, P, K) -> R): R? {
    return if (x != null && y != null && z != null) {
        block(x, y, z)
    } else {
        null
    }
}

fun <T> MutableList<T>.moveElement(from: Int, to: Int): List<T> {
    if (from < 0 || from >= size || to < 0 || to >= size) {
        throw IndexOutOfBoundsException("You're out of range! From=$from, to=$to, size=$size")
    }

    if (from == to) return this

    // Removing first shifts later indices, so `to` is the item's index in the final list. For
    // example, [a,b,c,d] with from=1 and to=3 gives [a,c,d,b].
    val item = get(from)
    removeAt(from)
    add(to, item)
    return this
}

fun View.calculateAbsolutePointOfCenter(): Point {
    val viewLocation = IntArray(2)
    getLocationOnScreen(viewLocation)
    // Integer division truncates, so a width of 5 at x=10 gives a center x of 12.
    return Point(viewLocation[0] + width / 2, viewLocation[1] + height / 2)
}

fun View.calculateAbsoluteLocation(): Rect {
    val viewLocation = IntArray(2)
    getLocationOnScreen(viewLocation)
    // Right and bottom are left+width and top+height, so they lie one past the last pixel.
    return Rect(
        viewLocation[0],
        viewLocation[1],
        viewLocation[0] + width,
        viewLocation[1] + height
    )
}
