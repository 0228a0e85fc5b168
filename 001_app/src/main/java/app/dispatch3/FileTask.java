package app.dispatch3;

import bo.app.rd;

import java.io.File;

import kotlin.jvm.functions.Function1;

/**
 * {@code Function1} that passes its {@link File} argument to {@code rd.a(File)}.
 */
public final class FileTask implements Function1 {

    /**
     * A non-File argument throws ClassCastException, while null passes the cast.
     */
    @Override public final Object invoke(Object p1) {
        return rd.a((File) p1);
    }
}
