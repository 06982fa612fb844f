/*
 * Pairs a device MAC with a deadline so that holders sort by earliest deadline first.
 */
package app.ble;

import java.sql.Timestamp;

public class DisconnectionHolder implements Comparable<DisconnectionHolder> {

    /**
     * Milliseconds since the epoch, as toString renders it through java.sql.Timestamp.
     */
    public long deadline;
    public String mac;

    public DisconnectionHolder() {
    }

    public DisconnectionHolder(String mac) {
        this.mac = mac;
    }

    @Override
    public int compareTo(DisconnectionHolder another) {
        return Long.compare(deadline, another.deadline);
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;

        if (!(o instanceof DisconnectionHolder)) return false;

        DisconnectionHolder that = (DisconnectionHolder) o;

        // Equality and hashCode use only the MAC, so two holders for the same device are equal
        // whatever their deadlines.
        return this.mac != null ? this.mac.equals(that.mac) : that.mac == null;

    }

    @Override
    public int hashCode() {
        return mac != null ? mac.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DisconnectionHolder{" +
                "deadline=" + new Timestamp(deadline) +
                ", mac='" + mac + '\'' +
                '}';
    }
}
