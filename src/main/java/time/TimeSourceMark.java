package time;

/**
 * A reading taken from a time source (nanoseconds since that source's origin).
 */
public final class TimeSourceMark {
    public final long reading;

    public TimeSourceMark(long reading) {
        this.reading = reading;
    }

    public long getReading() {
        return reading;
    }

    @Override
    public String toString() {
        return "TimeSourceMark(" + reading + ")";
    }
}
