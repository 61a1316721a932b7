package app.base;

/**
 * No-arg callback: the work it waited for is done.
 */
public interface FinishCallback {
    void onFinish();
}
