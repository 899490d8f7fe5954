/*
 * Plain data holder for one process record. It holds the process text, title and author, a time
 * and date, seven per-weekday int fields, a usedTime field, and local and online ids. The
 * constructors set the text and title, and optionally the author and online id. Every other field
 * keeps its declared default until a setter changes it.
 */
package wang.buxiang.process.util.model;

public class Process {
    /**
     * Has no initializer, but each of the three constructors assigns it, so it is null only if a
     * caller passes null.
     */
    String process;
    String title = "";
    /**
     * Kept by the two-argument constructor; the three- and four-argument constructors overwrite
     * it.
     */
    String author = "本地用户";
    long time = 0;
    int date = 0;
    int monday = 0;
    int tuesday = 0;
    int wednesday = 0;
    int thursday = 0;
    int friday = 0;
    int saturday = 0;
    int sunday = 0;
    int usedTime = 0;
    /**
     * Both ids start at -1 and keep it unless setId or setOnlineid is called, or the four-argument
     * constructor supplies onlineid.
     */
    long id = -1;
    long onlineid = -1;

    public Process(String title, String process) {
        this.title = title;
        this.process = process;
    }

    public Process(String title, String process, String author) {
        this.title = title;
        this.process = process;
        this.author = author;
    }

    public Process(String title, String process, String author, long onlineid) {
        this.title = title;
        this.process = process;
        this.author = author;
        this.onlineid = onlineid;
    }

    public String getAuthor() {
        return author;
    }

    public int getDate() {
        return date;
    }

    public int getFriday() {
        return friday;
    }

    public long getId() {
        return id;
    }

    public int getMonday() {
        return monday;
    }

    public long getOnlineid() {
        return onlineid;
    }

    public String getProcess() {
        return process;
    }

    public int getSaturday() {
        return saturday;
    }

    public int getSunday() {
        return sunday;
    }

    public int getThursday() {
        return thursday;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getTuesday() {
        return tuesday;
    }

    public int getUsedTime() {
        return usedTime;
    }

    public int getWednesday() {
        return wednesday;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setFriday(int friday) {
        this.friday = friday;
    }

    /**
     * Takes an int and widens it into the long field, so an id above Integer.MAX_VALUE cannot be
     * set here even though getId returns a long.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setMonday(int monday) {
        this.monday = monday;
    }

    /**
     * Same int-to-long widening as setId, so only int-range online ids can be set after
     * construction.
     */
    public void setOnlineid(int onlineid) {
        this.onlineid = onlineid;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public void setSaturday(int saturday) {
        this.saturday = saturday;
    }

    public void setSunday(int sunday) {
        this.sunday = sunday;
    }

    public void setThursday(int thursday) {
        this.thursday = thursday;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTuesday(int tuesday) {
        this.tuesday = tuesday;
    }

    public void setUsedTime(int usedTime) {
        this.usedTime = usedTime;
    }

    public void setWednesday(int wednesday) {
        this.wednesday = wednesday;
    }
}
