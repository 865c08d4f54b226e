/*
 * Shows a paged list of videos of one kind, chosen by the "type" argument, with pull to refresh at
 * the top and loading of more videos at the bottom. Each ObtenirVideos run asks the API for up to
 * MAX_PUB videos starting at start. It appends them to videoList, advances start by one per video
 * and starts one LoadImage per video for its thumbnail. The list, the counter and the loading flag
 * are shared by the scroll and refresh handlers and the tasks, and are touched on the main thread.
 * Tapping a row sends that video's fields to the host through OnShowVideo.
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

public class FragmentTabDescubre extends Fragment implements NestedScrollView.OnScrollChangeListener {

    /**
     * Host saved in onAttach and cast to OnShowVideo when a row is tapped.
     */
    Activity activity;
    /**
     * Read once from the arguments, it selects the API action in ObtenirVideos.
     */
    private String fragmentType;
    private List<Video> videoList;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefresh;

    private int start = 0; // Número de vídeos que he mostrado
    private boolean loading = false; // A page asked for at the bottom and not received yet
    private final int MAX_PUB = 10; // Número de vídeos a mostrar por carga

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_tab_descubre,container,false);

        // Obtengo las referencias a los componentes view
        mRecyclerView = v.findViewById(R.id.recycler_view);
        // The list scrolls as part of the outer NestedScrollView, whose scroll listener drives
        // paging.
        mRecyclerView.setNestedScrollingEnabled(false);
        videoList = new ArrayList<>();

        // Requires a "type" argument; if getArguments() returned null this line would throw.
        fragmentType = getArguments().getString("type");

        // First page, sent with num 0 and maxnum 10.
        new ObtenirVideos().execute(getResources().getString(R.string.api_url));

        mSwipeRefresh = v.findViewById(R.id.swiperefresh);
        mSwipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing the list and zeroing start together keeps start equal to the
                        // list size, which LoadImage positions rely on.
                        videoList.clear();
                        start = 0;

                        if (getView() != null) {
                            Snackbar.make(getView(), "Cargando...", Snackbar.LENGTH_SHORT).setAction("", null).show();
                        }
                        new ObtenirVideos().execute(getResources().getString(R.string.api_url));

                        if (mRecyclerView.getAdapter() != null) {
                            // Shows the emptied list at once; new rows appear when the task
                            // finishes.
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }

                        // Stops the spinner right away rather than when the reply arrives.
                        mSwipeRefresh.setRefreshing(false);
                    }
                });

        NestedScrollView nestedScrollView = v.findViewById(R.id.ScrollView01);
        nestedScrollView.setOnScrollChangeListener(this);

        return v;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The last child is the scroll content, and diff is how far its bottom lies below the
        // visible area; for example bottom 3000, height 1000 and scrollY 2000 give 0, meaning
        // scrolled to the end.
        View view = v.getChildAt(v.getChildCount() - 1);
        int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));

        // Pull to refresh is enabled only at the very top, so a downward drag in the middle of the
        // list scrolls instead of refreshing.
        if (v.getScrollY() == 0) {
            mSwipeRefresh.setEnabled(true);
        } else {
            mSwipeRefresh.setEnabled(false);
        }

        // loading blocks further requests while the view stays at the bottom awaiting a reply;
        // onPostExecute clears it on success and on error alike.
        if (diff == 0 && !loading) {
            loading = true;
            Snackbar.make(view, "Cargando...", Snackbar.LENGTH_SHORT).setAction("", null).show();
            new ObtenirVideos().execute(getResources().getString(R.string.api_url));
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private class ObtenirVideos extends AsyncTask<String, String, String> {

        JSONObject response;
        int num; // start when the task was started, read on the main thread

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copied on the main thread before doInBackground; for example, after two full pages
            // start is 20, so the request sends num 20 and maxnum 10.
            num = start;
        }

        @Override
        protected String doInBackground(String... params) {
            // Building Parameters
            HttpJsonParser httpJsonParser = new HttpJsonParser();

            Map<String, String> httpParams = new HashMap<>();

            // Any other type sends no action parameter.
            if ("MES_VISTOS_SEMANA".equals(fragmentType)) {
                httpParams.put("action", "descubre_mas_vistos_semana");
            } else if ("ACABA_COMENCAR".equals(fragmentType)) {
                httpParams.put("action", "descubre_recien_empiezan");
            }

            httpParams.put("num", String.valueOf(num));
            httpParams.put("maxnum", String.valueOf(MAX_PUB));

            // Getting JSON Object
            response = httpJsonParser.makeHttpRequest(params[0], "POST", httpParams);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before parsing, so a failed reply still lets the next bottom scroll ask
            // again.
            loading = false;
            try {
                // Expects {"videos":[...]} with every listed field present per video; a missing
                // field throws JSONException and the rest of that page is skipped.
                JSONArray arrayVideos = response.getJSONArray("videos");
                Video v;

                for (int i = 0; i < arrayVideos.length(); i++) {
                    JSONObject video = arrayVideos.getJSONObject(i);

                    v = new Video(
                            video.getString("id"),
                            video.getString("titol"),
                            video.getString("usuari"),
                            video.getString("visites"),
                            video.getString("visites_youtube"),
                            video.getString("data_publicacio"),
                            video.getString("duracio"),
                            video.getString("canal"),
                            video.getString("vot_positiu"),
                            video.getString("vot_negatiu"),
                            video.getString("descripcio"),
                            video.getString("tags")
                    );

                    // start equals the index v is about to take in videoList, so the thumbnail
                    // lands on this video; the image URL is youtube_images_url with "[ID]"
                    // replaced by the video id.
                    new LoadImage(start, getResources().getString(R.string.youtube_images_url).replace("[ID]",video.getString("id"))).execute();

                    videoList.add(v);
                    start = start + 1;
                }

                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(layoutManager);

                // Each page installs a new layout manager and a new adapter over the whole list.
                RecyclerView.Adapter videoAdapter = new VideoAdapter(videoList);
                mRecyclerView.setAdapter(videoAdapter);

                // The click listener and the divider go on the list once, with its first page
                if (mRecyclerView.getItemDecorationCount() > 0)
                    return;
                // Clic para los vídeos
                mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes videoList, the same list the adapter was built over, so
                        // it matches the tapped row; a host without OnShowVideo makes the tap do
                        // nothing.
                        try {
                            ((OnShowVideo) activity).onShowVideoFragment(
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
                                    videoList.get(position).getTags());
                        } catch (ClassCastException e) {
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

                // The divider doubles as the marker checked above, so later pages return before
                // adding a second click listener or divider.
                mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                // An IllegalStateException, such as getResources() throwing once the fragment is
                // detached, is only logged.
                e.printStackTrace();
            } catch (NullPointerException e) {
                // A null response lands here; the dialog explains there is no connection, and its
                // button finishes the activity.
                final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();

                dialog.setTitle("Sin conexión");
                dialog.setMessage("No tienes conexión a internet o nuestro servidor está caído. La aplicación requiere ambas cosas por lo que debe cerrarse. Disculpa las molestias");

                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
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

        public LoadImage(int pos, String url){
            this.posicio = pos;
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                // Plain download of the thumbnail URL; bitmap stays null on an IOException, and
                // decodeStream also yields null for data it can't decode.
                conn = (HttpURLConnection)new URL(url).openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                conn.disconnect();
            } catch(IOException ioex){
                // onPostExecute ignores this null result and still stores the null bitmap as the
                // thumbnail.
                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);

            try {
                // A refresh may have cleared the list since this task began, so a position past
                // its end is skipped.
                videoList.get(posicio).setThumbnail(bitmap);
            } catch(IndexOutOfBoundsException e) {
            }
            // The adapter is already set, because this runs on the main thread after the
            // ObtenirVideos onPostExecute that started this task has returned.
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
