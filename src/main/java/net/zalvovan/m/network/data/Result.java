package net.zalvovan.m.network.data;

public class Result {
    public long transactionId;
    public int result;

    // -999 marks a value that has not been received yet
    public Result() {
        this.transactionId = -999;
        this.result = -999;
    }

    /**
     * Only result stays -999; the transaction id is known beforehand.
     */
    public Result(long _transactionId) {
        this.transactionId = _transactionId;
        this.result = -999;
    }
}
