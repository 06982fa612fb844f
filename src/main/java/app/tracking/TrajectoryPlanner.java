/*
 * Chooses one or two target points in three-dimensional space from a list of tracks and a height
 * estimate, and keeps state from one update call to the next. Each call clusters the last five
 * frames of chosen points (fitModels) into anchors and mirrors them across a line fitted through
 * recent x-z positions. It then scores and thins those anchors into candidates and narrows the
 * candidates to one or two by lock-on, farthest-pair and PlanScore rules. When any track is
 * active, it instead searches around fixed anchors with the refined solver and orders the two
 * cheapest optima. Because update mutates history, lastSelection, lockedOn, anyActive, bestTargets
 * and the anchor fields, results depend on the sequence of earlier calls.
 */
package app.tracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import debug.DebugLog;
import tracking.ListUtil;
import tracking.StateEstimate;
import tracking.Track;
import tracking.TrackMath;
import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.ml.clustering.CentroidCluster;
import org.apache.commons.math3.ml.clustering.DoublePoint;
import org.apache.commons.math3.ml.clustering.KMeansPlusPlusClusterer;
import org.apache.commons.math3.ml.distance.EuclideanDistance;
import org.apache.commons.math3.random.JDKRandomGenerator;
import org.apache.commons.math3.stat.correlation.Covariance;
import org.apache.commons.math3.stat.regression.SimpleRegression;

@SuppressWarnings("all")
public final class TrajectoryPlanner {

    /**
     * Solver shared by fitModel (last argument false) and fitModelRefined (true); each
     * BinderChannel it returns carries the cost and candidate point used for ordering.
     */
    public final DownloadRequest helper = new DownloadRequest();

    /**
     * Points chosen by the previous update; its first entry is the reference for the locked-on
     * choice, and it is returned unchanged when no track is active.
     */
    public List<RealVector> lastSelection;
    /**
     * Cluster centers from the latest fitModels run, rebuilt on every computeAnchors call.
     */
    public List<CommandType> models;
    /**
     * Search centers for the active branch; the local anchors in update shadows this field, which
     * is set only while candidatePoints is empty.
     */
    public List<RealVector> anchors;

    public boolean lockedOn = false;
    /**
     * Rolling window of at most five candidate frames, oldest first, kept by recordHistory;
     * fitModels clusters all of it and buildCandidates reuses its newest frame.
     */
    public List<List<RealVector>> history = new ArrayList<>();

    /**
     * Stays empty until the first active update fills it with the local search points; nothing
     * here empties it again, so anchors is fixed from then on.
     */
    public List<RealVector> candidatePoints = Collections.emptyList();

    /**
     * False until the first active update, which orders targets by closeness to lastSelection;
     * later active updates use pickTrajectory instead.
     */
    public boolean initialized = false;
    public List<RealVector> bestTargets = Collections.emptyList();

    /**
     * Read by the refinement block before it is recomputed for this call, so that block sees
     * whether the previous call had an active track.
     */
    public boolean anyActive = false;

