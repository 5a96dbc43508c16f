/*
 * Compares installed-app entries by label, ignoring case, so a list sorts alphabetically. The kind
 * value takes no part in the comparison.
 */
package app.vpn;

import java.util.Comparator;

/**
 * Kind 1 orders installed apps by label, ignoring case.
 */
public final class AppLabelComparator implements Comparator {
    public final int kind;

    public AppLabelComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        return ((InstalledAppEntry) first).label.compareToIgnoreCase(((InstalledAppEntry) second).label);
    }
}
