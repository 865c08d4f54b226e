package gq.influencers;

public class ConfigYoutube {
    // Conté la clau que utilitza l'aplicació per extreure informació de
    // videos i canals de Youtube.

    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

}