    /**
     * Returns lastSelection when no track is active; otherwise returns bestTargets when
     * isConverged holds, else only its first point. tracks must be non-empty, since the last track
     * decides the lane mode.
     */
    public final List update(final List<Track> tracks, final StateEstimate estimate) {

        final List<Track> recent = tracks.stream().filter((it) -> {
            return matchesLane(estimate, it);
        }).toList();
        // Lane filtering is used only when it keeps at least 10 tracks: with 7 of 20 matching, all
        // 20 are used.
        final List<Track> candidates = recent.size() < 10 ? tracks : recent;

        // Anchors take estimate.value as their height at index 1.
        final List<RealVector> anchors = computeAnchors(candidates, estimate.value);
        DebugLog.get();

        final LaneMode mode = tracks.get(tracks.size() - 1).kind == 0 ? LaneMode.NEAR : LaneMode.FAR;

        // base starts with each anchor's solved candidate, cheapest fit first, and the raw anchors
        // are appended after them.
        final List<RealVector> base = this.sortCandidates(candidates, anchors);

        base.addAll(anchors);

        // mode.spacing is the score window for selectDiverse; the wide search below uses 10.0
        // instead.
        final ArrayList<Logger> candidatespread = buildCandidates(candidates, base, mode.spacing);

        List<Logger> selected = candidatespread;

        // Recorded before selection so the next call's fitModels and buildCandidates see this
        // frame's full candidate set.
        recordHistory(candidatespread);

        // A single candidate locks on; while locked with several, the one nearest the previous
        // first selection may replace the top-weighted one.
        if (selected.size() == 1) {
            lockedOn = true;
        } else if (lockedOn) {

            double smallestDist = Double.POSITIVE_INFINITY;
            double largestDist = Double.NEGATIVE_INFINITY;

            // Whenever lockedOn is set, lastSelection is left holding at least one point, so
            // get(0) has an entry.
            var anchored = lastSelection;
            var v = TrackMath.toProjection(anchored.get(0));

            int choiceIdx = -1;

            // choiceIdx ends at the nearest candidate; largestDist only measures how spread the
            // distances are.
            for (int i = 0; i < selected.size(); ++i) {
                double dist = v.getDistance(TrackMath.toProjection(selected.get(i).point));
                if (dist < smallestDist) {
                    smallestDist = dist;
                    choiceIdx = i;
                }
                if (dist > largestDist) {
                    largestDist = dist;
                }
            }

            // selected keeps selectDiverse's descending-weight order, so index 0 is the
            // top-weighted candidate.
            final var best = selected.get(0);
            final var closest = selected.get(choiceIdx);
            var tempBest = best;
            // Switch to the nearest candidate when the distances differ by more than 1.0, unless
            // the top one beats it by more than margin and also stays below limit. With distances
            // 0.3 and 4.0, scores 12 and 10 and margin 3, the test 12 > 13 fails, so the nearest
            // is taken.
            if (Math.abs(largestDist - smallestDist) > 1.0
                    && (!(best.score > closest.score + mode.margin) || !(best.score < mode.limit)))
                tempBest = closest;
            selected = SingleElementList.of(tempBest);

        } else if (selected.size() != 2) {

            // Reached only with three or more candidates, since selectDiverse always returns at
            // least one; keeps the two farthest apart.
            selected = pickFarthestPair(candidatespread);

        }

        lastSelection = selected.stream().map((it) -> {
            return it.point;
        }).toList();

        // Refinement runs only if the previous call found no active track.
        if (!this.anyActive) {

            if (selected.size() == 1) {

                // expand search for more targets
                final var wideSearchCandidates = buildCandidates(candidates, base, 10.0);
                // Needs at least two wide candidates; the current pick is then moved to the front
                // so PlanScore sees it first.
                if (wideSearchCandidates.size() > 1) {

                    var input = selected.get(0).point;

                    int idx = -1;
                    // idx keeps the last index whose point equals the current pick; the assertion
                    // runs only with assertions enabled.
                    for (int i = 0; i < wideSearchCandidates.size(); ++i) {
                        if (wideSearchCandidates.get(i).point.equals(input)) {
                            idx = i;
                        }
                    }

                    assert idx != -1;

                    var ref = wideSearchCandidates.get(idx);
                    wideSearchCandidates.remove(ref);
                    wideSearchCandidates.add(0, ref);

                    // When refine yields a result it replaces lastSelection, and lock-on holds
                    // only if exactly one point remains.
                    PlanScore.score(tracks, wideSearchCandidates).refine(wideSearchCandidates).ifPresent((refined) -> {

                        DebugLog.get();
                        lockedOn = refined.size() == 1;
                        this.lastSelection = refined;

                    });
                }

            } else if (selected.size() == 2) {

                // A pair is never locked; the block below may cut it to one point if the PlanScore
                // costs clearly favour one side.
                lockedOn = false;

                final PlanScore result = PlanScore.score(tracks, selected);

                if (!result.matches.isEmpty()) {

                    // bestCost and matches[0].cost are each tested against account.upper and
                    // against the other minus margin, with the lower bounds clamped at 0.
                    var highScore = result.bestCost > result.account.upper;
                    var lowScoreSmall = result.bestCost < Math.max(result.matches.get(0).cost - result.account.margin, 0.0);

                    var highScoreSmall = result.matches.get(0).cost > result.account.upper;
                    var lowScoreLarge = result.matches.get(0).cost < Math.max(result.bestCost - result.account.margin, 0.0);

                    // With upper 5, margin 2, bestCost 8 and matches[0].cost 3: 8 > 5 and 3 < 6,
                    // so i is 2 and only the second point is kept. i stays 0 when neither pattern
                    // holds, which leaves the pair.
                    int i = 0;
                    if (highScore && lowScoreLarge) {
                        i = 2;
                    } else if (highScoreSmall && lowScoreSmall) {
                        i = 1;
                    }

                    switch (i) {
                        case 2 -> {
                            lockedOn = true;
                            lastSelection = SingletonListFactory.of(selected.get(1).point);
                        }
                        case 1 -> {
                            lockedOn = true;
                            lastSelection = SingleItemList.of(selected.get(0).point);
                        }
                    }
                }
            }

        }

        DebugLog.get();
        // Recomputed only after the refinement block has read the previous value.
        this.anyActive = false;

        // Any track with a weight other than exactly 1.0 makes the call active.
        for (final Track track : tracks) {
            if (isActive(track)) {
                this.anyActive = true;
                break;
            }
        }

        if (this.anyActive) {

            // Set only on the first active call; later calls search around those same anchors.
            if (candidatePoints.isEmpty()) {
                this.anchors = lastSelection;
            }

            // replace candidate search space
            ArrayList<RealVector> localsearchcandidates = new ArrayList<>();

            // Each anchor yields five search points: itself plus offsets of ±10 in x and z. The
            // middle value of each offset is 0.0, so the points keep the anchor height.
            for (final RealVector well : this.anchors) {
                localsearchcandidates.add(well);
                localsearchcandidates.add(well.add(MatrixUtils.createRealVector(new double[]{10.0, 0.0, 0.0})));
                localsearchcandidates.add(well.add(MatrixUtils.createRealVector(new double[]{-10.0, 0.0, 0.0})));
                localsearchcandidates.add(well.add(MatrixUtils.createRealVector(new double[]{0.0, 0.0, 10.0})));
                localsearchcandidates.add(well.add(MatrixUtils.createRealVector(new double[]{0.0, 0.0, -10.0})));
            }

            candidatePoints = localsearchcandidates;

            // found starts with the cheapest refined optimum, followed by those under twice its
            // cost and more than 1.0 from every earlier kept one.
            final ArrayList<BinderChannel> found = selectOptima(localsearchcandidates, tracks);

            var track = (Track) ListUtil.fromEnd(tracks, 1);

            DebugLog.get();
            if (!this.initialized) {
                initialized = true;

                final var ref = this.lastSelection;
                // Only the first two optima are considered; len is 1 when only one was kept.
                final var len = Math.min(2, found.size());
                int bestIdx = 0;
                double bestVal = Double.POSITIVE_INFINITY;
                // bestIdx picks whichever of them lies nearest to any point of lastSelection.
                for (int i = 0; i < len; ++i) {
                    double d = Double.POSITIVE_INFINITY;
                    for (final var r : ref) {
                        final double dist = found.get(i).candidate.subtract(r).getNorm();
                        if (dist < d) {
                            d = dist;
                        }
                    }
                    if (d < bestVal) {
                        bestVal = d;
                        bestIdx = i;
                    }
                }

                final var a = found.get(bestIdx);
                // b is the other of the two, or a itself when len is 1, which gives a pair of
                // equal points.
                final var b = found.get((bestIdx == 0 && len == 2 ? 1 : 0));
                // The nearer optimum goes first unless the other costs under 70% of it: costs 10
                // and 6 put b first, since 6 < 7.
                this.bestTargets = b.cost < a.cost * 0.7 ? PairList.of(b.candidate, a.candidate) : PairList.of(a.candidate, b.candidate);

            } else {

                boolean crossed = false;

                // crossed holds when the latest track is more than 1.0 nearer the first target
                // than its score and the second target's distance is closer to that score. With
                // distances 3 and 5.5 and score 5: 3 - 5 = -2, and 0.5 < 2, so crossed.
                if (this.bestTargets.size() >= 2) {
                    var curr = MatrixUtils.createRealVector(track.position);
                    var a = curr.getDistance(this.bestTargets.get(0));
                    var b = curr.getDistance(this.bestTargets.get(1));

                    if (a - track.score < -1.0) {
                        crossed = Math.abs(b - track.score) < Math.abs(a - track.score);
                    }
                }

                // crossed raises pickTrajectory's swap factor from 0.7 to 1.2.
                this.bestTargets = pickTrajectory(this.bestTargets, found, crossed);
            }

            // Both targets are returned only while isConverged holds; otherwise just the first.
            if (isConverged(tracks, this.bestTargets)) {
                DebugLog.get();
                return this.bestTargets;
            }

            DebugLog.get();
            return SingleElementList.of(this.bestTargets.get(0));
        }

        return this.lastSelection;
    }

