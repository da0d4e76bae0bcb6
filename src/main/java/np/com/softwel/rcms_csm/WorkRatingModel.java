/*
 * Plain holder for one work rating: a numeric id, the rating's string id and text, and a score.
 * All of them are set through setters after the no-argument constructor.
 */
package np.com.softwel.rcms_csm;

public class WorkRatingModel {
    int id=0;
    String work_rating_id = "";
    String work_rating = "";
    /**
     * The score is kept as text, and it defaults to an empty string until setScore is called.
     */
    String score = "";
    public WorkRatingModel(){
    }

    public int getId(){
        return this.id;
    }

    public String getWork_rating(){
        return this.work_rating;
    }
    public String getWork_rating_id(){
        return this.work_rating_id;
    }
    public String getScore(){
        return this.score;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setWork_rating(String work_rating){
        this.work_rating = work_rating;
    }
    public void setWork_rating_id(String work_rating_id){
        this.work_rating_id = work_rating_id;
    }
    public void setScore(String score){
        this.score = score;
    }
}
