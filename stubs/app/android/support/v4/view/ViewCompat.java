/*
 * Stand-in for the old support library's ViewCompat, which graphview 4.2.2 calls and which is not
 * served here: its static methods (postInvalidateOnAnimation) are androidx.core's.
 */
package android.support.v4.view;

public class ViewCompat extends androidx.core.view.ViewCompat {
}
