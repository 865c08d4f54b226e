package gq.influencers;

/**
 * Aquesta classe conté els camps que la secció Categoritzar Videos utilitza
 * per emplenar la llista de videos que l'usuari pot categoritzar.
 */

public class CategoritzarVideo {
    private String categoria;
    private String videoTitol;
    private String url;
    private String email;
    public CategoritzarVideo(){ }

    public CategoritzarVideo(String categoria, String videoTitol, String url, String email) {
        this.categoria = categoria;
        this.videoTitol = videoTitol;
        this.url = url;
        this.email = email;
    }

    public String getUrl() {
        return url;
    }
    public String getCategoria() { return categoria; }
    public String getVideoTitol() { return videoTitol; }
    public String getEmail() {return email;}

    public void setCategoria(String categoria) { this.categoria = categoria; }

}
