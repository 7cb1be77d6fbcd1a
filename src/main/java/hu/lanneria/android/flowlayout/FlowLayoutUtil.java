/*
 * Declares a final class with no members, so it offers nothing to call.
 */
package hu.lanneria.android.flowlayout;

public final class FlowLayoutUtil {
}
