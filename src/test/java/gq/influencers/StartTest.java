package gq.influencers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app starts with its toolbar, drawer and FAB, and the home feed from the API. README's
 * start command: it leaves the screen it drew in target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    @Test
    public void startsWithDrawerFabAndHomeFeed() throws IOException {
        MainActivity activity = startApp();

        assertEquals("Inicio", title(activity));
        assertNotNull(((FloatingActionButton) activity.findViewById(R.id.fab)).getDrawable());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int id : new int[]{R.id.nav_inicio, R.id.nav_descubre, R.id.nav_ranking, R.id.nav_contacta,
                R.id.nav_mi_cuenta, R.id.nav_cat_animacion, R.id.nav_cat_vlogger, R.id.nav_compartir})
            assertTrue(menu.findItem(id).isVisible());
        assertFalse(menu.findItem(R.id.nav_cerrar_sesion).isVisible());
        assertEquals("Bienvenido a Influencers.gq", ((android.widget.TextView) activity.findViewById(R.id.info)).getText().toString());

        // The newest ten of the seed, newest first, each with its thumbnail
        assertEquals(Arrays.asList("Cómo dibujar un gato en 5 minutos", "¿Por qué el cielo es azul?",
                "Primera partida en el nuevo mapa", "Receta de tortilla de patatas", "El experimento del huevo en vinagre",
                "Acuarela para principiantes", "Top 10 jefes más difíciles", "Receta de gazpacho andaluz",
                "Bizcocho de yogur sin horno", "Mi rutina de dibujo diaria"), rows(content(activity), R.id.titol));
        RecyclerView list = content(activity).findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++)
            assertTrue(((ImageView) list.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);

        android.view.View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
