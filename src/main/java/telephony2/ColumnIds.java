/*
 * Returns the "_id" row-key column name through a nested static getter.
 */
package telephony2;

public class ColumnIds
{
    public static class IdColumn {
        public static String getIdColumn() {
            return "_id";
        }
    }
}
