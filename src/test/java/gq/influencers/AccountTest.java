/*
 * Drives the account screens and the contact form through MainActivity against the API server
 * started in AppTestCase, and checks what a user would see. The checks cover snackbar text, the
 * action bar title, the drawer header, whether Cerrar sesión is visible, list rows and the colour
 * of the reply box. The helpers here chain AppTestCase's drawer, type and click steps into each
 * form's usual fill-in sequence. Because click ends in settle, the server's reply has been handled
 * by the time a helper returns. Every test starts from the seed data, so the accounts and their
 * videos are the same in each test.
 */
package gq.influencers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The contact form and the account (log in, new account, lost and changed password, Mi cuenta,
 * categorizing and sending videos, log out), used from MainActivity as a person would.
 */
public class AccountTest extends AppTestCase {
    /**
     * Background colours of the reply box: the tests expect GREEN when a form is accepted and
     * ORANGE when it is refused.
     */
    static final int GREEN = Color.rgb(69, 197, 13), ORANGE = Color.rgb(226, 74, 12);

    /**
     * Opens Mi cuenta from the drawer; while logged out this must be the log-in form, which is
     * asserted before typing.
     */
    void logIn(MainActivity activity, String email, String password) {
        drawer(activity, R.id.nav_mi_cuenta);
        assertEquals("Iniciar sesión", title(activity));
        type(activity, R.id.edit_email, email);
        type(activity, R.id.edit_contrasena, password);
        click(activity, R.id.txt_btn);
    }

