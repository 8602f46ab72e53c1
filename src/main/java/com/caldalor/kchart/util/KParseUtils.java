/*
 * Derives indicator series from candles: closes for SMA, EMA, BOLL, MACD and RSI, and highs and
 * lows too for KDJ. The public methods wrap the results in KLineObj lists, titled and coloured by
 * position. The private helpers closes, sma, ema, rsi and macd do the maths. Every output list has
 * as many entries as the input, and an empty input gives empty series. getMacdData and
 * getMacdStickDatas each recompute macd() from scratch.
 */
package com.caldalor.kchart.util;

import com.caldalor.kchart.entity.KCandleObj;
import com.caldalor.kchart.entity.KLineObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Indicator maths over candles in ascending date order. Every line holds one value per candle,
 * NaN while its window is not yet full.
 */
public class KParseUtils {

    /**
     * ARGB colours given to the first, second and third line of each result.
     */
    private static final int[] COLORS = {0xFFFF9800, 0xFF2196F3, 0xFF9C27B0};

    /** Moving averages of the close over p1, p2 and p3 candles. */
    public static List<KLineObj> getSMAData(List<KCandleObj> list, int p1, int p2, int p3) {
        List<Double> closes = closes(list);
        List<KLineObj> lines = new ArrayList<>();
        lines.add(new KLineObj("MA" + p1, COLORS[0], sma(closes, p1)));
        lines.add(new KLineObj("MA" + p2, COLORS[1], sma(closes, p2)));
        lines.add(new KLineObj("MA" + p3, COLORS[2], sma(closes, p3)));
        return lines;
    }

    /** EMA(p) of the close, seeded with the first close. */
    public static List<KLineObj> getEMAData(List<KCandleObj> list, int p) {
        List<KLineObj> lines = new ArrayList<>();
        lines.add(new KLineObj("EMA" + p, COLORS[0], ema(closes(list), p)));
        return lines;
    }

    /** Middle MA(n), upper and lower MA(n) ± k times the population standard deviation. */
    public static List<KLineObj> getBollData(List<KCandleObj> list, int n, int k) {
        List<Double> closes = closes(list);
        List<Double> mid = sma(closes, n);
        List<Double> up = new ArrayList<>();
        List<Double> dn = new ArrayList<>();
        for (int i = 0; i < closes.size(); i++) {
            double sum = 0;
            for (int j = Math.max(0, i - n + 1); j <= i; j++) {
                // For i < n-1 mid is NaN, so both bands are NaN; from then on the window holds
                // exactly n closes. Closes 1, 2, 3 with n=3, k=2 give sd ≈ 0.816, UP ≈ 3.633, DN ≈
                // 0.367.
                sum += (closes.get(j) - mid.get(i)) * (closes.get(j) - mid.get(i));
            }
            double sd = Math.sqrt(sum / n);
            up.add(mid.get(i) + k * sd);
            dn.add(mid.get(i) - k * sd);
        }
        List<KLineObj> lines = new ArrayList<>();
        lines.add(new KLineObj("UP", COLORS[0], up));
        lines.add(new KLineObj("MID", COLORS[1], mid));
        lines.add(new KLineObj("DN", COLORS[2], dn));
        return lines;
    }

    /** DIF = EMA(s) - EMA(l) of the close, DEA = EMA(DIF, m). */
    public static List<KLineObj> getMacdData(List<KCandleObj> list, int s, int l, int m) {
        List<Double>[] macd = macd(list, s, l, m);
        List<KLineObj> lines = new ArrayList<>();
        lines.add(new KLineObj("DIF", COLORS[0], macd[0]));
        lines.add(new KLineObj("DEA", COLORS[1], macd[1]));
        return lines;
    }

    /** MACD bars 2 * (DIF - DEA); the sign gives the colour. */
    public static List<Double> getMacdStickDatas(List<KCandleObj> list, int s, int l, int m) {
        List<Double>[] macd = macd(list, s, l, m);
        List<Double> bars = new ArrayList<>();
        for (int i = 0; i < macd[0].size(); i++) {
            // DIF 0.3 and DEA 0.1 give a bar of 0.4.
            bars.add(2 * (macd[0].get(i) - macd[1].get(i)));
        }
        return bars;
    }

