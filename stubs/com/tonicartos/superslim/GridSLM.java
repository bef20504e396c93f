/*
 * Stand-in for SuperSLiM's grid section layout (see LayoutManager): its id and its layout params.
 * Cells are laid out at the width they measure, so the column settings are only kept.
 */
package com.tonicartos.superslim;

import android.view.ViewGroup;

public class GridSLM {

    public static final int ID = 1;

    public static class LayoutParams extends LayoutManager.LayoutParams {
        int numColumns;
        int columnWidth;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                numColumns = ((LayoutParams) source).numColumns;
                columnWidth = ((LayoutParams) source).columnWidth;
            }
        }

        public static LayoutParams from(ViewGroup.LayoutParams source) {
            return new LayoutParams(source);
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }

        public void setColumnWidth(int columnWidth) {
            this.columnWidth = columnWidth;
        }
    }
}
