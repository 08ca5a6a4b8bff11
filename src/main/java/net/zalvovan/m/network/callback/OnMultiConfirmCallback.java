package net.zalvovan.m.network.callback;

import java.util.List;

import net.zalvovan.m.network.data.Result;

public interface OnMultiConfirmCallback {
    /**
     * One Result for each entry of the response's results, in order. resCode is -999 when the
     * response was null or unparsable; the list then holds what was read before the failure.
     */
    void onMultiConfirm(int resCode, List<Result> results);
}
