/**
 * Share of the running long task that is done, read by ProgressThread's gauge.
 */
final class Progress {

  private static int percent;

  /**
   * @return done part in percent, 0..100
   */
  static int get() {
    return percent;
  }

  /**
   * @param done steps done
   * @param total all steps, at least 1
   */
  static void set(int done, int total) {
    percent = total > 0 ? done * 100 / total : 0;
  }
}
