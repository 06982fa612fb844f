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

/**
 * Keeps a sliding window of RTT samples and passes on a percentile sample only when it is
 * consistent with the window and the prior candidate.
 */
public final class ProximityFilter extends ConfigHolder {
    public List history = new ArrayList();
    public List candidates = new ArrayList();

    public final int compareByRtt(Integer num, Integer num2) {
        return Double.compare(((Track) history.get(num)).score, ((Track) history.get(num2)).score);

    }

    public final Optional selectSample(ArrayList arrayList) {
        Track latest = (Track) arrayList.get(arrayList.size() - 1);
        if (history.isEmpty()) {
            history.addAll(arrayList);

        } else {
            // While filling, the window is capped to the last windowSize samples.
            if (history.size() < config.windowSize) {
                history.addAll(arrayList);
                int max = Math.max(0, history.size() - config.windowSize);
                List list = history;
                history = list.subList(max, list.size());

            } else {

                // Once full, trimCount oldest samples are dropped before the new batch is added,
                // so size can exceed windowSize.
                ArrayList arrayList2 = new ArrayList(history.subList(config.trimCount, history.size()));
                arrayList2.addAll(arrayList);
                history = arrayList2;
            }
        }
        if (latest.kind == 0) {
            // Drop the samples that lie outside the time window of the newest one
            long lastTimestamp = ((Track) ListUtil.fromEnd(history, 1)).timestamp;
            int start = 0;
            while (true) {
                if (start >= history.size()) {
                    // If no sample is in range, start stays -1 and subList would throw; the newest
                    // sample is always in range, since its own difference is 0, as long as
                    // timeWindowMs is positive.
                    start = -1;
                    break;
                }
                if (Math.abs(lastTimestamp - ((Track) history.get(start)).timestamp) < config.timeWindowMs) {
                    break;
                }
                start++;
            }
            List list2 = history;

            history = list2.subList(start, list2.size());
        }
        // For kind 0 the percentile uses the real count; otherwise it assumes a full window.
        int size = latest.kind == 0 ? history.size() : config.windowSize;

        // Example: percentile 0.3 and size 7 gives round(2.1)=2, so index 1, the second smallest
        // RTT; at least index 0.
        int index = Math.min(history.size() - 1, ((int) Math.max(1L, Math.round(config.percentile * size))) - 1);
        final IndexedComparator comparator = new IndexedComparator(history.size(), new Comparator() {
            @Override
            public final int compare(Object obj, Object obj2) {
                return ProximityFilter.this.compareByRtt((Integer) obj, (Integer) obj2);

            }

        });
        Integer[] numArr = new Integer[history.size()];
        for (int i2 = 0; i2 < comparator.size; i2++) {
            numArr[i2] = Integer.valueOf(i2);

        }
        Arrays.sort(numArr, comparator);
        // Copied so the score changes below leave the history entry untouched.
        final Track track = new Track((Track) history.get(numArr[index].intValue()));

        long span = ((Track) ListUtil.fromEnd(history, 1)).timestamp - ((Track) history.get(0)).timestamp;
        DebugLog.getInstance();
        // Only non-zero kinds are checked for span, since kind 0 was already trimmed to the
        // window.
        boolean spanTooLong = latest.kind != 0 && Math.abs(span) > config.timeWindowMs;

        boolean weakRssi = false;
        if (latest.kind == 2) {
            // Lowest RSSI still expected at the measured distance
            double minRssi = config.referenceRssi
                    - Math.log10(Math.max(config.referenceDistance, track.score) / config.referenceDistance) * 20.0;
            weakRssi = track.rssi < minRssi;
        }

        // First candidate needs enough close samples, a full window for non-zero kinds, a short
        // span and adequate RSSI.
        if (candidates.isEmpty()) {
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
            Track lastCandidate = (Track) ListUtil.fromEnd(candidates, 1);
            double[] dArr = lastCandidate.position;
            double[] dArr2 = track.position;
            double pow = Math.pow(dArr[0] - dArr2[0], 2.0);
            double d = Math.pow(dArr[1] - dArr2[1], 2.0) + pow;
            double distance = Math.sqrt(Math.pow(dArr[2] - dArr2[2], 2.0) + d);
            // The RTT may exceed the last candidate's only by 1.1 times the distance moved since
            double maxScore = distance * 1.1 + lastCandidate.score;
            // The score is clamped even when the sample is later rejected, but only on the copy.
            double min = Math.min(track.score, maxScore);

            boolean withinBound = track.score < maxScore;
            track.score = min;

            // Kind 1 samples keep their own active flag.
            if (track.kind != 1) {
                track.active = withinBound;
            }

            boolean tooManyOutliers = history.stream().filter(new Predicate() {
                @Override
                public final boolean test(Object obj) {
                    return ProximityFilter.this.isRttCloseToLast(track, (Track) obj);
                }
            }).count() < Math.max(0L, history.size() - config.maxOutlierCount);

            // && binds before ||, so outliers reject only a sample within bound; an over-bound
            // sample passes that check.
            if (withinBound && tooManyOutliers || spanTooLong || weakRssi) {
                DebugLog.getInstance();
                return Optional.empty();
            }

            // Only the last two candidates are kept.
            candidates = PairUtil.pairOf(lastCandidate, track);
        }
        StringBuilder sb3 = new StringBuilder("RTT  = ");
        sb3.append(track.score);
        Log.i("v.qti.proximity.p14l", sb3.toString());
        StringBuilder sb4 = new StringBuilder("POS  = ");
        sb4.append(Arrays.toString(track.position));
        Log.i("v.qti.proximity.p14l", sb4.toString());
        StringBuilder sb5 = new StringBuilder("RSSI = ");
        sb5.append(track.rssi);
        Log.i("v.qti.proximity.p14l", sb5.toString());
        return Optional.of(track);

    }

    public final boolean isRttClose(Track reference, Track sample) {
        return Math.abs(sample.score - reference.score) < config.distanceThreshold;

    }

    public final boolean isRttCloseToLast(Track reference, Track sample) {
        return Math.abs(sample.score - reference.score) < config.distanceThreshold;

    }

}
