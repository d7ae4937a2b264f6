/*
 * Chains the stages as jdeferred pipes: each DonePipe checks the run's generation, stamps its
 * stage and returns the next request's promise, so a rejection anywhere skips every later pipe and
 * reaches the single fail callback. The generation counter, shared by run, reset and finished, is
 * the only state kept between calls. The userPlans and plans lists belong to one run and are
 * filled by one stage and read by the next. The image stage sits outside the chain, counting its
 * own downloads, and stamps only if the run is still the newest.
 */
package com.jallafen.android.common.services;

import android.content.Context;
import android.util.Log;

import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserPlan;
import com.jallafen.android.common.resources.HttpResourceDownloader;
import com.jallafen.android.common.utils.StaticPrefs;
import com.lorretor.android.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneResult;

/**
 * Fetches, after each sign-in, what the app later reads from the HTTP cache alone, stage by
 * stage, and stamps each finished stage in StaticPrefs (epoch milliseconds, shown on the debug
 * screen):
 * seed (the plan catalog; then "services::resource::seed::finished"), augmented (the account's
 * current plans), synced (the offline workout queue sent), user resources (each current plan
 * with its workouts, which UserPlan.userPlanForPlanWorkoutId reads cache-only) and image
 * resources (those plans' images, downloaded into files PDFProvider serves). A failed stage is
 * logged and ends the run.
 */
public class Resource {

    public static final String SERVICES_RESOURCE_SEED_FINISHED = "services::resource::seed::finished";

    public static final String RESOURCE_SEEDED_TIMESTAMP = "RESOURCE_SEEDED_TIMESTAMP";
    public static final String RESOURCE_AUGMENTED_TIMESTAMP = "RESOURCE_AUGMENTED_TIMESTAMP";
    public static final String RESOURCE_SYNCED_TIMESTAMP = "RESOURCE_SYNCED_TIMESTAMP";
    public static final String RESOURCE_USER_RESOURCES_TIMESTAMP = "RESOURCE_USER_RESOURCES_TIMESTAMP";
    public static final String RESOURCE_IMAGE_RESOURCES_TIMESTAMP = "RESOURCE_IMAGE_RESOURCES_TIMESTAMP";

    private static final String TAG = "Resource";

    private static Resource instance;

    /**
     * Bumped by each run and reset, so the stages of an older run stop stamping.
     */
    private int generation = 0;

    public static synchronized Resource getInstance() {
        if (instance == null) {
            instance = new Resource();
            Log.i(TAG, TAG);
        }
        return instance;
    }

