/*
 * A mutable holder for one attendance record: an id and uuid, the user and group, a supervisor
 * position and photo, a staff position, form id, name, shift and photo, work category, type and
 * three rating strings, two work photos, a video, and date and time strings. Each of the 25 fields
 * has one plain getter and setter that store or return values as given, with no checks. Fields are
 * package-private, so code in this package can also read or write them directly.
 */
package np.com.softwel.rcms_csm;

public class AttendanceModel {
	int id = 0; // unique record id
	String uuid = "";
	String username ="";
	String group_id = "";
	/**
	 * A default of 0.0 cannot be told apart from a real zero coordinate.
	 */
	double latitude = 0.0;
	double longitude = 0.0;
	double elevation = 0.0;
	/**
	 * An empty string encodes to zero bytes in any charset, so each media field starts as a
	 * zero-length array rather than null.
	 */
	byte[] supervisor_photo = "".getBytes();
	/**
	 * These staff coordinates are stored apart from the latitude, longitude and elevation above,
	 * so a record holds two positions.
	 */
	double staff_latitude = 0.0;
	double staff_longitude = 0.0;
	double staff_elevation = 0.0;
	String staff_form_id = "";
	String staff = "";
	String staff_shift = "";
	String work_category = "";
	String work_type = "";
	byte[] staff_photo = "".getBytes(); 
	String work_sincerity = "";
	String work_quality = ""; 
	String work_discipline = "";
	byte[] work_photo_1 = "".getBytes();
	byte[] work_photo_2 = "".getBytes();
	byte[] work_video = "".getBytes();
	String date_taken = ""; // date associated with a record
	/**
	 * Date and time are two separate strings; no format is enforced here.
	 */
	String time_taken = "";

	public String getDate_taken() {
		return date_taken;
	}
	public double getElevation() {
		return elevation;
	}
	public String getGroup_id() {
		return group_id;
	}
	public int getId() {
		return id;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public String getStaff() {
		return staff;
	}
	public double getStaff_elevation() {
		return staff_elevation;
	}
	public String getStaff_form_id() {
		return staff_form_id;
	}
	public double getStaff_latitude() {
		return staff_latitude;
	}
	public double getStaff_longitude() {
		return staff_longitude;
	}
	/**
	 * Returns the stored array itself, so a caller that changes its contents changes this record
	 * too.
	 */
	public byte[] getStaff_photo() {
		return staff_photo;
	}
	public String getStaff_shift() {
		return staff_shift;
	}
	public byte[] getSupervisor_photo() {
		return supervisor_photo;
	}
	public String getTime_taken() {
		return time_taken;
	}
	public String getUsername() {
		return username;
	}
	public String getUuid() {
		return uuid;
	}
	public String getWork_category() {
		return work_category;
	}
	public String getWork_discipline() {
		return work_discipline;
	}
	public byte[] getWork_photo_1() {
		return work_photo_1;
	}
	public byte[] getWork_photo_2() {
		return work_photo_2;
	}
	public String getWork_quality() {
		return work_quality;
	}
	public String getWork_sincerity() {
		return work_sincerity;
	}
	public String getWork_type() {
		return work_type;
	}
	public byte[] getWork_video() {
		return work_video;
	}
	/**
	 * Accepts any string, including null, which would replace the empty default.
	 */
	public void setDate_taken(String date_taken) {
		this.date_taken = date_taken;
	}
	public void setElevation(double elevation) {
		this.elevation = elevation;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setStaff(String staff) {
		this.staff = staff;
	}
	public void setStaff_elevation(double staff_elevation) {
		this.staff_elevation = staff_elevation;
	}
	public void setStaff_form_id(String staff_form_id) {
		this.staff_form_id = staff_form_id;
	}
	public void setStaff_latitude(double staff_latitude) {
		this.staff_latitude = staff_latitude;
	}
	public void setStaff_longitude(double staff_longitude) {
		this.staff_longitude = staff_longitude;
	}
	/**
	 * Keeps the caller's array reference; later changes by the caller show through, and null is
	 * stored as given.
	 */
	public void setStaff_photo(byte[] staff_photo) {
		this.staff_photo = staff_photo;
	}
	public void setStaff_shift(String staff_shift) {
		this.staff_shift = staff_shift;
	}
	public void setSupervisor_photo(byte[] supervisor_photo) {
		this.supervisor_photo = supervisor_photo;
	}
	public void setTime_taken(String time_taken) {
		this.time_taken = time_taken;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public void setWork_category(String work_category) {
		this.work_category = work_category;
	}
	public void setWork_discipline(String work_discipline) {
		this.work_discipline = work_discipline;
	}
	public void setWork_photo_1(byte[] work_photo_1) {
		this.work_photo_1 = work_photo_1;
	}
	public void setWork_photo_2(byte[] work_photo_2) {
		this.work_photo_2 = work_photo_2;
	}
	public void setWork_quality(String work_quality) {
		this.work_quality = work_quality;
	}
	public void setWork_sincerity(String work_sincerity) {
		this.work_sincerity = work_sincerity;
	}
	public void setWork_type(String work_type) {
		this.work_type = work_type;
	}
	/**
	 * Like the other media setters, this stores the given array reference unchanged.
	 */
	public void setWork_video(byte[] work_video) {
		this.work_video = work_video;
	}
}