    /**
     * The visibility of the Cerrar sesión drawer item is how these tests tell a logged-in app from
     * a logged-out one.
     */
    boolean cerrarSesionShown(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_cerrar_sesion).isVisible();
    }

    String header(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The cast needs the reply box's background to be a ColorDrawable; its colour tells accepted
     * from refused.
     */
    int replyColour(MainActivity activity) {
        return ((ColorDrawable) content(activity).findViewById(R.id.txt_resposta).getBackground()).getColor();
    }

    @Test
    public void logInShowsTheUserInTheHeaderAndOpensTheHomeFeed() {
        MainActivity activity = startApp();
        logIn(activity, "ana@influencers.gq", "ana12345");

        assertEquals("Bienvenido @ana", snackbar(activity));
        assertEquals("@ana", header(activity, R.id.info));
        assertEquals("ana@influencers.gq", header(activity, R.id.info2));
        assertTrue(cerrarSesionShown(activity));
        assertEquals("Inicio", title(activity));
        // After logging in, the home feed shows its first page of 10 rows.
        assertEquals(10, rows(content(activity), R.id.titol).size());

        drawer(activity, R.id.nav_mi_cuenta);
        // Recreating while on Mi cuenta checks that the session and the current screen outlive a
        // rotation: the header, the drawer item and the title all come back from saved state.
        activity = recreate();
        assertEquals("@ana", header(activity, R.id.info));
        assertEquals("ana@influencers.gq", header(activity, R.id.info2));
        assertTrue(cerrarSesionShown(activity));
        assertEquals("Mi cuenta", title(activity));
        click(activity, R.id.btn_categoritzar);
        // All five of ana's videos are listed for categorizing.
        assertEquals(5, rows(content(activity), R.id.titol).size());
    }

    @Test
    public void aWrongPasswordIsRefusedAndLeavesTheUserLoggedOut() {
        MainActivity activity = startApp();
        logIn(activity, "ana@influencers.gq", "wrong");

        assertEquals("ERROR: Email y/o contraseña incorrectos", snackbar(activity));
        // A refused log-in changes nothing, and the header keeps its welcome text.
        assertFalse(cerrarSesionShown(activity));
        assertEquals("Bienvenido a Influencers.gq", header(activity, R.id.info));
    }

    /**
     * Fills the Crear cuenta form reached from the log-in screen's second link. The channel URL is
     * built from the nick and the birth date is fixed, so only the nick, email and passwords vary.
     */
    void fillNewAccount(MainActivity activity, String nick, String email, String password, String again) {
        drawer(activity, R.id.nav_mi_cuenta);
        click(activity, R.id.link2);
        assertEquals("Crear cuenta", title(activity));
        type(activity, R.id.edit_usuari, nick);
        type(activity, R.id.edit_email, email);
        type(activity, R.id.edit_contrasena, password);
        type(activity, R.id.edit_contrasena2, again);
        type(activity, R.id.edit_url_canal, "https://www.youtube.com/c/" + nick);
        type(activity, R.id.edit_data_naix, "2000-02-02");
        click(activity, R.id.txt_btn);
    }

    @Test
    public void aNewAccountLogsInAndCanLogInAgainButPasswordsThatDifferSendNothing() {
        MainActivity activity = startApp();
        fillNewAccount(activity, "eva", "eva@influencers.gq", "eva12345", "eva54321");
        // The mismatch is caught, and the log-in that follows with eva's details is refused, which
        // shows that no account was made.
        assertEquals("ERROR: las contraseñas no coinciden", snackbar(activity));
        logIn(activity, "eva@influencers.gq", "eva12345");
        assertFalse(cerrarSesionShown(activity));

        fillNewAccount(activity, "eva", "eva@influencers.gq", "eva12345", "eva12345");
        // A successful sign-up logs the user in at once, with no separate log-in.
        assertEquals("@eva", header(activity, R.id.info));
        assertEquals("eva@influencers.gq", header(activity, R.id.info2));
        assertTrue(cerrarSesionShown(activity));

        // Logging out and back in shows the new account was stored by the server.
        drawer(activity, R.id.nav_cerrar_sesion);
        logIn(activity, "eva@influencers.gq", "eva12345");
        assertEquals("@eva", header(activity, R.id.info));
    }

    @Test
    public void anEmailAlreadyTakenIsRefused() {
        MainActivity activity = startApp();
        fillNewAccount(activity, "ana2", "ana@influencers.gq", "x1234567", "x1234567");
        // Only the start of the message is compared, so whatever detail follows may vary.
        assertTrue(snackbar(activity).startsWith("ERROR: se ha producido un problema al crear la cuenta"));
        assertFalse(cerrarSesionShown(activity));
    }

    @Test
    public void aLostPasswordIsSentForAKnownEmailOnly() {
        MainActivity activity = startApp();
        drawer(activity, R.id.nav_mi_cuenta);
        click(activity, R.id.link);
        assertEquals("Recuperar contraseña", title(activity));

        type(activity, R.id.edit_email, "nadie@influencers.gq");
        click(activity, R.id.txt_btn);
        // An unknown email is refused and stays in the field to be corrected.
        assertEquals(ORANGE, replyColour(activity));
        assertEquals("nadie@influencers.gq", text(activity, R.id.edit_email));

        type(activity, R.id.edit_email, "bruno@influencers.gq");
        click(activity, R.id.txt_btn);
        assertEquals(GREEN, replyColour(activity));
        assertEquals("", text(activity, R.id.edit_email));
        // After the request is accepted, the test expects bruno12345 to be refused as a log-in.
        logIn(activity, "bruno@influencers.gq", "bruno12345");
        assertFalse(cerrarSesionShown(activity));
    }

    @Test
    public void miCuentaOffersCategorizingAndChangingThePassword() {
        MainActivity activity = startApp();
        logIn(activity, "ana@influencers.gq", "ana12345");
        drawer(activity, R.id.nav_mi_cuenta);
        assertEquals("Mi cuenta", title(activity));
        click(activity, R.id.btn_canvia_contrasenya);
        assertEquals("Cambiar contraseña", title(activity));

        drawer(activity, R.id.nav_mi_cuenta);
        click(activity, R.id.btn_categoritzar);
        assertEquals("Categorizar vídeos", title(activity));
        assertEquals(5, rows(content(activity), R.id.titol).size());
    }

    /**
     * Reads each row's selected spinner category in row order; only rows currently laid out as
     * children are seen.
     */
    List<String> categories(MainActivity activity) {
        RecyclerView list = content(activity).findViewById(R.id.recycler_view);
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            categories.add(((Spinner) list.getChildAt(i).findViewById(R.id.spinner1)).getSelectedItem().toString());
        return categories;
    }

    void openCategorize(MainActivity activity) {
        drawer(activity, R.id.nav_mi_cuenta);
        click(activity, R.id.btn_categoritzar);
    }

    @Test
    public void categorizingSavesTheCategoryChosenInARow() {
        MainActivity activity = startApp();
        logIn(activity, "ana@influencers.gq", "ana12345");
        openCategorize(activity);
        assertEquals(Arrays.asList("Cómo dibujar un gato en 5 minutos", "Acuarela para principiantes",
                "Mi rutina de dibujo diaria", "Dibujando personajes de anime", "Cinco trucos de perspectiva"),
                rows(content(activity), R.id.titol));
        assertEquals(Arrays.asList("DIBUJO", "DIBUJO", "VLOGGER", "ANIMACION", "TUTORIALES"), categories(activity));
        // A pull down reloads the list and must not add a second set of dividers.
        pullDown(content(activity));
        assertEquals(1, dividers(content(activity)));
        // The app logs each reply to a categorization: none is sent before the user chooses
        assertTrue(ShadowLog.getLogsForTag("INFLUENCERS").isEmpty());

        RecyclerView list = content(activity).findViewById(R.id.recycler_view);
        ((Spinner) list.getChildAt(1).findViewById(R.id.spinner1)).setSelection(4); // COMEDIA
        // settle lets the request fired by the selection finish, so exactly one reply is logged.
        settle();
        assertEquals(1, ShadowLog.getLogsForTag("INFLUENCERS").size());

        openCategorize(activity);
        // Reopening the screen reloads the list from the server, so the COMEDIA shown here is what
        // the server saved.
        assertEquals(Arrays.asList("DIBUJO", "COMEDIA", "VLOGGER", "ANIMACION", "TUTORIALES"), categories(activity));
    }

    /**
     * Fills Cambiar contraseña with the old password, the new one and its confirmation, then sends
     * the form.
     */
    void changePassword(MainActivity activity, String old, String nova, String again) {
        drawer(activity, R.id.nav_mi_cuenta);
        click(activity, R.id.btn_canvia_contrasenya);
        type(activity, R.id.edit_contrasena_antiga, old);
        type(activity, R.id.edit_contrasena, nova);
        type(activity, R.id.edit_contrasena2, again);
        click(activity, R.id.txt_btn);
    }

    @Test
    public void changingThePasswordNeedsTheOldOneAndAMatchingConfirmation() {
        MainActivity activity = startApp();
        logIn(activity, "carla@influencers.gq", "carla12345");

        changePassword(activity, "carla12345", "nueva123", "nueva321");
        assertEquals("La contraseña nueva y la confirmación no coinciden", snackbar(activity));
        // The mismatch is caught before any request: only the snackbar reports it, and the reply
        // box stays empty.
        assertEquals("", ((TextView) content(activity).findViewById(R.id.txt_resposta)).getText().toString());

        changePassword(activity, "wrong", "nueva123", "nueva123");
        // A wrong old password reaches the server and is refused.
        assertEquals(ORANGE, replyColour(activity));

        changePassword(activity, "carla12345", "nueva123", "nueva123");
        assertEquals(GREEN, replyColour(activity));
        // On success the password fields are emptied.
        assertEquals("", text(activity, R.id.edit_contrasena_antiga));
        assertEquals("", text(activity, R.id.edit_contrasena));

        drawer(activity, R.id.nav_cerrar_sesion);
        // The old password no longer works, and the new one does.
        logIn(activity, "carla@influencers.gq", "carla12345");
        assertFalse(cerrarSesionShown(activity));
        logIn(activity, "carla@influencers.gq", "nueva123");
        assertTrue(cerrarSesionShown(activity));
    }

    @Test
    public void theFabSendsAYoutubeLinkWhenLoggedInAndAsksToLogInOtherwise() {
        MainActivity activity = startApp();
        activity.findViewById(R.id.fab).performClick();
        settle();
        // While logged out, the floating button leads to the log-in form instead of the send form.
        assertEquals("Iniciar sesión", title(activity));

        logIn(activity, "dani@influencers.gq", "dani12345");
        activity.findViewById(R.id.fab).performClick();
        settle();
        assertEquals("Enviar vídeo", title(activity));
        type(activity, R.id.edit_link, "https://www.example.com/video");
        click(activity, R.id.txt_btn);
        // A link that is not a YouTube link is refused.
        assertEquals(ORANGE, replyColour(activity));

        type(activity, R.id.edit_link, "https://youtu.be/Zz9Yy8Xx7Ww");
        ((Spinner) content(activity).findViewById(R.id.spinner1)).setSelection(13); // MUSICA
        click(activity, R.id.txt_btn);
        assertEquals(GREEN, replyColour(activity));
        // Once the link is accepted, the field is emptied.
        assertEquals("", text(activity, R.id.edit_link));

        openCategorize(activity);
        // The sent video comes first among dani's videos with the chosen category, and dani now
        // has three videos instead of two.
        assertEquals("MUSICA", categories(activity).get(0));
        assertEquals(3, categories(activity).size());
    }

    @Test
    public void everyFormSaysSinConexionOnceTheServerIsGone() {
        MainActivity activity = startApp();
        logIn(activity, "dani@influencers.gq", "dani12345");
        openCategorize(activity);
        api.stop();
        // Nulling api keeps stopApi from stopping the server a second time.
        api = null;

        RecyclerView list = content(activity).findViewById(R.id.recycler_view);
        ((Spinner) list.getChildAt(0).findViewById(R.id.spinner1)).setSelection(4);
        settle();
        // Categorizing reports the lost connection only through the log, not on screen.
        assertEquals("Sin conexión", ShadowLog.getLogsForTag("INFLUENCERS").get(0).msg);
        changePassword(activity, "dani12345", "nueva123", "nueva123");
        assertEquals("Sin conexión", snackbar(activity));
        activity.findViewById(R.id.fab).performClick();
        settle();
        type(activity, R.id.edit_link, "https://youtu.be/Zz9Yy8Xx7Ww");
        click(activity, R.id.txt_btn);
        assertEquals("Sin conexión", snackbar(activity));

        // Each form that sends a request, logged in or out, must then show Sin conexión in the
        // snackbar.
        drawer(activity, R.id.nav_cerrar_sesion);
        logIn(activity, "dani@influencers.gq", "dani12345");
        assertEquals("Sin conexión", snackbar(activity));
        fillNewAccount(activity, "eva", "eva@influencers.gq", "eva12345", "eva12345");
        assertEquals("Sin conexión", snackbar(activity));
        drawer(activity, R.id.nav_mi_cuenta);
        click(activity, R.id.link);
        type(activity, R.id.edit_email, "dani@influencers.gq");
        click(activity, R.id.txt_btn);
        assertEquals("Sin conexión", snackbar(activity));
        drawer(activity, R.id.nav_contacta);
        type(activity, R.id.edit_usuari, "Lola");
        click(activity, R.id.txt_btn);
        assertEquals("Sin conexión", snackbar(activity));
    }

    @Test
    public void logOutRestoresTheWelcomeAndHidesCerrarSesion() {
        MainActivity activity = startApp();
        logIn(activity, "ana@influencers.gq", "ana12345");
        drawer(activity, R.id.nav_cerrar_sesion);

        assertEquals("Bienvenido a Influencers.gq", header(activity, R.id.info));
        // Logging out restores the welcome text and empties the email line.
        assertEquals("", header(activity, R.id.info2));
        assertFalse(cerrarSesionShown(activity));
        drawer(activity, R.id.nav_mi_cuenta);
        assertEquals("Iniciar sesión", title(activity));
    }

    @Test
    public void theContactFormIsSentWhenEveryFieldIsFilled() {
        MainActivity activity = startApp();
        drawer(activity, R.id.nav_contacta);
        type(activity, R.id.edit_usuari, "Lola");
        type(activity, R.id.edit_email, "lola@example.com");
        click(activity, R.id.txt_btn);
        // With the message left empty the form is refused, and what was typed stays in place.
        assertEquals(ORANGE, replyColour(activity));
        assertEquals("Lola", text(activity, R.id.edit_usuari));

        type(activity, R.id.edit_mensaje, "¡Hola!");
        click(activity, R.id.txt_btn);
        assertEquals(GREEN, replyColour(activity));
        // After success, all three fields are cleared.
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(text(activity, R.id.edit_usuari),
                text(activity, R.id.edit_email), text(activity, R.id.edit_mensaje)));
    }
}
