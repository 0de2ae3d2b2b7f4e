/*
 * Exposes keyboard visibility for a view's window as a shared stream of booleans. The first
 * subscriber installs a layout listener that rechecks visibility on every layout pass. The
 * listener is removed once the shared subscription ends. Equal values in a row are filtered out. A
 * new subscriber prompts a fresh check through the stored emitter, so it gets a current value.
 */
package co.taltevio.weltalia.custom

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

import co.taltevio.weltalia.extensions.safeOnNext

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class KeyboardObserver(view: View) {

    private var emitter: ObservableEmitter<Boolean>? = null

    val observable: Observable<Boolean> = Observable.create<Boolean> { emitter ->
        this@KeyboardObserver.emitter = emitter
        // The initial state is sent right away, so the first subscriber need not wait for a layout
        // pass.
        emitter.onNext(isKeyboardVisible(view))

        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            emitter.safeOnNext(isKeyboardVisible(view))
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        emitter.setCancellable { view.viewTreeObserver.removeOnGlobalLayoutListener(listener) }

    }.share()
            .distinctUntilChanged()
            .doOnSubscribe { emitter?.safeOnNext(isKeyboardVisible(view)) }

    // The keyboard is considered visible when it hides more than a quarter of the root view.
    private fun isKeyboardVisible(view: View): Boolean {
        val rect = Rect()
        view.getWindowVisibleDisplayFrame(rect)
        // A 2000 px root with a 1200 px visible frame hides 800 px, which is above the 500 px
        // threshold, so this returns true.
        return view.rootView.height - rect.height() > view.rootView.height * 0.25
    }
}
