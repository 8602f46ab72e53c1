/*
 * Checks KParseUtils' indicator outputs at chosen indices against hand-worked values on the five
 * candles built by candles(). Each method returns a list of KLineObj lines, one per period or
 * component, whose values are indexed like the candles; value() reads one entry, and NaN marks the
 * positions before a line has enough candles.
 */
package com.caldalor.kchart.util;

import com.caldalor.kchart.entity.KCandleObj;
import com.caldalor.kchart.entity.KLineObj;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Indicator formulas on closes 10, 11, 12, 11, 13 (high = close + 1, low = close - 1), with the
 * expected values worked out by hand.
 */
public class KParseUtilsTest {

    /**
     * Tolerance for double comparisons; JUnit's assertEquals with a delta counts two NaNs as
     * equal, which the NaN checks rely on.
     */
    private static final double D = 1e-9;

    private static List<KCandleObj> candles() {
        List<KCandleObj> list = new ArrayList<>();
        for (double close : new double[]{10, 11, 12, 11, 13}) {
            KCandleObj obj = new KCandleObj();
            obj.setClose(close);
            obj.setHigh(close + 1);
            obj.setLow(close - 1);
            list.add(obj);
        }
        return list;
    }

    private static double value(List<KLineObj> lines, int line, int index) {
        return lines.get(line).values.get(index);
    }

    @Test
    public void mainLines() {
        List<KLineObj> sma = KParseUtils.getSMAData(candles(), 2, 3, 5);
        assertEquals("MA3", sma.get(1).title);
        assertEquals(Double.NaN, value(sma, 1, 1), D);
        // MA3 at index 2 is (10 + 11 + 12) / 3 = 11, and at index 3 it is (11 + 12 + 11) / 3 =
        // 34/3.
        assertEquals(11, value(sma, 1, 2), D);
        assertEquals(34 / 3.0, value(sma, 1, 3), D);
        // MA2 at index 1 is (10 + 11) / 2, and MA5 at index 4 averages all five closes, 57 / 5.
        assertEquals(10.5, value(sma, 0, 1), D);
        assertEquals(57 / 5.0, value(sma, 2, 4), D);

        // EMA(3): weight 2/4 on the new close, seeded with the first close
        List<KLineObj> ema = KParseUtils.getEMAData(candles(), 3);
        assertEquals(10, value(ema, 0, 0), D);
        // Index 1 is 10 + (11 - 10) / 2 = 10.5, and index 2 is 10.5 + (12 - 10.5) / 2 = 11.25.
        assertEquals(11.25, value(ema, 0, 2), D);
        // Continuing, index 3 is 11.125 and index 4 is 11.125 + (13 - 11.125) / 2 = 12.0625.
        assertEquals(12.0625, value(ema, 0, 4), D);

        // BOLL(3, 2) at index 2: MA 11, population sigma sqrt(2/3)
        List<KLineObj> boll = KParseUtils.getBollData(candles(), 3, 2);
        assertEquals(Double.NaN, value(boll, 0, 1), D);
        assertEquals(11 + 2 * Math.sqrt(2 / 3.0), value(boll, 0, 2), D);
        assertEquals(11, value(boll, 1, 2), D);
        assertEquals(11 - 2 * Math.sqrt(2 / 3.0), value(boll, 2, 2), D);
    }

    @Test
    public void subLines() {
        // MACD(2, 3, 2) at index 1: EMA2 = 32/3, EMA3 = 10.5, DIF = 1/6, DEA = (2/6 + 0) / 3 = 1/9
        List<KLineObj> macd = KParseUtils.getMacdData(candles(), 2, 3, 2);
        assertEquals(0, value(macd, 0, 0), D);
        assertEquals(1 / 6.0, value(macd, 0, 1), D);
        assertEquals(1 / 9.0, value(macd, 1, 1), D);
        // The stick is 2 × (DIF − DEA), which is 1/9 at index 1.
        assertEquals(2 * (1 / 6.0 - 1 / 9.0), KParseUtils.getMacdStickDatas(candles(), 2, 3, 2).get(1), D);

        // KDJ(3) at index 1: RSV = (11 - 9) / (12 - 9) = 200/3, K = 500/9, D = 1400/27, J = 3K - 2D
        List<KLineObj> kdj = KParseUtils.getKDJLinesDatas(candles(), 3);
        // K and D each keep 2/3 of their previous value and add 1/3 of the new input, starting
        // from 50, so K = 100/3 + (200/3) / 3 = 500/9.
        assertEquals(50, value(kdj, 0, 0), D);
        assertEquals(500 / 9.0, value(kdj, 0, 1), D);
        assertEquals(1400 / 27.0, value(kdj, 1, 1), D);
        assertEquals(1700 / 27.0, value(kdj, 2, 1), D);

        // RSI(2): moves +1, +1, -1, +2; rises and absolute moves smoothed by 1/2
        List<KLineObj> rsi = KParseUtils.getRsiLineDatas(candles(), 2, 3, 4);
        // Index 0 has no earlier close and so no move, which gives NaN.
        assertEquals(Double.NaN, value(rsi, 0, 0), D);
        assertEquals(100, value(rsi, 0, 2), D);
        assertEquals(50, value(rsi, 0, 3), D);
        // Index 3 averages rises (1 + 0) / 2 = 0.5 against moves (1 + 1) / 2 = 1, giving 50; index
        // 4 gives (0.5 + 2) / 2 = 1.25 over (1 + 2) / 2 = 1.5.
        assertEquals(1.25 / 1.5 * 100, value(rsi, 0, 4), D);
    }
}
