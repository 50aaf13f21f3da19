// Stand-in for the emoji library's Emoji (com.tb.emoji is not served by any registry): one emoji of
// the picker, its text and its index in the picker.
package com.tb.emoji;

import java.io.Serializable;

public class Emoji implements Serializable {
    private final int index;
    private final String content;

    public Emoji(int index, String content) {
        this.index = index;
        this.content = content;
    }

    public int getIndex() {
        return index;
    }

    public String getContent() {
        return content;
    }
}
