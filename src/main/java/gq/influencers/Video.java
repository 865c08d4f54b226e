/*
 * Holds one video's data as strings, plus an optional thumbnail Bitmap. All text values come in
 * through the twelve-argument constructor, and only titol, id and thumbnail can be changed
 * afterwards; the no-argument constructor leaves every field null.
 */
package gq.influencers;

import android.graphics.Bitmap;

public class Video {
    /**
     * View counts, votes, duration and date are kept as the strings given, with no parsing or
     * checking.
     */
    private String id, titol, usuari, visites, visites_youtube, data, duracio, canal, vot_positiu, vot_negatiu, descripcio, tags;
    /**
     * This stays null until setThumbnail is called, so readers must allow for a missing image.
     */
    private Bitmap thumbnail;

    public Video() {
    }

    public Video(String id, String titol, String usuari, String visites, String visites_youtube, String data, String duracio, String canal, String vot_positiu, String vot_negatiu, String descripcio, String tags) {
        this.titol = titol;
        this.id = id;
        this.usuari = usuari;
        this.visites = visites;
        this.visites_youtube = visites_youtube;
        this.data = data;
        this.duracio = duracio;
        this.canal = canal;
        this.vot_positiu = vot_positiu;
        this.vot_negatiu = vot_negatiu;
        this.descripcio = descripcio;
        this.tags = tags;
    }

    public String getUsuari() {
        return usuari;
    }

    public String getVisites() {
        return visites;
    }

    /**
     * This returns the field named data, the text passed as the constructor's sixth argument.
     */
    public String getDataPub() {
        return data;
    }

    public String getDuracio() {
        return duracio;
    }

    public String getCanal() {
        return canal;
    }

    public String getVisites_youtube() {
        return visites_youtube;
    }

    public String getVot_positiu() {
        return vot_positiu;
    }

    public String getVot_negatiu() {
        return vot_negatiu;
    }

    public String getTitol() {
        return titol;
    }

    public String getDescripcio() {
        return descripcio;
    }

    public String getTags() {
        return tags;
    }

    public void setTitol(String titol) {
        this.titol = titol;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
