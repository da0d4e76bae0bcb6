/*
 * Plain holder for one work type row: a numeric id, the type's name and string id, and the
 * work_category_id that links it to a work category.
 */
package np.com.softwel.rcms_csm;

public class WorkTypeModel {
    int id=0;
    String work_category_id = "";
    String work_type = "";
    String work_type_id = "";

    public WorkTypeModel(){

    }

    public int getId(){
        return this.id;
    }

    public String getWork_category_id(){
        return this.work_category_id;
    }
    public String getWork_type(){
        return this.work_type;
    }
    public String getWork_type_id(){
        return this.work_type_id;
    }
    public void setId(int id){
        this.id = id;
    }

    public void setWork_category_id(String work_category_id){
        this.work_category_id = work_category_id;
    }

    public void setWork_type(String work_type){
        this.work_type = work_type;
    }

    public void setWork_type_id(String work_type_id){
        this.work_type_id = work_type_id;
    }

    /**
     * Sets the three string fields and leaves id at 0. The arguments come in the order category
     * id, type name, type id.
     */
    public WorkTypeModel(String work_category_id , String work_type, String work_type_id){
        this.work_category_id = work_category_id;
        this.work_type = work_type;
        this.work_type_id = work_type_id;
    }
}
