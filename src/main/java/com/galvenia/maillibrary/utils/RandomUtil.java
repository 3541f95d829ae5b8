/*
 * Builds a random string of the given length. Each character is a digit half the time, and
 * otherwise an upper- or lower-case letter with equal odds. A length of zero or less gives an
 * empty string.
 */
package com.galvenia.maillibrary.utils;

import java.util.Random;

public class RandomUtil {

    public static String getStringRandom(int length) {

        String val = "";
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";

            if ("char".equalsIgnoreCase(charOrNum)) {
                // 65 为大写字母起点，97 为小写字母起点
                int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
                val += (char) (choice + random.nextInt(26));
            } else if ("num".equalsIgnoreCase(charOrNum)) {
                val += String.valueOf(random.nextInt(10));
            }
        }

        return val;
    }
}
