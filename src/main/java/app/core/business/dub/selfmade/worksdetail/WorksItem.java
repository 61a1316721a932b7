package app.core.business.dub.selfmade.worksdetail;

/**
 * One voice the user uploaded, as the server lists it.
 */
public class WorksItem {
    public String name;
    public String category;
    public String voiceName;
    public String time;
}
