/*
 * Value holding one app for the list: package name, display label and Base64 icon, with equals,
 * hashCode and toString over all three fields.
 */
package app.vpn;

public final class InstalledAppEntry {
    public final String packageName;
    public final String label;
    /**
     * The constructor null-checks only packageName and label, yet hashCode calls hashCode on
     * iconBase64 too, so callers must pass a non-null string. AppListProvider passes an empty one
     * when no icon loads.
     */
    public final String iconBase64;

    public InstalledAppEntry(String packageName, String label, String iconBase64) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(packageName, "packageName");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(label, "label");
        this.packageName = packageName;
        this.label = label;
        this.iconBase64 = iconBase64;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InstalledAppEntry)) {
            return false;
        }
        InstalledAppEntry installedAppEntry = (InstalledAppEntry)other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.packageName, installedAppEntry.packageName)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.label, installedAppEntry.label)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.iconBase64, installedAppEntry.iconBase64)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int n = this.packageName.hashCode();
        // Folds the fields in the order equals compares them: (h(packageName)*31 + h(label))*31 +
        // h(iconBase64).
        return 31 * (n * 31 + this.label.hashCode()) + this.iconBase64.hashCode();
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("InstalledAppEntry(packageName=");
        stringBuilder.append(this.packageName);
        stringBuilder.append(", label=");
        stringBuilder.append(this.label);
        stringBuilder.append(", iconBase64=");
        // toString includes the whole Base64 icon text.
        stringBuilder.append(this.iconBase64);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
