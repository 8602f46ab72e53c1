package com.caldalor.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules in utils that the screens rely on. */
public class UtilsTest {

    @Test
    public void numbersAndInput() {
        // ProductDetailActivity and AreaAdapter let ConvertUtil.NVL replace a missing value
        assertNull(NumberUtil.beautifulDouble((String) null, 2));
        assertEquals("--", NumberUtil.beautifulDouble("--", 2));
        assertEquals("1234567.90", NumberUtil.beautifulDouble("1234567.895", 2));
        assertEquals("12345678.13", NumberUtil.beautifulDouble(12345678.125, 2));
        assertEquals("18.04亿", NumberUtil.getMoneyString(180410.65));
        assertEquals("9942.97万", NumberUtil.getMoneyString(9942.97));
        assertTrue(StringUtil.isMobile("13912345678"));
        assertFalse(StringUtil.isMobile("1391234567"));
        assertFalse(StringUtil.isMobile("12912345678"));
        assertTrue(StringUtil.isPassWord("abc123"));
        assertFalse(StringUtil.isPassWord("abc12"));
        assertFalse(StringUtil.isPassWord("abc 123"));
    }

    @Test
    public void dates() {
        assertEquals("12-30", DateUtil.formatDate("151230", "yyMMdd", "MM-dd"));
        assertEquals("", DateUtil.formatDate("", "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
        // article dates come in java.util.Date.toString() form; the time shown is the one written
        assertEquals("2026-12-17 09:30",
                DateUtil.formatDate4Video("Thu Dec 17 09:30:00 CST 2026", "EEE MMM dd HH:mm:ss zzz yyyy"));
    }
}
