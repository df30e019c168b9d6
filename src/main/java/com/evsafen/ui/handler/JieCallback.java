/*
 * Callback that captures values when it is constructed; each callComplete wraps them in a new
 * JiePassObject and passes them to onComplete together with the result.
 */
package com.evsafen.ui.handler;

import com.evsafen.ui.util.JiePassObject;

/**
 * A callback that carries the parameters given to its constructor back to onComplete as its pass
 * object, so an anonymous callback can read values fixed when it was created.
 */
public abstract class JieCallback {
    private final Object[] callbackParams;

    public JieCallback(Object... params) {
        callbackParams = params;
    }

    public abstract void onComplete(Object result, JiePassObject passObject);

    /**
     * Runs onComplete with result and the constructor's parameters.
     */
    public void callComplete(Object result) {
        onComplete(result, new JiePassObject(callbackParams));
    }
}
