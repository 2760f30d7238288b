/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. A weighted percentile over the latest samples, up to maxWeight in total.
 */
package com.google.android.exoplayer2.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SlidingPercentile {
    private final int maxWeight;
    private final List<float[]> samples = new ArrayList<>();
    private int totalWeight;

    public SlidingPercentile(int maxWeight) {
        this.maxWeight = maxWeight;
    }

    public void addSample(int weight, float value) {
        samples.add(new float[]{weight, value});
        totalWeight += weight;
        while (totalWeight > maxWeight && samples.size() > 1) {
            totalWeight -= (int) samples.remove(0)[0];
        }
    }

    /** The value below which the given fraction of the weight lies; NaN without samples. */
    public float getPercentile(float percentile) {
        List<float[]> sorted = new ArrayList<>(samples);
        Collections.sort(sorted, (a, b) -> Float.compare(a[1], b[1]));
        float wanted = percentile * totalWeight;
        int seen = 0;
        for (float[] s : sorted) {
            seen += (int) s[0];
            if (seen >= wanted) return s[1];
        }
        return sorted.isEmpty() ? Float.NaN : sorted.get(sorted.size() - 1)[1];
    }
}
