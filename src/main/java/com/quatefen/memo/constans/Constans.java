/*
 * Maps a record's look value, parsed as an integer index, to its expression image; valid values
 * are 0 to 5.
 */
package com.quatefen.memo.constans;

import com.quatefen.memo.R;

public class Constans {
    //表情图片，下标即表情序号look
    public static final int[] imageIds = {R.mipmap.expression_0, R.mipmap.expression_1, R.mipmap.expression_2,
            R.mipmap.expression_3, R.mipmap.expression_4, R.mipmap.expression_5};
}
