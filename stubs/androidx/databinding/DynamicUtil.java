// Stand-in for the androidx data-binding runtime's DynamicUtil (not served here): null-safe
// unboxing for binding expressions.
package androidx.databinding;

public class DynamicUtil {

    public static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }
}
