/*
 * Value record that pairs a flag with a two-dimensional double array; equality, hash and text are
 * all built from the same two-field array.
 */
package app.tracking;

import java.util.Arrays;

import records.RecordBase;

import tracking.HashHelper;
import tracking.ToStringHelper;

public final class ScanKey
extends RecordBase {
    public final boolean flag;
    public final double[][] values;

    public ScanKey(boolean flag, double[][] values) {
        this.flag = flag;
        this.values = values;
    }

    /**
     * Matches only another instance whose class is exactly ScanKey. Arrays.equals compares the
     * array field with Object.equals, so two keys holding distinct but equal arrays are not equal.
     */
    private boolean sameFields(Object object) {
        if (object == null) {
            return false;
        }
        Class<ScanKey> clazz = ScanKey.class;
        Class<?> class_ = object.getClass();
        if (clazz != class_) {
            return false;
        }
        return Arrays.equals(this.fields(), ((ScanKey)object).fields());
    }

    /**
     * The field order here is shared by equals, hashCode and toString.
     */
    private Object[] fields() {
        return new Object[]{this.flag, this.values};
    }

    @Override
    public final boolean equals(Object object) {
        return this.sameFields(object);
    }

    @Override
    public final int hashCode() {
        return HashHelper.hash(ScanKey.class, this.fields());
    }

    @Override
    public final String toString() {
        return ToStringHelper.format(this.fields(), ScanKey.class, "a;b");
    }
}
