package gq.influencers;

/**
 * Implemented by the activity that hosts the video lists: a tap on a row hands it the video's
 * data, and MainActivity opens VideoActivity with it.
 */
public interface OnShowVideo {
    public void onShowVideoFragment(String url_video, String titol, String usuari, String visites, String visites_youtube, String data_pub,
                                    String duracio, String canal, String vot_positiu, String vot_negatiu, String descripcio, String tags);
}
