/*
 * Rhino Wrapper that also reports the class of the wrapped object.
 */
package com.weltalia.rhino;

import org.mozilla.javascript.Wrapper;

public interface ExtendedWrapper extends Wrapper {
    Class getWrappedClass();
}