    /**
     * Keeps tracks whose timestamp is less than 30000 behind latest: 100000 and 75000 differ by
     * 25000, so the track is recent.
     */
    public static boolean isRecent(final long latest, final Track track) {
        return latest - track.timestamp < 30000.0;
    }

    /**
     * Matches tracks whose height at index 1 is within 8.0 of the estimate and whose active flag
     * is set.
     */
    public static boolean matchesLane(final StateEstimate estimate, final Track track) {
        return Math.abs(track.position[1] - estimate.value) < 8.0 && track.active;
    }

    /**
     * A weight of exactly 1.0 marks a track as inactive; any other value counts as active.
     */
    public static boolean isActive(final Track track) {
        return track.weight != 1.0;
    }

    /**
     * False for a single target, or for two targets under 0.5 apart in projection. Otherwise true
     * when the line from the last track's x-z position to either target is near perpendicular to
     * the direction of all track x-z positions, that is, when the absolute cosine is under 0.234.
     */
    public static boolean isConverged(final List<Track> tracks, final List<RealVector> targets) {
        if (targets.size() == 1) {
            return false;
        }
        final RealVector w0 = TrackMath.toProjection(targets.get(0));
        final RealVector w2 = TrackMath.toProjection(targets.get(1));
        final double d0 = w0.getDistance(w2);
        if (d0 < 0.5) {
            return false;
        }
        final double[][] xz = tracks.stream().map(TrajectoryPlanner::projectXZ).toArray(double[][]::new);
        final RealMatrix centered = TrackMath.centerColumns(xz);
        final RealMatrix covariance = new Covariance(centered).getCovarianceMatrix();
        // Column 0 of the eigenvector matrix of the x-z covariance is used as the track direction.
        final RealVector direction = new EigenDecomposition(covariance).getV().getColumnVector(0);
        final RealVector last = MatrixUtils.createRealVector(xz[xz.length - 1]);
        if (Math.abs(w0.subtract(last).unitVector().dotProduct(direction)) < 0.234) {
            return true;
        }
        return d0 > 0.5 && Math.abs(w2.subtract(last).unitVector().dotProduct(direction)) < 0.234;
    }

