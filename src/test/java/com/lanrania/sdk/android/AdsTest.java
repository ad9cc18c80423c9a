/*
 * Three independent tests. The first runs FullScreenAdActivity through its lifecycle under
 * Robolectric and records the events its static listener receives. The second drives
 * CacheManager's campaign status list, its deletion and the storage of blocking campaigns. The
 * third fills a LocationListAdapter and inflates one row. The ad test points its image URLs at
 * service, the test server from AppTestSupport, which answers the image request with HTTP 500 as
 * the assertion shows.
 */
package com.lanrania.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalor.mapmyfriends.AppTestSupport;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.location.LocationItem;
import com.calvalor.mapmyfriends.location.LocationListAdapter;
import com.lanrania.sdk.android.precache.CacheManager;
import com.lanrania.sdk.android.precache.Campaign;
import com.lanrania.sdk.data.Config;
import com.lanrania.sdk.data.Interstitial;
import com.lanrania.sdk.data.Offer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdsTest extends AppTestSupport {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void fullScreenAdTakesItsOfferAndConfigAndReportsAnImageThatFails() throws Exception {
        final List<String> events = new ArrayList<>();
        // The listener is static on the activity class. It records events in arrival order, so the
        // failure comes first and "end" last.
        FullScreenAdActivity.setOnInterstitialActionListener(new FullScreenAdActivity.OnInterstitialActionListener() {
            @Override
            public void onInterstitialFailed(String description) {
                events.add("failed: " + description);
            }

            @Override
            public void onInterstitialEnd() {
                events.add("end");
            }
        });
        // The offer's image and the close image both point at service. ORIENTATION 1 is expected
        // to come back as SCREEN_ORIENTATION_PORTRAIT.
        Intent intent = new Intent(app, FullScreenAdActivity.class)
                .putExtra(FullScreenAdActivity.PARCEL_OFFER, new Offer("https://ads.example/landing",
                        new Interstitial(service.url() + "/ad.png", "", 300, 250)))
                .putExtra(FullScreenAdActivity.PARCEL_CONFIG, new Config(5000, true, service.url() + "/close.png", "portrait", false, 30, 30))
                .putExtra(FullScreenAdActivity.ORIENTATION, 1);
        // setup() takes the activity through create, start and resume before any check.
        ActivityController<FullScreenAdActivity> ad = Robolectric.buildActivity(FullScreenAdActivity.class, intent).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ad.get().getRequestedOrientation());

        // The sensor callback is called directly with an accelerometer reading of 9.8 on the y
        // axis, gravity for a device held upright.
        ad.get().onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0, 9.8f, 0})
                .build());
        // The image fails asynchronously, so the test waits for the first recorded event.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        assertEquals("failed: Server error (HTTP 500)", events.get(0));

        // Tearing the activity down must report "end". The last event is read because the failure
        // came before it.
        ad.pause().stop().destroy();
        assertEquals("end", events.get(events.size() - 1));
    }

    @Test
    public void cacheManagerPlaysTheNextCachedCampaign() {
        CacheManager cache = new CacheManager(app);
        List<Map<String, String>> statuses = new ArrayList<>();
        // The statuses go in as one-entry maps in list order: 11 broken, 12 cached, 13 cached.
        for (String[] campaign : new String[][]{{"11", CacheManager.CAMPAING_STATUS_BROKEN},
                {"12", CacheManager.CAMPAING_STATUS_CACHED}, {"13", CacheManager.CAMPAING_STATUS_CACHED}}) {
            Map<String, String> status = new HashMap<>();
            status.put(campaign[0], campaign[1]);
            statuses.add(status);
        }
        cache.setCampaignsStatusList(statuses);

        // The broken campaign at position 0 is skipped, so 12 at position 1 is the next one to
        // play.
        assertEquals("12", cache.getNextCampaignToPlay());
        assertEquals("12", cache.getCurrentPlayedCampaignID());
        assertEquals(1, cache.getCurrentPlayedCampaignPosition());

        cache.setCampaignsTimeStampMap("12", "2016-01-14");
        // Deleting 12 marks it deleted and drops its timestamp. The next campaign to play is then
        // 13, at position 2.
        cache.deleteCampaignSync("12");
        assertEquals(CacheManager.CAMPAING_STATUS_DELETED, cache.getCampaignStatus("12"));
        assertEquals(Collections.emptyMap(), cache.getCampaignsTimeStampMap());
        assertEquals("13", cache.getNextCampaignToPlay());
        assertEquals(2, cache.getCurrentPlayedCampaignPosition());

        // The campaign is built from a map whose numbers are Longs. The assertion below shows
        // getBannerID returning the id 21 as the string "21".
        Map<String, Object> blocking = new HashMap<>();
        blocking.put("bannerID", 21L);
        blocking.put("title", "Blocking");
        blocking.put("credits", 5L);
        cache.setBlockingCampaignsArray(new LinkedBlockingQueue<>(Arrays.asList(new Campaign(blocking))));
        List<Campaign> stored = cache.getBlockingCampaignsArray();
        assertEquals(1, stored.size());
        assertEquals("21", stored.get(0).getBannerID());
        assertEquals("Blocking", stored.get(0).getTitle());
    }

    @Test
    public void locationListAdapterListsItsItems() {
        LocationListAdapter adapter = new LocationListAdapter(app);
        // setData installs one item and addData appends a second, giving a count of 2.
        adapter.setData(Arrays.asList(new LocationItem("48.85", "2.35", "10:00", "12")));
        adapter.addData(new LocationItem("48.86", "2.34", "10:05", "7"));

        assertEquals(2, adapter.getCount());
        // A null convertView makes the adapter inflate a new row. Row 1 shows the last field of
        // its item, "7", with "m" appended.
        TextView distance = (TextView) adapter.getView(1, null, new ListView(app)).findViewById(R.id.distance_tv);
        assertEquals("7m", distance.getText().toString());
    }
}
