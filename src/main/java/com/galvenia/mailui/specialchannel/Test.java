/*
 * Declares an empty class Test with no fields or methods.
 */
package com.galvenia.mailui.specialchannel;

public class Test {
}
