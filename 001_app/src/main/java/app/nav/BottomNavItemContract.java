package app.nav;

import R2.i;

/**
 * Marker type that adds no members to the type it extends.
 */
public interface BottomNavItemContract extends i {
}
