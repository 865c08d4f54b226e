/*
 * Shows a paged feed of videos. ObtenirVideos posts action inicio with the offset start and page
 * size MAX_PUB, appends each returned video to videoList, starts a LoadImage per video to fill its
 * thumbnail, and rebuilds the RecyclerView adapter. Scrolling the outer NestedScrollView to its
 * exact bottom requests the next page, guarded by loading. Pull-to-refresh, enabled only at scroll
 * position 0, clears the list and resets start. Tapping a card passes that video's fields to the
 * host's OnShowVideo, and a reply with no response closes the activity after a dialog.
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
import android.widget.Toast;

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

public class FragmentInicio extends Fragment implements NestedScrollView.OnScrollChangeListener {

    /**
     * Sent as maxnum: the most videos requested per page.
     */
    private final int MAX_PUB = 10; // Comprovar el nombre de pub retornats i demanats
    /**
     * Shared by every task, the adapter and the click listener; a video's index here is its card
     * position and the slot its thumbnail is written to.
     */
    private List<Video> videoList;
    /**
     * Offset of the next page, equal to the number of videos received since the last reset;
     * onPostExecute adds one per video and refresh sets it back to 0.
     */
    private int start = 0;
    private boolean loading = false; // A page asked for at the bottom and not received yet

    Activity activity;
    RecyclerView mRecyclerView;

    SwipeRefreshLayout mSwipeRefresh;

    @Nullable
    @Override
    public View onCreateView
        (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.fragment_inicio, container, false);

        mRecyclerView = (RecyclerView) result.findViewById(R.id.recycler_view);
        // The outer NestedScrollView does the scrolling, and its onScrollChange drives paging.
        mRecyclerView.setNestedScrollingEnabled(false);

        videoList = new ArrayList<>();
        // The first page, at offset 0, is requested without setting loading.
        new ObtenirVideos().execute(getResources().getString(R.string.api_url));
        mSwipeRefresh = (SwipeRefreshLayout) result.findViewById(R.id.swiperefresh);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the list and resetting start before the new request makes the reply
                // fill indices from 0 again.
                videoList.clear();
                start = 0;

                if (getView() != null) {
                    Snackbar.make(getView(), "Cargando...", Snackbar.LENGTH_SHORT)
                            .setAction("", null).show();
                }
                new ObtenirVideos().execute(getResources().getString(R.string.api_url));
                if (mRecyclerView.getAdapter() != null)
                    mRecyclerView.getAdapter().notifyDataSetChanged();

                // The refresh spinner is stopped right away, not when the reply arrives.
                mSwipeRefresh.setRefreshing(false);
            }
        });

        NestedScrollView ns = (NestedScrollView) result.findViewById(R.id.ScrollView01);
        ns.setOnScrollChangeListener(this);

        return result;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // diff is the distance from the content's bottom edge to the viewport's bottom. For
        // example, with content bottom 2400, height 800 and scrollY 1600, diff is 0 and a page is
        // fetched.
        View view = v.getChildAt(v.getChildCount() - 1);

        int diff = (view.getBottom() - (v.getHeight() + v
                .getScrollY()));

        // Pull-to-refresh is allowed only at the very top, so the swipe gesture does not compete
        // with normal scrolling.
        if (v.getScrollY() == 0) {
            mSwipeRefresh.setEnabled(true);
        } else {
            mSwipeRefresh.setEnabled(false);
        }

        // Only an exact 0 triggers a fetch. A scroll event that lands at the bottom starts a
        // request with the current value of start, unless the last one hasn't been answered yet.
        if (diff == 0 && !loading) {
            // Cleared in onPostExecute, whether or not parsing succeeds.
            loading = true;
            // Paginació: carregar més vídeos en arribar al final
            Snackbar.make(view, "Cargando...", Snackbar.LENGTH_SHORT)
                    .setAction("", null).show();
            new ObtenirVideos().execute(getResources().getString(R.string.api_url));
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Títol
        getActivity().setTitle("Inicio");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /* ASYNC TASK OBTENIR LA LLISTA DE VIDEOS / INICI */

    private class ObtenirVideos extends AsyncTask<String, String, String> {
        JSONObject response;
        int num; // start when the task was started, read on the main thread

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The offset is copied on the main thread before the background request, and
            // doInBackground sends this copy.
            num = start;
        }

        @Override
        protected String doInBackground(String... args) {
            HttpJsonParser httpJsonParser = new HttpJsonParser();
            Map<String, String> params = new HashMap<>();
            // Parametres conexió
            params.put("action", "inicio");
            params.put("num", String.valueOf(num));
            params.put("maxnum", String.valueOf(MAX_PUB));
            String url = args[0];
            response = httpJsonParser.makeHttpRequest(url, "POST", params);
            return null;
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(String s) {
            // Cleared before parsing so that a failed reply still lets the next scroll to the
            // bottom try again.
            loading = false;
            try {
                JSONArray videos_array = response.getJSONArray("videos");
                for (int i = 0; i < videos_array.length(); i++) {
                    JSONObject video = videos_array.getJSONObject(i);
                    // Every field is read as a string; a missing key throws JSONException, which
                    // ends the loop and skips the adapter rebuild, but the videos already added
                    // stay in the list.
                    Video vid = new Video(video.getString("id"),video.getString("titol"),video.getString("usuari"),
                            video.getString("visites"), video.getString("visites_youtube"), video.getString("data_publicacio"),
                            video.getString("duracio"), video.getString("canal"), video.getString("vot_positiu"),
                            video.getString("vot_negatiu"), video.getString("descripcio"), video.getString("tags"));

                    // Miniatura: es carrega en un altre fil sense esperar que acabi
                    new LoadImage(start, getResources().getString(R.string.youtube_images_url).replace("[ID]", video.getString("id"))).execute();

                    // The LoadImage above got start before the increment, which is the index this
                    // video takes. With 10 videos already loaded, start is 10 and the new video
                    // and its thumbnail both use index 10.
                    videoList.add(vid);
                    start++;
                }

                // Contingut cards
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                // Each reply installs a new layout manager and a new adapter over the same
                // videoList, so the list shows all pages received so far.
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(mLayoutManager);
                VideoAdapter videoAdapter = new VideoAdapter(videoList);
                mRecyclerView.setAdapter(videoAdapter);

                // The click listener and the divider go on the list once, with its first page
                if (mRecyclerView.getItemDecorationCount() > 0)
                    return;
                // Click card emit interface
                mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mRecyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            // A host that does not implement OnShowVideo is ignored. Otherwise the
                            // video at the tapped position is passed field by field.
                            OnShowVideo listener = (OnShowVideo) activity;
                            listener.onShowVideoFragment(videoList.get(position).getId(), videoList.get(position).getTitol(),
                                    videoList.get(position).getUsuari(), videoList.get(position).getVisites(), videoList.get(position).getVisites_youtube(),
                                    videoList.get(position).getDataPub(), videoList.get(position).getDuracio(), videoList.get(position).getCanal(),
                                    videoList.get(position).getVot_positiu(), videoList.get(position).getVot_negatiu(),
                                    videoList.get(position).getDescripcio(), videoList.get(position).getTags());
                        } catch (ClassCastException ignored) {
                        } catch (IndexOutOfBoundsException e) { // Si els vídeos encara no s'han carregat
                            // Shown when the tapped position is no longer in videoList, for
                            // example right after a refresh has cleared it.
                            Toast.makeText(getContext(), "Estamos cargando los vídeos. Haz click de nuevo cuando se hayan cargado.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));
                // Divider
                mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));


            } catch (JSONException e) {
                // Parse errors are only printed; the list keeps what it had.
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // Sense resposta: servidor caigut o sense internet
                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                // A null response reaches here as NullPointerException. Dismissing this dialog
                // finishes the host activity.
                alertDialog.setTitle("Sin conexión");
                alertDialog.setMessage("No tienes conexión a internet o nuestro servidor está caído. La aplicación requiere ambas cosas por lo que debe cerrarse. Disculpa las molestias");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        });
                alertDialog.show();
            }
        }

    }

    /**
     * Downloads one thumbnail off the main thread and stores it on the video at the index given at
     * creation, then redraws the list.
     */
    private class LoadImage extends AsyncTask<Void, Void, String> {
        private Bitmap bitmap;
        private int posicio;
        private String url;

        public LoadImage(int posicio, String url) {
            this.posicio=posicio;
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL image_value = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) image_value.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream input = conn.getInputStream();
                // decodeStream returns null for data it cannot decode, and that null is stored as
                // the thumbnail.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                conn.disconnect();

                return "";
            } catch (IOException e) {
                // The return value is not used by onPostExecute; on an IOException the bitmap
                // stays null, and null is still passed to setThumbnail.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // The index can be missing if a refresh cleared the list first; in that case the
                // image is dropped.
                videoList.get(posicio).setThumbnail(bitmap);
            } catch (IndexOutOfBoundsException e) {}

            // Redraws the whole list for each thumbnail, so a page of 10 videos causes 10 full
            // refreshes.
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }

    }

}
