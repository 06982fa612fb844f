/*
 * Smooths batches of ranging samples (Track) into at most one accepted estimate per call.
 * selectSample adds each batch to a bounded history, trimming it by count and, for kind-0 samples,
 * by time. It sorts history indices by score and picks the sample at config.percentile. That
 * sample is rejected on weak agreement, too long a time span, too low an RSSI or, for the first
 * estimate, too few samples. Once an estimate exists, each new one is clamped against the previous
 * candidate plus the distance moved. Settings come from the inherited config; history and
 * candidates are mutable state kept between calls.
 */
package proximity.rtt;

import android.util.Log;

import debug.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import tracking.IndexedComparator;
import tracking.ListUtil;
import tracking.Track;

public final class ProximityFilter extends ConfigHolder {
    /**
     * Recent samples, bounded by config.windowSize when it is built from a short history, and by
     * time for kind 0.
     */
    public List history = new ArrayList();
    /**
     * Empty until the first accepted sample; afterwards it is replaced by the pair of the previous
     * and the newest accepted track.
     */
    public List candidates = new ArrayList();

    /**
     * Compares two history positions by score, so sorting indices with it orders them by ascending
     * score.
     */
    public final int compareByRtt(Integer first, Integer second) {
        return Double.compare(((Track) history.get(first)).score, ((Track) history.get(second)).score);

    }