    /**
     * Drops the height at index 1.
     */
    public static double[] projectXZ(final Track track) {
        return new double[] { track.position[0], track.position[2]};
    }

    /**
     * Scores the points plus the newest history frame, then thins them with selectDiverse. Kept
     * points must be more than half the mean score of the last three tracks apart, with a floor of
     * 1.0: scores 4, 6 and 8 give 3.0.
     */
    public final ArrayList<Logger> buildCandidates(final List<Track> tracks,
            final List<RealVector> points, final double spread) {
        final List<Track> recentTracks = tracks.subList(Math.max(0, tracks.size() - 3), tracks.size());
        final double scoreSum = recentTracks.stream().mapToDouble(Track::getScore).sum();
        final double count = recentTracks.size();
        final double minSeparation = Math.max((scoreSum / count) * 0.5, 1.0);
        final ArrayList<RealVector> allPoints = new ArrayList<>(points);
        // Scores line up with allPoints by index, so the history points are scored alongside the
        // current ones.
        allPoints.addAll((List) ListUtil.fromEnd(history, 1));
        final List<Double> computeDecibelScores = TrackMath.computeDecibelScores(tracks,
                allPoints, false, 1.0 / tracks.size());
        final ArrayList<Logger> scored = new ArrayList<>();
        for (int i = 0; i < allPoints.size(); ++i) {
            scored.add(new Logger(computeDecibelScores.get(i),
                    allPoints.get(i)));
        }
        // The last track's kind picks the lane limit that selectDiverse passes to withinWindow as
        // maxScore.
        return selectDiverse(scored, minSeparation, spread, (((Track) ListUtil.fromEnd(tracks, 1)).kind == 0
                ? LaneMode.NEAR : LaneMode.FAR).limit);
    }

