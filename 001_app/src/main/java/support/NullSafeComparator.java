package support;

/**
 * A comparator that is null safe.
 * Two non-null parameters are compared using their "compareTo" implementation.
 * A null parameter is ordered before any non-null parameter.
 * Two nulls are consider equal in this context.
 */
public class NullSafeComparator {
  /**
   * Orders nulls first; two nulls, or the same reference twice, compare as 0 without calling
   * compareTo.
   */
  public static int compare(Comparable left, Comparable right) {
    if (left == right) {  // fast-path and consistent
      return 0;
    } else if (left == null) {
      return -1; // Cannot be equal due to above check
    } else if (right == null) {
      return 1; // Cannot be equal due to above check
    }

    return left.compareTo(right);
  }
}
