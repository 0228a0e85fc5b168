package jp.quavalor.popinfo.sdk.callback;

/**
 * 非同期処理（PopinfoUtilsAsync）の結果を受け取るコールバックです。
 *
 * @param <T> 結果の型
 */
public abstract class PopinfoAsyncCallback<T> {

    /**
     * 処理が終わった時に、処理を行ったスレッドで呼ばれます。
     *
     * @param result 結果
     */
    public abstract void onResponse(T result);
}
