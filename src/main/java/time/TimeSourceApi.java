package time;

/**
 * Time-source contracts used by MonotonicTimeSource.
 */
public final class TimeSourceApi {
    private TimeSourceApi() {
    }

    /**
     * A time source that can take a mark of its current reading.
     */
    public interface Provider {
        TimeSourceMark markNow();
    }

    public static final class Monotonic {
        private Monotonic() {
        }

        /**
         * A mark of the monotonic source is just its reading: toDuration keeps the reading as the
         * mark's long form and markFrom wraps it as a TimeSourceMark.
         */
        public static final class ValueMark {
            private ValueMark() {
            }

            public static TimeSourceMark markFrom(long reading) {
                return new TimeSourceMark(reading);
            }

            public static long toDuration(long reading) {
                return reading;
            }
        }
    }
}