    /**
     * Each model center yields itself and, when two or more tracks lie within 30000 of the newest
     * timestamp, its mirror image across the x-z regression line. The centers are then merged by
     * distance and moved to the given height.
     */
    public final List computeAnchors(final List<Track> tracks, double height) {
        final List<RealVector> centers = new ArrayList<>();
        long timestamp = ((Track) ListUtil.fromEnd(tracks, 1)).timestamp;
        List<Track> subbed = tracks.stream()
                .filter((p) -> isRecent(timestamp, p))
                .toList();
        models = fitModels();

        for (final CommandType t : this.models) {
            final double[] c = t.position;
            centers.add(MatrixUtils.createRealVector(c));
            final Optional<RealVector> eval;
            if (subbed.size() < 2) {
                eval = Optional.empty();
            } else {
                final SimpleRegression regression = new SimpleRegression();
                for (final Track actived : subbed) {
                    final double[] position = actived.position;
                    regression.addData(position[0], position[2]);
                }
                double slope = regression.getSlope();
                double intercpt = regression.getIntercept();
                // SimpleRegression gives NaN when the x values don't vary, and the mirror is then
                // skipped.
                if (!Double.isNaN(slope) && !Double.isNaN(intercpt)) {
                    // Mirror the center across the line fitted through the recent x-z positions
                    double centerX = c[0];
                    double centerZ = c[2];
                    // doubledFootX is twice the x of the perpendicular foot on z = slope * x +
                    // intercept. For the line z = x and a center at x 2, z 0, it is 2, so the
                    // mirror lands at x 0, z 2 with the center's y.
                    double doubledFootX = ((centerZ - intercpt) * slope + centerX) / (Math.pow(slope, 2.0) + 1.0) * 2.0;
                    eval = Optional.of(MatrixUtils.createRealVector(new double[] { doubledFootX - centerX, c[1],
                            intercpt * 2.0 + (doubledFootX * slope - centerZ) }));
                } else {
                    eval = Optional.empty();
                }
            }

            eval.ifPresent(centers::add);

        }

        final List<Track> recentTracks = tracks.subList(Math.max(0, tracks.size() - 3), tracks.size());
        final double scoreSum = recentTracks.stream().mapToDouble(Track::getScore).sum();
        final double count = recentTracks.size();
        // Anchors merge at a quarter of the mean recent score, half of buildCandidates' ratio,
        // with the same floor of 1.0.
        final double minSeparation = Math.max((scoreSum / count) * .25, 1.0);

        final ArrayList<RealVector> final_anchors = new ArrayList<>();
        // The first center is always kept; a later one is dropped if it lies within minSeparation
        // of any kept center, so order decides which survives.
        final_anchors.add(centers.get(0));

        for (int i = 1; i < centers.size(); i++) {
            final RealVector nextanchor = centers.get(i);
            boolean similaranchor = false;
            for (final RealVector existing : final_anchors) {
                if (nextanchor.getDistance(existing) <= minSeparation) {
                    similaranchor = true;
                    break;
                }
            }
            if (!similaranchor) {
                final_anchors.add(nextanchor);
            }
        }

        // place the anchors at the given height
        var anchorspace = final_anchors.stream()
                .map((it) -> {
                    // Only x and z come from the center; y is replaced by the height.
                    double[] posit = new double[]{it.getEntry(0), height, it.getEntry(2)};
                    return MatrixUtils.createRealVector(posit);
                }).collect(Collectors.toList());

        return anchorspace;
    }

    /**
     * Keeps the cheapest refined optimum, then each other optimum that costs under twice as much
     * and lies more than 1.0 from all kept ones. With a best cost of 4, a cost of 7 passes the
     * cost test. The best itself is rejected on the second pass because its distance to itself is
     * 0.
     */
    public final ArrayList<BinderChannel> selectOptima(final ArrayList<RealVector> points,
            final List<Track> tracks) {
        final List<BinderChannel> optima = points.stream()
                .map((it) -> fitModelRefined(tracks, it))
                .collect(Collectors.toList());
        final BinderChannel best = optima.stream()
                .min(Comparator.comparingDouble(BinderChannel::getCost))
                .orElseThrow(() -> new IllegalStateException("Should have at least one optima"));
        optima.sort(Comparator.comparingDouble(BinderChannel::getCost));
        final ArrayList<BinderChannel> optimasubset = new ArrayList<>(SingleElementList.of(best));

        for (final var opt : optima) {
            final boolean acceptCost = opt.cost < best.cost * 2.0;
            final boolean noneTooClose = optimasubset.stream()
                    .allMatch((it) -> opt.candidate.subtract(it.candidate).getNorm() > 1.0 && acceptCost);
            if (noneTooClose) {
                optimasubset.add(opt);
            }
        }
        return optimasubset;
    }

