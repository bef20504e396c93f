package dallavan.com.lib_scrapbook;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sticker groups "sticker1" to "sticker5", each a list of its pictures' asset paths.
 */
public class StickerAssets {

    public static final Map<String, List<String>> stickerGroups = new HashMap<>();

    static {
        for (int group = 1; group <= 5; group++) {
            String folder = "sticker/sticker" + group + "/";
            stickerGroups.put("sticker" + group, Arrays.asList(folder + "1.png", folder + "2.png"));
        }
    }
}
