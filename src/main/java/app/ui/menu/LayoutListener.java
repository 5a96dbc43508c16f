/*
 * Global-layout callback that keeps a showing menu popup tied to its anchor, for one of two owner
 * types chosen by kind. After each layout pass it shows the popup's windows again while the anchor
 * view is still shown. It dismisses the popup once the anchor is missing or hidden.
 */
package app.ui.menu;

import android.view.View;
import android.view.ViewTreeObserver;

import app.ui.menu.f_2;
import app.ui.menu.g_2;
import app.ui.menu.l_2;
import app.ui.menu.s_2;
import h.J_2;

import java.util.ArrayList;
import java.util.Iterator;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final l_2 owner;

    public LayoutListener(l_2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        switch (this.kind) {
            case 0:
                {
                    g_2 popup = (g_2) this.owner;
                    ArrayList arrayList = popup.m;
                    if (popup.i() && !arrayList.isEmpty()) {
                        f_2 item = (f_2) arrayList.get(0);
                        // When the first item's window has z_3 set, this pass neither shows nor
                        // dismisses anything.
                        if (item.a.z_3) return;
                        View anchor = popup.t;
                        if (anchor != null && anchor.isShown()) {
                            Iterator it = arrayList.iterator();
                            while (it.hasNext()) {
                                ((f_2) it.next()).a.show();
                            }
                        } else {
                            popup.dismiss();
                        }
                    }
                    break;
                }
            default:
                {
                    s_2 menuPopup = (s_2) this.owner;
                    J_2 menuWindow = menuPopup.m;
                    // Acts only while the popup is showing and its window's z_3 is false.
                    if (menuPopup.i() && !menuWindow.z_3) {
                        View anchor2 = menuPopup.r;
                        if (anchor2 == null || !anchor2.isShown()) {
                            menuPopup.dismiss();
                        } else {
                            menuWindow.show();
                        }
                    }
                    break;
                }
        }
    }
}