    public final BinderChannel fitModelRefined(final List<Track> tracks, final RealVector point) {
        final BinderChannel result = this.helper.solve(point.toArray(), tracks, true);
        DebugLog.get();
        return result;
    }

    /**
     * Fits each point with the unrefined solver and returns the solved candidates ordered by
     * ascending cost.
     */
    public final List<RealVector> sortCandidates(final List<Track> tracks, final List<RealVector> points) {
        return points.stream().map((point) -> fitModel(tracks, point)).sorted(Comparator.comparingDouble(BinderChannel::getCost)).toList()
                .stream().map(BinderChannel::getCandidate).collect(Collectors.toList());
    }

    public final BinderChannel fitModel(final List<Track> tracks, final RealVector point) {
        final BinderChannel binderChannel = this.helper.solve(point.toArray(), tracks, false);
        DebugLog.get();
        return binderChannel;
    }

    /**
     * Sorts priorities in place by descending weight and keeps those within the score window of
     * the top entry. It then adds each of them, in order, whose distance to every selected point
     * exceeds limit. The top entry always passes its own window when searchspread is non-negative.
     */
    public static ArrayList<Logger> selectDiverse(final ArrayList<Logger> priorities,
            final double limit, final double searchspread, double maxscore) {
        priorities.sort(Comparator.comparingDouble(Logger::getWeight).reversed());
        final Logger best = priorities.get(0);
        final double threshold = best.score;
        final List<Logger> filtered = priorities.stream()
                .filter((it) -> withinWindow(threshold, searchspread, maxscore, it))
                .toList();
        final List<Logger> candidates = filtered;
        final ArrayList<Logger> selected = new ArrayList<>(
                SingleElementList.of(candidates.get(0)));

        for (int i = 1; i < candidates.size(); ++i) {
            final Logger candidate = candidates.get(i);
            final double minDist = selected.stream()
                    .mapToDouble((it) -> distanceBetween(candidate, it)).min().orElse(Double.POSITIVE_INFINITY);
            if (minDist > limit) {
                selected.add(candidate);
            }
        }
        return selected;
    }

    public static double distanceBetween(Logger a, Logger b) {
        return b.point.getDistance(a.point);
    }

    /**
     * Checks every pair by projected distance and returns the farthest pair, highest weight first;
     * it needs at least two candidates.
     */
    public static List<Logger> pickFarthestPair(final ArrayList<Logger> candidates) {
        double maxSep = Double.NEGATIVE_INFINITY;
        int i = -1;
        int j = -1;

        for (int a_index = 0; a_index < candidates.size(); ++a_index) {

            final RealVector aPos = TrackMath.toProjection(candidates.get(a_index).point);

            for (int b_index = a_index + 1; b_index < candidates.size(); ++b_index) {

                final RealVector bPos = TrackMath.toProjection(candidates.get(b_index).point);
                final double sep = aPos.getDistance(bPos);

                if (sep > maxSep) {
                    i = a_index;
                    j = b_index;
                    maxSep = sep;

                }

            }

        }

        final List<Logger> result = Stream.of(candidates.get(i), candidates.get(j))
                .sorted(Comparator.comparingDouble(Logger::getWeight).reversed())
                .toList();
        return result;
    }

    /**
     * Of the first two optima, top is the one nearer currentBest's first point and second is the
     * other. second goes first when its solver cost is under factor times top's cost: costs 10 and
     * 11 swap with factor 1.2 but not with 0.7. A single optimum gives a single point.
     */
    public static List pickTrajectory(final List<RealVector> currentBest,
            final ArrayList<BinderChannel> optima, final boolean crossed) {
        final RealVector reference = currentBest.get(0);
        final List<Double> costs = optima.stream()
                .map((it) -> costOf(reference, it))
                .toList();
        if (costs.size() > 1) {
            BinderChannel top = null;
            BinderChannel second = null;
            if (((costs.get(0)).doubleValue()) < ((costs.get(1))
                    .doubleValue())) {
                top = optima.get(0);
                second = optima.get(1);
            } else {
                top = optima.get(1);
                second = optima.get(0);
            }
            final double factor = crossed ? 1.2 : 0.7;
            if (second.cost < factor * top.cost) {
                return PairList.of(second.candidate, top.candidate);
            }
            return PairList.of(top.candidate, second.candidate);
        }

        return SingleElementList.of(optima.get(0).candidate);
    }

