/*
 * Derives a block of integer positions from the screen width and integer density held in
 * ScreenMetrics, and publishes them through public static fields that each call overwrites.
 * ScreenMetrics.loadMetrics has to run first, or both inputs are zero.
 */
package com.galsavan.cloud.Frag.T9;

public class KeyLayoutCalculator {
    static final int packedStride = 23;
    static final int rowStride = 26;
    static final int altRowStride = 28;
    static final int groupSize = 4;

    public static int[] keyPositions = new int[4];
    public static int rowIndex;
    public static int columnIndex;

    public static int indexA = 0;
    public static int indexB = 0;
    public static int spareA = 0;
    public static int spareB = 0;

    public static int offsetX = 0;
    public static int scaledOffset = 0;
    public static int unitSize;
    public static int spareC = 0;

    public static void computeKeyPositions() {
        int localScreenWidth = ScreenMetrics.screenWidth;
        int localDensityInt = ScreenMetrics.densityInt;
        // Worked example, width 1080 and density 3: 1071 splits into row 11 and remainder 59,
        // giving column 14, column mod 4 of 2, packed 267, indexA 300 and indexB 322.
        int localKey0 = localScreenWidth - localDensityInt * 3;
        int localKeyRowIndex = localKey0 / 92;
        int localSpareA = localKey0 % 92;
        int localColumnIndex = localSpareA / 4;
        localKey0 = localColumnIndex % 4;
        int localPacked = localKeyRowIndex * 23 + localColumnIndex;
        indexA = localKeyRowIndex * 26 + localColumnIndex;
        indexB = localKeyRowIndex * 28 + localColumnIndex;
        // The column mod 4 sets the first and last entries: 0 keeps both at packed, 1 raises the
        // last by one, 2 raises both by one, 3 raises the first by one and the last by two; the
        // example gets 268 and 268.
        switch (localKey0) {
            default:
                localKey0 = localPacked;
                localSpareA = localPacked;
                break;
            case 1:
                localKey0 = localPacked;
                localSpareA = localPacked + 1;
                break;
            case 2:
                localKey0 = localPacked + 1;
                localSpareA = localKey0;
                break;
            case 3:
                localKey0 = localPacked + 1;
                localSpareA = localPacked + 2;
                break;
        }

        rowIndex = localKeyRowIndex;
        // columnIndex receives the density, not the computed column.
        columnIndex = localDensityInt;
        keyPositions[0] = localKey0;
        keyPositions[1] = localPacked;
        keyPositions[2] = localPacked;
        keyPositions[3] = localSpareA;

        unitSize = (int) (localScreenWidth / 90.0);
        // Continuing the example, unitSize 12 gives offsetX 268 - 96 = 172 and scaledOffset
        // 4128/93 truncated to 44.
        offsetX = keyPositions[0] - unitSize * 4 * 2;
        scaledOffset = (int) (offsetX * 24.0 / 93.0);
    }
}
