/*
 * Keeps a sliding window of weighted speed samples and answers weighted percentile queries over
 * it. addSample appends samples in arrival order, then drops or trims the oldest until the summed
 * weight fits maxWeight. getPercentile sorts by value and walks the cumulative weights. The list
 * is re-sorted lazily between the two orders, and up to five removed Sample objects are pooled for
 * reuse.
 */
package com.sytavik.welretra.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SpeedEstimator {
    /**
     * Orders by arrival index, so the list's first element is the oldest sample during trimming.
     */
    private static final Comparator<Sample> BY_INDEX = new Comparator<Sample>() {
        public int compare(Sample a, Sample b) {
            return a.index - b.index;
        }
    };
    /**
     * Compares explicitly instead of subtracting, because the values are floats.
     */
    private static final Comparator<Sample> BY_VALUE = new Comparator<Sample>() {
        public int compare(Sample a, Sample b) {
            return a.value < b.value ? -1 : b.value < a.value ? 1 : 0;
        }
    };
    private final int maxWeight;
    /**
     * Recycled Sample objects; at most five are kept and any others are left to the garbage
     * collector.
     */
    private final Sample[] samplePool = new Sample[5];
    private final ArrayList<Sample> samples = new ArrayList<>();
    private int poolSize;
    /**
     * -1 means unsorted, 1 means by index and 0 means by value. Repeated calls of the same kind
     * skip re-sorting.
     */
    private int sortOrder = -1;
    private int totalWeight;
    private int nextIndex;

    public SpeedEstimator(int maxWeight) {
        this.maxWeight = maxWeight;
    }

    public void addSample(int weight, float value) {
        // Restores arrival order, which getPercentile may have changed, so appending and
        // oldest-first trimming work.
        sortByIndex();
        Sample sample;
        if (this.poolSize > 0) {
            sample = this.samplePool[--this.poolSize];
        } else {
            sample = new Sample();
        }
        sample.index = this.nextIndex++;
        sample.weight = weight;
        sample.value = value;
        this.samples.add(sample);
        this.totalWeight += weight;

        // drop or trim the oldest samples until the total weight fits the window
        while (this.totalWeight > this.maxWeight) {
            // Example with maxWeight 100: samples weighing 60 and 30 plus a new 50 give a total of
            // 140 and an excess of 40. The 60 sample is trimmed to 20 and the total becomes 100.
            // With an excess of 60 or more, that sample would be removed whole.
            int excessWeight = this.totalWeight - this.maxWeight;
            Sample oldest = this.samples.get(0);
            if (oldest.weight <= excessWeight) {
                this.totalWeight -= oldest.weight;
                this.samples.remove(0);
                if (this.poolSize < 5) {
                    this.samplePool[this.poolSize++] = oldest;
                }
            } else {
                oldest.weight -= excessWeight;
                this.totalWeight -= excessWeight;
            }
        }
    }

    public float getPercentile(float percentile) {
        sortByValue();
        // Example: values 10, 20 and 30 with weights 1, 1 and 2 at percentile 0.5 give a target of
        // 2. The cumulative weights are 1 then 2, so 20 is returned.
        float desiredWeight = percentile * (float) this.totalWeight;
        int accumulatedWeight = 0;

        for (int i = 0; i < this.samples.size(); ++i) {
            Sample sample = this.samples.get(i);
            accumulatedWeight += sample.weight;
            if ((float) accumulatedWeight >= desiredWeight) {
                return sample.value;
            }
        }

        // An empty list yields NaN. Otherwise the largest value is returned, for instance when the
        // percentile exceeds 1.
        return this.samples.isEmpty() ? Float.NaN : this.samples.get(this.samples.size() - 1).value;
    }

    private void sortByIndex() {
        if (this.sortOrder != 1) {
            Collections.sort(this.samples, BY_INDEX);
            this.sortOrder = 1;
        }

    }

    private void sortByValue() {
        if (this.sortOrder != 0) {
            Collections.sort(this.samples, BY_VALUE);
            this.sortOrder = 0;
        }

    }

    /**
     * Mutable so pooled instances can be refilled; weight also shrinks when the sample is trimmed.
     */
    private static class Sample {
        public int weight;
        public int index;
        public float value;

        private Sample() {
        }
    }
}
