/*
 * Two-outcome callback for asynchronous work. Implementers write the two-argument methods, and the
 * one-argument forms forward to them with an empty JiePassObject.
 */
package com.evsafen.ui.handler;

import com.evsafen.ui.util.JiePassObject;

/**
 * The answer of an asynchronous request: onSuccess with the result or onFailure with a reason.
 * The one-argument forms are called by the code that answers, and hand on an empty pass object.
 */
public abstract class JieResponse {

    public abstract void onSuccess(Object result, JiePassObject passObject);

    public abstract void onFailure(String message, JiePassObject passObject);

    public void onSuccess(Object result) {
        onSuccess(result, new JiePassObject());
    }

    public void onFailure(String message) {
        onFailure(message, new JiePassObject());
    }
}
