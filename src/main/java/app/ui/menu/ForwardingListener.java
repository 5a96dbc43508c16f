/*
 * Turns a drag that starts on a source view into touch input for a popup's list. A down event
 * posts two delayed callbacks. A move that leaves the view's bounds, widened by the touch slop,
 * cancels them and switches into forwarding when onForwardingStarted agrees. While forwarding,
 * each event is copied, moved into the list's coordinates and handed to the list until the list
 * declines or the gesture ends; the popup is then closed or kept according to sourceType. The
 * forwarding flag and activePointerId carry state between calls, and detaching from the window
 * resets both.
 */
package app.ui.menu;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.view.menu.ActionMenuItemView;

import app.ui.menu.b_2;
import app.ui.menu.i_2;
import app.ui.menu.l_2;
import app.ui.menu.n_2;
import app.ui.menu.r_2;
import h.A_2;
import h.C_2;

public final class ForwardingListener implements View.OnTouchListener, View.OnAttachStateChangeListener {

    /**
     * Posted tapTimeout ms after each down event; created on first use and reused afterwards.
     */
    public C_2 popupCallback;

    /**
     * Posted longPressTimeout ms after each down event; created on first use and reused
     * afterwards.
     */
    public C_2 longPressCallback;

    /**
     * Holder of the popup, cast according to sourceType: an ActionMenuItemView for 0 and an h.h_2
     * for 1, so it must match the constructor that set it.
     */
    public View sourceView;

    public final View source;

    public boolean forwarding;

    /**
     * Pointer captured on the down event and looked up in later events; reset to -1 on detach.
     */
    public int activePointerId;

    public final float touchSlop;

    public final int tapTimeout;

    public final int longPressTimeout;

    public final int[] tmpLocation = new int[2];

    public int sourceType;

    /**
     * Type 1: touches are read from listButtonWrapper, while the popup is found through
     * menuPopupHelper.
     */
    public ForwardingListener(h.h_2 menuPopupHelper, h.h_2 listButtonWrapper) {
        this(listButtonWrapper);
        this.sourceType = 1;
        this.sourceView = menuPopupHelper;
    }

    public ForwardingListener(ActionMenuItemView view) {
        this((View) view);
        this.sourceType = 0;
        this.sourceView = view;
    }

    /**
     * Makes the view long-clickable and listens for attach changes so that detaching can reset the
     * forwarding state.
     */
    public ForwardingListener(View view) {
        this.source = view;
        view.setLongClickable(true);
        view.addOnAttachStateChangeListener(this);
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        int tapTimeout = ViewConfiguration.getTapTimeout();
        this.tapTimeout = tapTimeout;
        // Midpoint of the tap and long-press timeouts; with 100 and 500 ms it is (500 + 100) / 2 =
        // 300 ms.
        this.longPressTimeout = (ViewConfiguration.getLongPressTimeout() + tapTimeout) / 2;
    }

    /**
     * Skips a callback that has not been created yet, so it can be called before any down event.
     */
    public void cancelTimers() {
        C_2 r = this.longPressCallback;
        View view = this.source;
        if (r != null) {
            view.removeCallbacks(r);
        }
        C_2 r2 = this.popupCallback;
        if (r2 != null) {
            view.removeCallbacks(r2);
        }
    }

    /**
     * Follows the chain for the current sourceType and returns the popup's a(), or null as soon as
     * a link in the chain is null.
     */
    public l_2 getPopup() {
        switch (this.sourceType) {
            case 0:
                {
                    ActionMenuItemView view = (ActionMenuItemView) sourceView;
                    b_2 itemView = view.o;
                    if (itemView == null) {
                        return null;
                    }
                    n_2 popup = ((h.g_2) itemView).a.x;
                    return popup != null ? popup.a() : null;
                }
            default:
                {
                    h.h_2 helper = (h.h_2) sourceView;
                    n_2 popup2 = helper.h.w;
                    return popup2 == null ? null : popup2.a();
                }
        }
    }