    public final Optional selectSample(ArrayList samples) {
        // The newest sample's kind selects which checks apply; samples must be non-empty or this
        // get throws.
        Track latest = (Track) samples.get(samples.size() - 1);
        if (history.isEmpty()) {
            history.addAll(samples);

        } else {
            // Below the window: append, then keep only the last windowSize, e.g. windowSize 10,
            // history 8, batch 5 gives 13, and subList(3, 13) keeps 10.
            if (history.size() < config.windowSize) {
                history.addAll(samples);
                int max = Math.max(0, history.size() - config.windowSize);
                List window = history;
                history = window.subList(max, window.size());

            } else {

                // Full window: drop the oldest trimCount and append the batch, e.g. 10 entries,
                // trimCount 3, batch 2 leaves 9.
                ArrayList trimmed = new ArrayList(history.subList(config.trimCount, history.size()));
                trimmed.addAll(samples);
                history = trimmed;
            }
        }
        if (latest.kind == 0) {
            // Drop the samples that lie outside the time window of the newest one
            long lastTimestamp = ((Track) ListUtil.fromEnd(history, 1)).timestamp;
            // start becomes the first sample within timeWindowMs of the newest, e.g. window 500,
            // newest at 2000, entries at 1200, 1600, 1900 gives start 1.
            int start = 0;
            while (true) {
                if (start >= history.size()) {
                    start = -1;
                    break;
                }
                if (Math.abs(lastTimestamp - ((Track) history.get(start)).timestamp) < config.timeWindowMs) {
                    break;
                }
                start++;
            }
            List window = history;

            history = window.subList(start, window.size());
        }
        // Kind 0 takes the percentile of the samples it actually has; other kinds take it of a
        // full window even when history is shorter.
        int size = latest.kind == 0 ? history.size() : config.windowSize;

        // e.g. percentile 0.5, size 10 gives round(5) - 1 = 4; with only 3 samples the index is
        // capped to 2; the max with 1 keeps it at least 0.
        int index = Math.min(history.size() - 1, ((int) Math.max(1L, Math.round(config.percentile * size))) - 1);
        final IndexedComparator comparator = new IndexedComparator(history.size(), new Comparator() {
            @Override
            public final int compare(Object o1, Object o2) {
                return ProximityFilter.this.compareByRtt((Integer) o1, (Integer) o2);

            }

        });
        Integer[] indices = new Integer[history.size()];
        for (int i = 0; i < comparator.size; i++) {
            indices[i] = Integer.valueOf(i);

        }
        // Indices are sorted instead of the list, so history keeps its time order for the span and
        // trimming steps.
        Arrays.sort(indices, comparator);
        final Track track = new Track((Track) history.get(indices[index].intValue()));

        long span = ((Track) ListUtil.fromEnd(history, 1)).timestamp - ((Track) history.get(0)).timestamp;
        DebugLog.getInstance();
        // Kind 0 is exempt because it was already trimmed to the time window above.
        boolean spanTooLong = latest.kind != 0 && Math.abs(span) > config.timeWindowMs;

        boolean weakRssi = false;
        if (latest.kind == 2) {
            // Lowest RSSI still expected at the measured distance
            double minRssi = config.referenceRssi
                    - Math.log10(Math.max(config.referenceDistance, track.score) / config.referenceDistance) * 20.0;
            weakRssi = track.rssi < minRssi;
        }

        if (candidates.isEmpty()) {
            // First estimate: e.g. 10 samples, maxOutlierCount 2 need 8 within distanceThreshold
            // of the choice; kinds other than 0 also need a full window.
            boolean notEnoughSamples = latest.kind != 0 && history.size() < config.windowSize;
            if (history.stream().filter(new Predicate() {
                @Override
                public final boolean test(Object obj) {
                    return ProximityFilter.this.isRttClose(track, (Track) obj);
                }
            }).count() < Math.max(0L, history.size() - config.maxOutlierCount)
                    || spanTooLong || notEnoughSamples || weakRssi) {
                DebugLog.getInstance();
                return Optional.empty();
            }

            candidates.add(track);
        } else {
            // Euclidean distance between the two positions, which must each hold at least three
            // coordinates.
            Track lastCandidate = (Track) ListUtil.fromEnd(candidates, 1);
            double[] lastPosition = lastCandidate.position;
            double[] position = track.position;
            double squaredX = Math.pow(lastPosition[0] - position[0], 2.0);
            double squaredXY = Math.pow(lastPosition[1] - position[1], 2.0) + squaredX;
            double distance = Math.sqrt(Math.pow(lastPosition[2] - position[2], 2.0) + squaredXY);
            // The RTT may exceed the last candidate's only by 1.1 times the distance moved since
            double maxScore = distance * 1.1 + lastCandidate.score;
            double clampedScore = Math.min(track.score, maxScore);

            boolean withinBound = track.score < maxScore;
            track.score = clampedScore;

            // Kind 1 tracks keep their active flag; others are active only when the score needed
            // no clamping.
            if (track.kind != 1) {
                track.active = withinBound;
            }

            // True when fewer samples agree with the estimate than history size minus
            // maxOutlierCount.
            boolean tooManyOutliers = history.stream().filter(new Predicate() {
                @Override
                public final boolean test(Object obj) {
                    return ProximityFilter.this.isRttCloseToLast(track, (Track) obj);
                }
            }).count() < Math.max(0L, history.size() - config.maxOutlierCount);

            // && binds before ||, so the agreement test rejects only unclamped samples, while span
            // and RSSI reject any.
            if (withinBound && tooManyOutliers || spanTooLong || weakRssi) {
                DebugLog.getInstance();
                return Optional.empty();
            }

            // Only the last two accepted tracks are kept, so the next bound uses this track.
            candidates = PairUtil.pairOf(lastCandidate, track);
        }
        StringBuilder rttLine = new StringBuilder("RTT  = ");
        rttLine.append(track.score);
        Log.i("v.qti.proximity.p14l", rttLine.toString());
        StringBuilder positionLine = new StringBuilder("POS  = ");
        positionLine.append(Arrays.toString(track.position));
        Log.i("v.qti.proximity.p14l", positionLine.toString());
        StringBuilder rssiLine = new StringBuilder("RSSI = ");
        rssiLine.append(track.rssi);
        Log.i("v.qti.proximity.p14l", rssiLine.toString());
        return Optional.of(track);

    }

    /**
     * Agreement test: absolute score difference strictly below distanceThreshold.
     */
    public final boolean isRttClose(Track reference, Track sample) {
        return Math.abs(sample.score - reference.score) < config.distanceThreshold;

    }

    /**
     * Same test as isRttClose; it serves the check that runs once an estimate exists.
     */
    public final boolean isRttCloseToLast(Track reference, Track sample) {
        return Math.abs(sample.score - reference.score) < config.distanceThreshold;

    }

}
