package cc.jalrozo.thething.app.common.utils;

import java.util.ArrayList;
import java.util.List;

public class EmojiHelper {

    /**
     * Builds an HTML numeric character reference in decimal, e.g. 0x1F600 gives "&#128512;".
     */
    public static String emojiWithCode(int code) {
        return "&#" + code + ";";
    }

    /**
     * Create collection for all emotions
     *
     * @return All emotions
     */
    public static List<String> allEmotions() {
        List<String> emotions = new ArrayList<String>();
        // 80 code points minus the four skipped below gives 76 entries.
        for (int i = 0x1F600; i <= 0x1F64F; i++) {
            if (i >= 0x1F641 && i <=0x1F644)
                continue;
            emotions.add(emojiWithCode(i));
        }
        return emotions;
    }
}
