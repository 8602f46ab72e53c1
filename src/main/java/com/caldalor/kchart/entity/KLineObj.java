package com.caldalor.kchart.entity;

import java.util.List;

/**
 * One indicator line: a title for the tips, a colour and one value per candle (NaN where the
 * indicator is not defined yet).
 */
public class KLineObj {

    public final String title;
    public final int color;
    public final List<Double> values;

    public KLineObj(String title, int color, List<Double> values) {
        this.title = title;
        this.color = color;
        this.values = values;
    }
}
