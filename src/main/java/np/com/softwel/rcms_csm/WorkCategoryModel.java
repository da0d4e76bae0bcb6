/*
 * Plain holder for one work category row: a numeric id plus the category name and its string id,
 * with getters, setters and two constructors.
 */
package np.com.softwel.rcms_csm;

public class WorkCategoryModel {
    int id=0;
    String work_category = "";
    String work_category_id = "";

    public WorkCategoryModel(){

    }

    public int getId(){
        return this.id;
    }
    public String getWork_category(){
        return this.work_category;
    }

    public String getWork_category_id(){
        return this.work_category_id;
    }

    public void setId(int id){
        this.id = id;
    }
    public void setWork_category(String work_category){
        this.work_category = work_category;
    }

    public void setWork_category_id(String work_category_id){
        this.work_category_id = work_category_id;
    }

    /**
     * Sets only the two string fields, and id stays at its default of 0.
     */
    public WorkCategoryModel(String work_category , String work_category_id){
        this.work_category = work_category;
        this.work_category_id = work_category_id;
    }
}
