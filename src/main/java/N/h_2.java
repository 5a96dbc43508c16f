package N;

import java.util.Comparator;

import app.vpn.InstalledAppEntry;

/**
 * Kind 1 orders installed apps by label, ignoring case.
 */
public final class h_2 implements Comparator {
    public final int kind;

    public h_2(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        return ((InstalledAppEntry) first).label.compareToIgnoreCase(((InstalledAppEntry) second).label);
    }
}
