/*
 * Opens TVAiGamesActivity for a connected TV with an empty app list, the way the home tile does,
 * and follows its list as it fills. The built-in games come first, then the server's list, with
 * each game marked installed or not from the TV's app list. The grid rows, the details dialog and
 * the start request are checked against that list. The second test uses a TV without the command
 * channel, so no app list ever comes, and checks that the pull-to-refresh spinner still stops.
 */
package com.obbetia.icast.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.bean.AppListInfo;
import com.obbetia.icast.phone.bean.GameAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.tv.StandInTv;
import testsupport.TvFixture;

/**
 * The home tile "AI games" with a TV connected: the games of the app server are listed, the one
 * the TV has installed is marked, its details open in a dialog, and a tap starts it on the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class TVAiGamesActivityTest {

    @Test
    public void serverGamesAreListedMarkedAndStartedOnTheTv() throws Exception {
        try (TvFixture fx = new TvFixture()) {
            StandInTv tv = fx.connectedTv("Games", "upnp", "command");
            // as the home tile starts it before the TV's app list has come in
            Intent intent = new Intent(fx.app, TVAiGamesActivity.class).putExtra("app_list", new ArrayList<AppListInfo>());
            TVAiGamesActivity activity = Robolectric.buildActivity(TVAiGamesActivity.class, intent).setup().get();

            // the built-in list first, then the server's (its third game differs), marked from the TV
            fx.waitUntil("the server's games marked", () -> names(activity.gameAppInfos).contains("维舞独尊")
                    && activity.gameAppInfos.get(0).isInstall());
            // Names in order show the server's third game has replaced the built-in one while the
            // first two keep their places.
            assertEquals("[水果江湖, 星云突击, 维舞独尊]", names(activity.gameAppInfos).toString());
            assertFalse(activity.gameAppInfos.get(1).isInstall());
            RecyclerView grid = activity.recyclerView;
            // Waiting for position 2 makes sure all three rows are bound before any row's views
            // are read.
            fx.waitUntil("the grid drawn", () -> grid.findViewHolderForAdapterPosition(2) != null);
            View fruit = grid.findViewHolderForAdapterPosition(0).itemView;
            View plane = grid.findViewHolderForAdapterPosition(1).itemView;
            // An installed game shows its open label, while a game missing on the TV shows its
            // install label.
            assertEquals(View.VISIBLE, fruit.findViewById(R.id.item_ai_game_open_txt).getVisibility());
            assertEquals(View.VISIBLE, plane.findViewById(R.id.item_ai_game_install_txt).getVisibility());

            // a game's picture opens its details
            plane.findViewById(R.id.item_app_icon_img).performClick();
            Dialog details = ShadowDialog.getLatestDialog();
            assertTrue(details.isShowing());
            assertEquals("星云突击", ((TextView) details.findViewById(R.id.dialog_img_app_name)).getText().toString());
            assertEquals(View.VISIBLE, details.findViewById(R.id.dialog_ai_game_install_txt).getVisibility());
            details.dismiss();

            // a tap on the installed game starts it on the TV
            fruit.findViewById(R.id.item_ai_game_push_container_rl).performClick();
            // Polled, because the start request reaches the TV over its command socket.
            fx.waitUntil("the game started on the TV", () -> tv.startedApps().contains("com.obbetia.game.fruit"));
            // The exact JSON names the package and its activity, separated by a slash.
            assertTrue(tv.command.requests().contains(
                    "{\"type\":\"Appstore\",\"cmd\":\"StartApp\",\"param\":\"com.obbetia.game.fruit/com.obbetia.game.fruit.GameActivity\"}"));
        }
    }

    @Test
    public void refreshStopsWhenTheTvGivesNoAppList() throws Exception {
        try (TvFixture fx = new TvFixture()) {
            // a TV without the command channel: its app list can't be asked for
            fx.connectedTv("Plain", "upnp");
            Intent intent = new Intent(fx.app, TVAiGamesActivity.class).putExtra("app_list", new ArrayList<AppListInfo>());
            TVAiGamesActivity activity = Robolectric.buildActivity(TVAiGamesActivity.class, intent).setup().get();
            fx.waitUntil("the server's games listed", () -> names(activity.gameAppInfos).contains("维舞独尊"));
            // The spinner has to stop even though the app-list reply never arrives.
            fx.waitUntil("the refresh spinner stopped", () -> !activity.mSwipeRefreshLayout.isRefreshing());
        }
    }

    /**
     * Keeps the list's order so it can be compared as a whole string.
     */
    private static List<String> names(List<GameAppInfo> games) {
        List<String> names = new ArrayList<>();
        for (GameAppInfo g : games) names.add(g.getAppName());
        return names;
    }
}
