/*
 * Runs the app's single screen, whose content frame is swapped by fragment transactions driven by
 * the navigation drawer, the action-bar search item, the floating button and callbacks from hosted
 * fragments. Login state lives in three fields: the login callbacks set them, cerrarSesion clears
 * them, and onSaveInstanceState and onCreate carry them across recreation along with the
 * action-bar title. Screens that need the user get the email under the argument key "correu".
 * Video details leave this activity as Intent extras for VideoActivity. Each screen switch
 * replaces the frame and sets the title in the same step, so the saved title matches what is
 * shown.
 */
package gq.influencers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener, FragmentCrearCuenta.OnLogin, FragmentLogin.OnLogin,
		FragmentBuscar.OnBuscar, FragmentLogin.OnLogin2, FragmentMiCuenta.OnMiCuenta,
		OnShowVideo {
	/**
	 * Email of the logged-in user, or empty when logged out; fragments receive it as "correu" and
	 * the drawer header shows it on its second line.
	 */
	private String email = "";
	private String nick = "";
	/**
	 * Decides whether the floating button and "Mi cuenta" open account screens or the login
	 * screen, and whether the logout item is visible.
	 */
	private boolean session_started = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Made again (a turn of the device): the session goes on, on the screen it was on
		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState, or the restored
			// session comes back empty.
			email = savedInstanceState.getString("email");
			nick = savedInstanceState.getString("nick");
			session_started = savedInstanceState.getBoolean("session_started");
		}
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// session_started is read when the button is clicked, not when the listener is made, so
		// the button follows logins and logouts made later.
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setImageResource(R.drawable.forward_arrow);
		fab.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        // Enviar Vídeo
		    	Fragment fragment = null;
		        String title = "";
		        
		        if(session_started){
		        	fragment = new FragmentEnviarVideo();
		        	title = "Enviar vídeo";
		        	// The submission screen needs the email to know whose video it is, passed
		        	// under the same "correu" key that OnOptionsMiCuenta uses.
		        	Bundle bundle = new Bundle();
		        	bundle.putString("correu", email);
		        	fragment.setArguments(bundle);
		        }
		        else {
		        	fragment = new FragmentLogin();
		        	title = "Iniciar sesión";
		        }
		        
		        if (fragment != null) {
		            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		            ft.replace(R.id.content_frame, fragment);
		            ft.commit();
		            getSupportActionBar().setTitle(title);
		    	}
		    }
		});

		// DrawerLayout
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle ties the toolbar's menu icon to the drawer; syncState after the listener is
		// set makes the icon match the drawer's current open or closed state.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		// NavegationView
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		// The activity handles drawer taps itself in onNavigationItemSelected; the logout item is
		// then shown only while a session is active.
		navigationView.setNavigationItemSelectedListener(this);
		// Botón cerrar sesión
		if(this.session_started)
			navigationView.getMenu().findItem(R.id.nav_cerrar_sesion).setVisible(true);
		else
			navigationView.getMenu().findItem(R.id.nav_cerrar_sesion).setVisible(false);

		// Default page
		if (savedInstanceState == null)
			displaySelectedScreen(R.id.nav_inicio);
		else {
			// On recreation the fragment manager brings back the fragment that was shown, so only
			// the saved title and, with a session, the header texts are put back here; a fresh
			// start opens Inicio instead.
			getSupportActionBar().setTitle(savedInstanceState.getCharSequence("title"));
			if (session_started) {
				((TextView) navigationView.getHeaderView(0).findViewById(R.id.info)).setText("@" + nick);
				((TextView) navigationView.getHeaderView(0).findViewById(R.id.info2)).setText(email);
			}
		}

		// --- Obre els resultats de cerca quan feim click en un tag del
		// video ---
		Intent mTransferIntent = getIntent();
        // When VideoActivity opens this activity after a tag tap, the tag's search results replace
        // the Inicio screen committed just above, and the later replace wins. The null check keeps
        // a recreated activity from reopening the search over the restored screen. For example,
        // the tag "cocina" gives the title "Buscar por: COCINA".
        if(savedInstanceState == null && mTransferIntent.hasExtra("TagTextClickFromVideoActivity")){
        	Fragment fragment = new FragmentBuscarResultats();
            if (fragment != null) {
                Bundle bundle = new Bundle();
                // The results fragment reads the query under "term", the same key
                // onBuscarOpenFragment uses.
                bundle.putString("term", mTransferIntent.getStringExtra("TagTextClickFromVideoActivity"));
            	fragment.setArguments(bundle);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.commit();
                getSupportActionBar().setTitle("Buscar por: " + mTransferIntent.getStringExtra("TagTextClickFromVideoActivity").toUpperCase());
        	}
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The four values written here are exactly what onCreate reads back when the activity is
		// made again.
		super.onSaveInstanceState(outState);
		outState.putString("email", email);
		outState.putString("nick", nick);
		outState.putBoolean("session_started", session_started);
		// The title is stored because onCreate does not rebuild it from the restored fragment.
		outState.putCharSequence("title", getSupportActionBar().getTitle());
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Si està obert el navigation drawer, el tanca
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		}
		// Si no mostra un AlertDialog confirmant si sura per sortir de l'app
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Salir");
			builder.setMessage("¿Estás seguro que quieres cerrar la aplicación?");
			// With cancelable off, back or a tap outside cannot dismiss the dialog, so the user
			// must pick one of the two buttons.
			builder.setCancelable(false);
			// Confirm finishes this activity; Cancel's listener is empty, so the dialog only
			// closes.
			builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Confirmar
					finish();
				}
			});
			builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Cancelar
				}
			});
			builder.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the search item is handled here; it opens the search form, and every other item
		// falls through to the superclass.
		if (item.getItemId() == R.id.action_buscar) {
			Fragment fragment = new FragmentBuscar();
			
			if (fragment != null) {
	            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	            ft.replace(R.id.content_frame, fragment);
	            ft.commit();
	            getSupportActionBar().setTitle("Buscador");
	    	}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Returning true marks the tapped drawer item as selected.
		displaySelectedScreen(item.getItemId());
		return true;
	}

	/**
	 * Maps a drawer item id to a fragment and title, commits the replace, then closes the drawer.
	 * Items that open no fragment (logout, share, unknown ids) leave fragment null, so the frame
	 * and title stay as they were, but the drawer still closes. Example: nav_cat_cocina gives
	 * FragmentCategoria with "cat" = "COCINA" and the title "Categoría: COCINA".
	 */
	private void displaySelectedScreen(int itemId) {
		// DEFINIM EL FRAGMENT Y EL TITOL DE L'ACTION BAR
		Fragment fragment = null;
		String title = "";

		switch (itemId) {
		case R.id.nav_inicio:
			fragment = new FragmentInicio();
			title = "Inicio";
			break;
		case R.id.nav_descubre:
			fragment = new FragmentDescubre();
			title = "Descubre influencers";
			break;
		case R.id.nav_ranking:
			fragment = new FragmentRanking();
			title = "Ranking";
			break;
		case R.id.nav_contacta:
			fragment = new FragmentContactar();
			title = "Contacta con nosotros";
			break;
		case R.id.nav_mi_cuenta:
			// Without a session the account item leads to the login screen, whose callback later
			// opens Inicio.
			if(session_started){
				fragment = new FragmentMiCuenta();
				title = "Mi cuenta";
			}
			else {
				fragment = new FragmentLogin();
				title = "Iniciar sesión";
			}
			break;
		case R.id.nav_cerrar_sesion:
			// Logout clears the state but sets no fragment, so the screen shown before stays in
			// place.
			cerrarSesion();
			break;
		// Each category case passes FragmentCategoria an uppercase key without accents under
		// "cat", while the title keeps the accented name. Here the title says ANIMACIÓN but the
		// key is "ANIMACION".
		case R.id.nav_cat_animacion:
			fragment = new FragmentCategoria();
			title = "Categoría: ANIMACIÓN";
			Bundle bundle_animacion = new Bundle();
        	bundle_animacion.putString("cat", "ANIMACION");
        	fragment.setArguments(bundle_animacion);
			break;
		case R.id.nav_cat_belleza:
			fragment = new FragmentCategoria();
			title = "Categoría: BELLEZA";
			Bundle bundle_belleza = new Bundle();
			bundle_belleza.putString("cat", "BELLEZA");
			fragment.setArguments(bundle_belleza);
			break;
		case R.id.nav_cat_ciencia:
			fragment = new FragmentCategoria();
			title = "Categoría: CIENCIA";
			Bundle bundle_ciencia = new Bundle();
			bundle_ciencia.putString("cat", "CIENCIA");
			fragment.setArguments(bundle_ciencia);
			break;
		case R.id.nav_cat_cocina:
			fragment = new FragmentCategoria();
			title = "Categoría: COCINA";
			Bundle bundle_cocina = new Bundle();
			bundle_cocina.putString("cat", "COCINA");
			fragment.setArguments(bundle_cocina);
			break;
		case R.id.nav_cat_comedia:
			fragment = new FragmentCategoria();
			title = "Categoría: COMEDIA";
			Bundle bundle_comedia = new Bundle();
			bundle_comedia.putString("cat", "COMEDIA");
			fragment.setArguments(bundle_comedia);
			break;
		case R.id.nav_cat_critico:
			fragment = new FragmentCategoria();
			title = "Categoría: CRÍTICO";
			Bundle bundle_critico = new Bundle();
			bundle_critico.putString("cat", "CRITICO");
			fragment.setArguments(bundle_critico);
			break;
		case R.id.nav_cat_curiosidades:
			fragment = new FragmentCategoria();
			title = "Categoría: CURIOSIDADES";
			Bundle bundle_curiosidades = new Bundle();
			bundle_curiosidades.putString("cat", "CURIOSIDADES");
			fragment.setArguments(bundle_curiosidades);
			break;
		case R.id.nav_cat_deportes:
			fragment = new FragmentCategoria();
			title = "Categoría: DEPORTES";
			Bundle bundle_deportes = new Bundle();
			bundle_deportes.putString("cat", "DEPORTES");
			fragment.setArguments(bundle_deportes);
			break;
		case R.id.nav_cat_dibujo:
			fragment = new FragmentCategoria();
			title = "Categoría: DIBUJO";
			Bundle bundle_dibujo = new Bundle();
			bundle_dibujo.putString("cat", "DIBUJO");
			fragment.setArguments(bundle_dibujo);
			break;
		case R.id.nav_cat_educacion:
			fragment = new FragmentCategoria();
			title = "Categoría: EDUCACIÓN";
			Bundle bundle_educacion = new Bundle();
			bundle_educacion.putString("cat", "EDUCACION");
			fragment.setArguments(bundle_educacion);
			break;
		case R.id.nav_cat_gamer:
			fragment = new FragmentCategoria();
			title = "Categoría: GAMER";
			Bundle bundle_gamer = new Bundle();
			bundle_gamer.putString("cat", "GAMER");
			fragment.setArguments(bundle_gamer);
			break;
		// The title says "LGBT+" but the key sent is "LGBT".
		case R.id.nav_cat_lgbt:
			fragment = new FragmentCategoria();
			title = "Categoría: LGBT+";
			Bundle bundle_lgbt = new Bundle();
			bundle_lgbt.putString("cat", "LGBT");
			fragment.setArguments(bundle_lgbt);
			break;
		// Item nav_cat_loquendero sends the key "LOQUENDO".
		case R.id.nav_cat_loquendero:
			fragment = new FragmentCategoria();
			title = "Categoría: LOQUENDO";
			Bundle bundle_loquendero = new Bundle();
			bundle_loquendero.putString("cat", "LOQUENDO");
			fragment.setArguments(bundle_loquendero);
			break;
		case R.id.nav_cat_musica:
			fragment = new FragmentCategoria();
			title = "Categoría: MÚSICA";
			Bundle bundle_musica = new Bundle();
			bundle_musica.putString("cat", "MUSICA");
			fragment.setArguments(bundle_musica);
			break;	
		case R.id.nav_cat_noticias:
			fragment = new FragmentCategoria();
			title = "Categoría: NOTÍCIAS";
			Bundle bundle_noticias = new Bundle();
			bundle_noticias.putString("cat", "NOTICIAS");
			fragment.setArguments(bundle_noticias);
			break;
		case R.id.nav_cat_otaku:
			fragment = new FragmentCategoria();
			title = "Categoría: OTAKU";
			Bundle bundle_otaku = new Bundle();
			bundle_otaku.putString("cat", "OTAKU");
			fragment.setArguments(bundle_otaku);
			break;
		case R.id.nav_cat_otros:
			fragment = new FragmentCategoria();
			title = "Categoría: OTROS";
			Bundle bundle_otros = new Bundle();
			bundle_otros.putString("cat", "OTROS");
			fragment.setArguments(bundle_otros);
			break;
		// This key has spaces in it: "PELICULAS Y SERIES".
		case R.id.nav_cat_pelisseries:
			fragment = new FragmentCategoria();
			title = "Categoría: PELÍCULAS Y SERIES";
			Bundle bundle_pelisseries = new Bundle();
			bundle_pelisseries.putString("cat", "PELICULAS Y SERIES");
			fragment.setArguments(bundle_pelisseries);
			break;
		case R.id.nav_cat_tecnologia:
			fragment = new FragmentCategoria();
			title = "Categoría: TECNOLOGÍA";
			Bundle bundle_tecnologia = new Bundle();
			bundle_tecnologia.putString("cat", "TECNOLOGIA");
			fragment.setArguments(bundle_tecnologia);
			break;
		case R.id.nav_cat_terror:
			fragment = new FragmentCategoria();
			title = "Categoría: TERROR";
			Bundle bundle_terror = new Bundle();
			bundle_terror.putString("cat", "TERROR");
			fragment.setArguments(bundle_terror);
			break;
		case R.id.nav_cat_tops:
			fragment = new FragmentCategoria();
			title = "Categoría: TOPS";
			Bundle bundle_tops = new Bundle();
			bundle_tops.putString("cat", "TOPS");
			fragment.setArguments(bundle_tops);
			break;	
		case R.id.nav_cat_tutoriales:
			fragment = new FragmentCategoria();
			title = "Categoría: TUTORIALES";
			Bundle bundle_tutoriales = new Bundle();
			bundle_tutoriales.putString("cat", "TUTORIALES");
			fragment.setArguments(bundle_tutoriales);
			break;
		case R.id.nav_cat_vlogger:
			fragment = new FragmentCategoria();
			title = "Categoría: VLOGGER";
			Bundle bundle_vlogger = new Bundle();
			bundle_vlogger.putString("cat", "VLOGGER");
			fragment.setArguments(bundle_vlogger);
			break;
		case R.id.nav_compartir:
			// Compartir l'enllaç de l'app
			Intent sharingIntent = new Intent(Intent.ACTION_SEND); 
			// Sharing sends a plain-text subject and body through the system chooser, so the user
			// picks the target app; no fragment is set, and the current screen stays.
			sharingIntent.setType("text/plain");
			String shareBody = "Te invito a ver los vídeos de los mejores Youtubers en Influencers.gq https://play.google.com/store/apps/details?id=gq.influencers";
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Influencers.gq & Android App");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, "Compartir Influencers.gq"));

			break;
		default:
			break;
		}

		// This is the shared tail for every case above, so a new screen only needs to set fragment
		// and title.
		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, fragment);
			ft.commit();
			getSupportActionBar().setTitle(title);
		}

		// The drawer is closed after every item, including share, logout and ids with no case.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
	}

	@Override
	public void onLoginInfo(String email, String nick) {
		this.email = email;
		this.nick = nick;
		// The flag is set before the visibility test below, so the logout item always becomes
		// visible here.
		this.session_started = true;
		
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		// Botón cerrar sesión
		if(this.session_started)
			navigationView.getMenu().findItem(R.id.nav_cerrar_sesion).setVisible(true);
		else
			navigationView.getMenu().findItem(R.id.nav_cerrar_sesion).setVisible(false);
		
		// CANVIAM EL TEXT DE BENVINGUDA
		TextView info = (TextView) findViewById(R.id.info);
		// The header views are looked up from the activity root here, whereas onCreate goes
		// through getHeaderView(0).
		info.setText("@" + nick);
		TextView info2 = (TextView) findViewById(R.id.info2);
		info2.setText(email);
		
		// LOGIN OK I ANAM A FRAGMENT INICIO
		Fragment fragment = new FragmentInicio();
		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, fragment);
			ft.commit();
			getSupportActionBar().setTitle("Inicio");
		}
	}

	@Override
	public void onLoginInfo2(String email, String nick) {
		this.email = email;
		this.nick = nick;
		
		this.session_started = true;
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		// Botón cerrar sesión
		if(this.session_started)
			navigationView.getMenu().findItem(R.id.nav_cerrar_sesion).setVisible(true);
		else
			navigationView.getMenu().findItem(R.id.nav_cerrar_sesion).setVisible(false);

		// CANVIAM EL TEXT DE BENVINGUDA
		TextView info = (TextView) findViewById(R.id.info);
		info.setText("@" + nick);
		TextView info2 = (TextView) findViewById(R.id.info2);
		info2.setText(email);
			
		// LOGIN OK I ANAM A FRAGMENT INICIO
		Fragment fragment = new FragmentInicio();
		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, fragment);
			ft.commit();
			getSupportActionBar().setTitle("Inicio");
		}
	}

	@Override
	public void onLoginOpenFragment(String tag) {
		Fragment fragment = null;
		String title = "";
		
		if(tag == "CONTRA_PERDUDA") {
			fragment = new FragmentContrasenaPerduda();
			title = "Recuperar contraseña";
			
			if (fragment != null) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, fragment);
				ft.commit();
				getSupportActionBar().setTitle(title);
			}
		}
		else if(tag == "CREAR_COMPTE") {
			fragment = new FragmentCrearCuenta();
			title = "Crear cuenta";
		
			if (fragment != null) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, fragment);
				ft.commit();
				getSupportActionBar().setTitle(title);
			}
		}
	}

	@Override
	public void onBuscarOpenFragment(String term) {
		// BUSCAR LO QUE ENTREGA EL USUARIO COMO PARÁMETRO
		Fragment fragment = null;
		fragment = new FragmentBuscarResultats();
		
		if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("term", term);
        	fragment.setArguments(bundle);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.commit();
            getSupportActionBar().setTitle("Buscar por: " + term.toUpperCase());
    	}
	}

	@Override
	public void OnOptionsMiCuenta(String tag) {
		Fragment fragment = null;
		String title = "";
		
		//CATEGORITZAR VIDEOS
		if(tag.equalsIgnoreCase("CATEGORIZAR_VIDEOS")){
			fragment = new FragmentCategoritzarVideos();
			title = "Categorizar vídeos";
        }
		//CANVIAR CONTRASEÑA
		else if(tag.equalsIgnoreCase("CAMBIAR_CONTRASENA")) {
			fragment = new FragmentCanviarContrasenya();
			title = "Cambiar contraseña";
		}
		
		if (fragment != null) {
			Bundle bundle = new Bundle();
			bundle.putString("correu", this.email);
        	fragment.setArguments(bundle);
        	
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, fragment);
			ft.commit();
			getSupportActionBar().setTitle(title);
		}
	}

	@Override
	public void onShowVideoFragment(String url_video, String titol, String usuari, String visites, String visites_youtube, String data_pub, 
										String duracio, String canal, String vot_positiu, String vot_negatiu, String descripcio, String tags) {
		Intent mIntent = new Intent(this,VideoActivity.class);
	    mIntent.putExtra("url_video", url_video);
	    mIntent.putExtra("titol", titol);
	    mIntent.putExtra("usuari", usuari);
	    mIntent.putExtra("visites", visites);
	    mIntent.putExtra("visites_youtube", visites_youtube);
	    mIntent.putExtra("data", data_pub);
	    mIntent.putExtra("duracio", duracio);
	    mIntent.putExtra("canal", canal);
	    mIntent.putExtra("vot_positiu", vot_positiu);
	    mIntent.putExtra("vot_negatiu", vot_negatiu);
	    mIntent.putExtra("descripcio", descripcio);
	    mIntent.putExtra("tags", tags);
	    startActivity(mIntent);
	}

	// HASH MD5 EN HEXADECIMAL
	public static final String md5(final String s) {
		// Returns the MD5 digest of s as lowercase hex: the bytes of s in the platform's default
		// charset are hashed to 16 bytes, which give a 32-character string. A null s throws.
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// The mask stops sign extension, so the byte -1 gives "ff" and not "ffffffff". The
				// padding turns 0x0a's "a" into "0a", so each byte adds exactly two characters.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// This is reached only when no MD5 implementation is available; callers then get an empty
		// string.
		return "";
	}

	/**
	 * Logs out by resetting the three session fields and the drawer header and hiding the logout
	 * item; the frame's content is left as it is.
	 */
	public void cerrarSesion(){
		this.email = "";
		this.nick = "";
		this.session_started = false;
		TextView info = (TextView) findViewById(R.id.info);
		// This restores the header's logged-out greeting and blanks the email line.
		info.setText("Bienvenido a Influencers.gq");
		TextView info2 = (TextView) findViewById(R.id.info2);
		info2.setText("");
		
		// Since session_started was just set to false, this test always hides the logout item.
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		// Botón cerrar sesión
		if(this.session_started)
			navigationView.getMenu().findItem(R.id.nav_cerrar_sesion).setVisible(true);
		else
			navigationView.getMenu().findItem(R.id.nav_cerrar_sesion).setVisible(false);
	}
}
