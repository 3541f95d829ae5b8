package com.galvenia.mailui.util;

import android.icu.text.Transliterator;

/**
 * Spells names in lower-case pinyin with the platform's ICU transliterator (Android 10+ API): Han
 * characters become their syllables (surname readings where they differ, e.g. 单 = shan),
 * tone marks are dropped, other text is kept.
 */
public class CharacterParserUtil {
    private static CharacterParserUtil instance;
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Any-Lower");

    public static synchronized CharacterParserUtil getInstance() {
        if (instance == null) {
            instance = new CharacterParserUtil();
        }
        return instance;
    }

    /**
     * Full spelling without spaces, e.g. "张三" gives "zhangsan".
     */
    public String getSpellingWithPolyphone(String name) {
        return transliterator.transliterate(name).replaceAll("\\s", "");
    }

    /**
     * First letter of each syllable or word, e.g. "张三" gives "zs".
     */
    public String getSimpleSpellingPolyphone(String name) {
        StringBuilder sb = new StringBuilder();
        for (String word : transliterator.transliterate(name).trim().split("\\s+")) {
            if (!word.isEmpty()) {
                sb.append(word.charAt(0));
            }
        }
        return sb.toString();
    }
}
