package app.dispatch3;

import com.braze.models.Banner;

import kotlin.jvm.functions.Function0;

/** Defers a static call on a captured Banner. Cases 0-3 are bo.app.q's a/b/c/d. */
public final class BannerTask implements Function0 {
    public final int kind;
    public final Banner banner;

    public BannerTask(Banner banner, int kind) { this.kind = kind; this.banner = banner; }

    @Override public final Object invoke() {
        // Kind 3 and any value outside 0 to 2, negatives included, reach q.d. The banner is passed
        // as captured.
        switch (kind) {
            case 0: return bo.app.q.a(banner);
            case 1: return bo.app.q.b(banner);
            case 2: return bo.app.q.c(banner);
            default: return bo.app.q.d(banner);
        }
    }
}
