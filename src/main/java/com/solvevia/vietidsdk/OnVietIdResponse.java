/*
 * Success-or-failure callback carrying either a typed result or a VietIdException.
 */
package com.solvevia.vietidsdk;

public interface OnVietIdResponse<T> {
    void onSuccess(T result);

    void onFailed(VietIdException exception);
}
