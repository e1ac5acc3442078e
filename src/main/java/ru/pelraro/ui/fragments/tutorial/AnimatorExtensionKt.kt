/*
 * Wraps Animator.AnimatorListener so callers pass only the lifecycle callbacks they need, as
 * lambdas. Each doOn helper forwards one callback to addListener, which builds a single listener,
 * attaches it to the animator and returns it so the caller can detach it later.
 */
package ru.pelraro.ui.fragments.tutorial

import android.animation.Animator

fun Animator.doOnEnd(action: (animator: Animator) -> Unit) : Animator.AnimatorListener = addListener(onEnd = action)

fun Animator.doOnCancel(action: (animator: Animator) -> Unit) : Animator.AnimatorListener = addListener(onCancel = action)

fun Animator.doOnStart(action: (animator: Animator) -> Unit) : Animator.AnimatorListener = addListener(onStart = action)

fun Animator.addListener(
    onEnd: ((animator: Animator) -> Unit)? = null,
    onStart: ((animator: Animator) -> Unit)? = null,
    onCancel: ((animator: Animator) -> Unit)? = null,
    onRepeat: ((animator: Animator) -> Unit)? = null
) : Animator.AnimatorListener {
    val listener = object : Animator.AnimatorListener {

        // A callback left null becomes a no-op, and the elvis to Unit keeps every override's
        // return type Unit.
        override fun onAnimationRepeat(animator: Animator) = onRepeat?.invoke(animator)?:Unit
        override fun onAnimationEnd(animator: Animator) = onEnd?.invoke(animator)?:Unit
        override fun onAnimationCancel(animator: Animator) = onCancel?.invoke(animator)?:Unit
        override fun onAnimationStart(animator: Animator) = onStart?.invoke(animator)?:Unit
    }
    addListener(listener)
    return listener
}