    /**
     * Cost here is the Euclidean distance to the reference, not the solver cost.
     */
    public static Double costOf(final RealVector reference, final BinderChannel optimum) {
        final double distance = optimum.candidate.subtract(reference).getNorm();
        return distance;
    }

    /**
     * Both branches compare the same value, so the result is whether the score lies no more than
     * spread below threshold: threshold 20 and spread 5 admit a score of 16.
     */
    public static boolean withinWindow(final double threshold, final double spread, final double maxScore,
            final Logger candidate) {
        final double difference = threshold - candidate.score;
        final boolean loose = difference <= spread + 0.0;
        final boolean strict = difference <= spread;
        if (candidate.score <= maxScore) {
            return strict;
        }
        return loose;
    }

    /**
     * Total within-cluster squared distance over all clusters.
     */
    public final Double sumCosts(final List<CentroidCluster<DoublePoint>> clusters) {
        return clusters.stream()
                .map((p) -> residualCost(p))
                .reduce(0.0, Double::sum);
    }

    /**
     * Sums squared distances to the center: center (0, 0) with points (1, 0) and (0, 2) gives 1 +
     * 4 = 5.
     */
    public final Double residualCost(final CentroidCluster<DoublePoint> data) {
        final EuclideanDistance metric = new EuclideanDistance();
        final double[] center = data.getCenter().getPoint();
        final List<DoublePoint> points = data.getPoints();
        return points.stream()
                .map((point) -> Math.pow(metric.compute(center, point.getPoint()), 2))
                .reduce(0.0, Double::sum);
    }

    /**
     * Clusters every point of history with one center and, if history holds more than one frame,
     * also with two. Two models are kept only if the single-cluster cost is at least twice the
     * two-cluster cost and the two centers are at least 1.0 apart. Costs 10 and 6 keep one model,
     * since 10 < 12.
     */
    public final List fitModels() {
        EuclideanDistance metric = new EuclideanDistance();
        final ArrayList<DoublePoint> sums = new ArrayList<>();
        for (final List<RealVector> hist : history) {
            for (final RealVector h : hist) {
                final double[] point = h.toArray();
                sums.add(new DoublePoint(point));
            }
        }

        final KMeansPlusPlusClusterer<DoublePoint> solverK1 = new KMeansPlusPlusClusterer<>(1);
        // The fixed seed makes the two-cluster split repeatable from run to run.
        final KMeansPlusPlusClusterer solverK2 = new KMeansPlusPlusClusterer<>(2, 400, new EuclideanDistance(), new JDKRandomGenerator(248));
        final List<CentroidCluster<DoublePoint>> solutionA = solverK1.cluster(sums);
        final Double costA = residualCost(solutionA.get(0));

        if (history.size() == 1) {
            final double[] position = solutionA.get(0).getCenter().getPoint();
            return SingleElementList.of(new CommandType(position, costA));
        }

        final List<CentroidCluster<DoublePoint>> solutionB = solverK2.cluster(sums);
        final Double costB = sumCosts(solutionB);

        final double spatialDist = metric.compute(solutionB.get(0).getCenter().getPoint(), solutionB.get(1).getCenter().getPoint());
        if (costA < costB * 2 || spatialDist < 1.0) {
            final double[] position = solutionA.get(0).getCenter().getPoint();
            return new ArrayList(SingleElementList.of(new CommandType(position, costA)));
        }

        return (List) solutionB.stream().map((model) -> {
            final double[] position = model.getCenter().getPoint();
            Double cost = residualCost(model);
            return new CommandType(position, cost);
        }).
                collect(Collectors.toList());

    }

    /**
     * Appends the frame's points; once history holds five frames, the oldest is dropped and
     * history is replaced by a new list.
     */
    public final void recordHistory(final ArrayList<Logger> scoreCandidateList) {
        final List<RealVector> frame = scoreCandidateList.stream().map(Logger::getPoint).toList();
        if (history.size() < 5) {
            history.add(frame);
        } else {
            final List<List<RealVector>> next = new ArrayList<>(history.subList(1, history.size()));
            next.add(frame);
            history = next;
        }
    }

}
