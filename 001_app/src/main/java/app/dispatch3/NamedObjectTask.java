package app.dispatch3;

import bo.app.ne;

import com.braze.BrazeUser;
import com.braze.configuration.CachedConfigurationProvider;
import com.braze.models.FeatureFlag;

import kotlin.jvm.functions.Function0;

/**
 * Two-argument deferrals of a captured string and object. Case 0: ne.b. Case 1: ne.d. Case 2: BrazeUser.Z.
 * Case 3: BrazeUser.A. Case 4: CachedConfigurationProvider.f. Case 5: CachedConfigurationProvider.c.
 * Case 6: CachedConfigurationProvider.d. Otherwise: FeatureFlag.c.
 */
public final class NamedObjectTask implements Function0 {
    public final int kind;
    public final String text;
    public final Object target;

    public NamedObjectTask(String text, Object target, int kind) { this.kind = kind; this.text = text; this.target = target; }

    @Override public final Object invoke() {
        // Cases 0 and 1 pass the string first; the rest pass the target first. The target stays
        // typed Object, so nothing checks its type before the call.
        switch (kind) {
            case 0: return ne.b(text, target);
            case 1: return ne.d(text, target);
            case 2: return BrazeUser.Z(target, text);
            case 3: return BrazeUser.A(target, text);
            case 4: return CachedConfigurationProvider.f(target, text);
            case 5: return CachedConfigurationProvider.c(target, text);
            case 6: return CachedConfigurationProvider.d(target, text);
            default: return FeatureFlag.c(target, text);
        }
    }
}
