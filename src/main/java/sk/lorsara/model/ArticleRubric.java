package sk.lorsara.model;

public class ArticleRubric
{
    private String idArticle;
    private String idRubric;
    private String idSection;
    private int mOrderNumber;

    public ArticleRubric(String idArticle, String idRubric, String idSection,int orderNumber)
    {
        this.idArticle = idArticle;
        this.idRubric = idRubric;
        this.idSection = idSection;
        this.mOrderNumber = orderNumber;
    }
    
    public ArticleRubric(String idArticle, String idRubric, String idSection)
    {
        this.idArticle = idArticle;
        this.idRubric = idRubric;
        this.idSection = idSection;
    }
    
    public ArticleRubric() {}

    public String getIdArticle()
    {
        return idArticle;
    }

    public void setIdArticle(String idArticle)
    {
        this.idArticle = idArticle;
    }

    public String getIdRubric()
    {
        return idRubric;
    }

    public void setIdRubric(String idRubric)
    {
        this.idRubric = idRubric;
    }

    public String getIdSection()
    {
        return idSection;
    }

    public void setIdSection(String idSection)
    {
        this.idSection = idSection;
    }

    public int getmOrderNumber()
    {
        return mOrderNumber;
    }

    public void setmOrderNumber(int mOrderNumber)
    {
        this.mOrderNumber = mOrderNumber;
    }

}
