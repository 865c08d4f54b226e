/*
 * One ranking row: the position and first text are set at construction, and the second text is
 * added later through setDada2; RankingAdapter reads all three for display.
 */
package gq.influencers;

public class Ranking {
    private String dada2;
    private String dada1;
    private int posicio;

    public Ranking() {}

    public Ranking(int posicio, String dada1) {
        this.dada1 = dada1;
        this.posicio = posicio;
    }

    public int getPosicio() {
        return posicio;
    }

    public String getDada1() {
        return dada1;
    }

    public String getDada2() {
        return dada2;
    }

    public void setDada2(String dada2) {
        this.dada2 = dada2;
    }
}
