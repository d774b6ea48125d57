// Stand-in for the platform's join of two DataSets: join/leftJoin, on, select, finish.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.host.Values;

public class Join {

    private final DataSet left;
    private final DataSet right;
    private final boolean keepUnmatched;
    private String leftField;
    private String rightField;
    private String[] leftSelect;
    private String[] rightSelect;

    Join(DataSet left, DataSet right, boolean keepUnmatched) {
        this.left = left;
        this.right = right;
        this.keepUnmatched = keepUnmatched;
    }

    public Join on(String leftField, String rightField) {
        this.leftField = leftField;
        this.rightField = rightField;
        return this;
    }

    public Join select(String[] leftFields) {
        return select(leftFields, new String[0]);
    }

    public Join select(String[] leftFields, String[] rightFields) {
        this.leftSelect = leftFields;
        this.rightSelect = rightFields;
        return this;
    }

    /** A row per matching pair (equal, non-null values); a left join keeps an unmatched left row
     *  with nulls on the right. The fields are named as selected. */
    public DataSet finish() {
        int l = left.indexOf(leftField);
        int r = right.indexOf(rightField);
        List<Object[]> rows = new ArrayList<>();
        List<Object[]> rightRows = right.rest();
        for (Object[] leftRow : left.rest()) {
            boolean matched = false;
            for (Object[] rightRow : rightRows) {
                if (leftRow[l] != null && rightRow[r] != null && Values.compare(leftRow[l], rightRow[r]) == 0) {
                    rows.add(pick(leftRow, rightRow));
                    matched = true;
                }
            }
            if (!matched && keepUnmatched) {
                rows.add(pick(leftRow, null));
            }
        }
        List<String> fields = new ArrayList<>(Arrays.asList(leftSelect));
        fields.addAll(Arrays.asList(rightSelect));
        return new DataSet(fields, rows);
    }

    private Object[] pick(Object[] leftRow, Object[] rightRow) {
        Object[] row = new Object[leftSelect.length + rightSelect.length];
        for (int i = 0; i < leftSelect.length; i++) {
            row[i] = leftRow[left.indexOf(leftSelect[i])];
        }
        for (int i = 0; i < rightSelect.length; i++) {
            row[leftSelect.length + i] = rightRow == null ? null : rightRow[right.indexOf(rightSelect[i])];
        }
        return row;
    }
}
