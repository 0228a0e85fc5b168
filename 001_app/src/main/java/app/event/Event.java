/*
 * Immutable pairing of a payload and product data, compared by value. The priority it reports is
 * always Priority.DEFAULT and its code always null, so neither one changes equality or hashing
 * between instances.
 */
package app.event;

import androidx.annotation.NonNull;

import app.payload.Payload;

public final class Event {

    public final Payload payload;

    /** 対象プロダクト */
    public final ProductData productData;

    /**
     * Arguments are stored unchecked; a null argument is kept and later makes equals and hashCode
     * throw NullPointerException.
     */
    public Event(@NonNull Payload payload, @NonNull ProductData productData) {
    	this.payload = payload;
        this.productData = productData;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof Event) {
            Event _Event = (Event) obj;
        	if (!this.payload.equals(_Event.payload)) return false;
        	if (!Priority.DEFAULT.equals(Priority.DEFAULT)) return false;
            return this.productData.equals(_Event.productData);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        // code is always null and adds nothing
        h$ *= 1000003;
        // Each field is mixed in by multiplying by 1000003 and then XOR-ing its hash, in the order
        // payload, priority, productData.
        h$ ^= this.payload.hashCode();
        h$ *= 1000003;
        h$ ^= Priority.DEFAULT.hashCode();
        h$ *= 1000003;
        return h$ ^ this.productData.hashCode();
    }

    @Override
    public final String toString() {
        return "Event{code=" + null + ", payload=" + this.payload + ", priority=" + Priority.DEFAULT + ", productData=" + this.productData + "}";
    }
}
