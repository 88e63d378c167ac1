/*
 * Holds custom dimension strings and custom metric floats keyed by index, and copies them onto any
 * of four Google Analytics hit builder types. Subclasses fill the arrays in their constructors
 * through addDimension and addMetric. Analytics then calls addInfo with a builder just before
 * sending. Both arrays stay null until the first value is added, so an empty block leaves the
 * builder unchanged.
 */
package com.welrenor.main.analytics;

import android.util.SparseArray;

import com.google.android.gms.analytics.HitBuilders;

public class AnalyticsBlock {

    SparseArray<String> dimensions;
    SparseArray<Float> metrics;


    public void addInfo(HitBuilders.EventBuilder builder) {
        addEventInfo(builder);
    }

    public void addInfo(HitBuilders.TimingBuilder builder) {
        addEventInfo(builder);
    }

    public void addInfo(HitBuilders.AppViewBuilder builder) {
        addEventInfo(builder);
    }

    public void addInfo(HitBuilders.ScreenViewBuilder builder) {
        addEventInfo(builder);
    }

    /**
     * Dispatches on the builder's runtime type, so an object of any other type receives nothing.
     * Null dimension or metric values are skipped rather than sent.
     */
    private void addEventInfo(Object builder) {
        if (dimensions != null)
            for (int i = 0; i < dimensions.size(); i++) {
                int dimensionId = dimensions.keyAt(i);
                String dimensionValue = dimensions.get(dimensionId);

                if (dimensionValue != null) {
                    if (builder instanceof HitBuilders.EventBuilder) {
                        ((HitBuilders.EventBuilder) builder).setCustomDimension(dimensionId, dimensionValue);
                    } else if (builder instanceof HitBuilders.TimingBuilder) {
                        ((HitBuilders.TimingBuilder) builder).setCustomDimension(dimensionId, dimensionValue);
                    } else if (builder instanceof HitBuilders.AppViewBuilder) {
                        ((HitBuilders.AppViewBuilder) builder).setCustomDimension(dimensionId, dimensionValue);
                    } else if (builder instanceof HitBuilders.ScreenViewBuilder) {
                        ((HitBuilders.ScreenViewBuilder) builder).setCustomDimension(dimensionId, dimensionValue);
                    }
                }
            }

        if (metrics != null)
            for (int i = 0; i < metrics.size(); i++) {
                int metricId = metrics.keyAt(i);
                Float metricValue = metrics.get(metricId);

                if (metricValue != null) {
                    if (builder instanceof HitBuilders.EventBuilder) {
                        ((HitBuilders.EventBuilder) builder).setCustomMetric(metricId, metricValue);
                    } else if (builder instanceof HitBuilders.TimingBuilder) {
                        ((HitBuilders.TimingBuilder) builder).setCustomMetric(metricId, metricValue);
                    } else if (builder instanceof HitBuilders.AppViewBuilder) {
                        ((HitBuilders.AppViewBuilder) builder).setCustomMetric(metricId, metricValue);
                    } else if (builder instanceof HitBuilders.ScreenViewBuilder) {
                        ((HitBuilders.ScreenViewBuilder) builder).setCustomMetric(metricId, metricValue);
                    }
                }
            }
    }

    /**
     * The array is created on first use. SparseArray.append replaces the value when the key
     * already exists, so adding the same index twice keeps the last value.
     */
    protected void addDimension(int custom_dimension, String value) {
        if (dimensions == null) dimensions = new SparseArray<>();
        dimensions.append(custom_dimension, value);
    }

    /**
     * Stores the int as its decimal string, for example 42 becomes "42".
     */
    protected void addDimension(int custom_dimension, int value) {
        addDimension(custom_dimension, Integer.toString(value));
    }

    /**
     * Returns null when no dimensions were added or the index is absent.
     */
    protected String getDimension(int custom_dimension){
        return dimensions != null?dimensions.get(custom_dimension):null;
    }

    protected Float getMetric(int custom_metric){
        return metrics != null?metrics.get(custom_metric):null;
    }

    /**
     * A null value stores 0, and text Float.valueOf cannot parse also stores 0f, so the index
     * always ends up with a value: "2.5" gives 2.5f and "abc" gives 0f.
     */
    protected void addMetric(int id, String value) {
        if (metrics == null) metrics = new SparseArray<>();
        try {
            metrics.append(id, value != null ? Float.valueOf(value) : 0);
        } catch (NumberFormatException e) {
            metrics.append(id, 0f);
        }

    }
}
