package app.base;

/**
 * Result of an operation: a message id and a tip to show.
 */
public interface OnOperationFinishListener {
    void onFinish(int messageId, String tip);
}
