/*
 * Callback interface handing its implementer one resCode together with a single Result.
 */
package net.zalvovan.m.network.callback;

import net.zalvovan.m.network.data.Result;

public interface OnConsumeCallback {
    void onConsume(int resCode, Result result);
}
