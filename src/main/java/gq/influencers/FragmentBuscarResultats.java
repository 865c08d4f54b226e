/*
 * Shows search results for a term taken from the arguments, fetched from the server one page of up
 * to MAX_PUB videos at a time. ObtenirVideos posts the term and the offset start, appends each
 * returned video to videoList, advances start and installs a new adapter; LoadImage fetches each
 * thumbnail and stores it at that video's index. Reaching the bottom of the NestedScrollView asks
 * for the next page, guarded by loading, and pulling down at the top clears the list and starts
 * again from offset 0. videoList and start are shared by all of these and are only changed on the
 * main thread.
 */
package gq.influencers;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBuscarResultats extends Fragment
        implements NestedScrollView.OnScrollChangeListener {

    Activity activity;

    // L'objecte que conté els videos i la fila cridada
    private List<Video> videoList;
    /**
     * This is the offset sent as num for the next page and also the count of videos added since
     * the last reset, so it stays equal to videoList.size(); for example, it is 20 after two full
     * pages of 10.
     */
    private int start = 0; // Part de videos que es van a enumerar
    /**
     * It is set in onScrollChange and cleared when a response arrives, so scroll events that keep
     * coming while the bottom is reached start no further requests.
     */
    private boolean loading = false; // A page asked for at the bottom and not received yet

    // L'objecte que conté la vista dels videos
    // Aquest és la llista amb scroll
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefresh;

    /**
     * This is the page size sent as maxnum; the server may return fewer, and start advances only
     * by the number actually received.
     */
    private final int MAX_PUB = 10; // Quants videos es volen tindre y enumerar per partida

    private String terme;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buscar_resultats, container, false);

        // Obté una referencia als components graffits
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // The enclosing NestedScrollView does the scrolling, so its onScrollChange, registered
        // below, sees the movements that drive paging and the refresher.
        mRecyclerView.setNestedScrollingEnabled(false);

        videoList = new ArrayList<>();
        // Obtenim el terme de cerca
        Bundle bundle = getArguments();
        // This needs arguments carrying "term"; without any arguments, getArguments returns null
        // and this line throws.
        terme = bundle.getString("term");

        new ObtenirVideos().execute(getResources().getString(R.string.api_url));

        // Controlem quan es fa scroll cap a dalt per voler recarregar els videos
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list and resetting start together keeps the offset equal to the
                // list size, so the reload asks again from the first video.
                videoList.clear();

                start = 0;

                if(getView() != null) Snackbar.make(getView(), "Cargando...", Snackbar.LENGTH_SHORT)
                        .setAction("", null).show();

                new ObtenirVideos().execute(getResources().getString(R.string.api_url));

                // The adapter is null until a first page has arrived, hence the check before
                // redrawing the emptied list.
                if(mRecyclerView.getAdapter() != null) mRecyclerView.getAdapter().notifyDataSetChanged();

                mSwipeRefresh.setRefreshing(false);
            }
        });

        NestedScrollView scrollView = view.findViewById(R.id.ScrollView01);
        scrollView.setOnScrollChangeListener(this);

        return view;
    }

    /**
     * Detecta quan es fa scroll per carregar més videos
     */
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                               int oldScrollX, int oldScrollY) {
        // The last child is the scrolled content, and diff is how far its bottom lies below the
        // visible bottom edge; for example, a content bottom of 2000, a view height of 800 and a
        // scrollY of 1200 give 2000 - (800 + 1200) = 0, meaning the list is scrolled fully down.
        View view = v.getChildAt(v.getChildCount() - 1);
        int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));

        // Prevenim el refresher de que salte accidentalment
        if(v.getScrollY() == 0) {
            // Pull-to-refresh is enabled only at the very top, so a downward swipe in the middle
            // of the list scrolls instead of reloading.
            mSwipeRefresh.setEnabled(true);
        } else {
            mSwipeRefresh.setEnabled(false);
        }

        if (diff == 0 && !loading) {  // Si s'ha arribat al final de la llista de videos
            loading = true;
            Snackbar.make(view, "Cargando...", Snackbar.LENGTH_SHORT)
                    .setAction("", null).show();

            // Crida i carregar nous videos
            new ObtenirVideos().execute(getResources().getString(R.string.api_url));

            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    // Posar títol a la barra
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Inicio");
    }

    // Aquest mètode carrega o inicialitza l'objecte activity
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Fetches one page for terme starting at offset num and appends it to videoList in
     * onPostExecute.
     */
    private class ObtenirVideos extends AsyncTask<String, String, String> {
        JSONObject response;
        int num; // start when the task was started, read on the main thread

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copying start here, on the main thread, keeps this request's offset fixed, and the
            // background thread never reads the shared field.
            num = start;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpJsonParser httpJsonParser = new HttpJsonParser();

            Map<String, String> map = new HashMap<String, String>();
            map.put("action", "buscar");
            map.put("terme", terme);
            map.put("num", String.valueOf(num));
            map.put("maxnum", String.valueOf(MAX_PUB));
            // Important, crida buscar al servidor

            response = httpJsonParser.makeHttpRequest(params[0], "POST", map);
            return null;
        }

        @Override
        protected void onPostExecute(String s) { // Executat quan el call ha acabat
            // Cleared before parsing, so a failed or empty response still lets the next scroll to
            // the bottom retry.
            loading = false;

            try {
                // A null response, as when there is no connection, makes this call throw
                // NullPointerException, which leads to the closing dialog below.
                JSONArray array = response.getJSONArray("videos");
                for (int i = 0; i < array.length(); ++i) {

                    JSONObject object = array.getJSONObject(i);
                    // Every field is read as a string; a missing key throws JSONException, which
                    // stops the loop, keeps the videos already added from this page and skips the
                    // adapter setup below.
                    Video video = new Video(object.getString("id"), object.getString("titol"),
                            object.getString("usuari"), object.getString("visites"), object.getString("visites_youtube"),
                            object.getString("data_publicacio"), object.getString("duracio"),
                            object.getString("canal"), object.getString("vot_positiu"),
                            object.getString("vot_negatiu"), object.getString("descripcio"),
                            object.getString("tags"));

                    // Obtenim la imatge en background
                    new LoadImage(start, getResources().getString(R.string.youtube_images_url).replace("[ID]", object.getString("id")))
                            .execute();

                    // LoadImage above received start before this add and increment, which is
                    // exactly this video's index; for example, the third video of the second page
                    // of 10 is stored at 12.
                    videoList.add(video); // Guardem el video descarregat a la llista de resultats trobats
                    ++start; // Anem al següent
                }

                // Gestiona el layout per la part dels videos
                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(llm);

                // A new adapter over the same videoList is installed for every page, which also
                // shows the appended rows.
                VideoAdapter videoAdapter = new VideoAdapter(videoList);
                mRecyclerView.setAdapter(videoAdapter);

                // The click listener and the divider go on the list once, with its first page
                if (mRecyclerView.getItemDecorationCount() > 0)
                    return;
                // Quan s'apreta a un video s'obre
                mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                        mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) { // si es click
                        try {
                            // The host activity must implement OnShowVideo, otherwise the click is
                            // ignored; position is used directly as an index into videoList.
                            OnShowVideo events = (OnShowVideo) activity;
                            events.onShowVideoFragment(
                                    videoList.get(position).getId(),
                                    videoList.get(position).getTitol(),
                                    videoList.get(position).getUsuari(),
                                    videoList.get(position).getVisites(),
                                    videoList.get(position).getVisites_youtube(),
                                    videoList.get(position).getDataPub(),
                                    videoList.get(position).getDuracio(),
                                    videoList.get(position).getCanal(),
                                    videoList.get(position).getVot_positiu(),
                                    videoList.get(position).getVot_negatiu(),
                                    videoList.get(position).getDescripcio(),
                                    videoList.get(position).getTags()
                            );
                        } catch (ClassCastException ex) { }
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));
                mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                        DividerItemDecoration.VERTICAL));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (java.lang.IllegalStateException e) {
                // Only printed; this is thrown, for example, by getResources() when the fragment
                // is no longer attached to an activity.
                e.printStackTrace();
            } catch (NullPointerException npx) {
                // Reached when the response is null: the dialog reports no connection, and its OK
                // button finishes the host activity.
                AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setTitle("Sin conexión");
                dialog.setMessage("No tienes conexión a internet o nuestro servidor está " +
                        "caído. La aplicación requiere ambas cosas por lo que debe cerrarse. " +
                        "Disculpa las molestias");
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        });
                dialog.show();
            }
        }
    }

    private class LoadImage extends AsyncTask<Void, Void, String> {
        private Bitmap bitmap;
        private int posicio;
        private String url;

        public LoadImage(int posicio, String url) {
            this.posicio = posicio;
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... params) {
            //Obtenir imatge
            URL url = null;
            try {
                url = new URL(this.url);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode; an IOException also leaves
                // bitmap null, and onPostExecute still stores that null.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (IOException e) {
                //Error
                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // posicio can lie past the end if a refresh cleared videoList before the image
                // arrived; the exception is swallowed and the image is dropped.
                videoList.get(posicio).setThumbnail(bitmap);
            } catch(IndexOutOfBoundsException e) {

            }

            // The adapter is set by now: this task was started inside ObtenirVideos.onPostExecute,
            // and this method runs on the main thread only after that one has installed the
            // adapter.
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