    public void run() {
        if (User.currentUser() == null) {
            return;
        }
        // The run keeps its own number: if reset is called after run 1 started, generation becomes
        // 2, so each later check of run 1 sees 1 != 2 and stops.
        final int run = ++generation;
        final List<UserPlan> userPlans = new ArrayList<>();
        final List<Plan> plans = new ArrayList<>();

        Map<String, Object> catalogParams = new HashMap<>();
        catalogParams.put("summary", "true");
        catalogParams.put("for_user", "true");

        Plan.index(catalogParams, Api.HTTPCachePolicy.Ignore).then(new DonePipe() {
            @Override
            public Promise pipeDone(Object result) {
                // Checked before stamping, and a rejected promise is returned so the remaining
                // pipes are skipped; the fail callback then logs the stop reason.
                if (run != generation) {
                    return stopped();
                }
                finished(run, RESOURCE_SEEDED_TIMESTAMP);
                Messenger.getInstance().trigger(SERVICES_RESOURCE_SEED_FINISHED);

                Map<String, Object> params = new HashMap<>();
                params.put("current", "true");
                return UserPlan.index(params, Api.HTTPCachePolicy.Ignore);
            }
        }).then(new DonePipe() {
            @Override
            public Promise pipeDone(Object result) {
                if (run != generation) {
                    return stopped();
                }
                // Fills the list the third pipe reads; it assumes the response's result is a List
                // of UserPlan.
                userPlans.addAll((List<UserPlan>) ((Api.ApiResponse) result).getResult());
                finished(run, RESOURCE_AUGMENTED_TIMESTAMP);
                // If a sync is already running, this waits on that sync's promise; a rejected sync
                // ends the run with its error logged and the later stages unstamped.
                return Offline.getInstance().sync();
            }
        }).then(new DonePipe() {
            @Override
            public Promise pipeDone(Object result) {
                if (run != generation) {
                    return stopped();
                }
                finished(run, RESOURCE_SYNCED_TIMESTAMP);

                Map<String, Object> params = new HashMap<>();
                params.put("workout_summary", "true");
                List<Promise> requests = new ArrayList<>();
                for (UserPlan userPlan : userPlans) {
                    requests.add(Plan.show(userPlan.getWorkoutPlanId(), params, Api.HTTPCachePolicy.Ignore));
                }
                // With no current plans the pipe resolves with null: the done callback skips the
                // loop, stamps user resources, and the image stage stamps at once because no URLs
                // are collected.
                if (requests.isEmpty()) {
                    return new DeferredObject().resolve(null).promise();
                }
                // Resolves with MultipleResults once every plan request succeeds; any failed
                // request rejects, so the stage stays unstamped.
                return new DefaultDeferredManager().when(requests.toArray(new Promise[0]));
            }
        }).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                if (run != generation) {
                    return;
                }
                // A null result, from the empty case above, leaves plans empty.
                if (result instanceof MultipleResults) {
                    for (OneResult one : (MultipleResults) result) {
                        plans.add((Plan) ((Api.ApiResponse) one.getResult()).getResult());
                    }
                }
                finished(run, RESOURCE_USER_RESOURCES_TIMESTAMP);

                List<String> urls = new ArrayList<>();
                for (Plan plan : plans) {
                    // Blank URLs are skipped and repeats are dropped, so two plans sharing one
                    // small image give one download.
                    for (String url : new String[] { plan.getSmallPlanImage(), plan.getLargePlanImage() }) {
                        if (StringUtils.isNotBlank(url) && !urls.contains(url)) {
                            urls.add(url);
                        }
                    }
                }
                downloadImages(run, urls);
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object error) {
                // Stages stamped before the failure keep their stamps; only the later ones stay
                // unstamped.
                Debug.getInstance().add(Debug.Level.error, TAG, "" + error);
            }
        });
    }

    /**
     * Forgets every stage, and stops a run still going from stamping.
     */
    public void reset() {
        // Bumped before the stamps are removed, so a stage of an older run that finishes now sees
        // a newer generation and writes nothing back.
        generation++;
        StaticPrefs.remove(RESOURCE_SEEDED_TIMESTAMP);
        StaticPrefs.remove(RESOURCE_AUGMENTED_TIMESTAMP);
        StaticPrefs.remove(RESOURCE_SYNCED_TIMESTAMP);
        StaticPrefs.remove(RESOURCE_USER_RESOURCES_TIMESTAMP);
        StaticPrefs.remove(RESOURCE_IMAGE_RESOURCES_TIMESTAMP);
    }

    /**
     * Downloads each image into the app's downloads folder (HttpResourceDownloader), under a name
     * made from its URL, where PDFProvider serves it; stamps the stage once every download has
     * ended well. A failed download is logged and leaves the stage unstamped.
     */
    private void downloadImages(final int run, List<String> urls) {
        if (urls.isEmpty()) {
            finished(run, RESOURCE_IMAGE_RESOURCES_TIMESTAMP);
            return;
        }
        final Context context = Application.getInstance();
        // One-element arrays, since the anonymous listener cannot assign to captured locals. left
        // drops once per URL on success or error: with three URLs and one error, the third end
        // brings left to 0 but failed is true, so nothing is stamped.
        final int[] left = { urls.size() };
        final boolean[] failed = { false };
        HttpResourceDownloader downloader = new HttpResourceDownloader();
        for (final String url : urls) {
            // Only the name part of the generated path is passed, and the downloader picks the
            // folder.
            String name = new File(FileUtils.createFilePathWithCRC(context, url, 128)).getName();
            downloader.download(context, url, name, new HttpResourceDownloader.Listener() {
                @Override
                public void onStartDownloading() {
                }

                @Override
                public void onReceived(String path) {
                    ended();
                }

                @Override
                public void onErrorReceived(Throwable error) {
                    Debug.getInstance().add(Debug.Level.error, TAG, url + " " + error);
                    failed[0] = true;
                    ended();
                }

                private void ended() {
                    // Only the last download to end can stamp, and finished still checks that this
                    // run is the newest.
                    if (--left[0] == 0 && !failed[0]) {
                        finished(run, RESOURCE_IMAGE_RESOURCES_TIMESTAMP);
                    }
                }
            });
        }
    }

    private Promise stopped() {
        // This reason string is what the fail callback writes into the Debug log.
        return new DeferredObject().reject("stopped by a newer run or a reset").promise();
    }

    /**
     * Each stamp holds the time its stage finished, and the same key is logged at info level so
     * the debug screen shows the order the stages ended.
     */
    private void finished(int run, String stamp) {
        if (run == generation) {
            StaticPrefs.putLong(stamp, System.currentTimeMillis());
            Debug.getInstance().add(Debug.Level.info, TAG, stamp);
        }
    }
}
