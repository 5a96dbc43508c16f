/*
 * Runnable that finishes a menu action later. With an item present, it raises E on the owner's
 * menu, calls c(false) on the item's b, and clears E again. Then, if the menu view is enabled and
 * has a submenu, it passes that view to the handler's p with null and 4.
 */
package app.ui.menu;

import A.DeferredValue;

import app.ui.menu.f_2;
import app.ui.menu.g_2;
import app.ui.menu.j_2;
import app.ui.menu.k;

public final class DeferredMenuRunnable implements Runnable {

    public final DeferredValue owner;

    public final f_2 item;

    public final k menuView;

    public final j_2 handler;

    public DeferredMenuRunnable(DeferredValue owner, f_2 item, k menuView, j_2 handler) {
        this.owner = owner;
        this.item = item;
        this.menuView = menuView;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // owner.value must hold a g_2, or this cast throws ClassCastException.
        g_2 menu = (g_2) this.owner.value;
        f_2 item = this.item;
        if (item != null) {
            menu.E = true;
            item.b.c(false);
            menu.E = false;
        }
        k view = this.menuView;
        if (view.isEnabled() && view.hasSubMenu()) {
            this.handler.p(view, null, 4);
        }
    }
}
