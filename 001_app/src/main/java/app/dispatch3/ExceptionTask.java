package app.dispatch3;

import bo.app.l5_2;

import kotlin.jvm.functions.Function0;

/** Exception-arg tasks: defer a static method that takes an `Exception`. Case 0: c_2.a. Case 1: l5_2.a. Default: BrazeImageUtils.m. */
public final class ExceptionTask implements Function0 {
    public final int kind;
    public final Exception error;

    /**
     * The exception is only held and is never thrown here; the chosen method receives it when the
     * task runs.
     */
    public ExceptionTask(Exception error, int kind) { this.kind = kind; this.error = error; }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: return bo.app.c_2.a(error);
            case 1: return l5_2.a(error);
            default: return com.braze.support.BrazeImageUtils.m(error);
        }
    }
}
