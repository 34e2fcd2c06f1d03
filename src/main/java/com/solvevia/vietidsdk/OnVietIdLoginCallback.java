/*
 * Receives the outcome of a sign-in: a token, a cancel, or a failure.
 */
package com.solvevia.vietidsdk;

import com.solvevia.vietidsdk.entities.AccessToken;

public interface OnVietIdLoginCallback {
    void onSuccess(AccessToken accessToken);

    void onCancel();

    void onFailed(VietIdException exception);
}
