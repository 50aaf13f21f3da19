// Stand-in for the emoji library's EmojiUtil (com.tb.emoji is not served by any registry): shows
// the emoji text in the view as it is.
package com.tb.emoji;

import android.content.Context;
import android.widget.TextView;

import java.io.IOException;

public class EmojiUtil {

    public static void handlerEmojiText(TextView textView, String content, Context context) throws IOException {
        textView.setText(content);
    }
}
