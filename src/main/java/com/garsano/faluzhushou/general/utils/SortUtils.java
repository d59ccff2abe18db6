/*
 * Splits a comma-separated string, sorts the pieces alphabetically ignoring case, and joins them
 * again with commas. Null or empty input returns an empty string.
 */
package com.garsano.faluzhushou.general.utils;

import android.text.TextUtils;

public class SortUtils {

    public static String sortAndJoin(String str) {
        String[] values;
        if (TextUtils.isEmpty(str)) {
            LogUtils.logError("SortABCDUtil", "null==");
            return "";
        } else {
            values = str.split(",");
        }

        int j = 0;

        // Each pass swaps any later element smaller than values[i] into position i, so position i
        // ends holding the smallest of the rest. For example, "b,A,c" becomes "A,b,c".
        for (int i = 0; i < values.length - 1; i = j) {
            j = i + 1;
            for (int k = j; k < values.length; ++k) {
                String tempVal;

                if (values[i].compareToIgnoreCase(values[k]) > 0) {
                    tempVal = values[k];
                    values[k] = values[i];
                    values[i] = tempVal;
                }
            }
        }

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < values.length; ++i) {
            sb.append(values[i]);
            sb.append(",");
        }

        // Removes the comma appended after the final element.
        sb.deleteCharAt(sb.length() - 1); // 删除最后一个逗号

        LogUtils.logError("SortABCDUtil", sb.toString());

        return sb.toString();
    }


}