    /**
     * RSV over the last n candles (fewer at the start), K and D smoothed by 1/3 from 50,
     * J = 3K - 2D.
     */
    public static List<KLineObj> getKDJLinesDatas(List<KCandleObj> list, int n) {
        List<Double> ks = new ArrayList<>();
        List<Double> ds = new ArrayList<>();
        List<Double> js = new ArrayList<>();
        double k = 50, d = 50;
        for (int i = 0; i < list.size(); i++) {
            double hhv = list.get(i).getHigh(), llv = list.get(i).getLow();
            // Stops before i because candle i already seeded hhv and llv, so the window covers at
            // most n candles.
            for (int j = Math.max(0, i - n + 1); j < i; j++) {
                hhv = Math.max(hhv, list.get(j).getHigh());
                llv = Math.min(llv, list.get(j).getLow());
            }
            // A window with equal high and low gives RSV 50 rather than dividing by zero.
            double rsv = hhv == llv ? 50 : (list.get(i).getClose() - llv) / (hhv - llv) * 100;
            // Both start from 50: a first RSV of 80 gives K = 60, D ≈ 53.33, J ≈ 73.33.
            k = (2 * k + rsv) / 3;
            d = (2 * d + k) / 3;
            ks.add(k);
            ds.add(d);
            js.add(3 * k - 2 * d);
        }
        List<KLineObj> lines = new ArrayList<>();
        lines.add(new KLineObj("K", COLORS[0], ks));
        lines.add(new KLineObj("D", COLORS[1], ds));
        lines.add(new KLineObj("J", COLORS[2], js));
        return lines;
    }

    public static List<KLineObj> getRsiLineDatas(List<KCandleObj> list, int n1, int n2, int n3) {
        List<KLineObj> lines = new ArrayList<>();
        lines.add(new KLineObj("RSI" + n1, COLORS[0], rsi(list, n1)));
        lines.add(new KLineObj("RSI" + n2, COLORS[1], rsi(list, n2)));
        lines.add(new KLineObj("RSI" + n3, COLORS[2], rsi(list, n3)));
        return lines;
    }

    /** Wilder RSI: rises and absolute moves of the close smoothed by 1/n; 50 when flat. */
    private static List<Double> rsi(List<KCandleObj> list, int n) {
        List<Double> values = new ArrayList<>();
        double up = 0, abs = 0;
        for (int i = 0; i < list.size(); i++) {
            // The first candle has no previous close, so its RSI is NaN.
            if (i == 0) {
                values.add(Double.NaN);
                continue;
            }
            double diff = list.get(i).getClose() - list.get(i - 1).getClose();
            // The first move seeds the averages directly; later ones keep (n-1)/n of the old
            // value: n=6, old 1, rise 2 give 7/6 ≈ 1.167.
            up = i == 1 ? Math.max(diff, 0) : (Math.max(diff, 0) + (n - 1) * up) / n;
            abs = i == 1 ? Math.abs(diff) : (Math.abs(diff) + (n - 1) * abs) / n;
            // abs is 0 only while every move so far was zero; RSI is then 50.
            values.add(abs == 0 ? 50 : up / abs * 100);
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static List<Double>[] macd(List<KCandleObj> list, int s, int l, int m) {
        List<Double> closes = closes(list);
        List<Double> shortEma = ema(closes, s);
        List<Double> longEma = ema(closes, l);
        List<Double> dif = new ArrayList<>();
        for (int i = 0; i < closes.size(); i++) {
            dif.add(shortEma.get(i) - longEma.get(i));
        }
        // Generic array creation needs the unchecked cast; index 0 is DIF and index 1 is DEA.
        return new List[]{dif, ema(dif, m)};
    }

    private static List<Double> closes(List<KCandleObj> list) {
        List<Double> closes = new ArrayList<>();
        for (KCandleObj obj : list) {
            closes.add(obj.getClose());
        }
        return closes;
    }

    private static List<Double> sma(List<Double> values, int n) {
        List<Double> result = new ArrayList<>();
        double sum = 0;
        for (int i = 0; i < values.size(); i++) {
            sum += values.get(i);
            // Running sum: the new value is added and the one leaving the window is dropped, so
            // values 1, 2, 3, 4 with n=3 give NaN, NaN, 2, 3.
            if (i >= n) {
                sum -= values.get(i - n);
            }
            result.add(i >= n - 1 ? sum / n : Double.NaN);
        }
        return result;
    }

    private static List<Double> ema(List<Double> values, int n) {
        List<Double> result = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            // Weight 2/(n+1) on the new value, seeded with the first: n=12, previous 10, new 13
            // gives (26 + 110) / 13 ≈ 10.46.
            result.add(i == 0 ? values.get(0) : (2 * values.get(i) + (n - 1) * result.get(i - 1)) / (n + 1));
        }
        return result;
    }
}
