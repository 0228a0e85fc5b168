package app.dispatch3;

import bo.app.r1_2;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

/**
 * Passes a captured r1_2 and ArrayList to a static call.
 * Case 0: {@code r1_2.b(r1_2, ArrayList)}. Otherwise: {@code r1_2.a(r1_2, ArrayList)}.
 */
public final class ListTask implements Function0 {
    public final int kind;
    public final r1_2 handle;
    public final ArrayList items;

    public ListTask(r1_2 handle, ArrayList items, int kind) {
        this.kind = kind; this.handle = handle; this.items = items;
    }

    /**
     * The list is passed as captured, with no copy made here, so changes made to it before the
     * task runs are seen by the call.
     */
    @Override public final Object invoke() {
        switch (kind) {
            case 0: return bo.app.r1_2.b(handle, items);
            default: return bo.app.r1_2.a(handle, items);
        }
    }
}
