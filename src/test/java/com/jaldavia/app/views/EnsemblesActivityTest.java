/*
 * Drives the ensembles list screen and its detail screen under Robolectric against a local server
 * that is started before and closed after every test, so each test sees a fresh request log. The
 * helper open builds the list screen and waits until its list has rows. The helper detail checks
 * that a started intent targets the detail screen and builds that screen from it, so the detail
 * screen gets exactly the extras the list put in. The helper awaitChart blocks until the server
 * has logged a chart request for a given path.
 */
package com.jaldavia.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaldavia.app.R;
import com.jaldavia.app.TestUtil;
import com.jaldavia.app.model.Ensemble;
import com.jaldavia.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The 15-day ensembles against the local server: the list of models, a model's plume for a place
 * (the first place when none is named or matches), the place dialog, and the model opened at once.
 */
@RunWith(RobolectricTestRunner.class)
public class EnsemblesActivityTest {

    /**
     * Replaced in every test; awaitChart searches this server's request log.
     */
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static EnsemblesActivity open(Intent intent) {
        // Fails at once when the intent matches no manifest entry, instead of building an activity
        // the app itself could not start.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        EnsemblesActivity activity = Robolectric.buildActivity(EnsemblesActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The rows come from a network load, so setup returns before they exist; waiting for both
        // an adapter and a child keeps the callers' getChildAt calls from returning null.
        TestUtil.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return activity;
    }

    private static EnsembleDetailActivity detail(Intent intent) {
        // getComponent is read without a null check, so the intent must be explicit; an implicit
        // one ends here in an exception rather than in a failed assertion.
        assertEquals(EnsembleDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EnsembleDetailActivity.class, intent).setup().get();
    }

    private void awaitChart(String path) {
        // Matching the host as well as the path separates chart images from other requests with
        // the same path.
        TestUtil.await(() -> server.requests.stream().anyMatch(r -> r.host.equals("data.example") && r.path.equals(path)));
    }

    @Test
    public void listsTheModelsAndATapOpensThePlumesOfThePlaces() {
        EnsemblesActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), EnsemblesActivity.class));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Index 1 is the second row, so the click below opens the model keyed "gens" whose row
        // shows "Pluim GFS".
        View row = list.getChildAt(1);
        assertEquals("Pluim GFS", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        assertEquals("gfs", ((TextView) row.findViewById(R.id.model_text)).getText().toString());
        // The icon is set asynchronously, so it is awaited rather than asserted right away.
        TestUtil.await(() -> ((ImageView) row.findViewById(R.id.icon_view)).getDrawable() != null);

        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("gens", ((Ensemble) intent.getSerializableExtra("item")).modelKey);
        EnsembleDetailActivity detail = detail(intent);

        // No place is named and none is "midden": the first place, a page per element.
        ViewPager pager = detail.findViewById(R.id.view_pager);
        // With page 2 captioned "wind" and page 0 "temperatuur", the three pages are one per
        // element in pager order.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(detail.getString(R.string.ensemble_location_title, "Amsterdam"), detail.getSupportActionBar().getTitle().toString());
        assertEquals(detail.getString(R.string.ensemble_caption, "gfs", "temperatuur"), ((TextView) detail.findViewById(R.id.message_view)).getText().toString());
        awaitChart("/v1/ensembles/gens/temperatuur/2759794.png");
        pager.setCurrentItem(2);
        assertEquals(detail.getString(R.string.ensemble_caption, "gfs", "wind"), ((TextView) detail.findViewById(R.id.message_view)).getText().toString());

        // The place dialog switches to Utrecht.
        detail.findViewById(R.id.subtitle_view).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 3 of the dialog's list is expected to be Utrecht; performItemClick goes through the
        // list's click listener as a tap would.
        shadowOf(dialog.getListView()).performItemClick(3);
        // Runs the work posted by the click, so the title and pager show the switch before they
        // are asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(detail.getString(R.string.ensemble_location_title, "Utrecht"), detail.getSupportActionBar().getTitle().toString());
        // A new place puts the pager back on page 0, which is why the chart awaited next is the
        // temperatuur one again.
        assertEquals(0, pager.getCurrentItem());
        awaitChart("/v1/ensembles/gens/temperatuur/2745912.png");
    }

    @Test
    public void aSelectedModelOpensAtOnceAtTheSelectedPlace() {
        // The upper-case extra "ROTTERDAM" still selects the place titled "Rotterdam", so the
        // place match does not depend on case.
        EnsemblesActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), EnsemblesActivity.class)
                .putExtra("selected_ensemble", "eps").putExtra("selected_region", "ROTTERDAM"));
        // No row is tapped: the list screen starts the detail screen by itself once its data has
        // loaded, which open has already waited for.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("eps", ((Ensemble) intent.getSerializableExtra("item")).modelKey);
        EnsembleDetailActivity detail = detail(intent);
        assertEquals(detail.getString(R.string.ensemble_location_title, "Rotterdam"), detail.getSupportActionBar().getTitle().toString());
        assertEquals(detail.getString(R.string.ensemble_detail_title, "ecmwf"), ((TextView) detail.findViewById(R.id.header_title_view)).getText().toString());
        awaitChart("/v1/ensembles/eps/temperatuur/2747891.png");
    }
}
