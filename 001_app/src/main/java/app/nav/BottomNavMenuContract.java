/*
 * Declares nothing of its own; it only extends MenuView.
 */
package app.nav;

import androidx.appcompat.view.menu.MenuView;

public interface BottomNavMenuContract extends MenuView {
}
