package app.nav;

import R2.j;

/**
 * Marker type that adds no members to the type it extends.
 */
public interface BottomNavMenuContract extends j {
}