    /**
     * Type 0 needs a presenter m whose a(j) returns true, and then a popup whose i() is true. Any
     * other type calls h.k() and always agrees.
     */
    public boolean onForwardingStarted() {
        switch (sourceType) {
            case 0:
                {
                    ActionMenuItemView view = (ActionMenuItemView) sourceView;
                    i_2 menuPresenter = view.m;
                    boolean show = false;
                    if (menuPresenter == null
                            || !menuPresenter.a(view.j)) return false;
                    r_2 popup = getPopup();
                    if (popup != null && popup.i()) {
                        show = true;
                    }
                    return show;
                }
            default:
                {
                    ((h.h_2) sourceView).h.k();
                    return true;
                }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean forwardingStopped;
        boolean disallowIntercept;
        boolean forwarding1 = this.forwarding;
        View source = this.source;
        if (!forwarding1) {
            disallowIntercept = false;
            if (source.isEnabled()) {
                int actionMasked = event.getActionMasked();
                // Action codes used here: 0 is down, 1 up, 2 move and 3 cancel.
                if (actionMasked != 0) {
                    if (actionMasked == 1 || actionMasked == 3) {
                        cancelTimers();
                    } else if (actionMasked == 2) {
                        // A negative index means the tracked pointer is absent from this event, so
                        // the move is ignored.
                        int index = event.findPointerIndex(this.activePointerId);
                        if (index >= 0) {
                            float x = event.getX(index);
                            float y = event.getY(index);
                            float slop = this.touchSlop;
                            // Coordinates are local to the view and widened by the slop on each
                            // side. With width 100 and slop 8, x from -8 up to but not including
                            // 108 counts as inside.
                            boolean inside =
                                            x >= -slop
                                                    && y >= -slop
                                                    && x < (float) (source.getRight() - source.getLeft()) + slop
                                                    && y < (float) (source.getBottom() - source.getTop()) + slop;
                            if (!inside) {
                                cancelTimers();
                                source.getParent().requestDisallowInterceptTouchEvent(true);
                                disallowIntercept = onForwardingStarted();
                            }
                        }
                    }
                } else {
                    this.activePointerId = event.getPointerId(0);
                    if (this.popupCallback == null) {
                        this.popupCallback = new C_2(this, 0);
                    }
                    source.postDelayed(this.popupCallback, this.tapTimeout);
                    if (this.longPressCallback == null) {
                        this.longPressCallback = new C_2(this, 1);
                    }
                    source.postDelayed(this.longPressCallback, this.longPressTimeout);
                }
            }
            if (disallowIntercept) {
                // Cancel the source view's own touch handling once forwarding starts.
                long uptimeMillis = SystemClock.uptimeMillis();
                MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                source.onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }
        } else {
            disallowIntercept = false;
            // Forwarding needs a showing popup and a shown list; otherwise disallowIntercept stays
            // false and the code below ends forwarding.
            r_2 popup = getPopup();
            if (popup != null && popup.i()) {
                A_2 a2 = (A_2) popup.h();
                if (a2 != null && a2.isShown()) {
                    MotionEvent forwardedEvent = MotionEvent.obtainNoHistory(event);
                    int[] location = this.tmpLocation;
                    source.getLocationOnScreen(location);
                    // Converts source coordinates to list coordinates. A point (10, 5) on a source
                    // at screen (100, 200) becomes (110, 205), then (30, -95) for a list at (80,
                    // 300).
                    forwardedEvent.offsetLocation(location[0], location[1]);
                    a2.getLocationOnScreen(location);
                    forwardedEvent.offsetLocation(-location[0], -location[1]);
                    boolean b = a2.b(this.activePointerId, forwardedEvent);
                    forwardedEvent.recycle();
                    int actionMasked3 = event.getActionMasked();
                    // Forwarding continues only while the list accepts the event and the gesture
                    // has not ended with up or cancel.
                    disallowIntercept = b && actionMasked3 != 1 && actionMasked3 != 3;
                }
            }
            if (!disallowIntercept) {
                switch (this.sourceType) {
                    case 1:
                        {
                            h.i_2 menuPresenter = ((h.h_2) sourceView).h;
                            // For type 1, a non-null y keeps forwarding on; otherwise i() is
                            // called and forwarding ends.
                            if (menuPresenter.y != null) {
                                forwardingStopped = false;
                                break;
                            }
                            menuPresenter.i();
                            forwardingStopped = true;
                            break;
                        }
                    default:
                        {
                            // Other types dismiss the popup if it is showing and always end
                            // forwarding.
                            r_2 shownPopup = getPopup();
                            if (shownPopup != null && shownPopup.i()) {
                                shownPopup.dismiss();
                            }
                            forwardingStopped = true;
                            break;
                        }
                }
                disallowIntercept = !forwardingStopped;
            }
        }
        this.forwarding = disallowIntercept;
        // Consumes the event if forwarding was active before or after it, so the event that ends
        // forwarding is swallowed too.
        return disallowIntercept || forwarding1;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Resets the forwarding state and removes popupCallback if one was created.
        this.forwarding = false;
        this.activePointerId = -1;
        C_2 r = this.popupCallback;
        if (r != null) {
            this.source.removeCallbacks(r);
        }
    }
}
