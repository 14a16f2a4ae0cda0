package mg.ITU.DAO.generique;

/** page counts from 1; taille is the number of rows on a page. */
public class Pagination
{
    public final int page, taille;

    public Pagination(int page, int taille) { this.page = page; this.taille = taille; }
}
