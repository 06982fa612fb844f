// Stand-in for records.RecordBase, the common base that a record-desugaring step of an outside
// library gives its record classes (outside code; the tree lacks it). Subclasses define equals,
// hashCode and toString themselves.
package records;

public abstract class RecordBase {
    protected RecordBase() {
    }

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();
}
