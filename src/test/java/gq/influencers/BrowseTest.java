/*
 * Drives the browsing screens through MainActivity against the seeded API server. It covers paged
 * lists with pull-to-refresh, a video's page and its tags, search, the tabbed Descubre and Ranking
 * screens, a drawer category, sharing and the back button. Taps go through tapRow, so the list's
 * touch listener sees a real down and up. The video page is then built separately from the intent
 * MainActivity started, because Robolectric records started activities without launching them.
 * Several tests stop the server first and check that each list answers with a Sin conexión dialog.
 */
package gq.influencers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Browsing (the lists, a video's page and its tags, search, Descubre, Ranking, categories), sharing
 * the app and going back, used from MainActivity as a person would.
 */
public class BrowseTest extends AppTestCase {

    /** Scrolls to the bottom, a little up and down to it again, before the next page can come. */
    void scrollToBottom(View screen) {
        NestedScrollView scroll = screen.findViewById(R.id.ScrollView01);
        // The bottom offset is content height minus viewport height, so a 3000 px column in a 1000
        // px view gives 2000.
        int bottom = scroll.getChildAt(0).getHeight() - scroll.getHeight();
        scroll.scrollTo(0, bottom);
        scroll.scrollTo(0, bottom - 1);
        scroll.scrollTo(0, bottom);
        // settle lets the page request finish and its rows be added.
        settle();
    }

    @Test
    public void homeFeedLoadsTheNextPageAtTheBottomAndStartsAgainOnPullDown() {
        MainActivity activity = startApp();
        assertEquals(10, rows(content(activity), R.id.titol).size());

        scrollToBottom(content(activity));
        // Reaching the bottom loads a second page of 4 rows after the first 10.
        assertEquals(14, rows(content(activity), R.id.titol).size());
        assertEquals(Arrays.asList("Speedrun en menos de una hora", "Dibujando personajes de anime",
                "Reacción al tráiler más esperado", "Cinco trucos de perspectiva"),
                rows(content(activity), R.id.titol).subList(10, 14));
        // Adding a page must not add another divider decoration.
        assertEquals(1, dividers(content(activity)));

        NestedScrollView scroll = content(activity).findViewById(R.id.ScrollView01);
        scroll.scrollTo(0, 0);
        settle();
        // A pull down from the top starts again from the first page: 10 rows, the first title
        // back, and still one divider.
        pullDown(content(activity));
        assertEquals(10, rows(content(activity), R.id.titol).size());
        assertEquals("Cómo dibujar un gato en 5 minutos", rows(content(activity), R.id.titol).get(0));
        assertEquals(1, dividers(content(activity)));
    }

    String dialogTitle() {
        // Reads the title of the latest dialog from the appcompat alert layout.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void withoutTheServerTheListSaysSinConexionAndOkClosesTheApp() {
        api.stop();
        api = null;
        // With the server stopped before startApp, the very first home feed load fails.
        MainActivity activity = startApp();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sin conexión", dialogTitle());
        // Pressing the neutral button must finish the activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyOtherListSaysSinConexionOnceTheServerIsGone() {
        MainActivity activity = startApp();
        api.stop();
        api = null;
        for (int item : new int[]{R.id.nav_cat_gamer, R.id.nav_descubre, R.id.nav_ranking}) {
            // reset clears earlier dialogs, so the dialog checked is the one this screen showed.
            ShadowDialog.reset();
            drawer(activity, item);
            assertEquals("Sin conexión", dialogTitle());
        }
        ShadowDialog.reset();
        // The search is started directly through onBuscarOpenFragment, and it must show exactly
        // one dialog.
        activity.onBuscarOpenFragment("receta");
        settle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aTappedVideoOpensItsPageWhoseTagsSearchAndWhoseTitlePlaysIt() {
        MainActivity activity = startApp();
        // Taps row 2 of the home feed as a finger would.
        tapRow(content(activity), 2);

        // peek leaves the intent queued, so openedVideo can still take it.
        Intent shown = shadowOf(activity).peekNextStartedActivity();
        assertEquals("Primera partida en el nuevo mapa", openedVideo(activity));
        // VideoActivity is built by hand from that intent, since Robolectric only records it.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shown).setup().get();
        assertEquals("Primera partida en el nuevo mapa", ((TextView) video.findViewById(R.id.titol)).getText().toString());
        assertTrue(((TextView) video.findViewById(R.id.dades)).getText().toString().contains("8900 visitas"));

        video.findViewById(R.id.titol).performClick();
        Intent youtube = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com/watch?v=bRuNoGame01", youtube.getDataString());

        LinearLayout tags = video.findViewById(R.id.tags);
        // The second tag of this video is directo.
        assertEquals("#directo", ((TextView) tags.getChildAt(1)).getText().toString());
        tags.getChildAt(1).performClick();
        Intent search = shadowOf(video).getNextStartedActivity();
        MainActivity results = Robolectric.buildActivity(MainActivity.class, search).setup().get();
        settle();
        // The tag's intent opens a new MainActivity whose title shows the tag in capitals and
        // whose list holds the one matching video.
        assertEquals("Buscar por: DIRECTO", title(results));
        assertEquals(Arrays.asList("Primera partida en el nuevo mapa"), rows(content(results), R.id.titol));
    }

    /** The title of the video that the last tap opened in VideoActivity. */
    String openedVideo(MainActivity activity) {
        // getNext removes the intent from the queue, so each call sees the next activity started.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), shown.getComponent().getClassName());
        return shown.getStringExtra("titol");
    }

    @Test
    public void theSearchItemSearchesForTheTermTyped() {
        MainActivity activity = startApp();
        // The search item of the action bar opens the Buscador form.
        shadowOf(activity).clickMenuItem(R.id.action_buscar);
        settle();
        assertEquals("Buscador", title(activity));

        type(activity, R.id.edit_buscar, "receta");
        click(activity, R.id.txt_btn);
        // The title shows the term in capitals.
        assertEquals("Buscar por: RECETA", title(activity));
        assertEquals(Arrays.asList("Receta de tortilla de patatas", "Receta de gazpacho andaluz",
                "Bizcocho de yogur sin horno"), rows(content(activity), R.id.titol));
        tapRow(content(activity), 1);
        assertEquals("Receta de gazpacho andaluz", openedVideo(activity));
        pullDown(content(activity));
        // Search results come as a single page: a pull down gives the same three rows and one
        // divider.
        assertEquals(3, rows(content(activity), R.id.titol).size());
        assertEquals(1, dividers(content(activity)));
    }

    /** The tab fragments of the screen's pager, by their "type" argument. */
    Map<String, View> tabs(MainActivity activity) {
        Map<String, View> tabs = new HashMap<>();
        // Tabs are child fragments of the screen in content_frame; those with no view yet are left
        // out, and each is keyed by its type argument.
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment fragment : screen.getChildFragmentManager().getFragments())
            if (fragment.getView() != null)
                tabs.put(fragment.getArguments().getString("type"), fragment.getView());
        return tabs;
    }

    @Test
    public void descubreShowsItsTwoTabsEachWithItsList() {
        MainActivity activity = startApp();
        drawer(activity, R.id.nav_descubre);

        TabLayout tabLayout = content(activity).findViewById(R.id.tabs);
        assertEquals(2, tabLayout.getTabCount());
        assertEquals("Más vistos de la semana", tabLayout.getTabAt(0).getText().toString());
        assertEquals("Recién empiezan", tabLayout.getTabAt(1).getText().toString());
        assertEquals(Arrays.asList("Receta de tortilla de patatas", "Cómo dibujar un gato en 5 minutos",
                "Top 10 jefes más difíciles", "Primera partida en el nuevo mapa", "Acuarela para principiantes",
                "¿Por qué el cielo es azul?", "El experimento del huevo en vinagre"),
                rows(tabs(activity).get("MES_VISTOS_SEMANA"), R.id.titol));
        // Only the users of the first six rows of Recién empiezan are compared.
        assertEquals(Arrays.asList("@dani", "@dani", "@carla", "@carla", "@carla", "@bruno"),
                rows(tabs(activity).get("ACABA_COMENCAR"), R.id.usuari).subList(0, 6));
        tapRow(tabs(activity).get("MES_VISTOS_SEMANA"), 2);
        assertEquals("Top 10 jefes más difíciles", openedVideo(activity));
        scrollToBottom(tabs(activity).get("ACABA_COMENCAR"));
        // This tab also pages, reaching 14 rows after scrolling to the bottom.
        assertEquals(14, rows(tabs(activity).get("ACABA_COMENCAR"), R.id.titol).size());
        assertEquals(1, dividers(tabs(activity).get("ACABA_COMENCAR")));

        // The tabs leave with their screen
        drawer(activity, R.id.nav_inicio);
        // Only the home screen's fragment remains, so no tab fragment is left in the activity's
        // manager.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        drawer(activity, R.id.nav_descubre);
        // Coming back rebuilds the tabs with their lists.
        assertEquals(7, rows(tabs(activity).get("MES_VISTOS_SEMANA"), R.id.titol).size());
    }

    @Test
    public void rankingShowsItsThreeTabsWithPositionNameAndFigure() {
        MainActivity activity = startApp();
        drawer(activity, R.id.nav_ranking);
        TabLayout tabLayout = content(activity).findViewById(R.id.tabs);
        assertEquals(3, tabLayout.getTabCount());
        // The third tab is selected first so that its fragment has a view before tabs() reads
        // them.
        tabLayout.getTabAt(2).select();
        settle();

        Map<String, View> tabs = tabs(activity);
        // Each ranking row shows its position, the user's name and the figure the tab ranks by,
        // highest first.
        assertEquals(Arrays.asList("1", "2", "3", "4"), rows(tabs.get("POR_VOTACIONES"), R.id.posicio));
        assertEquals(Arrays.asList("ana", "carla", "bruno", "dani"), rows(tabs.get("POR_VOTACIONES"), R.id.dada1));
        assertEquals(Arrays.asList("1130", "810", "770", "155"), rows(tabs.get("POR_VOTACIONES"), R.id.dada2));
        assertEquals(Arrays.asList("45000", "36100", "34100", "6600"), rows(tabs.get("POR_VISUALIZACIONES"), R.id.dada2));
        assertEquals(Arrays.asList("ana", "bruno", "carla", "dani"), rows(tabs.get("POR_CANTIDAD_VIDEOS"), R.id.dada1));
        // ana leads by number of videos with 5, the same five she categorizes in AccountTest.
        assertEquals(Arrays.asList("5", "4", "3", "2"), rows(tabs.get("POR_CANTIDAD_VIDEOS"), R.id.dada2));
        pullDown(tabs.get("POR_VOTACIONES"));
        assertEquals(1, dividers(tabs.get("POR_VOTACIONES")));

        drawer(activity, R.id.nav_inicio);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        drawer(activity, R.id.nav_ranking);
        // Leaving and returning rebuilds Ranking with the same order.
        assertEquals(Arrays.asList("ana", "carla", "bruno", "dani"), rows(tabs(activity).get("POR_VOTACIONES"), R.id.dada1));
    }

    @Test
    public void aCategoryOfTheDrawerListsThatCategorysVideosOnly() {
        MainActivity activity = startApp();
        drawer(activity, R.id.nav_cat_gamer);
        // A drawer category sets the title to Categoría: plus its name, and lists only that
        // category's two videos.
        assertEquals("Categoría: GAMER", title(activity));
        assertEquals(Arrays.asList("Primera partida en el nuevo mapa", "Speedrun en menos de una hora"),
                rows(content(activity), R.id.titol));
        tapRow(content(activity), 1);
        assertEquals("Speedrun en menos de una hora", openedVideo(activity));
        pullDown(content(activity));
        assertEquals(1, dividers(content(activity)));
    }

    @Test
    public void compartirOffersTheAppsTextToShare() {
        MainActivity activity = startApp();
        drawer(activity, R.id.nav_compartir);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the presence of the app's name in the shared text is checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Influencers.gq"));
    }

    @Test
    public void backClosesTheDrawerElseAsksSalirAndFinishesOnConfirmar() {
        MainActivity activity = startApp();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so it is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        settle();
        activity.onBackPressed();
        // The frames that slide the drawer away: Robolectric draws none itself
        for (int frame = 0; frame < 100 && drawer.isDrawerVisible(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // computeScroll moves the drawer one step of its slide per 20 ms tick; the loop stops
            // once the drawer is hidden or after 100 frames, 2 seconds of clock.
            drawer.computeScroll();
        }
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer and asks nothing.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        activity.onBackPressed();
        AlertDialog salir = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses Salir and the app stays open.
        salir.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        salir = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Salir", dialogTitle());
        // Confirming with the positive button finishes the activity.
        salir.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }
}
