/*
 * Compares dotted version strings by left-padding each segment with spaces to four characters and
 * comparing the joined strings as text. For example, "1.10" becomes "   1  10" and "1.9" becomes "
 * 1   9", so 1.10 sorts after 1.9.
 */
package hk.org.ha.pharmacymob.common;

public class VersionComparator {

    private static String dotPattern = "\\.";

    private String toPaddedSegments(String v) {
        return padSegments(v, dotPattern, 4);
    }

    private String padSegments(String v, String delim, int len) {
        String[] segments = v.split(delim);
        StringBuilder buf = new StringBuilder();
        for (String segment : segments) {
            buf.append(String.format("%" + len + "s", segment));
        }
        return buf.toString();
    }

    /**
     * True when version sorts at or after minimumVersion. For example, ("2.0", "1.5") gives true.
     */
    public boolean isVersionAtLeast(String version, String minimumVersion) {
        String paddedVersion = toPaddedSegments(version);
        String paddedMinimumVersion = toPaddedSegments(minimumVersion);
        return (paddedVersion.compareTo(paddedMinimumVersion) >= 0);
    }
}
