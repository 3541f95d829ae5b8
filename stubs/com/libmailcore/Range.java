package com.libmailcore;

/**
 * Stand-in for MailCore2's native Android binding: location..location+length inclusive;
 * a length of RangeMax means "to the end" (*).
 */
public class Range {
    public static final long RangeMax = Long.MAX_VALUE;

    private final long location;
    private final long length;

    public Range(long location, long length) {
        this.location = location;
        this.length = length;
    }

    public long leftBound() {
        return location;
    }

    public long rightBound() {
        return location + length < location ? RangeMax : location + length;
    }
}
