/*
 * Turns an EditText's edits into an Observable of strings, emitting each change reported by
 * OnInputChangedListener, with null input sent as an empty string.
 */
@file:JvmName("EditTextKt")

package co.taltevio.weltalia.extensions.rx

import android.widget.EditText
import co.taltevio.weltalia.extensions.safeOnNext
import co.taltevio.weltalia.interfaces.OnInputChangedListener
import io.reactivex.Observable

fun EditText.onTextChange(): Observable<String> {
    return Observable.create { emitter ->
        addTextChangedListener(object : OnInputChangedListener() {
            override fun onInputChanged(input: String?) {
                emitter.safeOnNext(input ?: "")
            }
        })
    }
}
